/*
 * Receives keyword user-search results for UserSearchFragment. It hands the adapter, result field
 * name and empty alert to the base search-result callback.
 */
package app.search;

import com.zx.datamodels.common.query.ZxSearchResultWithOrder;
import com.zx.datamodels.common.response.DataResponse;
import com.velnorel.base.ui.fragment.BaseListFragment;

import widget.adapter.BaseFeedAdapter;

class UserSearchCallback extends BaseListFragment.SearchResultCallback<DataResponse<ZxSearchResultWithOrder>> {
	final UserSearchFragment fragment;

	UserSearchCallback(UserSearchFragment fragment, BaseFeedAdapter adapter, String field, String alertText, int alertImageId)
	{
		// The fragment is the enclosing instance of the inner SearchResultCallback class.
		fragment.super(adapter, field, alertText, alertImageId);
		this.fragment = fragment;
	}
}
