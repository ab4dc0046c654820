/*
 * Carries one login flag, which stays false until setLogon is called.
 */
package com.zx.datamodels.trade.common.vo;

public class CheckUserVo {

	private boolean logon;

	public boolean isLogon() {
		return logon;
	}

	public void setLogon(boolean logon) {
		this.logon = logon;
	}
	
}
