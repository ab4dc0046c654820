/*
 * Event that pairs an int type with an OpenPositionVo. The type value is not checked here, so
 * receivers decide what each value means, and the position is stored as passed, even if null.
 */
package com.velnorel.trade.model.eventBus;

import com.zx.datamodels.trade.common.vo.OpenPositionVo;

public class OpenPositionEvent {

    private int type;
    private OpenPositionVo openPositionVo;

    public OpenPositionEvent(int type, OpenPositionVo openPositionVo) {
        this.type = type;
        this.openPositionVo = openPositionVo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public OpenPositionVo getOpenPositionVo() {
        return openPositionVo;
    }

    public void setOpenPositionVo(OpenPositionVo openPositionVo) {
        this.openPositionVo = openPositionVo;
    }
}
