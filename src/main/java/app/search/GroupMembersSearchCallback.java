/*
 * Receives the invitable-member list for GroupMembersFragment. It passes the adapter and
 * empty-list alert to the base callback and keeps a typed reference to its fragment.
 */
package app.search;

import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.user.bean.entity.User;
import com.velnorel.base.ui.fragment.BaseListFragment;

import java.util.List;

import widget.adapter.BaseFeedAdapter;

class GroupMembersSearchCallback extends BaseListFragment.ListDataCallback<DataResponse<List<User>>> {
	final GroupMembersFragment fragment;

	GroupMembersSearchCallback(GroupMembersFragment fragment, BaseFeedAdapter adapter, String alertText, int alertImageId)
	{
		// ListDataCallback is an inner class of BaseListFragment, so the fragment is given as its
		// enclosing instance.
		fragment.super(adapter, alertText, alertImageId);
		this.fragment = fragment;
	}
}
