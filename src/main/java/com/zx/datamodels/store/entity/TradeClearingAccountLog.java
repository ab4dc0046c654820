/*
 * Records one clearing run for a target id. It holds the trade count, turnover, service charge and
 * return totals, the clearing window, a state code and a bill download address. The fastjson
 * annotations keep every Date field out of JSON output. Clients instead get the window as text
 * from getClearStartDateStr, getClearEndDateStr and getPeriod, which fastjson reads as ordinary
 * getters. The two date strings are cached after first use; the period is rebuilt on every call
 * unless set explicitly.
 */
package com.zx.datamodels.store.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.zx.datamodels.utils.DateUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * @desc 交易结算日志 实体
 */
public class TradeClearingAccountLog implements Serializable {
	private static final long serialVersionUID = -785844799262584588L;

	private Long clearupLogId;

    /**
     * Hidden from fastjson output only; Java serialization still carries it.
     */
    @JSONField(serialize=false)
    private Date dateCreated;
    
    @JSONField(serialize=false)
    private Date dateModified;

    private String updtId;

    private Long targetId;

    private Integer tradeCount;

    private BigDecimal tradeTurnoverTotal;

    private BigDecimal serviceChargesTotal;
    /**
     * 退货金额
     */
    private BigDecimal returnAmount;

    /**
     * Kept out of JSON; its text form is exposed through getClearStartDateStr instead.
     */
    @JSONField(serialize=false)
    private Date clearStartDate;
    
    /**
     * 结算状态 1：结算完成
     */
    private Integer state;

    /**
     * Kept out of JSON; getClearEndDateStr and getPeriod expose it as text.
     */
    @JSONField(serialize=false)
    private Date clearEndDate; 

    /**
     * 账单地址
     */
    private String downloadUrl;
    
    /**
     * Filled lazily on first read and never cleared, so a later setClearStartDate does not change
     * an already cached string.
     */
    private String clearStartDateStr;
    
    private String clearEndDateStr;
    
    /**
     * When non-null, this replaces the period getPeriod would otherwise build from the two dates.
     */
    private String period;
    
    public Long getClearupLogId() {
        return clearupLogId;
    }

    public void setClearupLogId(Long clearupLogId) {
        this.clearupLogId = clearupLogId;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    public String getUpdtId() {
        return updtId;
    }

    public void setUpdtId(String updtId) {
        // Null stays null; other values are trimmed.
        this.updtId = updtId == null ? null : updtId.trim();
    }

    public Long getTargetId() {
        return targetId;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    public Integer getTradeCount() {
        return tradeCount;
    }

    public void setTradeCount(Integer tradeCount) {
        this.tradeCount = tradeCount;
    }

    public BigDecimal getTradeTurnoverTotal() {
        return tradeTurnoverTotal;
    }

    public void setTradeTurnoverTotal(BigDecimal tradeTurnoverTotal) {
        this.tradeTurnoverTotal = tradeTurnoverTotal;
    }

    public BigDecimal getServiceChargesTotal() {
        return serviceChargesTotal;
    }

    public void setServiceChargesTotal(BigDecimal serviceChargesTotal) {
        this.serviceChargesTotal = serviceChargesTotal;
    }
    /**
     * 取得退货金额
     */
    public BigDecimal getReturnAmount() {
		return returnAmount;
	}
    /**
     * 设置退货金额
     */
	public void setReturnAmount(BigDecimal returnAmount) {
		this.returnAmount = returnAmount;
	}

    public Date getClearStartDate() {
        return clearStartDate;
    }

    public void setClearStartDate(Date clearStartDate) {
        this.clearStartDate = clearStartDate;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Date getClearEndDate() {
        return clearEndDate;
    }

    public void setClearEndDate(Date clearEndDate) {
        this.clearEndDate = clearEndDate;
    }


    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        // Null stays null; other values are trimmed before storing.
        this.downloadUrl = downloadUrl == null ? null : downloadUrl.trim();
    }
    
    /**
     * 获取结算开始时间
     */
    public String getClearStartDateStr() {
    	// Returns the cached text if present; otherwise formats clearStartDate with DateUtil's
    	// ymdDash format and caches the result.
    	if(clearStartDateStr!=null)
    		return clearStartDateStr;
		clearStartDateStr = DateUtil.toString(clearStartDate, DateUtil.ymdDash.get());
		return clearStartDateStr;
    }
    /**
     * 获取结算结束时间
     */
    public String getClearEndDateStr() {
    	// Same lazy caching as the start string, using clearEndDate.
    	if(this.clearEndDateStr != null)
    		return this.clearEndDateStr;
		this.clearEndDateStr = DateUtil.toString(this.clearEndDate, DateUtil.ymdDash.get());
		return this.clearEndDateStr;
	}
    
    /**
     * 结算日期使用 结算开始时间~结算结束时间
     */
    public String getPeriod() {
        // An explicitly set period wins; otherwise the value is rebuilt on each call and never
        // stored.
        if(this.period != null)
            return this.period;
        
        // Both dates use DateUtil's mdSplash format and are joined by "~", giving start~end.
        return DateUtil.toString(this.clearStartDate,DateUtil.mdSplash.get())+"~"+DateUtil.toString(this.clearEndDate,DateUtil.mdSplash.get());
    }
    
    public void setPeriod(String period) {
        this.period = period;
    }
}
