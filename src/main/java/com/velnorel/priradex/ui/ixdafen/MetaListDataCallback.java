/*
 * Ties ListBaseActivity's list callback to an IxdaFenMetaListByYearActivity, so meta list
 * responses fill the given adapter or show the given empty text and image.
 */
package com.velnorel.priradex.ui.ixdafen;

import com.velnorel.base.ui.ListBaseActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.ProductMeta;

import java.util.List;

import widget.adapter.BaseFeedAdapter;

class MetaListDataCallback extends ListBaseActivity.ListDataCallback<DataResponse<List<ProductMeta>>> {

    MetaListDataCallback(
            IxdaFenMetaListByYearActivity activity,
            BaseFeedAdapter adapter,
            String emptyText,
            int emptyImageId) {

        // The qualified super call supplies the activity as the enclosing instance that the inner
        // ListDataCallback class requires.
        activity.super(adapter, emptyText, emptyImageId);
    }
}
