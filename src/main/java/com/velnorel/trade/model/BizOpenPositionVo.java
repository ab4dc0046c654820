/*
 * Extends OpenPositionVo with a selected flag, false by default, that a caller can toggle for each
 * position.
 */
package com.velnorel.trade.model;

import com.zx.datamodels.trade.common.vo.OpenPositionVo;

public class BizOpenPositionVo extends OpenPositionVo {

    private static final long serialVersionUID = 511827580037457873L;

    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
