/*
 * Wraps a Fund with an ordered flag. The flag is a primitive, so it stays false unless
 * setOrdered(true) is called.
 */
package com.zx.datamodels.market.bean;

import com.zx.datamodels.market.bean.entity.Fund;

import java.io.Serializable;

public class BizFund implements Serializable {

	private static final long serialVersionUID = 529079875918275628L;

	private Fund fund;
	private boolean ordered;

	public Fund getFund() {
		return fund;
	}

	public void setFund(Fund fund) {
		this.fund = fund;
	}

	public boolean isOrdered() {
		return ordered;
	}

	public void setOrdered(boolean ordered) {
		this.ordered = ordered;
	}
}
