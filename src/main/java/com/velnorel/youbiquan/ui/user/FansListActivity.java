/*
 * Shows a paged list of one user's fans, with the user id passed as "extra_uid". shouldInit reads
 * the id and closes the screen when it is missing. initView then builds a type-1
 * FollowUserAdapter, and initToolbar sets the title. loadData, loadMore and resetPage all go
 * through loadFans, each with a different cache mode. Login and follow-count broadcasts trigger a
 * reload, and onPause turns a stored preference flag into such a broadcast.
 */
package com.velnorel.youbiquan.ui.user;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.ListBaseActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.user.bean.BizUser;

import api.ApiEndpoints;

import app.prefs.UserPrefs;

import app.user.list.FollowUserAdapter;

import app.util.IntentThrottle;

import java.util.List;

public class FansListActivity extends ListBaseActivity {

    private FollowUserAdapter adapter;
    private long userId;

    public static void start(Context context, long UserId) {
        Intent intent = new Intent(context, FansListActivity.class);
        intent.putExtra("extra_uid", UserId);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected boolean shouldInit() {
        // A missing extra gives 0, which counts as no user: the activity finishes and shouldInit
        // returns false, so no setup or loading follows.
        userId = getIntent().getLongExtra("extra_uid", 0);
        if (userId == 0) {
            finish();
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // list type 1 is the fans list
        adapter = new FollowUserAdapter(this, 1);
        pullListView.setAdapter(adapter);
    }

    @Override
    protected void initToolbar() {
        // Comparing with the signed-in id picks the "我的粉丝" title for the user's own fans and
        // "TA的粉丝" for anyone else's.
        if (userId == UserPrefs.getUserId(this)) {
            toolbar.setTitleForListView("我的粉丝", pullListView);
        } else {
            toolbar.setTitleForListView("TA的粉丝", pullListView);
        }
        setupBackNavigation();
    }

    @Override
    protected void loadData() {
        showLoading();
        // The first load skips the cache entirely.
        loadFans("network_only");
    }

    private void loadFans(String cacheHandling) {
        // For the signed-in user, the own-list endpoint is called without an id; any other user
        // goes to pullFollowers with userId. Both requests fill adapter through a ListDataCallback
        // carrying the text "还没有粉丝" and the user icon.
        if (userId == UserPrefs.getUserId(this)) {
            ApiEndpoints.pullMyFollows(this, 1, pageIndex, startPos, cacheHandling,
                    new ListDataCallback<DataResponse<List<BizUser>>>(adapter, "还没有粉丝", R.drawable.app_alert_user) {
                    });
        } else {
            ApiEndpoints.pullFollowers(this, 1, null, pageIndex, startPos, userId, cacheHandling,
                    new ListDataCallback<DataResponse<List<BizUser>>>(adapter, "还没有粉丝", R.drawable.app_alert_user) {
                    });
        }
    }

    @Override
    protected void loadMore() {
        super.loadMore();
        // Later pages pass a null cache mode. super.loadMore runs first, so loadFans reads
        // pageIndex and startPos after the base class has handled them.
        loadFans(null);
    }

    @Override
    protected void resetPage() {
        super.resetPage();
        // After a reset the reload prefers the network and falls back to the cache.
        loadFans("network_else_cache");
    }

    @Override
    public void onBroadcastReceived(Intent intent) {
        switch (intent.getAction()) {
            case "action_login_success":
            case "action_follow_count_changed":
                resetPage();
                break;
        }
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter intentFilter) {
        intentFilter.addAction("action_login_success");
        intentFilter.addAction("action_follow_count_changed");
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is cleared right after broadcasting, so one change sends one
        // "action_follow_count_changed". Receivers of it, including this class's own handler,
        // reset their lists.
        if (UserPrefs.getBoolean(this, "prefs_following_total_changed")) {
            localBroadcastManager.sendBroadcast(new Intent("action_follow_count_changed"));
            UserPrefs.setBoolean(this, "prefs_following_total_changed", false);
        }
    }
}
