/*
 * Event that pairs an int type with a QuoteSnap, both set by the constructor. Neither value is
 * validated, so a null QuoteSnap or any type value is stored as given.
 */
package com.velnorel.trade.model.eventBus;

import com.zx.datamodels.quote.entity.QuoteSnap;

public class QuoteSnapEvent {

    private int type;
    private QuoteSnap quoteSnap;

    public QuoteSnapEvent(int type, QuoteSnap quoteSnap) {
        this.type = type;
        this.quoteSnap = quoteSnap;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public QuoteSnap getQuoteSnap() {
        return quoteSnap;
    }

    public void setQuoteSnap(QuoteSnap quoteSnap) {
        this.quoteSnap = quoteSnap;
    }
}
