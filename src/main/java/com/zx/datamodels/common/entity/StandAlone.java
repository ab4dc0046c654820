/*
 * Mutable pair of an Exchange and an int market, set together by its single constructor and
 * changeable later through setters; there is no no-arg constructor.
 */
package com.zx.datamodels.common.entity;

import com.zx.datamodels.market.bean.entity.Exchange;

public class StandAlone {

	private Exchange exch;

	private int market;

	public StandAlone(Exchange exch, int market) {
		super();
		this.exch = exch;
		this.market = market;
	}
	public Exchange getExch() {
		return exch;
	}
	public void setExch(Exchange exch) {
		this.exch = exch;
	}
	public int getMarket() {
		return market;
	}
	public void setMarket(int market) {
		this.market = market;
	}



}
