/*
 * Long prop IDs; FEED_GO_TOP here is 3, but 2 in PropsGroupIDDef.
 */
package com.zx.datamodels.store.constants;

public final class PropsIDDef {

	public static final long FEED_GO_TOP = 3L;
	public static final long HOST_STOCK_PRODUCT_GO_TOP = 4L;
	public static final long HOST_STOCK_PRODUCT_GO_TOP_SINGLE = 5L;
	
}
