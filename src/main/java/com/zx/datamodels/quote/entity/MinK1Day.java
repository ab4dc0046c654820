/*
 * Minute K-lines of one trading day: an int date plus the list of MinK bars, stored and returned
 * as the same list reference.
 */
package com.zx.datamodels.quote.entity;

import java.io.Serializable;
import java.util.List;

public class MinK1Day implements Serializable {

	private static final long serialVersionUID = 350374258087858979L;

	private int date;
	private List<MinK> minKs;

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public List<MinK> getMinKs() {
		return minKs;
	}

	public void setMinKs(List<MinK> minKs) {
		this.minKs = minKs;
	}
}
