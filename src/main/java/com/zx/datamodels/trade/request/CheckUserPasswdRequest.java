/*
 * Carries an account name, a password and a verification code, and reports the first missing
 * required field.
 */
package com.zx.datamodels.trade.request;

/**
 * 验证账号密码（需要验证码）请求
 */

public class CheckUserPasswdRequest extends TradeRequest {

	private static final long serialVersionUID = -8249601562646553237L;

	private String accountContent; // 账户名
	private String password; // 密码
	private String verifyCode; // 验证码

	@Override
	public String validate() {
		// Starts from an empty string and does not call super.validate. Only accountContent is
		// checked, then password; verifyCode is carried but never checked.
		String result = "";
		if(this.isEmpty(accountContent)){
			
			result = "账户名不能为空";
		}else if(this.isEmpty(password)){
			
			result = "密码不能为空";
		}
		
		return result;
	}

	public String getAccountContent() {
		return accountContent;
	}

	public void setAccountContent(String accountContent) {
		this.accountContent = accountContent;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

}
