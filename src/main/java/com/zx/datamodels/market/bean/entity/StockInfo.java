/*
 * Describes one listed stock as a serializable bean: code, name, market, exchange, issue figures,
 * listing date and an optional F10 text. Most accessors are plain, and the only derived value is
 * the listing-date string, which falls back to formatting publishDate when no string is stored.
 */
package com.zx.datamodels.market.bean.entity;

import com.zx.datamodels.utils.DateUtil;
import com.zx.datamodels.utils.StringUtils;

import java.io.Serializable;
import java.util.Date;

public class StockInfo implements Serializable {
    private static final long serialVersionUID = 3569000815676233872L;
    /**
     * 是否存在F10
     */
    private Boolean hasF10;
    /**
     * F10
     */
    private String f10;
    /**
     * 主键
     */
    private Long stockInfoId;
    /**
     * 市场 sh/sz...等
     */
    private Integer market;
    /**
     * 股票所属交易所 上证交易所/深圳证券交易所等
     */
    private Exchange exchange;
    /**
     * 股票代码
     */
    private String stockCode;
    /**
     * 股票名称
     */
    private String stockName;
    /**
     * 股票图片
     */
    private String stockPics;
    /**
     * 股票上市时间
     */
    private Date publishDate;
    /**
     * 股票上市时间
     */
    private String publishDateStr;
    /**
     * 股票发行的股票总量
     */
    private Integer stockAmount;
    /**
     * 股票在上市时候发行的初始价格
     */
    private Double beginPrice;
    /**
     * 更新时间
     */
    private Date updateDate;

    public StockInfo() {
    }

    /**
     * Boxed Boolean, so it can be null as well as true or false; no code here ties it to whether
     * f10 is set.
     */
    public Boolean getHasF10() {
        return hasF10;
    }

    public void setHasF10(Boolean hasF10) {
        this.hasF10 = hasF10;
    }

    public String getF10() {
        return f10;
    }

    public void setF10(String f10) {
        this.f10 = f10;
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

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getStockPics() {
        return stockPics;
    }

    public void setStockPics(String stockPics) {
        this.stockPics = stockPics;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
    }

    public Long getStockInfoId() {
        return stockInfoId;
    }

    public void setStockInfoId(Long stockInfoId) {
        this.stockInfoId = stockInfoId;
    }

    /**
     * Held as Integer, so a share count above Integer.MAX_VALUE (2,147,483,647) cannot be stored
     * in this field.
     */
    public Integer getStockAmount() {
        return stockAmount;
    }

    public void setStockAmount(Integer stockAmount) {
        this.stockAmount = stockAmount;
    }

    public Double getBeginPrice() {
        return beginPrice;
    }

    public void setBeginPrice(Double beginPrice) {
        this.beginPrice = beginPrice;
    }

    /**
     * A non-empty stored string takes precedence. When it is null or empty, the getter formats
     * publishDate with the DateUtil.ymdDash pattern on every call and does not cache the result,
     * so setting publishDate alone is enough for readers of the string.
     */
    public String getPublishDateStr() {
        return !StringUtils.isEmpty(publishDateStr) ? publishDateStr : DateUtil.toString(publishDate, DateUtil.ymdDash.get());
    }

    public void setPublishDateStr(String publishDateStr) {
        this.publishDateStr = publishDateStr;
    }

    /**
     * The Exchange object and the Integer market code are separate fields; nothing in this class
     * keeps them consistent.
     */
    public Exchange getExchange() {
        return exchange;
    }

    public void setExchange(Exchange exchange) {
        this.exchange = exchange;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }
}
