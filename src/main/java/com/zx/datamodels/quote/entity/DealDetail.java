/*
 * Single deal record that adds a time, a timestamp, a price, an amount and a deal type to the
 * StockQuoteVo fields.
 */
package com.zx.datamodels.quote.entity;

import com.zx.datamodels.quote.common.StockQuoteVo;

public class DealDetail extends StockQuoteVo {

	private static final long serialVersionUID = 656685375764362783L;

	private int time;
	/**
	 * Held apart from time, and each has its own setter, so this class never keeps the two in
	 * step.
	 */
	private long timestamp;
	private double currentPrice;
	private long amount;
	private int dealType;

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public double getCurrentPrice() {
		return currentPrice;
	}

	/**
	 * Stores the price as given; this setter does no rounding of its own.
	 */
	public void setCurrentPrice(double currentPrice) {
		this.currentPrice = currentPrice;
	}

	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public int getDealType() {
		return dealType;
	}

	public void setDealType(int dealType) {
		this.dealType = dealType;
	}
}
