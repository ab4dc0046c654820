/*
 * Request that carries a list of SimpleStock entries. The setter stores the list reference as
 * given, so a null list, and any later change the caller makes to the list, pass straight through.
 */
package com.zx.datamodels.market.request;

import com.zx.datamodels.common.request.Request;
import com.zx.datamodels.market.bean.entity.SimpleStock;

import java.util.List;

public class StockFollowRequest extends Request {

	private static final long serialVersionUID = 17346510359011150L;

	private List<SimpleStock> simpleStocks;

	public List<SimpleStock> getSimpleStocks() {
		return simpleStocks;
	}

	public void setSimpleStocks(List<SimpleStock> simpleStocks) {
		this.simpleStocks = simpleStocks;
	}
	
	
}
