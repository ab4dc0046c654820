/*
 * Serializable bean for a props purchase order: its code, the pay method as a Byte, and the money
 * and credit amounts paid.
 */
package com.zx.datamodels.store.entity;

import java.io.Serializable;

public class PropsOrder implements Serializable {

	private static final long serialVersionUID = 878128123521323581L;

	private String propsOrderCode;
	/**
	 * Stored as a nullable Byte; this class attaches no meaning to its values.
	 */
	private Byte payMethod;
	private Double payMoney;
	private Integer payCredit;

	public String getPropsOrderCode() {
		return propsOrderCode;
	}

	public void setPropsOrderCode(String propsOrderCode) {
		this.propsOrderCode = propsOrderCode;
	}

	public Byte getPayMethod() {
		return payMethod;
	}

	public void setPayMethod(Byte payMethod) {
		this.payMethod = payMethod;
	}

	public Double getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(Double payMoney) {
		this.payMoney = payMoney;
	}

	public Integer getPayCredit() {
		return payCredit;
	}

	public void setPayCredit(Integer payCredit) {
		this.payCredit = payCredit;
	}
}
