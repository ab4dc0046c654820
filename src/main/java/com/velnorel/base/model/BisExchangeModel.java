/*
 * Holds one exchange entry for a list built on ItemOptions: the Exchange, selected and hidden
 * flags, a float ordering value and two account strings. Getters and setters read and write the
 * fields with no checks, so a null Exchange or null strings are stored as given.
 */
package com.velnorel.base.model;

import com.velnorel.base.common.drag.ItemOptions;
import com.zx.datamodels.market.bean.entity.Exchange;

import java.io.Serializable;

public class BisExchangeModel extends ItemOptions implements Serializable {
    /**
     * Both flags default to false, so a new model is unselected and shown until a setter changes
     * it.
     */
    private boolean isSelected;
    private boolean isHide;
    private Exchange exchange;

    private float order;
    private String accountContent;
    private String accountName;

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

    public Exchange getExchange() {
        return exchange;
    }

    public void setExchange(Exchange exchange) {
        this.exchange = exchange;
    }

    public float getOrder() {
        return order;
    }

    public void setOrder(float order) {
        this.order = order;
    }

    public String getAccountContent() {
        return accountContent;
    }

    public void setAccountContent(String accountContent) {
        this.accountContent = accountContent;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }
}
