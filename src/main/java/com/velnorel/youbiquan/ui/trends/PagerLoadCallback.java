/*
 * Feed-list callback for TrendsPagerFragment that keeps the base list handling and also hides the
 * fragment's refresh spinner once a load finishes.
 */
package com.velnorel.youbiquan.ui.trends;

import com.velnorel.base.ui.fragment.BaseListFragment;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.content.bean.BizFeed;

import java.util.List;

import widget.adapter.BaseFeedAdapter;

class PagerLoadCallback extends BaseListFragment.ListDataCallback<DataResponse<List<BizFeed>>> {

    final TrendsPagerFragment fragment;
    
    PagerLoadCallback(TrendsPagerFragment refreshDelegate, BaseFeedAdapter adapter, String emptiedMsg,
            int emptiedImgResId) {
        // The qualified super call makes the fragment the enclosing instance of the inner
        // ListDataCallback class.
        refreshDelegate.super(adapter, emptiedMsg, emptiedImgResId);
        this.fragment = refreshDelegate;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // This undoes the showLoading call that selectFilter makes before a filter fetch.
        this.fragment.hideLoading(this.fragment.loadingImageView);
    }

}
