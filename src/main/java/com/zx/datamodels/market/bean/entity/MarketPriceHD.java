/*
 * Holds one market-level snapshot as a serializable bean: index value, change, volume, turnover
 * and five raw price fields. Display values are derived on read. Each *Str getter returns a stored
 * string when there is one, and otherwise builds one from the matching number through MarketUtils,
 * so setting the number alone is enough. The change string and the direction flags come from the
 * differences marketzxj − marketzsp, marketjkp − marketzsp and marketzgj or marketzdj − marketjkp,
 * and a missing operand counts as no change. Getters marked @JSONField(serialize = false) stay out
 * of fastjson output, while the others are serialized with their derived values.
 */
package com.zx.datamodels.market.bean.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.zx.datamodels.utils.MarketUtils;
import com.zx.datamodels.utils.StringUtils;

import java.io.Serializable;
import java.sql.Timestamp;

public class MarketPriceHD implements Serializable {
    private static final long serialVersionUID = 3569000815676233872L;
    /**
     * 主键
     */
    private Long marketPriceHDId;

    /**
     * 市场门户 sh/sz...等
     */
    private Integer market;

    /**
     * 数据产生时间
     */
    private Timestamp createDate;

    /**
     * 修改时间
     */
    private Timestamp modifyDate;

    /**
     * 综合指数/大盘
     */
    private Double marketZshz;

    /**
     * 总涨跌幅
     */
    private Double marketZdf;

    /**
     * 总成交量
     */
    private Double marketZcjl;

    /**
     * 总成交金额
     */
    private Double marketZcjje;

    /**
     * Primitive int, so it reads 0 until set; nothing in this class interprets its values.
     */
    private int openStatus;

    /**
     * 总成交量
     */
    private String marketZcjlStr;

    /**
     * 总成交金额
     */
    private String marketZcjjeStr;

    /**
     * 综合指数
     */
    private String marketZshzStr;

    /**
     * 涨跌额
     */
    private String marketZdeStr;

    /**
     * These five prices are nullable Double; every derived string and flag below checks its own
     * operands for null before unboxing.
     */
    private Double marketzsp;
    private Double marketjkp;
    private Double marketzxj;
    private Double marketzgj;
    private Double marketzdj;

    /**
     * Primitive double that defaults to 0.0; no derived getter in this class uses it.
     */
    private double shortWave;

    public MarketPriceHD() {
    }

    public double getShortWave() {
        return shortWave;
    }

    public void setShortWave(double shortWave) {
        this.shortWave = shortWave;
    }

    public Long getMarketPriceHDId() {
        return marketPriceHDId;
    }

    public void setMarketPriceHDId(Long marketPriceHDId) {
        this.marketPriceHDId = marketPriceHDId;
    }

    public Integer getMarket() {
        return market;
    }

    public void setMarket(Integer market) {
        this.market = market;
    }

    public Timestamp getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Timestamp createDate) {
        this.createDate = createDate;
    }

    public Timestamp getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Timestamp modifyDate) {
        this.modifyDate = modifyDate;
    }

    public Double getMarketZshz() {
        return marketZshz;
    }

    public void setMarketZshz(Double marketZshz) {
        this.marketZshz = marketZshz;
    }

    /**
     * Never returns null: a missing change yields 0.0, and otherwise the value goes through
     * MarketUtils.formatDouble on every read without changing the field itself.
     */
    public Double getMarketZdf() {
        return marketZdf == null ? 0.0d : MarketUtils.formatDouble(marketZdf);
    }

    public void setMarketZdf(Double marketZdf) {
        this.marketZdf = marketZdf;
    }

    public Double getMarketZcjl() {
        return marketZcjl;
    }

    public void setMarketZcjl(Double marketZcjl) {
        this.marketZcjl = marketZcjl;
    }

    public Double getMarketZcjje() {
        return marketZcjje;
    }

    public void setMarketZcjje(Double marketZcjje) {
        this.marketZcjje = marketZcjje;
    }

    public int getOpenStatus() {
        return openStatus;
    }

    public void setOpenStatus(int openStatus) {
        this.openStatus = openStatus;
    }

    /**
     * Only null triggers the fallback, so a stored empty string is returned as is; otherwise the
     * text is rebuilt from marketZcjl on every call. The turnover and index getters below follow
     * the same rule.
     */
    public String getMarketZcjlStr() {
        return marketZcjlStr != null ? marketZcjlStr : MarketUtils.toTotalValueStrWithNoPrefix(marketZcjl);
    }

    public void setMarketZcjlStr(String marketZcjlStr) {
        this.marketZcjlStr = marketZcjlStr;
    }

    public String getMarketZcjjeStr() {
        return marketZcjjeStr != null ? marketZcjjeStr : MarketUtils.toTotalValueStrWithNoPrefix(marketZcjje);
    }

    public void setMarketZcjjeStr(String marketZcjjeStr) {
        this.marketZcjjeStr = marketZcjjeStr;
    }

    public String getMarketZshzStr() {
        return marketZshzStr != null ? marketZshzStr : MarketUtils.toTotalValueStrWithNoPrefix(marketZshz);
    }

    public void setMarketZshzStr(String marketZshzStr) {
        this.marketZshzStr = marketZshzStr;
    }

    /**
     * Returns the stored change string unless it is null or empty, in which case it computes
     * marketzxj − marketzsp to two decimals; for example 3050.5 and 3040.25 give "10.25". The
     * result is not cached, and with either price missing the stored null or empty value comes
     * back.
     */
    public String getMarketZdeStr() {
        // 如果没有就计算一次
        if (StringUtils.isEmpty(marketZdeStr) && marketzsp != null && marketzxj != null) {
            return String.format("%.2f", marketzxj.doubleValue() - marketzsp.doubleValue());
        }
        return marketZdeStr;
    }

    public Double getMarketzsp() {
        return marketzsp;
    }

    public void setMarketzsp(Double marketzsp) {
        this.marketzsp = marketzsp;
    }

    public Double getMarketjkp() {
        return marketjkp;
    }

    public void setMarketjkp(Double marketjkp) {
        this.marketjkp = marketjkp;
    }

    public Double getMarketzxj() {
        return marketzxj;
    }

    public void setMarketzxj(Double marketzxj) {
        this.marketzxj = marketzxj;
    }

    /**
     * Formats the raw marketZdf rather than the getMarketZdf result, so 1.234 gives "1.23%" and
     * null gives "--".
     */
    @JSONField(serialize = false)
    public String getMarketzdfStr() {
        return marketZdf == null ? "--" : String.format("%.2f", marketZdf) + "%";
    }

    public Double getMarketzgj() {
        return marketzgj;
    }

    public void setMarketzgj(Double marketzgj) {
        this.marketzgj = marketzgj;
    }

    public Double getMarketzdj() {
        return marketzdj;
    }

    public void setMarketzdj(Double marketzdj) {
        this.marketzdj = marketzdj;
    }

    public boolean isUp() {
        return getMarketZde() > 0d;
    }

    public boolean isDown() {
        return getMarketZde() < 0d;
    }

    private double getMarketZde() {
        double marketZde = 0d;
        if (marketzxj != null && marketzsp != null) {
            marketZde = marketzxj - marketzsp;
        }
        return marketZde;
    }

    /**
     * True only when both values exist and marketjkp is strictly larger than marketzsp; equal
     * prices leave both open flags false.
     */
    @JSONField(serialize = false)
    public boolean isOpenUp() {
        return marketjkp != null && marketzsp != null && (marketjkp - marketzsp) > 0.0d;
    }

    @JSONField(serialize = false)
    public boolean isOpenDown() {
        return marketjkp != null && marketzsp != null && (marketjkp - marketzsp) < 0.0d;
    }

    /**
     * marketzgj and marketzdj are each compared with marketjkp, not with marketzsp; a value equal
     * to marketjkp sets neither its up nor its down flag.
     */
    @JSONField(serialize = false)
    public boolean isTopUp() {
        return marketzgj != null && marketjkp != null && (marketzgj - marketjkp) > 0.0d;
    }

    @JSONField(serialize = false)
    public boolean isTopDown() {
        return marketzgj != null && marketjkp != null && (marketzgj - marketjkp) < 0.0d;
    }

    /**
     * Same strict comparison for the low, so marketzdj 9.8 against marketjkp 10.0 makes
     * isBottomDown true and this false.
     */
    @JSONField(serialize = false)
    public boolean isBottomUp() {
        return marketzdj != null && marketjkp != null && (marketzdj - marketjkp) > 0.0d;
    }

    @JSONField(serialize = false)
    public boolean isBottomDown() {
        return marketzdj != null && marketjkp != null && (marketzdj - marketjkp) < 0.0d;
    }

    /**
     * marketExchangeRate, marketStockAmount and marketInfo feed none of the derived getters above;
     * they are returned exactly as set.
     */
    private Double marketExchangeRate;

    private Double marketStockAmount;

    private Market marketInfo;

    public Double getMarketExchangeRate() {
        return marketExchangeRate;
    }

    public void setMarketExchangeRate(Double marketExchangeRate) {
        this.marketExchangeRate = marketExchangeRate;
    }

    public Double getMarketStockAmount() {
        return marketStockAmount;
    }

    public void setMarketStockAmount(Double marketStockAmount) {
        this.marketStockAmount = marketStockAmount;
    }

    public Market getMarketInfo() {
        return marketInfo;
    }

    public void setMarketInfo(Market marketInfo) {
        this.marketInfo = marketInfo;
    }
}
