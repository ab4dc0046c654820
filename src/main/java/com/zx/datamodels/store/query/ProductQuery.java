/*
 * Query object that adds attribute-option and sale/buy filters to the paging held by Query and is
 * Serializable. The two-argument constructor passes page size and number up to Query, while the
 * no-argument one leaves paging to Query's own constructor; both leave the two new fields null.
 */
package com.zx.datamodels.store.query;

import com.zx.datamodels.common.query.Query;
import com.zx.datamodels.store.entity.AttributeOption;

import java.io.Serializable;
import java.util.List;

public class ProductQuery extends Query implements Serializable {


    private static final long serialVersionUID = -6105043017265529477L;
    private List<AttributeOption> attributeOptions;

    private Boolean saleBuyFlag;

    /**
     * Page size comes first, then page number, in the same order as the super call.
     */
    public ProductQuery(Integer pageSize, Integer pageNumber) {
        super(pageSize, pageNumber);
    }

    public ProductQuery() {
    }

    public List<AttributeOption> getAttributeOptions() {
        return attributeOptions;
    }

    public void setAttributeOptions(List<AttributeOption> attributeOptions) {
        this.attributeOptions = attributeOptions;
    }

    public Boolean getSaleBuyFlag() {
        return saleBuyFlag;
    }

    public void setSaleBuyFlag(Boolean saleBuyFlag) {
        this.saleBuyFlag = saleBuyFlag;
    }
}
