/*
 * Extends DateRangeRequest with two double inputs, a holding market value and a subscribe amount.
 * As primitives, both read 0.0 when unset, so a zero input cannot be told apart from a missing
 * one.
 */
package com.zx.datamodels.market.request;

import com.zx.datamodels.common.request.DateRangeRequest;

public class CalculationRequest extends DateRangeRequest {

	private static final long serialVersionUID = 804737910440166858L;

	private double holdingMarketValue;
	private double subscribeMoney;

	public double getHoldingMarketValue() {
		return holdingMarketValue;
	}

	public void setHoldingMarketValue(double holdingMarketValue) {
		this.holdingMarketValue = holdingMarketValue;
	}

	public double getSubscribeMoney() {
		return subscribeMoney;
	}

	public void setSubscribeMoney(double subscribeMoney) {
		this.subscribeMoney = subscribeMoney;
	}
}
