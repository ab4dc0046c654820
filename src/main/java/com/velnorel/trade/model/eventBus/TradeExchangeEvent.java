/*
 * Event carrying one Exchange, stored as passed to the constructor and replaceable through
 * setExchange; a null exchange is accepted.
 */
package com.velnorel.trade.model.eventBus;

import com.zx.datamodels.market.bean.entity.Exchange;

public class TradeExchangeEvent {

    private Exchange exchange;

    public TradeExchangeEvent(Exchange exchange) {
        this.exchange = exchange;
    }

    public Exchange getExchange() {
        return exchange;
    }

    public void setExchange(Exchange exchange) {
        this.exchange = exchange;
    }
}
