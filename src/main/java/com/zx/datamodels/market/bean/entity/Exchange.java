/*
 * Holds one exchange's display data, status flags, sort values and trade-app links as a mutable
 * serializable bean with plain accessors. Beyond the accessors there are two pieces of logic. A
 * static factory builds a fixed exchange entry, and getDict turns the current instance into a Dict
 * entry filed under the "exch" dictionary name. Neither touches shared state, so each call works
 * only on the object it creates or reads.
 */
package com.zx.datamodels.market.bean.entity;

import com.zx.datamodels.content.bean.entity.Dict;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 类描述   交易所
 */
public class Exchange implements Serializable{
	/**
	 * Java serialization compares this value when reading an Exchange back, so changing it makes
	 * previously serialized instances fail to load.
	 */
	private static final long serialVersionUID = -485905535514437556L;

	/**
	 * Boxed, so it stays null until set; getDict turns that null into the text "null".
	 */
	private Integer exchangeId;		            //交易所编号
	/**
	 * Primitive int, so an unset market defaults to 0 and can never be null, unlike the boxed id
	 * above.
	 */
	private int marketId;			        //市场分类
	private String name; 			        //名称
	private String namePinyin;              //名称拼音
	private String shortName;		        //简称
	private String shortNamePinyin; 		//简称拼音
	private String site; 			        //网址
	private String desText; 		        //描述
	private String logo; 			        //logo链接
	/**
	 * Boxed Integer, so a missing value reads back as null rather than 0.
	 */
	private Integer popularFlag; 	        //热门标记。0，不是热门；1，热门
	private Boolean frontUse; 		        //前台启用标志。0，禁用；1，启用
	/**
	 * A String flag, so callers must compare it by value with "N" or "Y", not by reference.
	 */
	private String isDel; 			        //删除标志。N，未删除；Y，已删除
	/**
	 * Read by getDict as the dictionary sort string.
	 */
	private Integer position; 		        //排序值
	private Date updateDate; 		        //修改时间
	private Boolean baotuoEnabled;          //报托数据是否启用,和信号源表market字段一致
	private Boolean tradeEnabled;           //交易数据是否启用,和信号源表market字段一致
	private String tradeSys;                //交易标识,和信号源表srvurl字段一致
	private String tradeName;               //交易所名称,和信号源表name字段一致
	private Integer tradePosition;          //交易所排序,和信号源表position字段一致
	private String tradeType;               //证券交易类型(stock:证券，futures:期货，over:场外)股票和期货中的交易所可以在证券里面隐藏。,和信号源表tradeType字段一致
	private String tradeIosDownloadUrl;     //苹果应用下载地址,和信号源表ios_download_url字段一致
	private String tradeIosOpenUrl;         //苹果应用打开地址(App Dock),和信号源表ios_open_url字段一致
	private String tradeAndroidDownloadUrl; //安卓应用下载地址(URI Scheme),和信号源表android_download_url字段一致
	private String tradeAndroidOpenUrl;     //安卓应用打开地址,和信号源表android_open_url字段一致
	private String tradeSpare1;             //备用字段报佣链接
	private String tradeSpare2; 		    //备用字段2经济公司
	private String tradeSpare3; 		    //备用字段3邮件地址
	/**
	 * Only read and written through its getter and setter; no other member of this class uses it.
	 */
	private String gnntMarketId;
	
	/**
	 * Starts as an empty HashMap, so the getter returns a usable map unless the setter is later
	 * given null.
	 */
	private Map<String,String> srvURLMap = new HashMap<String,String>();  //交易信号

	/**
	 * Primitive int defaulting to 0; only reached through its accessor pair.
	 */
	private int commidityInterval;
	
	public Integer getExchangeId() {
		return exchangeId;
	}

	public void setExchangeId(Integer exchangeId) {
		this.exchangeId = exchangeId;
	}

	public int getMarketId() {
		return marketId;
	}

	public void setMarketId(int marketId) {
		this.marketId = marketId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNamePinyin() {
		return namePinyin;
	}

	public void setNamePinyin(String namePinyin) {
		this.namePinyin = namePinyin;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getShortNamePinyin() {
		return shortNamePinyin;
	}

	public void setShortNamePinyin(String shortNamePinyin) {
		this.shortNamePinyin = shortNamePinyin;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getDesText() {
		return desText;
	}

	public void setDesText(String desText) {
		this.desText = desText;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public Integer getPopularFlag() {
		return popularFlag;
	}

	public void setPopularFlag(Integer popularFlag) {
		this.popularFlag = popularFlag;
	}

	public Boolean getFrontUse() {
		return frontUse;
	}

	public void setFrontUse(Boolean frontUse) {
		this.frontUse = frontUse;
	}

	public String getIsDel() {
		return isDel;
	}

	public void setIsDel(String isDel) {
		this.isDel = isDel;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public Boolean getBaotuoEnabled() {
		return baotuoEnabled;
	}

	public void setBaotuoEnabled(Boolean baotuoEnabled) {
		this.baotuoEnabled = baotuoEnabled;
	}

	public Boolean getTradeEnabled() {
		return tradeEnabled;
	}

	public void setTradeEnabled(Boolean tradeEnabled) {
		this.tradeEnabled = tradeEnabled;
	}

	public String getTradeSys() {
		return tradeSys;
	}

	public void setTradeSys(String tradeSys) {
		this.tradeSys = tradeSys;
	}

	public String getTradeName() {
		return tradeName;
	}

	public void setTradeName(String tradeName) {
		this.tradeName = tradeName;
	}

	public Integer getTradePosition() {
		return tradePosition;
	}

	public void setTradePosition(Integer tradePosition) {
		this.tradePosition = tradePosition;
	}

	public String getTradeType() {
		return tradeType;
	}

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}

	public String getTradeIosDownloadUrl() {
		return tradeIosDownloadUrl;
	}

	public void setTradeIosDownloadUrl(String tradeIosDownloadUrl) {
		this.tradeIosDownloadUrl = tradeIosDownloadUrl;
	}

	public String getTradeIosOpenUrl() {
		return tradeIosOpenUrl;
	}

	public void setTradeIosOpenUrl(String tradeIosOpenUrl) {
		this.tradeIosOpenUrl = tradeIosOpenUrl;
	}

	public String getTradeAndroidDownloadUrl() {
		return tradeAndroidDownloadUrl;
	}

	public void setTradeAndroidDownloadUrl(String tradeAndroidDownloadUrl) {
		this.tradeAndroidDownloadUrl = tradeAndroidDownloadUrl;
	}

	public String getTradeAndroidOpenUrl() {
		return tradeAndroidOpenUrl;
	}

	public void setTradeAndroidOpenUrl(String tradeAndroidOpenUrl) {
		this.tradeAndroidOpenUrl = tradeAndroidOpenUrl;
	}

	public String getTradeSpare1() {
		return tradeSpare1;
	}

	public void setTradeSpare1(String tradeSpare1) {
		this.tradeSpare1 = tradeSpare1;
	}

	public String getTradeSpare2() {
		return tradeSpare2;
	}

	public void setTradeSpare2(String tradeSpare2) {
		this.tradeSpare2 = tradeSpare2;
	}

	public String getTradeSpare3() {
		return tradeSpare3;
	}

	public void setTradeSpare3(String tradeSpare3) {
		this.tradeSpare3 = tradeSpare3;
	}

	/**
	 * Returns the held map itself, so entries a caller adds or removes change this exchange's map
	 * too.
	 */
	public Map<String, String> getSrvURLMap() {
		return srvURLMap;
	}

	/**
	 * Stores the given reference as is; later changes the caller makes to that map show up here.
	 */
	public void setSrvURLMap(Map<String, String> srvURLMap) {
		this.srvURLMap = srvURLMap;
	}

	public int getCommidityInterval() {
		return commidityInterval;
	}

	/**
	 * No range check; any int, including negatives, is stored.
	 */
	public void setCommidityInterval(int commidityInterval) {
		this.commidityInterval = commidityInterval;
	}

	public String getGnntMarketId() {
		return gnntMarketId;
	}

	/**
	 * Stored unchanged; no format check is applied.
	 */
	public void setGnntMarketId(String gnntMarketId) {
		this.gnntMarketId = gnntMarketId;
	}

	/**
	 * 获取一个邮币圈交易所信息
	 */
	public static Exchange getYoubiquanExchange(){
		// Each call builds a new instance, so callers may modify the result without affecting
		// later calls.
		Exchange youbiquanExchange = new Exchange();
		// The id is fixed at 7; only the id, names, pinyin fields and logo are set, leaving
		// marketId at 0, srvURLMap empty and every other field null.
		youbiquanExchange.setExchangeId(7);
		youbiquanExchange.setName("邮币圈");
		youbiquanExchange.setNamePinyin("ybq");
		youbiquanExchange.setShortName("邮币圈");
		youbiquanExchange.setShortNamePinyin("ybq");
		// Set last; nothing after it fills in site, description, flags or position.
		youbiquanExchange.setLogo("http://pic.app.example/logoybq.png");
		return youbiquanExchange;
	}
	
	/**
	 * 获取交易所字典对象
	 */
	public Dict getDict() {
        // Builds a fresh Dict from the current field values on every call, so later changes to
        // this exchange are not reflected in a Dict that was already returned.
        Dict dict = new Dict();
        // Every exchange uses the same dictionary name, so exchanges are told apart only by the
        // key value set below.
        dict.setDictName("exch");
        dict.setDictdesc("交易所ExchangeId");
        // The key is the exchange id as text, for example 7 becomes "7"; a null id becomes "null"
        // through String.valueOf(Object).
        dict.setDictKeyValue(String.valueOf(this.exchangeId));
        // The display text is the full name, not the short name.
        dict.setDictKeyDesc(this.name);
        // The position is turned into text, for example 12 becomes "12"; an unset position becomes
        // "null".
        dict.setSortstr(String.valueOf(this.position));
        return dict;
	}
	
}
