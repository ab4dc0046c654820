/*
 * Holds a hosted stock product's market, code, prices, and reservation and hosting date windows,
 * plus display strings derived from them. Each string getter returns the value set through its
 * setter when there is one, and otherwise formats the underlying date or price through DateUtil or
 * MarketUtils. The two period getters store what they build, so later date changes do not show
 * until the period is reset to null. The other derived getters recompute on every call and store
 * nothing.
 */
package com.zx.datamodels.store.entity;

import com.zx.datamodels.utils.DateUtil;
import com.zx.datamodels.utils.MarketUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class HostStockProductMeta implements Serializable {

	private static final long serialVersionUID = 2749894998841833551L;

	/**
	 * 库存寄售id
	 */
	private Long hostStockProductId;

	/**
	 * 大宗交易市场ID
	 */
	private Integer marketId;

	/**
	 * 商品代码
	 */
	private String stockCode;

	/**
	 * 商品名称
	 */
	private String stockName;

	/**
	 * 申购价格
	 */
	private BigDecimal shengouPrice;

	/**
	 * 配售价格
	 */
	private BigDecimal peishouPrice;

	/**
	 * 预约期 结束
	 */
	private Date yuyueEndDate;

	/**
	 * 预约期 开始
	 */
	private Date yuyueStDate;

	/**
	 * 托管期开始
	 */
	private Date tuoguanStDate;


	
	/**
	 * Filled lazily by getTuoguanPeriod from tuoguanStDate and tuoguanEndDate, or set directly.
	 */
	private String tuoguanPeriod;

	
	/**
	 * Filled lazily by getYuyuePeriod from yuyueStDate and yuyueEndDate, or set directly.
	 */
	private String yuyuePeriod;
	/**
	 * 托管期结束
	 */
	private Date tuoguanEndDate;

	/**
	 * 创建时间
	 */
	private Date createDate;

	/**
	 * 创建人
	 */
	private Long creator;

	/**
	 * 修改时间
	 */
	private Date updateDate;
	
	/**
	 * 理财周期
	 */
	private String tuoguanCost;
	
	/**
	 * Held only as given; nothing here derives it from marketId.
	 */
	private String marketName;
	
    /**
     * Integer rates kept beside the BigDecimal prices; nothing here links them.
     */
    private Integer peishouRate;
    
    private Integer shengouRate;
    
    private Long noticeId;
	/**
	 * 保托配比
	 */
	private Double baotuoPrice;
	
    /**
     * Explicit value; when it is null, the getter derives one from tuoguanEndDate.
     */
    private Date defaultAvaiDate;
    
    /**
     * Override text for tuoguanEndDate; null means the date is formatted on each read.
     */
    private String tuoguanEndDateStr;
    
    /**
     * As with the other Str fields, null means the getter formats the source value on each read.
     */
    private String yuyueEndDateStr;
    
    private String baotuoPriceStr;
    
    private String shengouPriceStr;
    
    private Date kaibanDate;// 开板日
    
    private String kaibanDateStr;
    
    private BigDecimal kaibanPrice;// 开板价
    
    private Date publishDate;// 推送日期
    
    private String publishDateStr;
    
    private BigDecimal newestPrice;// 最新价
    
	public Long getHostStockProductId() {
		return hostStockProductId;
	}

	public void setHostStockProductId(Long hostStockProductId) {
		this.hostStockProductId = hostStockProductId;
	}

	public Integer getMarketId() {
		return marketId;
	}

	public void setMarketId(Integer marketId) {
		this.marketId = marketId;
	}

	public String getStockCode() {
		return stockCode;
	}

	/**
	 * Stored exactly as given; unlike stockName it is not trimmed.
	 */
	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName == null ? null : stockName.trim();
	}

	public BigDecimal getShengouPrice() {
		return shengouPrice;
	}

	public void setShengouPrice(BigDecimal shengouPrice) {
		this.shengouPrice = shengouPrice;
	}

	public Date getYuyueEndDate() {
		return yuyueEndDate;
	}

	public void setYuyueEndDate(Date yuyueEndDate) {
		this.yuyueEndDate = yuyueEndDate;
	}

	public Date getYuyueStDate() {
		return yuyueStDate;
	}

	public void setYuyueStDate(Date yuyueStDate) {
		this.yuyueStDate = yuyueStDate;
	}

	public Date getTuoguanStDate() {
		return tuoguanStDate;
	}

	public void setTuoguanStDate(Date tuoguanStDate) {
		this.tuoguanStDate = tuoguanStDate;
	}

	public Date getTuoguanEndDate() {
		return tuoguanEndDate;
	}

	public void setTuoguanEndDate(Date tuoguanEndDate) {
		this.tuoguanEndDate = tuoguanEndDate;
	}

	public BigDecimal getPeishouPrice() {
		return peishouPrice;
	}

	public void setPeishouPrice(BigDecimal peishouPrice) {
		this.peishouPrice = peishouPrice;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public Long getCreator() {
		return creator;
	}

	public void setCreator(Long creator) {
		this.creator = creator;
	}

	public Integer getPeishouRate() {
		return peishouRate;
	}

	public void setPeishouRate(Integer peishouRate) {
		this.peishouRate = peishouRate;
	}

	public Integer getShengouRate() {
		return shengouRate;
	}

	public void setShengouRate(Integer shengouRate) {
		this.shengouRate = shengouRate;
	}

	public Long getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(Long noticeId) {
		this.noticeId = noticeId;
	}

	public Double getBaotuoPrice() {
		return baotuoPrice;
	}

	public void setBaotuoPrice(Double baotuoPrice) {
		this.baotuoPrice = baotuoPrice;
	}

	public String getTuoguanPeriod() {
		// A stored period is returned unchanged, even one built from earlier dates.
		if (null != tuoguanPeriod) {
			return tuoguanPeriod;
		}
		// Formats each hosting date with the mdSplash pattern, joins the two with a hyphen and
		// caches the result in the field.
		tuoguanPeriod = DateUtil.toString(tuoguanStDate, DateUtil.mdSplash.get()) + "-"
				+ DateUtil.toString(tuoguanEndDate, DateUtil.mdSplash.get());
		return tuoguanPeriod;
	}

	/**
	 * Passing null clears the cached period, so the next get rebuilds it from the current dates.
	 */
	public void setTuoguanPeriod(String tuoguanPeriod) {
		this.tuoguanPeriod = tuoguanPeriod;
	}

	public String getTuoguanCost() {
		return tuoguanCost;
	}

	public void setTuoguanCost(String tuoguanCost) {
		this.tuoguanCost = tuoguanCost;
	}

	public String getMarketName() {
		return marketName;
	}

	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}

	public String getYuyuePeriod() {
		if (null != yuyuePeriod) {
			return yuyuePeriod;
		}
		// Same build-and-cache step as getTuoguanPeriod, using the reservation start and end
		// dates.
		yuyuePeriod = DateUtil.toString(yuyueStDate, DateUtil.mdSplash.get()) + "-"
				+ DateUtil.toString(yuyueEndDate, DateUtil.mdSplash.get());
		return yuyuePeriod;
	}

	public void setYuyuePeriod(String yuyuePeriod) {
		this.yuyuePeriod = yuyuePeriod;
	}

	/**
	 * Returns the override when it is set. Otherwise it formats yuyueEndDate with mdDash, not the
	 * mdSplash pattern the period strings use, and stores nothing.
	 */
	public String getYuyueEndDateStr() {
		return yuyueEndDateStr != null ? yuyueEndDateStr : DateUtil.toString(yuyueEndDate, DateUtil.mdDash.get());
	}

	public void setYuyueEndDateStr(String yuyueEndDateStr) {
		this.yuyueEndDateStr = yuyueEndDateStr;
	}

	/**
	 * An explicitly set date wins, and when both it and tuoguanEndDate are null the result is
	 * null. The derived date is not saved, so each call rebuilds it.
	 */
	public Date getDefaultAvaiDate() {
		// defaults to one minute before the day after the end of the hosting period
		if (defaultAvaiDate == null && tuoguanEndDate != null) {
			return DateUtil.addMinutes(DateUtil.addDay(tuoguanEndDate, 1), -1);
		}
		return defaultAvaiDate;
	}

	public void setDefaultAvaiDate(Date defaultAvaiDate) {
		this.defaultAvaiDate = defaultAvaiDate;
	}

	/**
	 * Same override-or-format rule as getYuyueEndDateStr, applied to tuoguanEndDate.
	 */
	public String getTuoguanEndDateStr() {
		return tuoguanEndDateStr != null ? tuoguanEndDateStr : DateUtil.toString(tuoguanEndDate, DateUtil.mdDash.get());
	}

	public void setTuoguanEndDateStr(String tuoguanEndDateStr) {
		this.tuoguanEndDateStr = tuoguanEndDateStr;
	}

	/**
	 * Falls back to formatting baotuoPrice through the same MarketUtils method that
	 * getShengouPriceStr uses.
	 */
	public String getBaotuoPriceStr() {
		return baotuoPriceStr != null ? baotuoPriceStr
				: MarketUtils.toTotalValueStrWithNoPrefixOneFloat(baotuoPrice);
	}

	public void setBaotuoPriceStr(String baotuoPriceStr) {
		this.baotuoPriceStr = baotuoPriceStr;
	}

	public String getShengouPriceStr() {
		// Derives text only when no override is set and a price exists; when both are null it
		// returns null.
		if (shengouPriceStr == null && shengouPrice != null) {
			// The BigDecimal is turned into a double before formatting, so the text is built from
			// the double approximation.
			return MarketUtils.toTotalValueStrWithNoPrefixOneFloat(shengouPrice.doubleValue());
		}
		return shengouPriceStr;
	}

	public void setShengouPriceStr(String shengouPriceStr) {
		this.shengouPriceStr = shengouPriceStr;
	}

	public Date getKaibanDate() {
		return kaibanDate;
	}

	public void setKaibanDate(Date kaibanDate) {
		this.kaibanDate = kaibanDate;
	}

	public BigDecimal getKaibanPrice() {
		return kaibanPrice;
	}

	public void setKaibanPrice(BigDecimal kaibanPrice) {
		this.kaibanPrice = kaibanPrice;
	}

	public Date getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(Date publishDate) {
		this.publishDate = publishDate;
	}

	public BigDecimal getNewestPrice() {
		return newestPrice;
	}

	public void setNewestPrice(BigDecimal newestPrice) {
		this.newestPrice = newestPrice;
	}

	/**
	 * Override-or-format with mdDash, as for the other date strings.
	 */
	public String getKaibanDateStr() {
		return kaibanDateStr != null ? kaibanDateStr : DateUtil.toString(kaibanDate, DateUtil.mdDash.get());
	}

	public void setKaibanDateStr(String kaibanDateStr) {
		this.kaibanDateStr = kaibanDateStr;
	}

	/**
	 * Same rule for publishDate.
	 */
	public String getPublishDateStr() {
		return publishDateStr != null ? publishDateStr : DateUtil.toString(publishDate, DateUtil.mdDash.get());
	}

	public void setPublishDateStr(String publishDateStr) {
		this.publishDateStr = publishDateStr;
	}
	
	
	
	
}
