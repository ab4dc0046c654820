/*
 * Lists the members of one group that match the search keyword, paged by the base list fragment.
 * The group and holder ids travel in the arguments, are copied out in shouldLoadContent, then go
 * to the adapter in findViews and to the request in createController. Login and follow-count
 * broadcasts refresh the list, and onPause turns a stored following-changed flag into one such
 * broadcast.
 */
package app.search;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.api2.SearchApi;
import app.group.GroupUserAdapter;
import app.prefs.UserPrefs;
import com.android.volley.Request;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.SearchListFragment;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.user.bean.entity.Groupuser;

import java.util.List;

public class GroupMemberFragment extends SearchListFragment {

    /**
     * Key for the holder id; the group id uses a literal key that has to match in newInstance and
     * shouldLoadContent.
     */
    private static final String HOLDER_ID_EXTRA = "extra_group_holder_id";

    private long groupId;
    private long groupHolderId;

    public static GroupMemberFragment newInstance(long groupId, long holderId) {
        GroupMemberFragment fragment = new GroupMemberFragment();

        Bundle args = new Bundle();
        args.putLong("extra_group_id", groupId);
        args.putLong(HOLDER_ID_EXTRA, holderId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public boolean shouldLoadContent() {
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getLong("extra_group_id");
            groupHolderId = args.getLong(HOLDER_ID_EXTRA);
        }
        return true;
    }

    @Override
    protected void findViews() {
        super.findViews();
        setAlert(R.drawable.search_user_btn, getString(R.string.member));
        // groupId and groupHolderId are still zero here unless shouldLoadContent has already
        // copied them from the arguments.
        listAdapter = new GroupUserAdapter(getActivity(), 1, groupId, groupHolderId, loadingDialog);
        listView.setAdapter(listAdapter);
    }


    @Override
    protected void onBroadcastReceived(Intent intent) {

        switch (intent.getAction()) {
            case "action_login_success":
            case "action_follow_count_changed":
                onRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    protected void registerActions(IntentFilter intentFilter) {
        intentFilter.addAction("action_login_success");
        intentFilter.addAction("action_follow_count_changed");
    }


    @Override
    public Request createController() {

        // keyword, pageIndex and startPos come from the base class; the callback fills listAdapter
        // or shows the no-member alert with its icon.
        return SearchApi.searchGroupMembers(getActivity(),
                groupId,
                keyword,
                pageIndex,
                startPos,
                new SearchListFragment.ListDataCallback<DataResponse<List<Groupuser>>>(listAdapter, "没有找到该成员", R.drawable.app_alert_user) {
                });
    }

    @Override
    public void onPause() {
        super.onPause();

        // The flag is reset right after broadcasting, so each stored change is announced once.
        if (UserPrefs.getBoolean(getActivity(), "prefs_following_total_changed")) {
            localBroadcastManager.sendBroadcast(new Intent("action_follow_count_changed"));
            UserPrefs.setBoolean(getActivity(), "prefs_following_total_changed", false);
        }
    }
}
