/*
 * Request to log out of every held session. It is valid only when it holds at least one
 * BasicTradeToken.
 */
package com.zx.datamodels.trade.request;

import java.util.ArrayList;
import java.util.List;

public class LogoutAllRequest extends TradeRequest
{

	private static final long serialVersionUID = 7447575069815519494L;

	/**
	 * Starts as an empty list, so validate fails until tokens are added or a list is set.
	 */
	private List<BasicTradeToken> tradeTokens = new ArrayList<BasicTradeToken>();

	@Override
	public String validate()
	{
		String result = "";
		// Does not call super.validate. A null list from setTradeTokens is handled here the same
		// way as an empty one.
		if (tradeTokens == null || tradeTokens.isEmpty())
		{

			result = "没有已登录的文交所";
		}

		return result;
	}

	public List<BasicTradeToken> getTradeTokens()
	{
		return tradeTokens;
	}

	public void setTradeTokens(List<BasicTradeToken> tradeTokens)
	{
		this.tradeTokens = tradeTokens;
	}

}
