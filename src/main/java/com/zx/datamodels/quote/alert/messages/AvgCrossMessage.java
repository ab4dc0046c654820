/*
 * Alert payload for a moving-average cross. It holds the cross date as an int and reports its kind
 * as AVG_CROSS, type number 9.
 */
package com.zx.datamodels.quote.alert.messages;

import com.zx.datamodels.quote.alert.message.AlertMessage;
import com.zx.datamodels.quote.alert.message.MessageType;

/**
 * 均线交叉
 */
public class AvgCrossMessage extends AlertMessage {

	private int crossDate;//发生交叉的日期
	
	@Override
	public int getType() {
		return MessageType.AVG_CROSS.type();
	}

	public int getCrossDate() {
		return crossDate;
	}

	public void setCrossDate(int crossDate) {
		this.crossDate = crossDate;
	}

}
