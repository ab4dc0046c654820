/*
 * Alert payload for a sudden jump in traded volume. It holds a single long count, recentAmount,
 * and reports type DEAL_FAST_RISE, number 8.
 */
package com.zx.datamodels.quote.alert.messages;

import com.zx.datamodels.quote.alert.message.AlertMessage;
import com.zx.datamodels.quote.alert.message.MessageType;

/**
 * 成交骤增
 */
public class DealFastRiseMessage extends AlertMessage {

	private long recentAmount;
	
	@Override
	public int getType() {
		return MessageType.DEAL_FAST_RISE.type();
	}

	public long getRecentAmount() {
		return recentAmount;
	}

	public void setRecentAmount(long recentAmount) {
		this.recentAmount = recentAmount;
	}
	
}
