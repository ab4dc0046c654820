/*
 * Request that carries an otcCode and an otcProp. validate defers to the parent result first, then
 * requires otcCode.
 */
package com.zx.datamodels.trade.request;

/**
 * 权益代码验证
 */
public class CodeConfirmRequet extends TradeRequest {

	private static final long serialVersionUID = -4011103500602746309L;

	private String otcCode;
	/**
	 * otcProp is never checked by validate, so it may be left unset.
	 */
	private String otcProp;

	@Override
	public String validate() {
		String result = super.validate();
		if (this.isEmpty(result)) {
			if (this.isEmpty(otcCode)) {
				result = "权益代码不能为空";
			}
		}
		return result;
	}

	public String getOtcCode() {
		return otcCode;
	}

	public void setOtcCode(String otcCode) {
		this.otcCode = otcCode;
	}

	public String getOtcProp() {
		return otcProp;
	}

	public void setOtcProp(String otcProp) {
		this.otcProp = otcProp;
	}

}
