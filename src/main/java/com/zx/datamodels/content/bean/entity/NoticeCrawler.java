/*
 * Configuration record for one notice crawl source. It holds the list URL, home URL and page
 * encoding; the selector strings for notice links, titles, content, dates and ads; and the market
 * and notice type assigned to notices from this source. Boolean switches select JS monitoring,
 * JSON data or content, and POST requests. Every accessor simply returns or stores its field.
 */
package com.zx.datamodels.content.bean.entity;

import java.io.Serializable;

public class NoticeCrawler implements Serializable {

	private static final long serialVersionUID = 6562741735153521775L;

	/**
	 * 公告采集地址
	 */
	private String urlToCrawl;
	
	/**
	 * 市场
	 */
	private int market;
	
	/**
	 * 公告类型
	 */
	private int noticeType;
	
	/**
	 * 公告链接xpath，选择器，多个已逗号分隔
	 */
	private String noticesUrlSelector;
	
	/**
	 * 公告标题xpath，选择器，多个已逗号分隔
	 */
	private String titleSelector;
	
	/**
	 * 内容xpath，选择器，多个已逗号分隔
	 */
	private String contentSelector;
	
	/**
	 * Stays null until set; this class applies no default encoding.
	 */
	private String pageEncode;
	
	/**
	 * 首页地址,采集新闻首页地址
	 */
	private String homeUrl;
	
	/**
	 * 广告xpath
	 */
	private String adSelectors;
	
	/**
	 * 日期xpath，选择器，多个已逗号分隔
	 */
	private String dateSelector;
	
	/**
	 * 公告采集源主键
	 */
	private Long noticeCrawlerId;
	
	/**
	 * An int that defaults to 0 when unset; no values are checked here.
	 */
	private int open;

	/**
	 * 同一天的公告中（同新闻类型）, 该公告取代了之前那个主题, 之前那个主题不应该显示
	 */
	private Short overrideType;
	
	/**
	 * 是否用JS监测
	 */
	private Boolean useJsMonitor;
	
	/**
	 * 是否是从json中获取数据
	 */
	private Boolean jsonData;
	
	/**
	 * 是否是从json中获取内容
	 */
	private Boolean jsonContent;
	
	/**
	 * 是否是Post请求
	 */
	private Boolean usePost;
	
	public String getUrlToCrawl() {
		return urlToCrawl;
	}
	public void setUrlToCrawl(String urlToCrawl) {
		this.urlToCrawl = urlToCrawl;
	}
	/**
	 * market and noticeType are plain ints of the same types as the matching parameters of
	 * Notice's full constructor, so they can be passed straight through.
	 */
	public int getMarket() {
		return market;
	}
	public void setMarket(int market) {
		this.market = market;
	}
	public int getNoticeType() {
		return noticeType;
	}
	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}
	public String getNoticesUrlSelector() {
		return noticesUrlSelector;
	}
	public void setNoticesUrlSelector(String noticesUrlSelector) {
		this.noticesUrlSelector = noticesUrlSelector;
	}
	public String getTitleSelector() {
		return titleSelector;
	}
	public void setTitleSelector(String titleSelector) {
		this.titleSelector = titleSelector;
	}
	public String getContentSelector() {
		return contentSelector;
	}
	public void setContentSelector(String contentSelector) {
		this.contentSelector = contentSelector;
	}
	public String getPageEncode() {
		return pageEncode;
	}
	public void setPageEncode(String pageEncode) {
		this.pageEncode = pageEncode;
	}
	
	public String getHomeUrl() {
		return homeUrl;
	}
	public void setHomeUrl(String homeUrl) {
		this.homeUrl = homeUrl;
	}
	public String getAdSelectors() {
		return adSelectors;
	}
	public void setAdSelectors(String adSelectors) {
		this.adSelectors = adSelectors;
	}
	public String getDateSelector() {
		return dateSelector;
	}
	public void setDateSelector(String dateSelector) {
		this.dateSelector = dateSelector;
	}
	
	public Long getNoticeCrawlerId() {
		return noticeCrawlerId;
	}
	public void setNoticeCrawlerId(Long noticeCrawlerId) {
		this.noticeCrawlerId = noticeCrawlerId;
	}
	public int getOpen() {
		return open;
	}
	public void setOpen(int open) {
		this.open = open;
	}
	/**
	 * Has the same Short type as Notice.overrideType, so the value can be copied across directly,
	 * including null.
	 */
	public Short getOverrideType() {
		return overrideType;
	}
	public void setOverrideType(Short overrideType) {
		this.overrideType = overrideType;
	}
	/**
	 * Returns a Boolean wrapper, so an unset switch reads as null, and unboxing it in a condition
	 * throws NullPointerException. The same holds for getJsonData, getJsonContent and getUsePost.
	 */
	public Boolean getUseJsMonitor() {
		return useJsMonitor;
	}
	public void setUseJsMonitor(Boolean useJsMonitor) {
		this.useJsMonitor = useJsMonitor;
	}
	public Boolean getJsonData() {
		return jsonData;
	}
	public void setJsonData(Boolean jsonData) {
		this.jsonData = jsonData;
	}
	public Boolean getJsonContent() {
		return jsonContent;
	}
	public void setJsonContent(Boolean jsonContent) {
		this.jsonContent = jsonContent;
	}
	public Boolean getUsePost() {
		return usePost;
	}
	public void setUsePost(Boolean usePost) {
		this.usePost = usePost;
	}
}
