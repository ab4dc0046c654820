/*
 * Event carrying the UserDelivery address to delete; the constructor and the setter store the
 * given reference unchanged, without any checks.
 */
package com.velnorel.priradex.model.eventBus;

import com.zx.datamodels.store.entity.UserDelivery;

/**
 * 删除地址事件
 *
 */
public class DeleteAddressEvent {

    private UserDelivery address;

    public UserDelivery getAddress() {
        return address;
    }

    public void setAddress(UserDelivery address) {
        this.address = address;
    }

    public DeleteAddressEvent(UserDelivery address) {
        this.address = address;
    }
}
