/*
 * Wraps one MarketPriceHD row for a list built on ItemOptions, with selected and hidden flags that
 * plain getters and setters store unchecked.
 */
package com.velnorel.base.model;

import com.velnorel.base.common.drag.ItemOptions;
import com.zx.datamodels.market.bean.entity.MarketPriceHD;

import java.io.Serializable;

public class BisMarketModel extends ItemOptions implements Serializable {
    /**
     * Both flags start false, so a new row is unselected and visible.
     */
    private boolean isSelected;
    private boolean isHide;
    private MarketPriceHD marketPriceHD;

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isHide() {
        return isHide;
    }

    public void setIsHide(boolean isHide) {
        this.isHide = isHide;
    }

    public MarketPriceHD getMarketPriceHD() {
        return marketPriceHD;
    }

    public void setMarketPriceHD(MarketPriceHD marketPriceHD) {
        this.marketPriceHD = marketPriceHD;
    }
}
