/*
 * Event carrying one show flag, set by the constructor and changeable through setShow.
 */
package com.velnorel.trade.model.eventBus;

public class KeyboardListenerEvent {

    private boolean show;

    public KeyboardListenerEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
