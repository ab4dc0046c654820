/*
 * Serializable bean summarizing reviews for one item: an average rating, a total review count and
 * a count for each star level from five down to one. All fields are wrappers, so unset counts read
 * as null rather than zero.
 */
package com.zx.datamodels.store.entity;

import java.io.Serializable;

public class RatingSummary implements Serializable {

	private static final long serialVersionUID = 406070020366254578L;

	private Float reviewsRating;
	/**
	 * Nothing in this class keeps reviewCount equal to the sum of the five star counts; callers
	 * fill each field. For example, star counts of 3, 1, 0, 0 and 1 fit a reviewCount of 5.
	 */
	private Integer reviewCount;
	private Integer fiveStarCount;
	private Integer fourStarCount;
	private Integer threeStarCount;
	private Integer twoStarCount;
	private Integer oneStarCount;

	public Float getReviewsRating() {
		return reviewsRating;
	}

	public void setReviewsRating(Float reviewsRating) {
		this.reviewsRating = reviewsRating;
	}

	public Integer getReviewCount() {
		return reviewCount;
	}

	public void setReviewCount(Integer reviewCount) {
		this.reviewCount = reviewCount;
	}

	public Integer getFiveStarCount() {
		return fiveStarCount;
	}

	public void setFiveStarCount(Integer fiveStarCount) {
		this.fiveStarCount = fiveStarCount;
	}

	public Integer getFourStarCount() {
		return fourStarCount;
	}

	public void setFourStarCount(Integer fourStarCount) {
		this.fourStarCount = fourStarCount;
	}

	public Integer getThreeStarCount() {
		return threeStarCount;
	}

	public void setThreeStarCount(Integer threeStarCount) {
		this.threeStarCount = threeStarCount;
	}

	public Integer getTwoStarCount() {
		return twoStarCount;
	}

	public void setTwoStarCount(Integer twoStarCount) {
		this.twoStarCount = twoStarCount;
	}

	public Integer getOneStarCount() {
		return oneStarCount;
	}

	public void setOneStarCount(Integer oneStarCount) {
		this.oneStarCount = oneStarCount;
	}
}
