/*
 * Exchange notice entity holding the crawled title, content and source address, with market,
 * notice type, timestamps, counters and display flags, and inheriting highlight storage from
 * DocHighLight. The full constructor builds a notice from crawled values and a Date, giving it
 * equal create and modify times. The no-arg constructor leaves every field at its default so it
 * can be filled through setters. getCreateDateStr formats createDate on demand unless a string was
 * set. The static helper pulls ids out of a list of notices.
 */
package com.zx.datamodels.content.bean.entity;

import com.zx.datamodels.common.entity.DocHighLight;
import com.zx.datamodels.market.bean.entity.Exchange;
import com.zx.datamodels.utils.DateUtil;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Notice extends DocHighLight implements Serializable {

	/**
	 * Uses the same value as Feed and ScreenAd. Each serialVersionUID is checked only against its
	 * own class, so the match has no effect.
	 */
	private static final long serialVersionUID = 3569000815676233872L;

	/**
	 * 公告 ID
	 */
	private Long noticeId;
	
	/***
	 * 交易所ID
	 */
	private Integer market;
	
	/**
	 * 公告标题
	 */
	private String noticeTitle;
	
	/**
	 * 公告内容
	 */
	private String noticeContent;
	
	/**
	 * 公告采集地址
	 */
	private String caijiAddr;
	
	
	/***
	 * 创建日期
	 */
	private Timestamp createDate;
	/**
	 * 更新日期
	 */
	private Timestamp modifyDate;
	
	/**
	 * Optional preformatted creation time; when null, getCreateDateStr formats createDate instead.
	 */
	private String createDateStr;
	
	/**
	 * 新闻类型
	 */
	private int noticeType;
	
	/**
	 * 来源
	 */
	private String noticeFrom;
	
	/**
	 * 所属交易所
	 */
	private Exchange exchange;
	
	/**
	 * 公告是否订阅
	 */
	private boolean hasSubscriptions;
	
	/**
	 * 公告是否可以计算
	 */
	private boolean calculatable;
	
	/**
	 * 文章阅读数
	 */
	private Integer readNum;
	
	/**
	 * 文章涉及股票数目
	 */
	private int hostStockCount;
	
	/**
	 * 涉及宝拓与否
	 */
	private boolean hasBaotuo;
	
	/**
	 * 同一天的公告中（同新闻类型）, 该公告取代了之前那个主题, 之前那个主题不应该显示
	 */
	private Short overrideType;
	
	/**
	 * 文章正文hash结果
	 */
	private String contentHash;
	
	/**
	 * 获取所有id列表
	 */
	public static List<Long> getNoticesIdList(List<Notice> notices){
		// Collects ids in list order; duplicates and null ids are kept, and a null list throws
		// NullPointerException.
		List<Long> ids = new ArrayList<>();
		for(Notice n : notices){
			ids.add(n.getNoticeId());
		}
		return ids;
	}
	public Notice() {
	}
	
	/**
	 * The int market is boxed into the Integer field, and noticeId, exchange and the flags stay
	 * unset. A null date throws NullPointerException at date.getTime().
	 */
	public Notice(int market, String noticeTitle,
			String noticeContent, String caijiAddr,
			int noticeType, String noticeFrom,Date date) {
		this.market = market;
		this.noticeTitle = noticeTitle;
		this.noticeContent = noticeContent;
		this.caijiAddr = caijiAddr;
		this.createDate = new Timestamp(date.getTime());
		// modifyDate refers to the same Timestamp object as createDate, so calling setTime on one
		// changes both until either field is replaced.
		this.modifyDate = this.createDate;
		this.noticeType = noticeType;
		this.noticeFrom = noticeFrom;
	}
	
	public Long getNoticeId() {
		return noticeId;
	}
	public void setNoticeId(Long noticeId) {
		this.noticeId = noticeId;
	}
	public Integer getMarket() {
		return market;
	}
	public void setMarket(Integer market) {
		this.market = market;
	}
	public String getNoticeTitle() {
		return noticeTitle;
	}
	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}
	public int getNoticeType() {
		return noticeType;
	}
	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}
	public String getNoticeFrom() {
		return noticeFrom;
	}
	public void setNoticeFrom(String noticeFrom) {
		this.noticeFrom = noticeFrom;
	}
	public String getCaijiAddr() {
		return caijiAddr;
	}
	public void setCaijiAddr(String caijiAddr) {
		this.caijiAddr = caijiAddr;
	}
	public String getNoticeContent() {
		return noticeContent;
	}
	public void setNoticeContent(String noticeContent) {
		this.noticeContent = noticeContent;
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
	
	/**
	 * A set createDateStr is returned as it is. Otherwise createDate is formatted with
	 * DateUtil.ymdHmDash on each call, and the result is not stored back.
	 */
	public String getCreateDateStr() {
		return createDateStr != null ? createDateStr 
				: DateUtil.toString(createDate, DateUtil.ymdHmDash.get());
	}
	public void setCreateDateStr(String createDateStr) {
		this.createDateStr = createDateStr;
	}
	public Exchange getExchange() {
		return exchange;
	}
	public void setExchange(Exchange exchange) {
		this.exchange = exchange;
	}
	public boolean isHasSubscriptions() {
		return hasSubscriptions;
	}
	public void setHasSubscriptions(boolean hasSubscriptions) {
		this.hasSubscriptions = hasSubscriptions;
	}
	public boolean isCalculatable() {
		return calculatable;
	}
	public void setCalculatable(boolean calculatable) {
		this.calculatable = calculatable;
	}
	public Integer getReadNum() {
		return readNum;
	}
	public void setReadNum(Integer readNum) {
		this.readNum = readNum;
	}
	public int getHostStockCount() {
		return hostStockCount;
	}
	public void setHostStockCount(int hostStockCount) {
		this.hostStockCount = hostStockCount;
	}
	public boolean isHasBaotuo() {
		return hasBaotuo;
	}
	public void setHasBaotuo(boolean hasBaotuo) {
		this.hasBaotuo = hasBaotuo;
	}
	public Short getOverrideType() {
		return overrideType;
	}
	public void setOverrideType(Short overrideType) {
		this.overrideType = overrideType;
	}
	public String getContentHash() {
		return contentHash;
	}
	public void setContentHash(String contentHash) {
		this.contentHash = contentHash;
	}
	
}
