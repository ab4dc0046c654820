/*
 * Holds one user's profile, counters and flag values as a Serializable bean that extends
 * DocHighLight, so it also carries whatever that class declares. Every instance field is a wrapper
 * type or String, so each reads null until set, and no getter substitutes a default. Each setter
 * stores its argument unchanged; nothing here keeps counters such as fansnum or notenum in step
 * with any other data.
 */
package com.zx.datamodels.user.bean.entity;

import com.zx.datamodels.common.entity.DocHighLight;

import java.io.Serializable;

public class User extends DocHighLight implements Serializable {

	/**
	 * Fixed so serialized User objects still load after compatible field changes; changing the
	 * number makes existing streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 756439137621095250L;

	private Long userId;
	private String userName;
	private String avatar;
	private String homePic;
	/**
	 * Spelled signiture here and in its accessors, while UpdateUserInfoRequest uses sigiture, so
	 * code that copies between the two maps the names by hand rather than by matching property
	 * names.
	 */
	private String signiture;
	private String userRemark;
	private String tags;
	private String address;
	private String mobilephone;
	private String userFunction;
	private String rongtoken;
	/**
	 * level, grade, credit, coin and the count fields are Integer, so arithmetic such as getCoin()
	 * + 1 throws NullPointerException when the value was never set; callers that add to them check
	 * for null first.
	 */
	private Integer level;
	private Integer grade;
	private Integer credit;
	private Integer coin;
	private Integer fansnum;
	private Integer userfollownum;
	private Integer stockfollownum;
	private Integer notenum;
	/**
	 * The five flags are Boolean wrappers, so a test such as if (user.getHsMct()) throws
	 * NullPointerException on a user whose flag was never set; Boolean.TRUE.equals(...) treats
	 * null as false.
	 */
	private Boolean hsMct;
	private Boolean buyerMct;
	private Boolean goodsMct;
	private Boolean goodsBuyerMct;
	private Boolean oaMert;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getHomePic() {
		return homePic;
	}

	public void setHomePic(String homePic) {
		this.homePic = homePic;
	}

	public String getSigniture() {
		return signiture;
	}

	public void setSigniture(String signiture) {
		this.signiture = signiture;
	}

	public String getUserRemark() {
		return userRemark;
	}

	public void setUserRemark(String userRemark) {
		this.userRemark = userRemark;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public String getUserFunction() {
		return userFunction;
	}

	public void setUserFunction(String userFunction) {
		this.userFunction = userFunction;
	}

	public String getRongtoken() {
		return rongtoken;
	}

	public void setRongtoken(String rongtoken) {
		this.rongtoken = rongtoken;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public Integer getGrade() {
		return grade;
	}

	public void setGrade(Integer grade) {
		this.grade = grade;
	}

	public Integer getCredit() {
		return credit;
	}

	public void setCredit(Integer credit) {
		this.credit = credit;
	}

	public Integer getCoin() {
		return coin;
	}

	public void setCoin(Integer coin) {
		this.coin = coin;
	}

	public Integer getFansnum() {
		return fansnum;
	}

	public void setFansnum(Integer fansnum) {
		this.fansnum = fansnum;
	}

	public Integer getUserfollownum() {
		return userfollownum;
	}

	public void setUserfollownum(Integer userfollownum) {
		this.userfollownum = userfollownum;
	}

	public Integer getStockfollownum() {
		return stockfollownum;
	}

	public void setStockfollownum(Integer stockfollownum) {
		this.stockfollownum = stockfollownum;
	}

	public Integer getNotenum() {
		return notenum;
	}

	public void setNotenum(Integer notenum) {
		this.notenum = notenum;
	}

	public Boolean getHsMct() {
		return hsMct;
	}

	public void setHsMct(Boolean hsMct) {
		this.hsMct = hsMct;
	}

	public Boolean getBuyerMct() {
		return buyerMct;
	}

	public void setBuyerMct(Boolean buyerMct) {
		this.buyerMct = buyerMct;
	}

	public Boolean getGoodsMct() {
		return goodsMct;
	}

	public void setGoodsMct(Boolean goodsMct) {
		this.goodsMct = goodsMct;
	}

	public Boolean getGoodsBuyerMct() {
		return goodsBuyerMct;
	}

	public void setGoodsBuyerMct(Boolean goodsBuyerMct) {
		this.goodsBuyerMct = goodsBuyerMct;
	}

	public Boolean getOaMert() {
		return oaMert;
	}

	public void setOaMert(Boolean oaMert) {
		this.oaMert = oaMert;
	}
}
