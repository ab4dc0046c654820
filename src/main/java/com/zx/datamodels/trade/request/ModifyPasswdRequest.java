/*
 * Password change request carrying the current password and the new password twice.
 */
package com.zx.datamodels.trade.request;

/**
 *修改密码请求
 */
public class ModifyPasswdRequest extends TradeRequest {

	private static final long serialVersionUID = 6388335215653065564L;

	private String password; // 现在使用密码
	private String modifyPassword; // 拟更改密码
	private String repeatModifyPassword; // 重复拟更改密码 

	@Override
	public String validate() {
		String result = super.validate();
		if(this.isEmpty(result)){
			// Checks run in order: the current password, then the new one, then the match. Only
			// the first failure is reported.
			if(this.isEmpty(password)){
				
				result = "现在使用密码不能为空";
			}else if(this.isEmpty(modifyPassword)){
				
				result = "新密码不能为空";
			}else if(!modifyPassword.equals(repeatModifyPassword)){
				
				// The comparison is an exact, case-sensitive equals, so "Abc" and "abc" do not
				// match. If repeatModifyPassword is null, equals returns false and this message is
				// set.
				result = "两次输入的密码不匹配，请重新输入";
			}
		}
		
		return result;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getModifyPassword() {
		return modifyPassword;
	}

	public void setModifyPassword(String modifyPassword) {
		this.modifyPassword = modifyPassword;
	}

	public String getRepeatModifyPassword() {
		return repeatModifyPassword;
	}

	public void setRepeatModifyPassword(String repeatModifyPassword) {
		this.repeatModifyPassword = repeatModifyPassword;
	}

	
}
