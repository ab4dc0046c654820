/*
 * Serializable price-alert setting for one stock, identified by an Integer market id and a stock
 * code, with a Market object and a MarketPriceDT snapshot attached. It holds target buy and sale
 * prices and up and down percentages as nullable Doubles, an isAlert switch kept as a String, and
 * a devToken string. PriceAlertRequest carries one of these.
 */
package com.zx.datamodels.market.bean.entity;

import java.io.Serializable;

public class PriceAlert implements Serializable {

	private static final long serialVersionUID = 641861839201991450L;

	private Long priceAlertId;
	/**
	 * The market id and marketInfo are independent fields; nothing here checks that marketInfo's
	 * marketId equals market.
	 */
	private Integer market;
	private String stockCode;
	private Market marketInfo;
	private MarketPriceDT newestPrice;
	private Double destBuyPrice;
	private Double destSalePrice;
	private Double upPercent;
	private Double downPercent;
	/**
	 * This is a String, not a boolean, so any on/off values are text and must be compared with
	 * equals, not ==.
	 */
	private String isAlert;
	private String devToken;

	public Long getPriceAlertId() {
		return priceAlertId;
	}

	public void setPriceAlertId(Long priceAlertId) {
		this.priceAlertId = priceAlertId;
	}

	public Integer getMarket() {
		return market;
	}

	public void setMarket(Integer market) {
		this.market = market;
	}

	public String getStockCode() {
		return stockCode;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public Market getMarketInfo() {
		return marketInfo;
	}

	public void setMarketInfo(Market marketInfo) {
		this.marketInfo = marketInfo;
	}

	public MarketPriceDT getNewestPrice() {
		return newestPrice;
	}

	public void setNewestPrice(MarketPriceDT newestPrice) {
		this.newestPrice = newestPrice;
	}

	public Double getDestBuyPrice() {
		return destBuyPrice;
	}

	public void setDestBuyPrice(Double destBuyPrice) {
		this.destBuyPrice = destBuyPrice;
	}

	public Double getDestSalePrice() {
		return destSalePrice;
	}

	public void setDestSalePrice(Double destSalePrice) {
		this.destSalePrice = destSalePrice;
	}

	public Double getUpPercent() {
		return upPercent;
	}

	public void setUpPercent(Double upPercent) {
		this.upPercent = upPercent;
	}

	public Double getDownPercent() {
		return downPercent;
	}

	public void setDownPercent(Double downPercent) {
		this.downPercent = downPercent;
	}

	public String getIsAlert() {
		return isAlert;
	}

	public void setIsAlert(String isAlert) {
		this.isAlert = isAlert;
	}

	public String getDevToken() {
		return devToken;
	}

	public void setDevToken(String devToken) {
		this.devToken = devToken;
	}
}
