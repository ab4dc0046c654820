/*
 * Long group IDs for props; two names reuse PropsIDDef names with other values.
 */
package com.zx.datamodels.store.constants;

public final class PropsGroupIDDef {

	public static final long BECOME_REC_MERCHANT = 1L;
	public static final long FEED_GO_TOP = 2L;
	public static final long HOST_STOCK_PRODUCT_GO_TOP = 3L;
	
}
