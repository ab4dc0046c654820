/*
 * Event object that carries the id of a successfully placed order, as a primitive long that is
 * never null.
 */
package com.velnorel.priradex.model.eventBus;

public class IxdaFenPutOrderSuccessEvent {

    private long orderId;

    public IxdaFenPutOrderSuccessEvent(long orderId) {
        this.orderId = orderId;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }
}
