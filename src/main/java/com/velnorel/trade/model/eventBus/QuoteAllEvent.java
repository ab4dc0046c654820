/*
 * Event object that bundles a QuoteAll with two integer tags, type and handlerObj. All three are
 * set by the constructor and can be replaced through setters.
 */
package com.velnorel.trade.model.eventBus;

import com.zx.datamodels.quote.entity.QuoteAll;

public class QuoteAllEvent {

    private int type;

    private int handlerObj;
    private QuoteAll quoteAll;


    /**
     * Stores the arguments exactly as given, with no checks, so a null quoteAll is kept as null.
     */
    public QuoteAllEvent(int type,int handlerObj,QuoteAll quoteAll){

        this.type = type;
        this.handlerObj = handlerObj;
        this.quoteAll = quoteAll;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getHandlerObj() {
        return handlerObj;
    }

    public void setHandlerObj(int handlerObj) {
        this.handlerObj = handlerObj;
    }

    public QuoteAll getQuoteAll() {
        return quoteAll;
    }

    public void setQuoteAll(QuoteAll quoteAll) {
        this.quoteAll = quoteAll;
    }


}
