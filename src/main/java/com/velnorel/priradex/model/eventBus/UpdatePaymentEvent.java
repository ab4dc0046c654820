/*
 * Event object that carries an updated Payment. The reference is kept as passed and can be
 * replaced through the setter.
 */
package com.velnorel.priradex.model.eventBus;

import com.zx.datamodels.store.entity.Payment;

public class UpdatePaymentEvent {

    private Payment payment;

    public UpdatePaymentEvent(Payment payment) {
        this.payment = payment;
    }

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }
}
