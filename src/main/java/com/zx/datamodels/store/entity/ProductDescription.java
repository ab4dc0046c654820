/*
 * Serializable holder for a product's name and title, nested in ProductReview and UserReview; both
 * fields stay null until their setters run.
 */
package com.zx.datamodels.store.entity;

import java.io.Serializable;

public class ProductDescription implements Serializable {

	private static final long serialVersionUID = 256695927797003602L;

	private String name;
	private String title;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
