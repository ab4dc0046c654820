/*
 * Request carrying one PriceAlert. validate() is not overridden, so the inherited Request check
 * returns null even when priceAlert is null.
 */
package com.zx.datamodels.market.request;

import com.zx.datamodels.common.request.Request;
import com.zx.datamodels.market.bean.entity.PriceAlert;

public class PriceAlertRequest extends Request {

	private static final long serialVersionUID = 608516201698822806L;

	private PriceAlert priceAlert;

	public PriceAlert getPriceAlert() {
		return priceAlert;
	}

	public void setPriceAlert(PriceAlert priceAlert) {
		this.priceAlert = priceAlert;
	}
}
