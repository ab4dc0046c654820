/*
 * Holds an int password-state code and a message; PWD_NOT_INIT names the code 1, while hasPwd
 * defaults to 0.
 */
package com.zx.datamodels.trade.common.vo;

public class FundPwdVo {
	
	public static final int PWD_NOT_INIT = 1;

	private int hasPwd;
	private String msg;
	
	public int getHasPwd() {
		return hasPwd;
	}
	public void setHasPwd(int hasPwd) {
		this.hasPwd = hasPwd;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
}
