/*
 * Lists the followers who can still be invited into one group. Pages come from the base list's
 * pageIndex and startPos and go into memberAdapter through ListDataCallback. The first page that
 * has rows adds an invite-all toolbar item, which sends one request for the whole group and
 * finishes the screen after it succeeds. Tapping a row opens that user's profile, and the search
 * header opens a search dialog scoped to the same group. An invite-success broadcast from any
 * other activity class restarts paging.
 */
package com.velnorel.youbiquan.ui.group;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import app.callback.ResponseCallback;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.ListBaseActivity;
import com.velnorel.base.ui.SearchDialogActivity;
import com.velnorel.base.widget.pullToRefresh.PullRefreshListView;
import com.velnorel.youbiquan.ui.user.UserProfilesActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.user.bean.entity.User;

import app.api2.GroupApi;

import com.android.volley.VolleyError;

import app.user.list.GroupInviteAdapter;

import app.search.GroupMembersFragment;

import app.util.ActivityUtils;
import app.util.IntentThrottle;
import app.util.LongUtils;

public class InviteMemberActivity extends ListBaseActivity {
    /**
     * Stays null until initView builds it, and both the item click listener and every load
     * callback read it.
     */
    GroupInviteAdapter memberAdapter;

    private long groupId;

    private View searchHeaderView;

    /**
     * Guards addInviteMenu, so the toolbar item and its listener are added only once, even though
     * each loaded page with rows calls it.
     */
    private boolean inviteMenuAdded;

    public static void start(Context context, long groupId) {
        Intent intent = new Intent(context, InviteMemberActivity.class);
        intent.putExtra("extra_group_id", groupId);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected boolean shouldInit() {
        // A missing extra leaves groupId at 0, and that value is still passed to every request and
        // to the adapter.
        groupId = getIntent().getLongExtra("extra_group_id", 0);
        return true;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitleText("邀请未加入的粉丝");
    }

    /**
     * Shows a loading tip, then invites in a single request. A successful response shows success
     * and finishes the activity after a delay. A failed response shows the server's message. A
     * network error only dismisses the tip.
     */
    private void inviteAll() {
        tipDialog.showLoading("邀请中..");
        GroupApi.inviteFans(this, groupId, new ResponseCallback() {
            @Override
            protected void onSuccess(Object data) {
                onInviteResult((Response) data);
            }

            protected void onInviteResult(Response response) {
                if (response.success()) {
                    tipDialog.showSuccess("邀请成功");
                    ActivityUtils.finishDelayed(activity);
                } else {
                    tipDialog.showError(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                tipDialog.dismiss();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();

        memberAdapter = new GroupInviteAdapter(this, groupId, tipDialog, 16);

        searchHeaderView = LayoutInflater.from(this).inflate(R.layout.include_search_view, null);
        searchHeaderView.setOnClickListener(this);
        // The header is added as not selectable, so it is not treated as a list item; its clicks
        // reach the activity's onClick through the listener set above.
        pullListView.addHeaderView(searchHeaderView, null, false);
        pullListView.setAdapter(memberAdapter);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        pullListView.setCustomItemClickListener(new PullRefreshListView.OnCustomItemClickListener() {
            @Override
            public void onCustomItemClick(AdapterView<?> parent, View view, int position, long id) {
                User user = memberAdapter.getItem(position);
                // A null user id becomes 0 through longOrZero before the profile is opened.
                long userId = LongUtils.longOrZero(user.getUserId());
                UserProfilesActivity.start(activity, userId);
            }
        });
    }

    @Override
    protected void loadData() {
        loadInvitableUsers();
    }

    private void loadInvitableUsers() {
        // Each call requests the page named by the current pageIndex and startPos.
        // ListDataCallback is given the adapter plus the empty-list text and icon used when
        // nothing is returned.
        GroupApi.searchInvitableMembers(this, groupId, null, pageIndex, startPos, new ListDataCallback(memberAdapter, "没有可邀请的用户", R.drawable.app_alert_user) {
            @Override
            public void onSuccess(Object data) {
                handleData((DataResponse) data);
            }

            @Override
            public void handleData(DataResponse response) {
                // The base handling runs first so the adapter already holds the rows. A count
                // above zero then adds the invite-all item, while an empty result leaves the
                // toolbar unchanged.
                super.handleData(response);
                if (memberAdapter.getCount() > 0) {
                    addInviteMenu();
                }
            }
        });
    }

    final void addInviteMenu() {
        if (!inviteMenuAdded) {
            inviteMenuAdded = true;
            toolbar.addMenuItem(0, 1, 1, "全部邀请");
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Only id 1, the id given to addMenuItem, starts the invite; returning false
                    // leaves the click unconsumed.
                    if (menuItem.getItemId() == 1) {
                        inviteAll();
                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected void loadMore() {
        // The base version runs before the request, so the load uses whatever pageIndex and
        // startPos it leaves behind.
        super.loadMore();
        loadInvitableUsers();
    }

    @Override
    protected void resetPage() {
        // Same order as loadMore: the base reset first, then a fresh request.
        super.resetPage();
        loadInvitableUsers();
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        switch (intent.getAction()) {
            case "action_invite_member_success":
                // The extra names the class that sent the broadcast. A broadcast tagged with this
                // class's name is skipped. Any other broadcast, including one without the extra
                // (equals(null) is false), calls resetPage.
                if (!getClass().getName().equals(intent.getStringExtra("extra_activity"))) {
                    resetPage();
                }
                break;
        }
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter intentFilter) {
        intentFilter.addAction("action_invite_member_success");
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the search header is handled here; any other view routed to onClick does nothing.
        if (v == searchHeaderView) {
            SearchDialogActivity.start(this, GroupMembersFragment.newInstance(groupId), "搜索粉丝");
        }
    }
}
