/*
 * Holds two values plus the inherited errorInfo; enableAmount here is a long, while OpenPositionVo
 * uses an int for its enableAmount, so moving a value across needs a narrowing cast.
 */
package com.zx.datamodels.trade.common.vo;

import java.io.Serializable;

public class MaximumBuyVo extends ErrorInfoVo implements Serializable {

	private static final long serialVersionUID = 322929936547208239L;

	private long enableAmount;
	private double prevBalance;

	public long getEnableAmount() {
		return enableAmount;
	}

	public void setEnableAmount(long enableAmount) {
		this.enableAmount = enableAmount;
	}

	public double getPrevBalance() {
		return prevBalance;
	}

	public void setPrevBalance(double prevBalance) {
		this.prevBalance = prevBalance;
	}
}
