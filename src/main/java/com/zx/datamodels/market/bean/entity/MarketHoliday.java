/*
 * Holds one market's holiday entry as a serializable bean: the market, the date, an open flag and
 * a deletion flag. It has only getters and setters and no logic of its own.
 */
package com.zx.datamodels.market.bean.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 类描述 市场假期对象
 */

public class MarketHoliday implements Serializable{
	private static final long serialVersionUID = 3569000815676233872L;
	private Integer mktholidayid; //主键ID
	private Integer market; //市场ID
	private Date holidaydate; //假期日期
	/**
	 * Boxed Boolean, so an unset value reads back as null rather than false.
	 */
	private Boolean isOpen;       //是否开启
	/**
	 * A String flag, so it must be compared by value.
	 */
	private String isdel; //是否删除
	
	
	public Integer getMktholidayid() {
		return mktholidayid;
	}
	public void setMktholidayid(Integer mktholidayid) {
		this.mktholidayid = mktholidayid;
	}
	public Integer getMarket() {
		return market;
	}
	public void setMarket(Integer market) {
		this.market = market;
	}
	public Date getHolidaydate() {
		return holidaydate;
	}
	public void setHolidaydate(Date holidaydate) {
		this.holidaydate = holidaydate;
	}
	public Boolean getIsOpen() {
		return isOpen;
	}
	public void setIsOpen(Boolean isOpen) {
		this.isOpen = isOpen;
	}
	public String getIsdel() {
		return isdel;
	}
	public void setIsdel(String isdel) {
		this.isdel = isdel;
	}
	
	
	
}
