/*
 * Serializable bean for one prop: its name, function text, an availability flag and the list of
 * PropsPrice options it can be bought at.
 */
package com.zx.datamodels.store.entity;

import java.io.Serializable;
import java.util.List;

public class Props implements Serializable {

	private static final long serialVersionUID = 943417619880493172L;

	private String propsName;
	private String propsFunction;
	/**
	 * Boolean wrapper, so null (unset) is distinct from false.
	 */
	private Boolean available;
	/**
	 * The getter and setter share this list reference without copying, so changes made through
	 * either are visible to both.
	 */
	private List<PropsPrice> propPrices;

	public String getPropsName() {
		return propsName;
	}

	public void setPropsName(String propsName) {
		this.propsName = propsName;
	}

	public String getPropsFunction() {
		return propsFunction;
	}

	public void setPropsFunction(String propsFunction) {
		this.propsFunction = propsFunction;
	}

	public Boolean getAvailable() {
		return available;
	}

	public void setAvailable(Boolean available) {
		this.available = available;
	}

	public List<PropsPrice> getPropPrices() {
		return propPrices;
	}

	public void setPropPrices(List<PropsPrice> propPrices) {
		this.propPrices = propPrices;
	}
}
