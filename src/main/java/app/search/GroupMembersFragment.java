/*
 * Lists the users who can be invited into one group and refreshes when an invitation is sent from
 * another screen. newInstance stores the group id in the arguments. shouldLoadContent copies it
 * into groupId and sets the display flags before findViews builds the GroupInviteAdapter from both
 * values. Each page request from createController sends groupId together with the keyword and
 * paging fields, and GroupMembersSearchCallback receives the reply.
 */
package app.search;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Request;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.SearchListFragment;
import com.velnorel.base.widget.pullToRefresh.PullRefreshListView;
import com.velnorel.youbiquan.ui.user.UserProfilesActivity;

import app.api2.GroupApi;
import app.user.list.GroupInviteAdapter;
import app.util.LongUtils;

public class GroupMembersFragment extends SearchListFragment {
    /**
     * Stays 0 when the fragment has no arguments, and is then sent to both the adapter and the
     * search request.
     */
    private long groupId;

    /**
     * Display flags for GroupInviteAdapter; shouldLoadContent turns 16 into 16 | 2 = 18.
     */
    private int flags = 16;

    public static GroupMembersFragment newInstance(long groupId) {
        GroupMembersFragment fragment = new GroupMembersFragment();
        Bundle args = new Bundle();
        args.putLong("extra_group_id", groupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean shouldLoadContent() {
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getLong("extra_group_id");
        }
        // OR-ing is idempotent, so running this more than once still leaves 18.
        flags |= 2;
        return true;
    }

    @Override
    protected void findViews() {
        super.findViews();
        setAlert(R.drawable.search_user_btn, getString(R.string.fans));
        // Needs groupId and flags from shouldLoadContent, so that method must run before this one.
        listAdapter = new GroupInviteAdapter(getActivity(), groupId, loadingDialog, flags);
        listView.setAdapter(listAdapter);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        listView.setCustomItemClickListener(new PullRefreshListView.OnCustomItemClickListener() {
            @Override
            public void onCustomItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupInviteAdapter adapter = (GroupInviteAdapter) listAdapter;
                // A missing user id becomes 0 instead of failing the unboxing.
                long userId = LongUtils.longOrZero(adapter.getItem(position).getUserId());
                UserProfilesActivity.start(getActivity(), userId);
            }
        });
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        switch (intent.getAction()) {
            case "action_invite_member_success": {
                // Skip the refresh when the invitation came from this screen itself
                String activity = intent.getStringExtra("extra_activity");
                if (!getClass().getName().equals(activity)) {
                    onRefresh();
                }
                break;
            }
        }
    }

    @Override
    protected void registerActions(IntentFilter filter) {
        filter.addAction("action_invite_member_success");
    }

    @Override
    public Request createController() {
        // The paging state comes from the base fragment, so a refresh and a "load more" differ
        // only in pageIndex and startPos.
        return GroupApi.searchInvitableMembers(getActivity(), groupId, keyword, pageIndex, startPos,
                new GroupMembersSearchCallback(this, listAdapter, "没有找到相关用户", R.drawable.app_alert_user));
    }
}
