/*
 * Holds the two byte pay-method codes, 0 and 1, as constants.
 */
package com.zx.datamodels.store.constants;

public class PayMethodTypeDef {

	/**
	 * 余额支付
	 */
	public static final byte MONEY = 0;
	/**
	 * 银行信贷
	 */
	public static final byte CREDIT = 1;
	
}
