/*
 * Groups the int merchant type codes 1 to 4 in a final constants holder.
 */
package com.zx.datamodels.store.constants;

public final class MerchantTypeDef {

	public static final int SPOT_GOODS_MERCHANT_SELLER = 1;
	public static final int SPOT_GOODS_MERCHANT_BUYER = 2;
	public static final int HOST_GOODS_MERCHANT = 3;
	public static final int AGENT_MERCHANT = 4;
	
}
