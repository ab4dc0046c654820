/*
 * Event object that carries a QuoteStockInfo together with an integer type and the curActivityTag.
 * All three are fixed by the constructor and can be replaced through setters.
 */
package com.velnorel.trade.model.eventBus;

import com.zx.datamodels.quote.entity.QuoteStockInfo;

public class StockInfoEvent {

    private int type;

    /**
     * 判断是否是当前activity的标志
     */
    private int curActivityTag;

    private QuoteStockInfo stockInfo;

    public StockInfoEvent(int type, int curActivityTag, QuoteStockInfo stockInfo){

        this.type = type;
        this.curActivityTag = curActivityTag;
        this.stockInfo = stockInfo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The tag is stored as an int but returned widened to long. Any value set through the int
     * setter or the constructor always fits, so widening never changes it.
     */
    public long getCurActivityTag() {
        return curActivityTag;
    }

    public void setCurActivityTag(int curActivityTag) {
        this.curActivityTag = curActivityTag;
    }

    public QuoteStockInfo getStockInfo() {
        return stockInfo;
    }

    public void setStockInfo(QuoteStockInfo stockInfo) {
        this.stockInfo = stockInfo;
    }

}
