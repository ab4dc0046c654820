/*
 * Holds one stock subscription record: identifiers, code and name, prices, amounts, status, win
 * counts and derived display strings. The raw subscribeAmount, winMoney, winMarketPrice and the
 * two result values are marked so fastjson leaves them out of its JSON, and the matching Str
 * getters stand in for them. Each Str getter returns its explicitly set string when that is
 * non-empty, otherwise it formats the raw number, so a caller can override the display text
 * through the setter. Only setStockCode changes its input, by trimming it.
 */
package com.zx.datamodels.market.bean.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.zx.datamodels.utils.MarketUtils;
import com.zx.datamodels.utils.StringUtils;

import java.io.Serializable;

public class SubscriptionStock implements Serializable {

	private static final long serialVersionUID = -421655136089579480L;
	
	private Long subscribeId;
	
	private Long noticeId;
	
	private String stockCode;

	private Double subscribePrice;

	/**
	 * Left out of fastjson output; clients see it only through getSubscribeAmountStr.
	 */
	@JSONField(serialize = false)
	private Integer subscribeAmount;

	@JSONField(serialize = false)
	private Double winMoney;

	@JSONField(serialize = false)
	private Double winMarketPrice;

	private Integer status;
	
	private String stockName;
	
	private Integer exchangeId;
	
	/**
	 * Kept out of JSON like winMoney. getWinMoneyResultStr renders it, but returns an empty string
	 * rather than "0.0" when it is null.
	 */
	@JSONField(serialize = false)
	private Double winMoneyResult;

	@JSONField(serialize = false)
	private Double winMarketPriceResult;

	private Double subscribeMoney;

	private Integer winAmountForMV;
	
	private Integer winAmountForMoney;

	private Integer winTotalAmount;

	private String subscribeAmountStr;
	
	private String winMoneyStr;

	private String winMarketPriceStr;

	private String winMoneyResultStr;

	private String winMarketPriceResultStr;
	
	public Long getSubscribeId() {
		return subscribeId;
	}

	public void setSubscribeId(Long subscribeId) {
		this.subscribeId = subscribeId;
	}

	public Long getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(Long noticeId) {
		this.noticeId = noticeId;
	}

	public String getStockCode() {
		return stockCode;
	}

	public void setStockCode(String stockCode) {
		// Trimming stores " ABC " as "ABC"; a null code is passed through instead of throwing.
		this.stockCode = stockCode == null ? null : stockCode.trim();
	}

	public Double getSubscribePrice() {
		return subscribePrice;
	}

	public void setSubscribePrice(Double subscribePrice) {
		this.subscribePrice = subscribePrice;
	}

	public Integer getSubscribeAmount() {
		return subscribeAmount;
	}

	public void setSubscribeAmount(Integer subscribeAmount) {
		this.subscribeAmount = subscribeAmount;
	}

	public Double getWinMoney() {
		return winMoney;
	}

	public void setWinMoney(Double winMoney) {
		this.winMoney = winMoney;
	}

	public Double getWinMarketPrice() {
		return winMarketPrice;
	}

	public void setWinMarketPrice(Double winMarketPrice) {
		this.winMarketPrice = winMarketPrice;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}
	public Integer getExchangeId() {
		return exchangeId;
	}

	public void setExchangeId(Integer exchangeId) {
		this.exchangeId = exchangeId;
	}

	public Double getWinMoneyResult() {
		return winMoneyResult;
	}

	public void setWinMoneyResult(Double winMoneyResult) {
		this.winMoneyResult = winMoneyResult;
	}

	public Double getWinMarketPriceResult() {
		return winMarketPriceResult;
	}

	public void setWinMarketPriceResult(Double winMarketPriceResult) {
		this.winMarketPriceResult = winMarketPriceResult;
	}

	public Double getSubscribeMoney() {
		return subscribeMoney;
	}

	public void setSubscribeMoney(Double subscribeMoney) {
		this.subscribeMoney = subscribeMoney;
	}


	public Integer getWinAmountForMV() {
		return winAmountForMV;
	}

	public void setWinAmountForMV(Integer winAmountForMV) {
		this.winAmountForMV = winAmountForMV;
	}

	public Integer getWinAmountForMoney() {
		return winAmountForMoney;
	}

	public void setWinAmountForMoney(Integer winAmountForMoney) {
		this.winAmountForMoney = winAmountForMoney;
	}

	public Integer getWinTotalAmount() {
		return winTotalAmount;
	}

	public void setWinTotalAmount(Integer winTotalAmount) {
		this.winTotalAmount = winTotalAmount;
	}

	/**
	 * The amount is widened to double and handed to MarketUtils.toTotalValueStrWithNoPrefix.
	 * Unlike the money and price getters below, this getter does no division itself.
	 */
	public String getSubscribeAmountStr() {
		// A non-empty set string wins. Otherwise a null subscribeAmount gives an empty string.
		return (!StringUtils.isEmpty(this.subscribeAmountStr)) ? this.subscribeAmountStr
				: (subscribeAmount == null)? "" : MarketUtils.toTotalValueStrWithNoPrefix(subscribeAmount.doubleValue());
	}

	public void setSubscribeAmountStr(String subscribeAmountStr) {
		this.subscribeAmountStr = subscribeAmountStr;
	}

	/**
	 * Falls back to the raw amount divided by 10000 and printed with two decimals: winMoney
	 * 123456.0 gives 12.3456, which MarketUtils.formatDouble processes before %.2f renders it. A
	 * null amount yields the literal "0.0", with one decimal. String.format uses the default
	 * locale, so the decimal separator follows that locale.
	 */
	public String getWinMoneyStr() {
		return (!StringUtils.isEmpty(this.winMoneyStr)) ? this.winMoneyStr 
		: (winMoney == null)? "0.0" : String.format("%.2f", MarketUtils.formatDouble(winMoney.doubleValue() / 10000));
	}

	public void setWinMoneyStr(String winMoneyStr) {
		this.winMoneyStr = winMoneyStr;
	}

	/**
	 * Same scaling as getWinMoneyStr: the price is divided by 10000 and printed with two decimals,
	 * and null gives "0.0".
	 */
	public String getWinMarketPriceStr() {
		return (!StringUtils.isEmpty(this.winMarketPriceStr)) ? this.winMarketPriceStr 
				: (winMarketPrice == null)? "0.0" : String.format("%.2f", MarketUtils.formatDouble(winMarketPrice.doubleValue() / 10000));
	}

	public void setWinMarketPriceStr(String winMarketPriceStr) {
		this.winMarketPriceStr = winMarketPriceStr;
	}

	/**
	 * Divides by 10000 like getWinMoneyStr, but a null value yields an empty string, so an unset
	 * result prints as blank rather than zero.
	 */
	public String getWinMoneyResultStr() {
		return (!StringUtils.isEmpty(this.winMoneyResultStr)) ? this.winMoneyResultStr
				: (winMoneyResult == null)? "" : String.format("%.2f", MarketUtils.formatDouble(winMoneyResult.doubleValue() / 10000));
	}

	public void setWinMoneyResultStr(String winMoneyResultStr) {
		this.winMoneyResultStr = winMoneyResultStr;
	}

	/**
	 * Works like getWinMoneyResultStr, for the market-price result: divide by 10000, print two
	 * decimals, return an empty string when null.
	 */
	public String getWinMarketPriceResultStr() {
		return (!StringUtils.isEmpty(this.winMarketPriceResultStr)) ? this.winMarketPriceResultStr
				: (winMarketPriceResult == null)? "" : String.format("%.2f", MarketUtils.formatDouble(winMarketPriceResult.doubleValue() / 10000));
	}

	public void setWinMarketPriceResultStr(String winMarketPriceResultStr) {
		this.winMarketPriceResultStr = winMarketPriceResultStr;
	}
}
