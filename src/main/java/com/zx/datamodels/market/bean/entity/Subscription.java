/*
 * Serializable summary holding two Double ratios and two totals as preformatted strings. The
 * ratios are boxed and can be null; the totals are display text, so summing or comparing them
 * means parsing first.
 */
package com.zx.datamodels.market.bean.entity;

import java.io.Serializable;

public class Subscription implements Serializable {

	private static final long serialVersionUID = 761362243698471753L;

	/**
	 * The ratios have no link to the string totals, and nothing here recomputes one from the
	 * other.
	 */
	private Double mvRatio;
	private Double moneyRatio;
	private String totalMarketValueStr;
	private String totalMoneyStr;

	public Double getMvRatio() {
		return mvRatio;
	}

	public void setMvRatio(Double mvRatio) {
		this.mvRatio = mvRatio;
	}

	public Double getMoneyRatio() {
		return moneyRatio;
	}

	public void setMoneyRatio(Double moneyRatio) {
		this.moneyRatio = moneyRatio;
	}

	public String getTotalMarketValueStr() {
		return totalMarketValueStr;
	}

	public void setTotalMarketValueStr(String totalMarketValueStr) {
		this.totalMarketValueStr = totalMarketValueStr;
	}

	public String getTotalMoneyStr() {
		return totalMoneyStr;
	}

	public void setTotalMoneyStr(String totalMoneyStr) {
		this.totalMoneyStr = totalMoneyStr;
	}
}
