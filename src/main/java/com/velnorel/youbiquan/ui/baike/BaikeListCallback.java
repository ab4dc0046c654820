/*
 * Binds BaseListFragment's list-data callback to encyclopedia goods responses for a given
 * BaikeListFragment.
 */
package com.velnorel.youbiquan.ui.baike;

import com.velnorel.base.ui.fragment.BaseListFragment;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.goods.bean.entity.GoodsMeta;

import widget.adapter.BaseFeedAdapter;

import java.util.List;

class BaikeListCallback extends BaseListFragment.ListDataCallback<DataResponse<List<GoodsMeta>>> {
    BaikeListCallback(BaikeListFragment outerFragment, BaseFeedAdapter adapter, String emptyMessage, int emptyIconId) {
        // ListDataCallback is an inner class of BaseListFragment, so its constructor has to be
        // invoked on an enclosing instance, here the given fragment.
        outerFragment.super(adapter, emptyMessage, emptyIconId);
    }
}
