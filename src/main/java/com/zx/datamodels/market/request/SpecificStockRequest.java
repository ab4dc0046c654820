/*
 * Request carrying a list of SimpleStock keys. validate() is inherited from Request and returns
 * null, so an empty or null list passes it.
 */
package com.zx.datamodels.market.request;

import com.zx.datamodels.common.request.Request;
import com.zx.datamodels.market.bean.entity.SimpleStock;

import java.util.List;

public class SpecificStockRequest extends Request {

	private static final long serialVersionUID = 700365282760747489L;

	private List<SimpleStock> stocks;

	public List<SimpleStock> getStocks() {
		return stocks;
	}

	public void setStocks(List<SimpleStock> stocks) {
		this.stocks = stocks;
	}
}
