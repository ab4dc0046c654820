/*
 * Feed-list callback for TrendsListFragment2 that adds nothing to the base list handling beyond a
 * typed reference to its fragment.
 */
package com.velnorel.youbiquan.ui.trends;

import com.velnorel.base.ui.fragment.BaseListFragment;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.content.bean.BizFeed;

import java.util.List;

import widget.adapter.BaseFeedAdapter;

class ListLoadCallback extends BaseListFragment.ListDataCallback<DataResponse<List<BizFeed>>> {

    final TrendsListFragment2 fragment;

    ListLoadCallback(TrendsListFragment2 refreshDelegate, BaseFeedAdapter adapter, String emptiedMsg,
            int emptiedImgResId) {
        // ListDataCallback is an inner class of BaseListFragment, so the fragment must be given as
        // the qualifier and enclosing instance.
        refreshDelegate.super(adapter, emptiedMsg, emptiedImgResId);
        this.fragment = refreshDelegate;
    }

}
