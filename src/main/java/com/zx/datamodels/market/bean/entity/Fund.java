/*
 * Serializable fund record: a Long id, a name, an image, an mjStatus string and a nested
 * FundNetpr. The nested object is held by reference and may be null, so reading
 * getFundNetpr().getFundTotalNetpr() needs a null check on the result of the first call.
 */
package com.zx.datamodels.market.bean.entity;

import java.io.Serializable;

public class Fund implements Serializable {

	private static final long serialVersionUID = 892944427036525354L;

	private Long fundId;
	private String fundName;
	private String fundImage;
	private String mjStatus;
	private FundNetpr fundNetpr;

	public Long getFundId() {
		return fundId;
	}

	public void setFundId(Long fundId) {
		this.fundId = fundId;
	}

	public String getFundName() {
		return fundName;
	}

	public void setFundName(String fundName) {
		this.fundName = fundName;
	}

	public String getFundImage() {
		return fundImage;
	}

	public void setFundImage(String fundImage) {
		this.fundImage = fundImage;
	}

	public String getMjStatus() {
		return mjStatus;
	}

	public void setMjStatus(String mjStatus) {
		this.mjStatus = mjStatus;
	}

	public FundNetpr getFundNetpr() {
		return fundNetpr;
	}

	public void setFundNetpr(FundNetpr fundNetpr) {
		this.fundNetpr = fundNetpr;
	}
}
