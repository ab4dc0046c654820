/*
 * Event carrying the UserDelivery address after an update; the constructor and the setter store
 * the given reference unchanged.
 */
package com.velnorel.priradex.model.eventBus;

import com.zx.datamodels.store.entity.UserDelivery;

public class UpdateAddressEvent {
    private UserDelivery address;

    public UserDelivery getAddress() {
        return address;
    }

    public void setAddress(UserDelivery address) {
        this.address = address;
    }

    public UpdateAddressEvent(UserDelivery address) {
        this.address = address;
    }
}
