/*
 * Handles one page of search results for IxdaFenSearchFragment by editing that fragment's shared
 * fields directly. It replaces or adds items, shows or hides the publish header, updates the
 * footer and saves the start position for the next page.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.text.TextUtils;

import widget.adapter.BaseFeedAdapter;

import com.velnorel.base.ui.fragment.BaseListFragment;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.ProductMeta;

import java.util.List;

class ProductListCallback extends BaseListFragment.ListDataCallback {

    final IxdaFenSearchFragment fragment;

    final String keyword;

    ProductListCallback(IxdaFenSearchFragment fragment, BaseFeedAdapter adapter, String emptyId, int tipicon, String keyword) {
        // ListDataCallback is an inner class of BaseListFragment, so the given fragment is passed
        // as the outer instance in this qualified super call.
        fragment.super(adapter, emptyId, tipicon);

        this.fragment = fragment;
        this.keyword = keyword;
    }

    @Override
    public void onSuccess(Object o) {
        handleResponse((DataResponse) o);
    }

    @Override
    public void handleResponse(DataResponse res) {
        // A failed response changes nothing, so the previous list stays on screen.
        if (res.success()) {
            List<ProductMeta> response = (List<ProductMeta>) res.getData();

            // Page 0 is a new query, so its items replace the old ones. Later pages are added
            // after them.
            if (fragment.pageIndex == 0) {
                fragment.listAdapter.clearItems();
            }

            // 搜索无匹配时显示“发布新现货”的头部
            if (res.isMatchSearching() || TextUtils.isEmpty(keyword)) {
                // The headerAdded flag keeps adding and removing balanced, so the header is never
                // attached twice. An empty keyword hides it even when nothing matched.
                if (fragment.headerAdded) {
                    fragment.listView.removeHeaderView(fragment.publishHeaderView);
                }

                fragment.headerAdded = false;
            } else {
                if (!fragment.headerAdded) {
                    // Passing false makes the header not selectable as a list item.
                    fragment.listView.addHeaderView(fragment.publishHeaderView, null, false);
                }

                fragment.headerText.setText(keyword);
                fragment.headerAdded = true;
            }

            if (response != null) {
                fragment.listAdapter.addItems(response);
            }

            fragment.listAdapter.notifyDataSetChanged();

            if (fragment.hasFooter() && fragment.footView != null) {
                // Once the server reports the end of the results, the footer is removed. Otherwise
                // it offers to load more.
                if (res.isEnded()) {
                    fragment.footView.removeFooter();
                } else {
                    fragment.footView.showViewMore(false);
                }
            }

            // Saved as the position from which the fragment's next loadProducts call continues.
            fragment.startPos = res.getStartPos();
        }
    }
}
