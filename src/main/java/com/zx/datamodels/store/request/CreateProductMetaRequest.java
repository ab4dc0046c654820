/*
 * Wraps a single ProductMeta to be created, and declares no validate override, so the only checks
 * are whatever Request applies.
 */
package com.zx.datamodels.store.request;

import com.zx.datamodels.common.request.Request;
import com.zx.datamodels.store.entity.ProductMeta;

public class CreateProductMetaRequest extends Request {

	private static final long serialVersionUID = -4831203384648053986L;
	private ProductMeta productMeta;

	public ProductMeta getProductMeta() {
		return productMeta;
	}

	public void setProductMeta(ProductMeta productMeta) {
		this.productMeta = productMeta;
	}

}
