/*
 * Records one user's request for a fund as a serializable bean: the request id, the fund, the
 * requesting user and the time of the request. The no-argument constructor leaves every field
 * null. The six-argument constructor fills the given fields and stamps reqDate with the current
 * time.
 */
package com.zx.datamodels.market.bean.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 类描述   基金交易申请对象
 */
public class FundRequser implements Serializable {
	private static final long serialVersionUID = 3569000815676233872L;
	private Long fundRequserId;  //主键ID
	private Long fundId;  //基金ID
	private String fundName;  //基金名称
	private Long requserId;//申请用户ID
	private String requserXM;//申请用户姓名
	private String requserDH;//申请用户电话
	private Timestamp reqDate;//申请时间
	
	/**
	 * Leaves every field null, including reqDate, so the caller must set the time itself.
	 */
	public FundRequser(){}
	
	/**
	 * The first argument is the request's own id; fundId comes second. Swapping the two Long
	 * arguments still compiles.
	 */
	public FundRequser(Long fundRequserId, Long fundId, String fundName, Long requserId, String requserXM, String requserDH){
		this.fundId=fundId;
		this.fundName=fundName;
		this.fundRequserId=fundRequserId;
		this.requserId=requserId;
		this.requserXM=requserXM;
		this.requserDH=requserDH;
		// The time is taken from the system clock when the object is built, not passed in;
		// setReqDate can replace it afterwards.
		this.reqDate=new Timestamp(System.currentTimeMillis());
	}
	
	public String getFundName() {
		return fundName;
	}

	public void setFundName(String fundName) {
		this.fundName = fundName;
	}

	public Long getFundRequserId() {
		return fundRequserId;
	}

	public void setFundRequserId(Long fundRequserId) {
		this.fundRequserId = fundRequserId;
	}

	public Long getFundId() {
		return fundId;
	}

	public void setFundId(Long fundId) {
		this.fundId = fundId;
	}

	public Long getRequserId() {
		return requserId;
	}

	public void setRequserId(Long requserId) {
		this.requserId = requserId;
	}

	public String getRequserXM() {
		return requserXM;
	}

	public void setRequserXM(String requserXM) {
		this.requserXM = requserXM;
	}
	public String getRequserDH() {
		return requserDH;
	}

	public void setRequserDH(String requserDH) {
		this.requserDH = requserDH;
	}

	public Timestamp getReqDate() {
		return reqDate;
	}

	/**
	 * Overwrites the construction-time stamp with no check on its value.
	 */
	public void setReqDate(Timestamp reqDate) {
		this.reqDate = reqDate;
	}
	
}
