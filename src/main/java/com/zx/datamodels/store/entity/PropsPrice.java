/*
 * Serializable bean for one price option of a prop: an id, a name, a current price in both money
 * and credit, and an original price in both units. Props holds a list of these.
 */
package com.zx.datamodels.store.entity;

import java.io.Serializable;

public class PropsPrice implements Serializable {

	private static final long serialVersionUID = 994367511809926328L;

	private Long propPriceId;
	private String priceName;
	/**
	 * Money values are Double and credit values Integer; all four may be null independently, so an
	 * option can carry a price in one unit only.
	 */
	private Double propPriceMoney;
	private Integer propPriceCredit;
	private Double originalPriceMoney;
	private Integer originalPriceCredit;

	public Long getPropPriceId() {
		return propPriceId;
	}

	public void setPropPriceId(Long propPriceId) {
		this.propPriceId = propPriceId;
	}

	public String getPriceName() {
		return priceName;
	}

	public void setPriceName(String priceName) {
		this.priceName = priceName;
	}

	public Double getPropPriceMoney() {
		return propPriceMoney;
	}

	public void setPropPriceMoney(Double propPriceMoney) {
		this.propPriceMoney = propPriceMoney;
	}

	public Integer getPropPriceCredit() {
		return propPriceCredit;
	}

	public void setPropPriceCredit(Integer propPriceCredit) {
		this.propPriceCredit = propPriceCredit;
	}

	public Double getOriginalPriceMoney() {
		return originalPriceMoney;
	}

	public void setOriginalPriceMoney(Double originalPriceMoney) {
		this.originalPriceMoney = originalPriceMoney;
	}

	public Integer getOriginalPriceCredit() {
		return originalPriceCredit;
	}

	public void setOriginalPriceCredit(Integer originalPriceCredit) {
		this.originalPriceCredit = originalPriceCredit;
	}
}
