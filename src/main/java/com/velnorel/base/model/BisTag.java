/*
 * Serializable tag text with two independent flags, selected and hidden, both false until set.
 */
package com.velnorel.base.model;

import java.io.Serializable;

public class BisTag implements Serializable {

    /**
     * Fixed, so serialized copies keep loading across compatible field changes.
     */
    private static final long serialVersionUID = 687480908099647570L;

    private String tag;
    private boolean isSelected;
    private boolean isHide;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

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
}
