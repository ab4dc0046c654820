/*
 * Alert payload for a price leaving its up or down limit. It holds the time, the limit price and
 * the current trade price, and reports type OPEN_LIMIT, number 3.
 */
package com.zx.datamodels.quote.alert.messages;

import com.zx.datamodels.quote.alert.message.AlertMessage;
import com.zx.datamodels.quote.alert.message.MessageType;

/**
 * 打开涨跌停
 */
public class OpenLimitMessage extends AlertMessage {

	private int currentTime;// 时间
	private double limitPrice;// 涨跌停价
	private double currentPrice;// 当前成交价

	@Override
	public int getType() {
		return MessageType.OPEN_LIMIT.type();
	}

	public double getLimitPrice() {
		return limitPrice;
	}

	/**
	 * limitPrice is kept exactly as passed, while setCurrentPrice rounds, so the two prices may
	 * differ in precision.
	 */
	public void setLimitPrice(double limitPrice) {
		this.limitPrice = limitPrice;
	}

	public int getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(int currentTime) {
		this.currentTime = currentTime;
	}

	public double getCurrentPrice() {
		return currentPrice;
	}

	public void setCurrentPrice(double currentPrice) {
		this.currentPrice = round(currentPrice);
	}

}
