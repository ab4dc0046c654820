/*
 * Handles completed trade-record list loads for OrderListFragment. It is the base list callback
 * bound to that fragment as its enclosing instance, and after the base success handling runs it
 * clears the fragment's dataDirty flag.
 */
package com.velnorel.priradex.ui;

import com.zx.datamodels.common.response.DataResponse;

import app.list.BaseListFragment;
import widget.adapter.BaseFeedAdapter;

// 成交记录
class OrderListCallback extends BaseListFragment.DataResponseCallback {
    final OrderListFragment fragment;

    OrderListCallback(OrderListFragment productListFragment,
                      BaseFeedAdapter adapter, String emptyMessage,
                      int emptyIconResId) {
        productListFragment.super(adapter, emptyMessage, emptyIconResId);
        this.fragment = productListFragment;
    }

    @Override
    public void onSuccess(Object resp) {
        // The untyped success entry casts and forwards to the typed overload, so both paths clear
        // the flag.
        onSuccess((DataResponse) resp);
    }

    @Override
    public void onSuccess(DataResponse resp) {
        super.onSuccess(resp);
        fragment.dataDirty = false;
    }
}
