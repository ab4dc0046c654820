/*
 * Receives the recommended-account list for UserSearchFragment when no keyword has been typed. It
 * wires the adapter and empty-list alert into the base list callback.
 */
package app.search;

import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.user.bean.BizUser;
import com.velnorel.base.ui.fragment.BaseListFragment;

import java.util.List;

import widget.adapter.BaseFeedAdapter;

class RecommendUserCallback extends BaseListFragment.ListDataCallback<DataResponse<List<BizUser>>> {

	RecommendUserCallback(UserSearchFragment fragment, BaseFeedAdapter adapter, String alertText, int alertImageId)
	{
		// The fragment is the enclosing instance of the inner ListDataCallback class.
		fragment.super(adapter, alertText, alertImageId);
		this.fragment = fragment;
	}

	final UserSearchFragment fragment;
}
