/*
 * Event object holding one reason string, set at construction; null and empty are passed through
 * unchecked.
 */
package com.velnorel.base.model.eventBus;

public class IxdaFenCheckGoodsRejectReasonEvent {

    private String reason;

    public IxdaFenCheckGoodsRejectReasonEvent(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
