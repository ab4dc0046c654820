/*
 * Request to compute a maximum buy quantity for an otcCode, price and business type.
 */
package com.zx.datamodels.trade.request;

/**
 * 计算最大买入
 */
public class MaximumBuyRequest extends TradeRequest {

	private static final long serialVersionUID = 7364783199198240997L;

	private String otcCode; // 权益代码
	/**
	 * entrustPrice is never checked by validate, so 0.0 passes.
	 */
	private double entrustPrice; // 委托价格
	private int businessType; //     业务种类

	@Override
	public String validate() {
		String result = super.validate();
		if (this.isEmpty(result)) {
			// Checks otcCode before the business type, and the business-type helper's return value
			// replaces the result.
			if (this.isEmpty(otcCode)) {
				result = "权益代码不能为空";
			} else {
				// 业务种类
				result = TradeMsgUtils.checkBusinessType(businessType);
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

	public double getEntrustPrice() {
		return entrustPrice;
	}

	public void setEntrustPrice(double entrustPrice) {
		this.entrustPrice = entrustPrice;
	}

	public int getBusinessType() {
		return businessType;
	}

	public void setBusinessType(int businessType) {
		this.businessType = businessType;
	}
}
