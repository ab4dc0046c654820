/*
 * Adds to Dict a selection flag, false until setIsSelected is called.
 */
package com.velnorel.base.model;

import com.zx.datamodels.content.bean.entity.Dict;

public class BisDictModel extends Dict {

    private static final long serialVersionUID = 97323450423746219L;

    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
