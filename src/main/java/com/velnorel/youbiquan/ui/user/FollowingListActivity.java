/*
 * Shows a paged list of the users one user follows. When the list type has flag 8, it shows a
 * plain list headed by a search bar instead. The start methods pack the user id and list type into
 * the intent, shouldInit unpacks them, initView picks the adapter, and every load goes through
 * loadFollowing with a cache mode. Broadcasts either reload the list or, for "action_at_user",
 * hand the picked User back through setResult and close the screen, which is how startForResult
 * callers get their answer.
 */
package com.velnorel.youbiquan.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.ListBaseActivity;
import com.velnorel.base.ui.SearchDialogActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.user.bean.BizUser;
import com.zx.datamodels.user.bean.entity.User;

import api.ApiEndpoints;

import app.prefs.UserPrefs;

import app.search.UserSearchFragment;

import app.user.list.BaseUserAdapter;
import app.user.list.FollowUserAdapter;
import app.user.list.PlainUserAdapter;

import app.util.IntentThrottle;

import java.util.List;

public class FollowingListActivity extends ListBaseActivity {


    /**
     * Declared as the base type because initView stores either a PlainUserAdapter or a
     * FollowUserAdapter here.
     */
    private BaseUserAdapter adapter;
    private long userId;
    private LayoutInflater inflater;
    /**
     * Bit mask read from "extra_type". Only bit 8 is tested here, and the whole value is passed on
     * to the adapter and the search fragment.
     */
    private int listType;

    public static void start(Context context, long uid) {
        startWithType(context, uid, 1);
    }

    /**
     * Uses the same extras as startWithType, but starts for a result, so the caller receives the
     * User chosen through "action_at_user" under requestCode.
     */
    public static void startForResult(Activity context, long uid, int listType, int requestCode) {
        Intent intent = new Intent(context, FollowingListActivity.class);
        intent.putExtra("extra_type", listType);
        intent.putExtra("extra_uid", uid);
        IntentThrottle.startActivityForResultThrottled(context, intent, requestCode);
    }

    public static void startWithType(Context context, long uid, int listType) {
        Intent intent = new Intent(context, FollowingListActivity.class);
        intent.putExtra("extra_type", listType);
        intent.putExtra("extra_uid", uid);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected boolean shouldInit() {
        userId = getIntent().getLongExtra("extra_uid", 0);
        // Without the extra the type is 1, matching what start passes.
        listType = getIntent().getIntExtra("extra_type", 1);
        inflater = LayoutInflater.from(this);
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
        // type flag 8 shows a search header above the list
        if ((listType & 8) != 0) {
            adapter = new PlainUserAdapter(this, listType);
            searchHeaderView = inflater.inflate(R.layout.include_search_view, null);
            searchHeaderView.setOnClickListener(this);
            pullListView.addHeaderView(searchHeaderView, null, false);
        } else {
            adapter = new FollowUserAdapter(this, listType);
        }
        pullListView.setAdapter(adapter);
    }

    /**
     * Stays null unless initView built the search header, so onClick can only match it in that
     * case.
     */
    private View searchHeaderView;

    @Override
    protected void initToolbar() {
        if (userId == UserPrefs.getUserId(this)) {
            toolbar.setTitleForListView("我关注的", pullListView);
        } else {
            toolbar.setTitleForListView("TA关注的", pullListView);
        }
        setupBackNavigation();
    }

    @Override
    protected void loadData() {
        showLoading();
        // The first load uses "cache_then_network_2", unlike the modes used for reloads and next
        // pages below.
        loadFollowing("cache_then_network_2");
    }

    private void loadFollowing(String cacheHandling) {
        // list type 2 is the following list
        if (userId == UserPrefs.getUserId(this)) {
            ApiEndpoints.pullMyFollows(this, 2, pageIndex, startPos, cacheHandling,
                    new ListDataCallback<DataResponse<List<BizUser>>>(adapter, "还没有关注", R.drawable.app_alert_user) {
                    });
        } else {
            ApiEndpoints.pullFollowers(this, 2, null, pageIndex, startPos, userId, cacheHandling,
                    new ListDataCallback<DataResponse<List<BizUser>>>(adapter, "还没有关注", R.drawable.app_alert_user) {
                    });
        }
    }

    @Override
    protected void loadMore() {
        super.loadMore();
        loadFollowing(null);
    }

    @Override
    protected void resetPage() {
        super.resetPage();
        loadFollowing("network_else_cache");
    }

    @Override
    public void onBroadcastReceived(Intent intent) {
        switch (intent.getAction()) {
            case "action_login_success":
            case "action_follow_count_changed":
                resetPage();
                break;
            case "action_at_user":
                if (intent != null) {
                    // The result is set only when a User extra is present, but the screen finishes
                    // either way.
                    User user = (User) intent.getSerializableExtra("extra_user");
                    if (user != null) {
                        Intent result = new Intent();
                        result.putExtra("extra_user", user);
                        setResult(RESULT_OK, result);
                    }
                }
                finish();
                break;
        }
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter intentFilter) {
        intentFilter.addAction("action_login_success");
        intentFilter.addAction("action_follow_count_changed");
        intentFilter.addAction("action_at_user");
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (UserPrefs.getBoolean(this, "prefs_following_total_changed")) {
            localBroadcastManager.sendBroadcast(new Intent("action_follow_count_changed"));
            UserPrefs.setBoolean(this, "prefs_following_total_changed", false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == searchHeaderView) {
            // Opens a search dialog with a UserSearchFragment built from the same listType, using
            // the user-search hint text.
            SearchDialogActivity.start(this, UserSearchFragment.newInstance(listType), getString(R.string.search_user_hint));
        }
    }

}
