/*
 * Serializable holder of one catName string, null until setCatName is called.
 */
package com.zx.datamodels.common.entity;

import java.io.Serializable;

public class AbsCat implements Serializable {

	private static final long serialVersionUID = 291187917166831241L;

	private String catName;

	public String getCatName() {
		return catName;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}
}
