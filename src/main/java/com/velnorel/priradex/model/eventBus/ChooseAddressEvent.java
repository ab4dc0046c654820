/*
 * Event carrying the UserDelivery address that was picked; the constructor and the setter both
 * store the given reference, null included.
 */
package com.velnorel.priradex.model.eventBus;

import com.zx.datamodels.store.entity.UserDelivery;

/**
 * 选取地址事件
 *
 */
public class ChooseAddressEvent {
    private UserDelivery address;

    public void setAddress(UserDelivery address) {
        this.address = address;
    }

    public UserDelivery getAddress() {
        return address;
    }

    public ChooseAddressEvent(UserDelivery address) {
        this.address = address;
    }
}
