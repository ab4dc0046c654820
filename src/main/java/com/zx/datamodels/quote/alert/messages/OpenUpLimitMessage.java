/*
 * Alert payload for an open-board event. It holds an int date and a price and reports type
 * OPEN_UP_LIMIT, number 2; setOpenUpPrice stores the price without rounding.
 */
package com.zx.datamodels.quote.alert.messages;

import com.zx.datamodels.quote.alert.message.AlertMessage;
import com.zx.datamodels.quote.alert.message.MessageType;

/**
 * 开板
 */
public class OpenUpLimitMessage extends AlertMessage {

	private int openUpDate;// 开板时间
	private double openUpPrice;// 开板价格

	@Override
	public int getType() {
		return MessageType.OPEN_UP_LIMIT.type();
	}

	public int getOpenUpDate() {
		return openUpDate;
	}

	public void setOpenUpDate(int openUpDate) {
		this.openUpDate = openUpDate;
	}

	public double getOpenUpPrice() {
		return openUpPrice;
	}

	public void setOpenUpPrice(double openUpPrice) {
		this.openUpPrice = openUpPrice;
	}

}
