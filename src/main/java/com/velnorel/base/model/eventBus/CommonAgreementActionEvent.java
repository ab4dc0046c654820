/*
 * Event object carrying one int type, set at construction and changeable through setType.
 */
package com.velnorel.base.model.eventBus;

public class CommonAgreementActionEvent {

    private int type;

    public CommonAgreementActionEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
