/*
 * Request that carries only a market id; if it is never set, it reads as 0.
 */
package com.zx.datamodels.quote.request;

import com.zx.datamodels.common.request.Request;

public class MarketRequest extends Request {

	private static final long serialVersionUID = 423891547010971015L;

	private int marketId;

	public int getMarketId() {
		return marketId;
	}

	public void setMarketId(int marketId) {
		this.marketId = marketId;
	}
}
