/*
 * Receives trend-type search results for TrendSearchFragment. It hands the adapter, result field
 * name and empty alert to the base search-result callback.
 */
package app.search;

import com.zx.datamodels.common.query.ZxSearchResultWithOrder;
import com.zx.datamodels.common.response.DataResponse;
import com.velnorel.base.ui.fragment.BaseListFragment;

import widget.adapter.BaseFeedAdapter;

class TrendSearchCallback extends BaseListFragment.SearchResultCallback<DataResponse<ZxSearchResultWithOrder>> {

	TrendSearchCallback(TrendSearchFragment fragment, BaseFeedAdapter adapter, String field, String alertText, int alertImageId)
	{
		// The fragment is the enclosing instance of the inner SearchResultCallback class.
		fragment.super(adapter, field, alertText, alertImageId);
		this.fragment = fragment;
	}

	final TrendSearchFragment fragment;
}
