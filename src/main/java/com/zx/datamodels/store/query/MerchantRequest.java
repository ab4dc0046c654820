/*
 * Paging request that carries two optional filters, a product type code and a sale/buy flag, as
 * wrapper fields exposed through plain getters and setters.
 */
package com.zx.datamodels.store.query;

import com.zx.datamodels.common.request.PagingRequest;

public class MerchantRequest extends PagingRequest{

    private static final long serialVersionUID = -3593384548300023941L;

    private Integer productType;
    /**
     * A Boolean rather than boolean, so it can stay null when not set.
     */
    private Boolean saleBuyFlag;

    public Integer getProductType() {
        return productType;
    }

    public void setProductType(Integer productType) {
        this.productType = productType;
    }

    public Boolean getSaleBuyFlag() {
        return saleBuyFlag;
    }

    public void setSaleBuyFlag(Boolean saleBuyFlag) {
        this.saleBuyFlag = saleBuyFlag;
    }
}
