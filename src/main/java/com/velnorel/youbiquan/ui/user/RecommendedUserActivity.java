/*
 * Shows a paged list of recommended users under a search header, with a floating button that
 * follows every not-yet-followed user on the page at the top of the screen. Each page request goes
 * through loadRecommended, whose callback fills the adapter and reveals the button once a
 * non-empty page arrives. A successful follow-all updates the stored follow count and marks the
 * users as followed in place. When paused with the follow-total flag set, it broadcasts a change
 * action that this activity also listens for, which reloads the list from the start.
 */
package com.velnorel.youbiquan.ui.user;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import app.callback.ResponseCallback;

import com.android.volley.VolleyError;

import app.prefs.UserPrefs;

import app.search.UserSearchFragment;

import app.user.list.FollowUserAdapter;

import app.util.IntentThrottle;
import app.util.StatEvents;

import api.ApiEndpoints;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.ListBaseActivity;
import com.velnorel.base.ui.SearchDialogActivity;
import com.velnorel.common.utils.CollectionUtils;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.user.bean.BizUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐用户Activity
 */
public class RecommendedUserActivity extends ListBaseActivity {

    /**
     * Must match the page size the server returns, because follow-all maps a list position to a
     * page by dividing by this value.
     */
    private static final int pageSize = 20;
    private FollowUserAdapter adapter;

    private View searchHeader;
    View followAllButton;


    /**
     * Starts the activity through IntentThrottle rather than calling startActivity directly.
     */
    public static void start(Context context) {
        Intent i = new Intent(context, RecommendedUserActivity.class);
        IntentThrottle.startActivity(context, i);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recommended_user;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Trace: first visible row 45 with one header gives position 44, so page 2 and sublist 40
        // to 60. If only 50 items are loaded, limit becomes 50. With the header on screen the
        // position is -1, and -1 / 20 is 0 in Java, so page 0 is used.
        followAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关注全部
                int lastVisiblePos = pullListView.getFirstVisiblePosition() - pullListView.getHeaderViewsCount();
                int adapterCount = adapter.getCount();
                int last = lastVisiblePos / pageSize;
                int limit = adapterCount >= (last + 1) * pageSize ? (last + 1) * pageSize : adapterCount;
                List<BizUser> userList = adapter.getItems().subList(last * pageSize, limit);
                followUsers(userList);
            }
        });
        searchHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatEvents.logEventWithLabel(activity, "click_search_user_btn_210", "推荐");
                SearchDialogActivity.start(activity, UserSearchFragment.newInstance(1), getString(R.string.search_user_hint));
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        followAllButton = findViewById(R.id.follow_all_btn);
        // Runs once, after layout and before the first draw, when the button's height is known.
        followAllButton.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first stops the padding from being applied again on every
                // later draw.
                followAllButton.getViewTreeObserver().removeOnPreDrawListener(this);
                // The cast needs the button's parent to be a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) followAllButton.getLayoutParams();
                // Bottom padding equal to the button plus its margins lets the last rows scroll
                // clear of the floating button. Turning clipping off lets rows still draw behind
                // it while scrolling.
                pullListView.setPadding(0, 0, 0, followAllButton.getHeight() + layoutParams.topMargin + layoutParams.bottomMargin);
                pullListView.setClipToPadding(false);
                return true;
            }
        });
        searchHeader = LayoutInflater.from(this).inflate(R.layout.include_search_view, null);
        // Passing false makes the search header not selectable as a list item. It still counts in
        // getHeaderViewsCount.
        pullListView.addHeaderView(searchHeader, null, false);
        adapter = new FollowUserAdapter(this, 1);
        pullListView.setAdapter(adapter);
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitleForListView("推荐用户", pullListView);
        toolbar.addMenuItem(0, 1, 1, "完成");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Item id 1 is the "完成" item added above, and it closes the screen.
                if (item.getItemId() == 1) {
                    finish();
                }
                return false;
            }
        });
    }

    @Override
    protected void loadData() {
        showLoading();
        loadRecommended();
    }

    /**
     * userList is a subList view of the adapter's items, so setting flags on its users changes the
     * rows the adapter shows. An empty or null list sends no request.
     */
    private void followUsers(final List<BizUser> userList) {
        if (!CollectionUtils.isEmpty(userList)) {
            final List<String> userIds = new ArrayList<>();
            for (int i = 0; i < userList.size(); i++) {
                // Only unfollowed users are sent, so userIds.size() counts new follows only.
                if (!userList.get(i).isIfollowed()) {
                    userIds.add(String.valueOf(userList.get(i).getUser().getUserId()));
                }
            }
            tipDialog.showLoading("关注中..");
            ApiEndpoints.followAll(activity, userIds, new ResponseCallback() {
                @Override
                protected void onSuccess(Object resp) {
                    handleResponse((Response) resp);
                }

                protected void handleResponse(Response response) {
                    if (response.success()) {
                        tipDialog.showSuccess("关注了当前页" + userIds.size() + "个用户");
                        // Adds just the newly followed count to the locally stored follow total.
                        UserPrefs.addUserFollowNum(activity, userIds.size());
                        // Marks every user on the page, including ones already followed, so the
                        // whole page shows as followed.
                        for (int i = 0; i < userList.size(); i++) {
                            userList.get(i).setIfollowed(true);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        tipDialog.showFail(response.getMsg());
                    }
                }

                @Override
                protected void onError(VolleyError error) {
                    super.onError(error);
                }
            });
        }
    }

    private void loadRecommended() {
        // ListDataCallback fills the adapter and shows the empty-state text and icon when nothing
        // comes back. pageIndex and startPos are the base class's paging fields.
        ApiEndpoints.pullRecommendedAccounts(this, pageIndex, startPos, new ListDataCallback(adapter, "没有圈友推荐", R.drawable.app_alert_user) {
            @Override
            public void onSuccess(Object resp) {
                handleData((DataResponse) resp);
            }

            @Override
            public void handleData(DataResponse response) {
                super.handleData(response);
                // The button is only ever made visible here and is never hidden again, even if a
                // later page is empty.
                if (response.success() && !CollectionUtils.isEmpty((List) response.getData())) {
                    followAllButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void loadMore() {
        // super runs first so the request uses the paging values it leaves behind.
        super.loadMore();
        loadRecommended();
    }

    @Override
    protected void resetPage() {
        super.resetPage();
        loadRecommended();
    }

    @Override
    public void onBroadcastReceived(Intent intent) {
        switch (intent.getAction()) {
            case "action_follow_count_changed":
                // Any change to the follow count reloads the list from its first page.
                resetPage();
                break;
        }
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter filter) {
        filter.addAction("action_follow_count_changed");
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is cleared after the broadcast is sent, so each recorded change leads to one
        // broadcast.
        if (UserPrefs.getBoolean(this, "prefs_following_total_changed")) {
            localBroadcastManager.sendBroadcast(new Intent("action_follow_count_changed"));
            UserPrefs.setBoolean(this, "prefs_following_total_changed", false);
        }
    }
}
