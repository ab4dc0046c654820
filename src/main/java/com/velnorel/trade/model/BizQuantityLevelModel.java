/*
 * Serializable wrapper around one content string, set at construction and changeable through
 * setContent. Null and empty values are not checked.
 */
package com.velnorel.trade.model;

import java.io.Serializable;

public class BizQuantityLevelModel implements Serializable {

    private static final long serialVersionUID = 205503955837624519L;

    private String content;

    public BizQuantityLevelModel(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
