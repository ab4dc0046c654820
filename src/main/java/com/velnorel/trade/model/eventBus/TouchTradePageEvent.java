/*
 * Event that pairs an int type with a touching flag. Both come from the constructor and can be
 * replaced through setters, and the type value is not checked.
 */
package com.velnorel.trade.model.eventBus;

public class TouchTradePageEvent {

    private int type;
    private boolean touching;

    public TouchTradePageEvent(int type, boolean touching) {
        this.type = type;
        this.touching = touching;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isTouching() {
        return touching;
    }

    public void setTouching(boolean touching) {
        this.touching = touching;
    }
}
