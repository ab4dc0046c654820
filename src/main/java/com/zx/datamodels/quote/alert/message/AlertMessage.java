package com.zx.datamodels.quote.alert.message;

import com.zx.datamodels.quote.common.QuoteVo;

/**
 * 预警消息: base of the alert messages; each subclass returns its MessageType's type().
 */
public abstract class AlertMessage extends QuoteVo {

	private static final long serialVersionUID = 1L;

	public abstract int getType();

}
