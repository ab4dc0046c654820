/*
 * Pairs one SendViewActionType with an int image resource. Unlike SendCategoryModel it is not
 * Serializable; both values are set by the constructor and can be replaced through setters.
 */
package com.velnorel.youbiquan.model.common;

public class SendViewActionModel {

    private SendViewActionType type;
    private int imgRes;

    public SendViewActionModel(SendViewActionType type, int imgRes) {
        this.type = type;
        this.imgRes = imgRes;
    }

    public SendViewActionType getType() {
        return type;
    }

    public void setType(SendViewActionType type) {
        this.type = type;
    }

    public int getImgRes() {
        return imgRes;
    }

    public void setImgRes(int imgRes) {
        this.imgRes = imgRes;
    }
}
