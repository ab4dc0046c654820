/*
 * Event object that carries the id of a product to delete, as a primitive long, so it is never
 * null.
 */
package com.velnorel.priradex.model.eventBus;

public class DeleteIxdaFenProductEvent {

    private long productId;

    public DeleteIxdaFenProductEvent(long productId) {
        this.productId = productId;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }
}
