/*
 * Extends AbsCat with a list of TradeFunc entries. The list is null until setFuncs is called.
 */
package com.zx.datamodels.trade.entity;

import com.zx.datamodels.common.entity.AbsCat;

import java.util.List;

public class TradeFuncCat extends AbsCat {

	private List<TradeFunc> funcs;

	public List<TradeFunc> getFuncs() {
		return funcs;
	}

	public void setFuncs(List<TradeFunc> funcs) {
		this.funcs = funcs;
	}
}
