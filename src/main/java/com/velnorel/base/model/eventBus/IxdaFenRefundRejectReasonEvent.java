/*
 * Event object with a single reason string from the constructor; setReason may replace it,
 * unchecked.
 */
package com.velnorel.base.model.eventBus;

public class IxdaFenRefundRejectReasonEvent {

    private String reason;

    public IxdaFenRefundRejectReasonEvent(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
