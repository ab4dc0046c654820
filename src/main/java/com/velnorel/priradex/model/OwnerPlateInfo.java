/*
 * Serializable bean that holds a single merchant name string, read and written through a plain
 * getter and setter; it may be null.
 */
package com.velnorel.priradex.model;

import java.io.Serializable;

public class OwnerPlateInfo implements Serializable {

    private static final long serialVersionUID = 878852775144010619L;

    private String merchantName;

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }
}
