/*
 * Holds a set of order counts, one int per order state, such as to pay, to deliver, to refund and
 * in arbitration. It is filled through its setters and read back as one serializable summary.
 */
package com.zx.datamodels.store.entity;

import java.io.Serializable;

public class OrderStatusSummary implements Serializable{

	private static final long serialVersionUID = -7507518159506766774L;
	
	/**
	 * Every count is a primitive int, so a count that is never set reads as 0 rather than null.
	 */
	private int toPayCount;
	private int toConfirmCount;
	private int toCommentCount;
	private int toRefundCount;
	private int toDeliverCount;
	private int unProcessForAgentCount;
	/**
	 * Unlike most of the other counters, this field and the arbitration field below have no Count
	 * suffix, yet they hold plain int counts the same way.
	 */
	private int toDeliveryCheck;
	private int inArbition;
	private int toConfirmCheckCount;  // 待收货确认退款申请
	private int unClearedCount;      // 未出款的

	public int getToPayCount() {
		return toPayCount;
	}
	/**
	 * No setter checks its value, so negative numbers are stored exactly as given.
	 */
	public void setToPayCount(int toPayCount) {
		this.toPayCount = toPayCount;
	}
	public int getToConfirmCount() {
		return toConfirmCount;
	}
	public void setToConfirmCount(int toConfirmCount) {
		this.toConfirmCount = toConfirmCount;
	}
	public int getToCommentCount() {
		return toCommentCount;
	}
	public void setToCommentCount(int toCommentCount) {
		this.toCommentCount = toCommentCount;
	}
	public int getToRefundCount() {
		return toRefundCount;
	}
	public void setToRefundCount(int toRefundCount) {
		this.toRefundCount = toRefundCount;
	}
	public int getToDeliverCount() {
		return toDeliverCount;
	}
	public void setToDeliverCount(int toDeliverCount) {
		this.toDeliverCount = toDeliverCount;
	}
	public int getUnProcessForAgentCount() {
		return unProcessForAgentCount;
	}
	public void setUnProcessForAgentCount(int unProcessForAgentCount) {
		this.unProcessForAgentCount = unProcessForAgentCount;
	}
	public int getToDeliveryCheck() {
		return toDeliveryCheck;
	}
	public void setToDeliveryCheck(int toDeliveryCheck) {
		this.toDeliveryCheck = toDeliveryCheck;
	}
	public int getInArbition() {
		return inArbition;
	}
	public void setInArbition(int inArbition) {
		this.inArbition = inArbition;
	}
	public int getToConfirmCheckCount() {
		return toConfirmCheckCount;
	}
	public void setToConfirmCheckCount(int toConfirmCheckCount) {
		this.toConfirmCheckCount = toConfirmCheckCount;
	}
	public int getUnClearedCount() {
		return unClearedCount;
	}
	public void setUnClearedCount(int unClearedCount) {
		this.unClearedCount = unClearedCount;
	}
}
