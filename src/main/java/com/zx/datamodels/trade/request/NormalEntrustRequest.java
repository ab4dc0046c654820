/*
 * Buy or sell order request. validate runs the parent checks and then stops at the first failing
 * field.
 */
package com.zx.datamodels.trade.request;

/**
 * 买卖申报的请求
 */
public class NormalEntrustRequest extends TradeRequest
{

	private static final long serialVersionUID = -1898328465426798448L;

	private String otcCode; // 权益代码
	private long entrustAmount; // 委托数量
	private double entrustPrice; // 委托价格
	private int businessType; //     业务种类

	@Override
	public String validate()
	{
		String result = super.validate();
		if (this.isEmpty(result))
		{
			// The order is otcCode, then amount, then price, then business type. For example,
			// amount 0 with price 0 reports only the amount message.
			if (this.isEmpty(otcCode))
			{

				result = "权益代码不能为空";
			}
			else if (entrustAmount <= 0)
			{

				result = "委托数量必须大于0";
			}
			else if (entrustPrice <= 0)
			{

				// A price of 0.0 is rejected, and any positive price is accepted with no upper
				// bound.
				result = "委托价格必须大于0";
			}
			else
			{

				// 业务种类
				result = TradeMsgUtils.checkBusinessType(businessType);
			}

		}
		return result;
	}

	public String getOtcCode()
	{
		return otcCode;
	}

	public void setOtcCode(String otcCode)
	{
		this.otcCode = otcCode;
	}

	public long getEntrustAmount()
	{
		return entrustAmount;
	}

	public void setEntrustAmount(long entrustAmount)
	{
		this.entrustAmount = entrustAmount;
	}

	public double getEntrustPrice()
	{
		return entrustPrice;
	}

	public void setEntrustPrice(double entrustPrice)
	{
		this.entrustPrice = entrustPrice;
	}

	public int getBusinessType()
	{
		return businessType;
	}

	public void setBusinessType(int businessType)
	{
		this.businessType = businessType;
	}

}
