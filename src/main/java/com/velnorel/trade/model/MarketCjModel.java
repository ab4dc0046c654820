/*
 * Serializable bean of four fields: a label, an int color, an int amount and a ratio kept as a
 * String, so any number formatting for the ratio happens before it is set. Fields read as null or
 * zero until set.
 */
package com.velnorel.trade.model;

import java.io.Serializable;

public class MarketCjModel implements Serializable {

    private static final long serialVersionUID = 1139675510561364747L;

    private String label;
    private int color;
    private int amount;
    private String ratio;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }
}
