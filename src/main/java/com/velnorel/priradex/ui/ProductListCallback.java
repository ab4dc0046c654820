/*
 * Page-list response listener for ProductListFragment, bound to it as enclosing instance. Raw
 * successes are cast and routed through handleResponse, which lets the base listener handle the
 * page and then clears the fragment's dataDirty flag.
 */
package com.velnorel.priradex.ui;

import com.zx.datamodels.common.response.DataResponse;

import app.list.PageListFragment;
import widget.adapter.BaseFeedAdapter;

class ProductListCallback extends PageListFragment.PageResponseListener {
    final ProductListFragment fragment;

    ProductListCallback(ProductListFragment productListFragment,
                        BaseFeedAdapter adapter, String emptyMessage,
                        int emptyIconResId) {
        productListFragment.super(adapter, emptyMessage, emptyIconResId);
        this.fragment = productListFragment;
    }

    @Override
    public void onSuccess(Object resp) {
        handleResponse((DataResponse) resp);
    }

    @Override
    public void handleResponse(DataResponse resp) {
        super.handleResponse(resp);
        fragment.dataDirty = false;
    }
}
