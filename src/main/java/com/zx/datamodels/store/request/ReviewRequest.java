/*
 * Review submission extending TypeIDRequest with a star rating and comment text.
 */
package com.zx.datamodels.store.request;

import com.zx.datamodels.common.request.TypeIDRequest;

public class ReviewRequest extends TypeIDRequest {

	private static final long serialVersionUID = 936170274167471233L;

	/**
	 * Primitive float, so an unset rating is 0 rather than null; no range is enforced.
	 */
	private float stars;
	private String reviewComment;

	public float getStars() {
		return stars;
	}

	public void setStars(float stars) {
		this.stars = stars;
	}

	public String getReviewComment() {
		return reviewComment;
	}

	public void setReviewComment(String reviewComment) {
		this.reviewComment = reviewComment;
	}
}
