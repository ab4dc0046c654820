/*
 * Alert message for big-deal trades; getType reports the code of MessageType.BIG_DEAL.
 */
package com.zx.datamodels.quote.alert.messages;

import com.zx.datamodels.quote.alert.message.AlertMessage;
import com.zx.datamodels.quote.alert.message.MessageType;

/**
 * 大单成交
 */
public class BigDealMessage extends AlertMessage {

	@Override
	public int getType() {
		return MessageType.BIG_DEAL.type();
	}
}
