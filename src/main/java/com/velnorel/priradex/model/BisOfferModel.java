/*
 * Serializable pair that bundles a HostStockProductMeta with its ProductAvailability, so the two
 * travel as one object. The accessors just get and set the two fields, without copying or
 * validation.
 */
package com.velnorel.priradex.model;

import com.zx.datamodels.store.entity.HostStockProductMeta;
import com.zx.datamodels.store.entity.ProductAvailability;

import java.io.Serializable;

public class BisOfferModel implements Serializable {

    /**
     * A fixed serialVersionUID; if it changes, instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 908789289684613835L;

    private HostStockProductMeta hostStockProductMeta;
    private ProductAvailability productAvailability;

    public HostStockProductMeta getHostStockProductMeta() {
        return hostStockProductMeta;
    }

    public void setHostStockProductMeta(HostStockProductMeta hostStockProductMeta) {
        this.hostStockProductMeta = hostStockProductMeta;
    }

    public ProductAvailability getProductAvailability() {
        return productAvailability;
    }

    public void setProductAvailability(ProductAvailability productAvailability) {
        this.productAvailability = productAvailability;
    }
}
