/*
 * Event holding an int type and a Boolean priceOrder; isPriceOrder returns the boxed value, so
 * unboxing it throws when the event was built with null.
 */
package com.velnorel.priradex.model.eventBus;

public class PriceOrderChengedEvent {

    private int type;

    private Boolean priceOrder;

    public PriceOrderChengedEvent(int type, Boolean priceOrder) {
        this.type = type;
        this.priceOrder = priceOrder;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Boolean isPriceOrder() {
        return priceOrder;
    }

    public void setPriceOrder(Boolean priceOrder) {
        this.priceOrder = priceOrder;
    }
}
