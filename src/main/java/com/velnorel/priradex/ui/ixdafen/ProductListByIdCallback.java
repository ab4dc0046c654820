/*
 * Page response listener for category-mode product queries; it binds the list fragment as outer
 * instance and passes the adapter, empty-list message and icon to its parent.
 */
package com.velnorel.priradex.ui.ixdafen;

import app.list.PageListFragment;

import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.Product;

import widget.adapter.BaseFeedAdapter;

import java.util.List;

class ProductListByIdCallback extends
		PageListFragment.PageResponseListener<DataResponse<List<Product>>> {

	ProductListByIdCallback(IxdaFenProductListFragment pageListFragment, BaseFeedAdapter adapter, String emptyMsg, int emptyIcon) {
		pageListFragment.super(adapter, emptyMsg, emptyIcon);
	}

}
