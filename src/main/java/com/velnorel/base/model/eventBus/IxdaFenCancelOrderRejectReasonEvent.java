/*
 * Event object carrying one reason string given at construction; nothing checks it for null or
 * empty.
 */
package com.velnorel.base.model.eventBus;

public class IxdaFenCancelOrderRejectReasonEvent {

    private String reason;

    public IxdaFenCancelOrderRejectReasonEvent(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
