/*
 * Request that carries a single int value in idText on top of the shared Request base type.
 */
package com.velnorel.priradex.model;

import com.zx.datamodels.common.request.Request;

public class SimpleIdTextRequest extends Request {
    private static final long serialVersionUID = -3412877578636811086L;

    private int idText;

    public int getIdText() {
        return idText;
    }

    public void setIdText(int idText) {
        this.idText = idText;
    }
}
