/*
 * Event object that carries an express code string from a scan. The text is stored as given,
 * unchecked and possibly null.
 */
package com.velnorel.priradex.model.eventBus;

public class ScanExpressCodeEvent {

    private String expressCode;

    public ScanExpressCodeEvent(String expressCode) {
        this.expressCode = expressCode;
    }

    public String getExpressCode() {
        return expressCode;
    }

    public void setExpressCode(String expressCode) {
        this.expressCode = expressCode;
    }
}
