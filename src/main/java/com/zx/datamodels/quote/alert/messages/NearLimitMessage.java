/*
 * Alert payload for a price nearing its up or down limit. It holds the time, the price and the
 * change rate, and reports type NEAR_LIMIT, number 4.
 */
package com.zx.datamodels.quote.alert.messages;

import com.zx.datamodels.quote.alert.message.AlertMessage;
import com.zx.datamodels.quote.alert.message.MessageType;

/**
 * 即将涨跌停
 */
public class NearLimitMessage extends AlertMessage {

	private int currentTime;// 时间
	private double currentPrice;// 价格
	private double waveRate; // 涨跌率

	@Override
	public int getType() {
		return MessageType.NEAR_LIMIT.type();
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

	public double getWaveRate() {
		return waveRate;
	}

	/**
	 * waveRate is stored without rounding, unlike currentPrice, which goes through the inherited
	 * round.
	 */
	public void setWaveRate(double waveRate) {
		this.waveRate = waveRate;
	}

}
