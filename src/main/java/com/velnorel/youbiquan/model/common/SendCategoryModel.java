/*
 * Serializable entry holding an int object type, an int icon and a title string, all set together
 * by the constructor. The icon is a plain int, so whoever reads it decides what it means.
 */
package com.velnorel.youbiquan.model.common;

import java.io.Serializable;

public class SendCategoryModel implements Serializable {

    private static final long serialVersionUID = 39901612883344948L;

    private int objType;
    private int icon;
    private String title;

    public SendCategoryModel(int objType, int icon, String title) {
        this.objType = objType;
        this.icon = icon;
        this.title = title;
    }

    public int getObjType() {
        return objType;
    }

    public void setObjType(int objType) {
        this.objType = objType;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
