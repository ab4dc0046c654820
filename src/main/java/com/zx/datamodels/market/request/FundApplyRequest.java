/*
 * Extends VCodeCheckRequest with a fund id and a user name. fundId is a primitive long, so an
 * unset id arrives as 0.
 */
package com.zx.datamodels.market.request;

import com.zx.datamodels.user.request.VCodeCheckRequest;

public class FundApplyRequest extends VCodeCheckRequest {

	private static final long serialVersionUID = 1133182838358167520L;

	private long fundId;
	private String userName;

	public long getFundId() {
		return fundId;
	}

	public void setFundId(long fundId) {
		this.fundId = fundId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
