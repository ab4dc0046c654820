/*
 * Serializable bean pairing one PropsGroup with display-ready purchase data: a price tag string, a
 * total quantity, a validity range, a buyable-after string and two per-holder flags. The text
 * fields arrive preformatted, so this class does no date or price formatting.
 */
package com.zx.datamodels.store.entity;

import java.io.Serializable;

public class PropsGroupBo implements Serializable {

	private static final long serialVersionUID = 25450943877500507L;

	private PropsGroup propsGroup;
	private String priceTag;
	/**
	 * Integer wrapper, so an unset quantity is null, not zero.
	 */
	private Integer totalQuantity;
	private String validTimeRange;
	private String buyableAfterStr;
	/**
	 * Primitive booleans default to false, so a new object reports not buyable and not held; their
	 * getters use the is prefix.
	 */
	private boolean buyable;
	private boolean holdingThis;

	public PropsGroup getPropsGroup() {
		return propsGroup;
	}

	public void setPropsGroup(PropsGroup propsGroup) {
		this.propsGroup = propsGroup;
	}

	public String getPriceTag() {
		return priceTag;
	}

	public void setPriceTag(String priceTag) {
		this.priceTag = priceTag;
	}

	public Integer getTotalQuantity() {
		return totalQuantity;
	}

	public void setTotalQuantity(Integer totalQuantity) {
		this.totalQuantity = totalQuantity;
	}

	public String getValidTimeRange() {
		return validTimeRange;
	}

	public void setValidTimeRange(String validTimeRange) {
		this.validTimeRange = validTimeRange;
	}

	public String getBuyableAfterStr() {
		return buyableAfterStr;
	}

	public void setBuyableAfterStr(String buyableAfterStr) {
		this.buyableAfterStr = buyableAfterStr;
	}

	public boolean isBuyable() {
		return buyable;
	}

	public void setBuyable(boolean buyable) {
		this.buyable = buyable;
	}

	public boolean isHoldingThis() {
		return holdingThis;
	}

	public void setHoldingThis(boolean holdingThis) {
		this.holdingThis = holdingThis;
	}
}
