/*
 * Alert payload for a rapid price rise or fall. It pairs the previous alert's time and price with
 * the current time and price, adds a speed, and reports type FAST_RISE_FALL, number 1.
 */
package com.zx.datamodels.quote.alert.messages;

import com.zx.datamodels.quote.alert.message.AlertMessage;
import com.zx.datamodels.quote.alert.message.MessageType;

public class FastRiseFallMessage extends AlertMessage {

	private int prevTime;// 上一条警报的时间
	private double prevPrice;// 上一条警报的价格
	private int currentTime;// 时间
	private double currentPrice;// 当前价格
	private double speed;// 涨速(增速)

	@Override
	public int getType() {
		return MessageType.FAST_RISE_FALL.type();
	}

	public int getPrevTime() {
		return prevTime;
	}

	public void setPrevTime(int prevTime) {
		this.prevTime = prevTime;
	}

	public double getPrevPrice() {
		return prevPrice;
	}

	/**
	 * The price and speed setters pass values through the inherited round, while the two time
	 * setters store their values as given. A price read back may therefore differ from the double
	 * that was passed in.
	 */
	public void setPrevPrice(double prevPrice) {
		this.prevPrice = round(prevPrice);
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

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = round(speed);
	}

}
