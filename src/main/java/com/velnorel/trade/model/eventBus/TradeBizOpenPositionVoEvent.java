/*
 * Event that pairs an int type with a list of BizOpenPositionVo entries. The list reference is
 * kept as passed rather than copied, so receivers see any changes the sender makes to it
 * afterwards, and a null list stays null.
 */
package com.velnorel.trade.model.eventBus;

import com.velnorel.trade.model.BizOpenPositionVo;

import java.util.List;

public class TradeBizOpenPositionVoEvent {

    private int type;
    private List<BizOpenPositionVo> bizOpenPositionVos;

    public TradeBizOpenPositionVoEvent(int type, List<BizOpenPositionVo> bizOpenPositionVos) {
        this.type = type;
        this.bizOpenPositionVos = bizOpenPositionVos;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<BizOpenPositionVo> getBizOpenPositionVos() {
        return bizOpenPositionVos;
    }

    public void setBizOpenPositionVos(List<BizOpenPositionVo> bizOpenPositionVos) {
        this.bizOpenPositionVos = bizOpenPositionVos;
    }
}
