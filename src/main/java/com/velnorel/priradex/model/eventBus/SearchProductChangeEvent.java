/*
 * Event wrapping the ProductMeta of a changed search product; the constructor and the setter keep
 * the passed reference, so null is stored as is.
 */
package com.velnorel.priradex.model.eventBus;

import com.zx.datamodels.store.entity.ProductMeta;

public class SearchProductChangeEvent {

    private ProductMeta productMeta;

    public SearchProductChangeEvent(ProductMeta productMeta) {
        this.productMeta = productMeta;
    }

    public ProductMeta getProductMeta() {
        return productMeta;
    }

    public void setProductMeta(ProductMeta productMeta) {
        this.productMeta = productMeta;
    }
}
