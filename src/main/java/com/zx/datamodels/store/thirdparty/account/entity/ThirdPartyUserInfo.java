/*
 * Holds a user profile taken from an outside platform as a serializable bean: identity, trade and
 * credit counters, contact fields, a list of cards and several dates. Each profile text setter
 * trims its input and keeps null as null, so the stored strings carry no surrounding whitespace.
 * Numeric, date, flag and list setters store the value exactly as given. The passed date is kept
 * as a Date and is also offered as text through a getter that formats it anew on each call. The
 * nested class holds two platform label constants.
 */
package com.zx.datamodels.store.thirdparty.account.entity;

import com.zx.datamodels.utils.DateUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ThirdPartyUserInfo implements Serializable {

	private static final long serialVersionUID = 7261349479430487332L;
	private Integer userId;
	private String userName;
	private String realName;
	private String title;
	private String tradeGrade;
	/**
	 * These counters are boxed Integers, so an unset value reads as null rather than 0.
	 */
	private Integer creditScore;
	private Integer scoreTimes;
	private Integer postTimes;
	private Integer postScore;
	private Integer tradeTimes;
	private Date registerTime;
	private Date effectiveDate;
	/**
	 * Stored as a floating-point Double, while praiseRate next to it is kept as trimmed text.
	 */
	private Double dealValue;
	private String praiseRate;
	private String evaluateGrand;
	private String address;
	private String qq;
	private String url;
	private Date addDate;
	private String platform;
	/**
	 * Boxed Boolean, so it has three states: null when never set, as well as true and false.
	 */
	private Boolean isDel;
	private String telephone1;
	private String telephone2;
	private String telephone3;
	private String telephone4;
	/**
	 * The setter keeps the caller's list itself rather than a copy, so later changes to that list
	 * show through getCards.
	 */
	private List<ThirdPartyUserCard> cards;

	private Date ybqPassedDate;

	/**
	 * Builds the text on each call by formatting ybqPassedDate with the pattern yyyy-MM-dd, which
	 * gives a four-digit year and a two-digit month and day joined by hyphens. It reads the Date
	 * field, so the result follows setYbqPassedDate.
	 */
	public String getYbqPassedDateStr() {
		return DateUtil.formatDate(ybqPassedDate, "yyyy-MM-dd");
	}

	public void setYbqPassedDateStr(String ybqPassedDateStr) {
		this.ybqPassedDateStr = ybqPassedDateStr;
	}

	private String ybqPassedDateStr;

	public Date getYbqPassedDate() {
		return this.ybqPassedDate;
	}

	public void setYbqPassedDate(Date ybqPassedDate) {
		this.ybqPassedDate = ybqPassedDate;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		// Trims leading and trailing whitespace before storing, so " ab " becomes "ab", and a
		// string made only of spaces becomes "" rather than null. Every profile text setter below
		// follows the same pattern; setYbqPassedDateStr does not trim.
		this.userName = userName == null ? null : userName.trim();
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName == null ? null : realName.trim();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title == null ? null : title.trim();
	}

	public String getTradeGrade() {
		return tradeGrade;
	}

	public void setTradeGrade(String tradeGrade) {
		this.tradeGrade = tradeGrade == null ? null : tradeGrade.trim();
	}

	public Integer getCreditScore() {
		return creditScore;
	}

	public void setCreditScore(Integer creditScore) {
		this.creditScore = creditScore;
	}

	public Integer getScoreTimes() {
		return scoreTimes;
	}

	public void setScoreTimes(Integer scoreTimes) {
		this.scoreTimes = scoreTimes;
	}

	public Integer getPostTimes() {
		return postTimes;
	}

	public void setPostTimes(Integer postTimes) {
		this.postTimes = postTimes;
	}

	public Integer getPostScore() {
		return postScore;
	}

	public void setPostScore(Integer postScore) {
		this.postScore = postScore;
	}

	public Date getRegisterTime() {
		return registerTime;
	}

	public void setRegisterTime(Date registerTime) {
		this.registerTime = registerTime;
	}

	public Date getEffectiveDate() {
		return effectiveDate;
	}

	public void setEffectiveDate(Date effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	public Integer getTradeTimes() {
		return tradeTimes;
	}

	public void setTradeTimes(Integer tradeTimes) {
		this.tradeTimes = tradeTimes;
	}

	public Double getDealValue() {
		return dealValue;
	}

	public void setDealValue(Double dealValue) {
		this.dealValue = dealValue;
	}

	public String getPraiseRate() {
		return praiseRate;
	}

	public void setPraiseRate(String praiseRate) {
		this.praiseRate = praiseRate == null ? null : praiseRate.trim();
	}

	public String getEvaluateGrand() {
		return evaluateGrand;
	}

	public void setEvaluateGrand(String evaluateGrand) {
		this.evaluateGrand = evaluateGrand == null ? null : evaluateGrand.trim();
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address == null ? null : address.trim();
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq == null ? null : qq.trim();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url == null ? null : url.trim();
	}

	public Date getAddDate() {
		return addDate;
	}

	public void setAddDate(Date addDate) {
		this.addDate = addDate;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		// Trimmed like the other text fields; nothing in this class compares the stored value with
		// the PlatForm constants.
		this.platform = platform == null ? null : platform.trim();
	}

	public Boolean getIsDel() {
		return isDel;
	}

	public void setIsDel(Boolean isDel) {
		this.isDel = isDel;
	}

	public String getTelephone1() {
		return telephone1;
	}

	public void setTelephone1(String telephone1) {
		this.telephone1 = telephone1 == null ? null : telephone1.trim();
	}

	public String getTelephone2() {
		return telephone2;
	}

	public void setTelephone2(String telephone2) {
		this.telephone2 = telephone2 == null ? null : telephone2.trim();
	}

	public String getTelephone3() {
		return telephone3;
	}

	public void setTelephone3(String telephone3) {
		this.telephone3 = telephone3 == null ? null : telephone3.trim();
	}

	public String getTelephone4() {
		return telephone4;
	}

	public void setTelephone4(String telephone4) {
		this.telephone4 = telephone4 == null ? null : telephone4.trim();
	}

	public List<ThirdPartyUserCard> getCards() {
		return cards;
	}

	public void setCards(List<ThirdPartyUserCard> cards) {
		this.cards = cards;
	}

	/**
	 * Two string constants that, per their comments, label third-party platforms; their values are
	 * Chinese text and must match exactly wherever they are compared.
	 */
	public static class PlatForm {

		/** 第三方平台 一尘 */
		public static final String YI_CHEN = "一尘";

		/** 第三方平台 互动 */
		public static final String HU_DONG = "互动";
	}
}
