/*
 * Serializable wrapper holding a single province name string, null until setProvince is called.
 */
package com.zx.datamodels.store.entity;

import java.io.Serializable;

public class Provinces implements Serializable {

	private static final long serialVersionUID = 701116120239316645L;

	private String province;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}
}
