/*
 * Extends Request with thirdPartyType, openId, acToken and four profile strings that share names
 * with RegisterRequest's fields. This class does not extend VCodeCheckRequest, so it has no vCode,
 * and each string reads null until set.
 */
package com.zx.datamodels.user.request;

import com.zx.datamodels.common.request.Request;

public class ThirdPartyLoginRequest extends Request {

	private static final long serialVersionUID = 210150782148956563L;

	/**
	 * A primitive int that reads 0 until set; no allowed values are defined or checked in this
	 * class.
	 */
	private int thirdPartyType;
	private String openId;
	private String acToken;
	private String userName;
	private String avatarUrl;
	private String sex;
	private String exchangesSeq;

	public int getThirdPartyType() {
		return thirdPartyType;
	}

	public void setThirdPartyType(int thirdPartyType) {
		this.thirdPartyType = thirdPartyType;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAcToken() {
		return acToken;
	}

	public void setAcToken(String acToken) {
		this.acToken = acToken;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getExchangesSeq() {
		return exchangesSeq;
	}

	public void setExchangesSeq(String exchangesSeq) {
		this.exchangesSeq = exchangesSeq;
	}
}
