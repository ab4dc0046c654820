/*
 * Serializable bean for one review shown with its author and the reviewed product. It combines a
 * User, a ProductDescription, a rating, the review text and a date already formatted as a string,
 * and UserReview declares the identical field set.
 */
package com.zx.datamodels.store.entity;

import com.zx.datamodels.user.bean.entity.User;

import java.io.Serializable;

public class ProductReview implements Serializable {

	private static final long serialVersionUID = 1003245329016053729L;

	private User user;
	private ProductDescription productDescription;
	/**
	 * Nullable Float, so an absent rating reads as null rather than 0; no range is enforced here.
	 */
	private Float reviewsRating;
	private String reviewDescription;
	private String reviewDateStr;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public ProductDescription getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(ProductDescription productDescription) {
		this.productDescription = productDescription;
	}

	public Float getReviewsRating() {
		return reviewsRating;
	}

	public void setReviewsRating(Float reviewsRating) {
		this.reviewsRating = reviewsRating;
	}

	public String getReviewDescription() {
		return reviewDescription;
	}

	public void setReviewDescription(String reviewDescription) {
		this.reviewDescription = reviewDescription;
	}

	public String getReviewDateStr() {
		return reviewDateStr;
	}

	public void setReviewDateStr(String reviewDateStr) {
		this.reviewDateStr = reviewDateStr;
	}
}
