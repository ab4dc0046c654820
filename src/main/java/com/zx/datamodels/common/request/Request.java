package com.zx.datamodels.common.request;

import java.io.Serializable;

/**
 * Base of every API request: the common parameters the client fills in before sending.
 */
public class Request implements Serializable {

	private static final long serialVersionUID = 3170146744620233164L;

	private String token;
	private long userId;
	private String sign;
	private String appVersion;
	private String openUDID;
	private String appChannel;
	private String os;
	private String app;
	private String systemVersion;
	private String model;
	private int dataVer;

	/**
	 * Returns an error message, or null when the request may be sent. The base request has no
	 * checks of its own; subclasses call super.validate() first.
	 */
	public String validate() {
		return null;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getOpenUDID() {
		return openUDID;
	}

	public void setOpenUDID(String openUDID) {
		this.openUDID = openUDID;
	}

	public String getAppChannel() {
		return appChannel;
	}

	public void setAppChannel(String appChannel) {
		this.appChannel = appChannel;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public int getDataVer() {
		return dataVer;
	}

	public void setDataVer(int dataVer) {
		this.dataVer = dataVer;
	}

}
