/*
 * Carries the group id of a props purchase that succeeded; the constructor sets the id and the
 * setter can replace it.
 */
package com.velnorel.base.model.eventBus;

public class BuyPropsSuccessEvent {

    private long propsGroupId;

    public long getPropsGroupId() {
        return propsGroupId;
    }

    public void setPropsGroupId(long propsGroupId) {
        this.propsGroupId = propsGroupId;
    }

    public BuyPropsSuccessEvent(long propsGroupId) {
        this.propsGroupId = propsGroupId;
    }
}
