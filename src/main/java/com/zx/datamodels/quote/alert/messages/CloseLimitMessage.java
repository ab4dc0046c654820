/*
 * Alert message for closing at a limit; getType reports the code of MessageType.CLOSE_LIMIT.
 */
package com.zx.datamodels.quote.alert.messages;

import com.zx.datamodels.quote.alert.message.AlertMessage;
import com.zx.datamodels.quote.alert.message.MessageType;

/**
 * 封涨跌停
 */
public class CloseLimitMessage extends AlertMessage {

	@Override
	public int getType() {
		return MessageType.CLOSE_LIMIT.type();
	}
}
