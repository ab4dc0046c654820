/*
 * Serializable set of two Double figures and a preformatted date string. The figures are boxed and
 * may be null. The date stays as text, so ordering or comparing dates means parsing
 * fundNetprDateStr first.
 */
package com.zx.datamodels.market.bean.entity;

import java.io.Serializable;

public class FundNetpr implements Serializable {

	private static final long serialVersionUID = 283314123524454050L;

	private Double fundTotalNetpr;
	private Double fundRisePercent;
	private String fundNetprDateStr;

	public Double getFundTotalNetpr() {
		return fundTotalNetpr;
	}

	public void setFundTotalNetpr(Double fundTotalNetpr) {
		this.fundTotalNetpr = fundTotalNetpr;
	}

	public Double getFundRisePercent() {
		return fundRisePercent;
	}

	public void setFundRisePercent(Double fundRisePercent) {
		this.fundRisePercent = fundRisePercent;
	}

	public String getFundNetprDateStr() {
		return fundNetprDateStr;
	}

	public void setFundNetprDateStr(String fundNetprDateStr) {
		this.fundNetprDateStr = fundNetprDateStr;
	}
}
