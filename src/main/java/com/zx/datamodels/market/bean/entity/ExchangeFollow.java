/*
 * Serializable holder of a single Integer exchange id, which is null, not 0, until set.
 */
package com.zx.datamodels.market.bean.entity;

import java.io.Serializable;

public class ExchangeFollow implements Serializable {

	private static final long serialVersionUID = 596378777603920328L;

	private Integer exchangeId;

	public Integer getExchangeId() {
		return exchangeId;
	}

	public void setExchangeId(Integer exchangeId) {
		this.exchangeId = exchangeId;
	}
}
