/*
 * Extends AbsCat with a list of Exchange objects. The list is null until setExchs is called and is
 * stored as given.
 */
package com.zx.datamodels.trade.entity;

import com.zx.datamodels.common.entity.AbsCat;
import com.zx.datamodels.market.bean.entity.Exchange;

import java.util.List;

public class TradeExchCat extends AbsCat {

	private List<Exchange> exchs;

	public List<Exchange> getExchs() {
		return exchs;
	}

	public void setExchs(List<Exchange> exchs) {
		this.exchs = exchs;
	}

}
