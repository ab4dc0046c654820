/*
 * Screen ad entry for app clients: picture id and URL, target device width and height, a
 * click-through link, timing values, and a jump target given by objType and objId. Every field is
 * a wrapper type or String with plain accessors, so an unset value reads as null rather than 0.
 */
package com.zx.datamodels.content.bean.entity;

import java.io.Serializable;

public class ScreenAd implements Serializable {

	private static final long serialVersionUID = 3569000815676233872L;
	
	/**
	 * 广告图的ID
	 */
    private Integer appadpicid;
	
    /**
     * 设备宽度
     */
	private Integer devicewidth;
	
	/**
     * 设备高度
     */
	private Integer deviceheight;
	
	/**
     * 点击广告后跳转到的连接
     */
	private String detailurl;
	
	/**
     * 广告图的地址
     */
	private String adpicurl;
	
	/**
	 * The timing values are stored separately. This class neither combines periodhour and
	 * periodMins nor checks their ranges, so 1 and 30 remain two independent fields.
	 */
	private Integer sleepseconds;  //app客户端休眠秒数
	private Integer periodhour;    //app客户端重复频率：小时数
	private Integer periodMins;    //app客户端重复频率：分钟数
	
	/**
	 * objType and objId form a pair, but nothing here keeps them consistent, so either can be set
	 * without the other.
	 */
	private Integer objType;        //跳转目标类型
	private String objId;           //跳转目标id
	
	public Integer getAppadpicid() {
		return appadpicid;
	}
	public void setAppadpicid(Integer appadpicid) {
		this.appadpicid = appadpicid;
	}
	public Integer getDevicewidth() {
		return devicewidth;
	}
	public void setDevicewidth(Integer devicewidth) {
		this.devicewidth = devicewidth;
	}
	public Integer getDeviceheight() {
		return deviceheight;
	}
	public void setDeviceheight(Integer deviceheight) {
		this.deviceheight = deviceheight;
	}
	public String getDetailurl() {
		return detailurl;
	}
	public void setDetailurl(String detailurl) {
		this.detailurl = detailurl;
	}
	public String getAdpicurl() {
		return adpicurl;
	}
	public void setAdpicurl(String adpicurl) {
		this.adpicurl = adpicurl;
	}
	public Integer getSleepseconds() {
		return sleepseconds;
	}
	public void setSleepseconds(Integer sleepseconds) {
		this.sleepseconds = sleepseconds;
	}
	public Integer getPeriodhour() {
		return periodhour;
	}
	public void setPeriodhour(Integer periodhour) {
		this.periodhour = periodhour;
	}
	public Integer getPeriodMins() {
		return periodMins;
	}
	public void setPeriodMins(Integer periodMins) {
		this.periodMins = periodMins;
	}
	public Integer getObjType() {
		return objType;
	}
	public void setObjType(Integer objType) {
		this.objType = objType;
	}
	public String getObjId() {
		return objId;
	}
	public void setObjId(String objId) {
		this.objId = objId;
	}
	
}
