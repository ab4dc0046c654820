/*
 * Event that pairs an int type with a TradeSnapVo, both set by the constructor unless a setter
 * replaces them. Neither value is validated, so null and any int are accepted.
 */
package com.velnorel.trade.model.eventBus;

import com.zx.datamodels.trade.common.vo.TradeSnapVo;

public class TradeCodeInfoEvent {

    private int type;
    private TradeSnapVo tradeSnapVo;

    public TradeCodeInfoEvent(int type, TradeSnapVo tradeSnapVo) {
        this.type = type;
        this.tradeSnapVo = tradeSnapVo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public TradeSnapVo getTradeSnapVo() {
        return tradeSnapVo;
    }

    public void setTradeSnapVo(TradeSnapVo tradeSnapVo) {
        this.tradeSnapVo = tradeSnapVo;
    }
}
