/*
 * Adds one password string to VCodeCheckRequest, so an instance carries both vCode and that
 * password.
 */
package com.zx.datamodels.user.request;

public class ResetPasswordRequest extends VCodeCheckRequest {

	private static final long serialVersionUID = 529134388475365298L;

	private String password;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
