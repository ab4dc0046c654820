/*
 * Carries one stock's quote together with its identifying and display fields, with every price,
 * volume and value field held as BigDecimal. Display strings for turnover, market value and change
 * fall back to values computed from the matching numbers when nothing is stored. The direction
 * flags compare pairs of prices after converting them to double. Most derived getters are excluded
 * from fastjson output, but getStockcjjeStr, getStockTotalPriceStr and getStockZdeStr are
 * serialized with their computed fallbacks. stockKey builds a string key from code and market.
 */
package com.zx.datamodels.market.bean.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.zx.datamodels.common.entity.DocHighLight;
import com.zx.datamodels.utils.MarketUtils;
import com.zx.datamodels.utils.StringUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * toString covers only fields declared in this class, not anything inherited from DocHighLight.
 */
public class StockPrice extends DocHighLight implements Serializable {

    private static final long serialVersionUID = 3519048695139704928L;
    /**
     * 主键
     */
    private Integer marketpricedtid;

    /**
     * 市场门户
     */
    private String marketpricehd;

    /**
     * 市场代码
     */
    private Integer market;

    /**
     * 股票代码
     */
    private String stockcode;

    /**
     * 股票名称
     */
    private String stockname;

    /**
     * 昨收盘
     */
    private BigDecimal stockzsp;

    /**
     * 今开盘
     */
    private BigDecimal stockjkp;

    /**
     * 最新价
     */
    private BigDecimal stockzxj;

    /**
     * 涨跌幅
     */
    private BigDecimal stockzdf;

    /**
     * 成交量
     */
    private BigDecimal stockcjl;

    /**
     * 成交金额
     */
    private BigDecimal stockcjje;

    /**
     * 最高价
     */
    private BigDecimal stockzgj;

    /**
     * 最低价
     */
    private BigDecimal stockzdj;

    /**
     * 股本数
     */
    private BigDecimal stockAmount;

    /**
     * 总市值
     */
    private BigDecimal stockTotalPrice;

    /**
     * 数据源币种汇率比例
     */
    private BigDecimal stockExchangeRate;
    /**
     * 上市时间
     */
    private Date stockPublishTime;
    /**
     * 上市价格
     */
    private BigDecimal stockPublishPrice;
    /**
     * 创建时间
     */
    private Date createdate;

    /**
     * 成交量,json页面显示
     */
    private String stockcjlStr;

    /**
     * 成交金额,json页面显示
     */
    private String stockcjjeStr;

    /**
     * 总市值,json页面显示
     */
    private String stockTotalPriceStr;

    /**
     * 涨跌额
     */
    private String stockZdeStr;

    /**
     * 更新时间
     */
    private Date modifydate;

    /**
     * 数据状态
     */
    private String isdel;

    /**
     * 市场名称
     */
    private String marketName;

    /**
     * 市场简称
     */
    private String marketShortName;

    /**
     * 股票拼音
     */
    private String pinyin;

    public StockPrice() {
    }

    public Integer getMarketpricedtid() {
        return marketpricedtid;
    }

    public void setMarketpricedtid(Integer marketpricedtid) {
        this.marketpricedtid = marketpricedtid;
    }

    /**
     * marketpricehd is a String, not a reference to a MarketPriceHD object; nothing in this class
     * resolves it.
     */
    public String getMarketpricehd() {
        return marketpricehd;
    }

    public void setMarketpricehd(String marketpricehd) {
        this.marketpricehd = marketpricehd;
    }

    public Integer getMarket() {
        return market;
    }

    public void setMarket(Integer market) {
        this.market = market;
    }

    public String getStockcode() {
        return stockcode;
    }

    public void setStockcode(String stockcode) {
        this.stockcode = stockcode;
    }

    public String getStockname() {
        return stockname;
    }

    public void setStockname(String stockname) {
        this.stockname = stockname;
    }

    public BigDecimal getStockzsp() {
        return stockzsp;
    }

    public void setStockzsp(BigDecimal stockzsp) {
        this.stockzsp = stockzsp;
    }

    public BigDecimal getStockjkp() {
        return stockjkp;
    }

    public void setStockjkp(BigDecimal stockjkp) {
        this.stockjkp = stockjkp;
    }

    public BigDecimal getStockzxj() {
        return stockzxj;
    }

    public void setStockzxj(BigDecimal stockzxj) {
        this.stockzxj = stockzxj;
    }

    /**
     * Returned as stored, with no rounding and no null replacement, unlike
     * MarketPriceHD.getMarketZdf.
     */
    public BigDecimal getStockzdf() {
        return stockzdf;
    }

    public void setStockzdf(BigDecimal stockzdf) {
        this.stockzdf = stockzdf;
    }

    public BigDecimal getStockcjl() {
        return stockcjl;
    }

    public void setStockcjl(BigDecimal stockcjl) {
        this.stockcjl = stockcjl;
    }

    public BigDecimal getStockcjje() {
        return stockcjje;
    }

    public void setStockcjje(BigDecimal stockcjje) {
        this.stockcjje = stockcjje;
    }

    public BigDecimal getStockzgj() {
        return stockzgj;
    }

    public void setStockzgj(BigDecimal stockzgj) {
        this.stockzgj = stockzgj;
    }

    public BigDecimal getStockzdj() {
        return stockzdj;
    }

    public void setStockzdj(BigDecimal stockzdj) {
        this.stockzdj = stockzdj;
    }

    /**
     * stockAmount and stockTotalPrice are independent fields: nothing here multiplies a price by
     * the share count to get the total.
     */
    public BigDecimal getStockAmount() {
        return stockAmount;
    }

    public void setStockAmount(BigDecimal stockAmount) {
        this.stockAmount = stockAmount;
    }

    public BigDecimal getStockTotalPrice() {
        return stockTotalPrice;
    }

    public void setStockTotalPrice(BigDecimal stockTotalPrice) {
        this.stockTotalPrice = stockTotalPrice;
    }

    /**
     * Stored only; no getter in this class applies this rate to prices or market value.
     */
    public BigDecimal getStockExchangeRate() {
        return stockExchangeRate;
    }

    public void setStockExchangeRate(BigDecimal stockExchangeRate) {
        this.stockExchangeRate = stockExchangeRate;
    }

    public Date getStockPublishTime() {
        return stockPublishTime;
    }

    public void setStockPublishTime(Date stockPublishTime) {
        this.stockPublishTime = stockPublishTime;
    }

    public BigDecimal getStockPublishPrice() {
        return stockPublishPrice;
    }

    public void setStockPublishPrice(BigDecimal stockPublishPrice) {
        this.stockPublishPrice = stockPublishPrice;
    }

    public Date getCreatedate() {
        return createdate;
    }

    public void setCreatedate(Date createdate) {
        this.createdate = createdate;
    }

    public Date getModifydate() {
        return modifydate;
    }

    public void setModifydate(Date modifydate) {
        this.modifydate = modifydate;
    }

    public String getIsdel() {
        return isdel;
    }

    public void setIsdel(String isdel) {
        this.isdel = isdel;
    }

    /**
     * Unlike the turnover and market-value getters below, this returns only the stored string and
     * never derives one from stockcjl, so it stays null until set.
     */
    public String getStockcjlStr() {
        return stockcjlStr;
    }

    public void setStockcjlStr(String stockcjlStr) {
        this.stockcjlStr = stockcjlStr;
    }

    /**
     * Only null triggers the fallback, so a stored empty string is returned as is. Otherwise
     * stockcjje is converted to double and passed to MarketUtils.toTotalValueStrWithNoPrefix, and
     * a null stockcjje is forwarded as null rather than handled here.
     */
    public String getStockcjjeStr() {
        return stockcjjeStr != null ? stockcjjeStr : (stockcjje != null ? MarketUtils.toTotalValueStrWithNoPrefix(stockcjje.doubleValue()) : MarketUtils.toTotalValueStrWithNoPrefix(null));
    }

    public void setStockcjjeStr(String stockcjjeStr) {
        this.stockcjjeStr = stockcjjeStr;
    }

    /**
     * Checks with isEmpty rather than for null, so an empty stored string is also replaced by the
     * text formatted from stockTotalPrice; a null stockTotalPrice is forwarded to MarketUtils as
     * null.
     */
    public String getStockTotalPriceStr() {
        return !StringUtils.isEmpty(stockTotalPriceStr) ? stockTotalPriceStr : (stockTotalPrice != null ? MarketUtils.toTotalValueStrWithNoPrefix(stockTotalPrice.doubleValue()) : MarketUtils.toTotalValueStrWithNoPrefix(null));
    }

    public void setStockTotalPriceStr(String stockTotalPriceStr) {
        this.stockTotalPriceStr = stockTotalPriceStr;
    }

    /**
     * Subtracts in double after doubleValue, so BigDecimal precision is dropped. It returns 0 when
     * either price is missing, which isUp and isDown read as no direction.
     */
    private double getStockZde() {
        double stockZde = 0d;
        if (stockzxj != null && stockzsp != null) {
            stockZde = stockzxj.doubleValue() - stockzsp.doubleValue();
        }
        return stockZde;
    }

    /**
     * Computes the change only when nothing non-empty is stored and both prices exist; for example
     * stockzxj 12.34 and stockzsp 12.00 give "0.34". The computed text is not written back to
     * stockZdeStr.
     */
    public String getStockZdeStr() {
        // 如果没有就计算一次
        if (StringUtils.isEmpty(stockZdeStr) && stockzsp != null && stockzxj != null) {
            return String.format("%.2f", stockzxj.doubleValue() - stockzsp.doubleValue());
        }
        return stockZdeStr;
    }

    /**
     * The market name and short name are excluded from fastjson output but can still be set and
     * read in code.
     */
    @JSONField(serialize = false)
    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    @JSONField(serialize = false)
    public String getMarketShortName() {
        return marketShortName;
    }

    public void setMarketShortName(String marketShortName) {
        this.marketShortName = marketShortName;
    }

    /**
     * As in MarketPriceHD, a missing stockzxj or stockzsp makes both isUp and isDown false; here
     * both flags are also excluded from fastjson output.
     */
    @JSONField(serialize = false)
    public boolean isUp() {
        return getStockZde() > 0d;
    }

    @JSONField(serialize = false)
    public boolean isDown() {
        return getStockZde() < 0d;
    }

    /**
     * Compares stockjkp with stockzsp strictly after converting both to double; equal values or
     * any null leave both open flags false.
     */
    @JSONField(serialize = false)
    public boolean isOpenUp() {
        return stockjkp != null && stockzsp != null && (stockjkp.doubleValue() - stockzsp.doubleValue()) > 0.0d;
    }

    @JSONField(serialize = false)
    public boolean isOpenDown() {
        return stockjkp != null && stockzsp != null && (stockjkp.doubleValue() - stockzsp.doubleValue()) < 0.0d;
    }

    /**
     * The high and low checks measure stockzgj and stockzdj against stockjkp, not stockzsp, so
     * stockzdj 9.80 against stockjkp 10.00 makes isBottomDown true.
     */
    @JSONField(serialize = false)
    public boolean isTopUp() {
        return stockzgj != null && stockjkp != null && (stockzgj.doubleValue() - stockjkp.doubleValue()) > 0.0d;
    }

    @JSONField(serialize = false)
    public boolean isTopDown() {
        return stockzgj != null && stockjkp != null && (stockzgj.doubleValue() - stockjkp.doubleValue()) < 0.0d;
    }

    @JSONField(serialize = false)
    public boolean isBottomUp() {
        return stockzdj != null && stockjkp != null &&(stockzdj.doubleValue() - stockjkp.doubleValue()) > 0.0d;
    }

    @JSONField(serialize = false)
    public boolean isBottomDown() {
        return stockzdj != null && stockjkp != null && (stockzdj.doubleValue() - stockjkp.doubleValue()) < 0.0d;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * Joins code and market with a hyphen, so "600000" and 1 give "600000-1"; string concatenation
     * turns a null part into the text "null".
     */
    public String stockKey() {
        return this.stockcode + "-" + market;
    }

    /**
     * Reads fields directly, so the computed fallbacks of the *Str getters never appear. The four
     * *Str fields, marketName, marketShortName and pinyin are left out entirely.
     */
    @Override
    public String toString() {
        return "StockPrice [marketpricedtid=" + marketpricedtid + ", marketpricehd=" + marketpricehd + ", market=" + market + ", stockcode=" + stockcode
                + ", stockname=" + stockname + ", stockzsp=" + stockzsp + ", stockjkp=" + stockjkp + ", stockzxj=" + stockzxj + ", stockzdf=" + stockzdf
                + ", stockcjl=" + stockcjl + ", stockcjje=" + stockcjje + ", stockzgj=" + stockzgj + ", stockzdj=" + stockzdj + ", stockAmount=" + stockAmount
                + ", stockTotalPrice=" + stockTotalPrice + ", stockExchangeRate=" + stockExchangeRate + ", stockPublishTime=" + stockPublishTime
                + ", stockPublishPrice=" + stockPublishPrice + ", createdate=" + createdate + ", modifydate=" + modifydate + ", isdel=" + isdel + "]";
    }
}
