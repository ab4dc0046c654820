/*
 * Event object that carries the id of a product to publish, held as a primitive long set at
 * construction.
 */
package com.velnorel.priradex.model.eventBus;

public class PublishIxdaFenProductEvent {

    private long productId;

    public PublishIxdaFenProductEvent(long productId) {
        this.productId = productId;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }
}
