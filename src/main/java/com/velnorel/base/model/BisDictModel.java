package com.velnorel.base.model;

import java.io.Serializable;

public class BisDictModel implements Serializable {

    private static final long serialVersionUID = 97323450423746219L;

    private String dictKeyValue;
    private String dictKeyDesc;
    private boolean isSelected;

    public String getDictKeyValue() {
        return dictKeyValue;
    }

    public void setDictKeyValue(String dictKeyValue) {
        this.dictKeyValue = dictKeyValue;
    }

    public String getDictKeyDesc() {
        return dictKeyDesc;
    }

    public void setDictKeyDesc(String dictKeyDesc) {
        this.dictKeyDesc = dictKeyDesc;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
