/*
 * Serializable bean holding a title with a double price and a long amount. The constructor takes
 * no arguments, so price and amount read as zero until their setters are called.
 */
package com.velnorel.trade.model;

import java.io.Serializable;

public class MarketWuDangModel implements Serializable {

    private static final long serialVersionUID = 438192837593504507L;

    private String title;
    private double price;
    private long amount;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }
}
