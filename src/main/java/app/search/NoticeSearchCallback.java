/*
 * Receives notice search results for NoticeSearchFragment. It hands the adapter, result field name
 * and empty alert to the base search-result callback.
 */
package app.search;

import com.zx.datamodels.common.query.ZxSearchResultWithOrder;
import com.zx.datamodels.common.response.DataResponse;
import com.velnorel.base.ui.fragment.BaseListFragment;

import widget.adapter.BaseFeedAdapter;

class NoticeSearchCallback extends BaseListFragment.SearchResultCallback<DataResponse<ZxSearchResultWithOrder>> {

	NoticeSearchCallback(NoticeSearchFragment fragment, BaseFeedAdapter adapter, String field, String alertText, int alertImageId)
	{
		// The fragment is the enclosing instance of the inner SearchResultCallback class; the
		// field is assigned only after the super call.
		fragment.super(adapter, field, alertText, alertImageId);
		this.fragment = fragment;
	}

	final NoticeSearchFragment fragment;
}
