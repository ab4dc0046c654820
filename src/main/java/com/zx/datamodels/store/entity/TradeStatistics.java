/*
 * Serializable bean of per-product trade figures: name, title, average price, final turnover, pass
 * rate and total quantity. Values are stored as given, and the class computes none of them.
 */
package com.zx.datamodels.store.entity;

import java.io.Serializable;

public class TradeStatistics implements Serializable {

	private static final long serialVersionUID = 676047327437322665L;

	private String productName;
	private String productTitle;
	/**
	 * All numeric fields are nullable wrappers, so a missing figure reads as null rather than 0.
	 */
	private Double averagePrice;
	private Double finalTurnover;
	/**
	 * The class sets no scale for this value, such as 0 to 1 versus 0 to 100, so writers and
	 * readers must agree on one.
	 */
	private Float passRate;
	private Integer productQuantityTotal;

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductTitle() {
		return productTitle;
	}

	public void setProductTitle(String productTitle) {
		this.productTitle = productTitle;
	}

	public Double getAveragePrice() {
		return averagePrice;
	}

	public void setAveragePrice(Double averagePrice) {
		this.averagePrice = averagePrice;
	}

	public Double getFinalTurnover() {
		return finalTurnover;
	}

	public void setFinalTurnover(Double finalTurnover) {
		this.finalTurnover = finalTurnover;
	}

	public Float getPassRate() {
		return passRate;
	}

	public void setPassRate(Float passRate) {
		this.passRate = passRate;
	}

	public Integer getProductQuantityTotal() {
		return productQuantityTotal;
	}

	public void setProductQuantityTotal(Integer productQuantityTotal) {
		this.productQuantityTotal = productQuantityTotal;
	}
}
