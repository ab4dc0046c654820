/*
 * Holds one ordering code; being non-final, it is read at run time.
 */
package com.zx.datamodels.store.constants;

public class ProductPullOrderDef {

	public static int ORDER_BY_PRICE =1;
	
	
}
