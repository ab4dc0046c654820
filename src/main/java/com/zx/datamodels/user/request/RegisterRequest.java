/*
 * Extends VCodeCheckRequest, so besides its own five strings it carries vCode and whatever
 * TypeIDRequest declares. All five added values, including password, are stored as given and read
 * null until set; exchangesSeq is held as one string with no parsing here.
 */
package com.zx.datamodels.user.request;

public class RegisterRequest extends VCodeCheckRequest {

	private static final long serialVersionUID = 348713649419446364L;

	private String password;
	private String userName;
	private String avatarUrl;
	private String sex;
	private String exchangesSeq;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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
