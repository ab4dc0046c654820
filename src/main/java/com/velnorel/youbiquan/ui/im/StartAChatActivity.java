/*
 * Chat picker that lists the users the current user follows, with a header button that opens group
 * selection and a button that opens user search. The list pages through ListBaseActivity's
 * pageIndex and startPos, and every load goes through loadContacts with a data policy that depends
 * on how it started. The screen closes itself on an action_enter_chat broadcast.
 */
package com.velnorel.youbiquan.ui.im;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import api.ApiEndpoints;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.ListBaseActivity;
import com.velnorel.base.ui.SearchDialogActivity;
import com.velnorel.youbiquan.ui.group.MyGroupMainActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.user.bean.BizUser;

import java.util.List;

import app.search.UserSearchFragment;

import app.user.list.PlainUserAdapter;

import app.util.IntentThrottle;
import app.util.StatEvents;

public class StartAChatActivity extends ListBaseActivity {
    private View chooseGroupHeader;
    private TextView chooseGroupChatButton;
    private PlainUserAdapter contactAdapter;
    private View searchButton;

    public static void start(Context context) {
        IntentThrottle.startActivity(context, new Intent(context, StartAChatActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start_a_chat;
    }

    @Override
    protected void initView() {
        super.initView();
        searchButton = findViewById(R.id.searchBtn);

        // The 4 is passed to the adapter as it is; onClick passes the same value to
        // UserSearchFragment.newInstance.
        contactAdapter = new PlainUserAdapter(this, 4);

        chooseGroupHeader = LayoutInflater.from(this).inflate(R.layout.include_choose_group_view, null);
        chooseGroupChatButton = (TextView) chooseGroupHeader.findViewById(R.id.choose_group_chat_btn);
        // The header is added before the adapter is set and cannot be selected as a list row.
        pullListView.addHeaderView(chooseGroupHeader, null, false);
        pullListView.setAdapter(contactAdapter);
    }

    @Override
    protected void initToolbar() {
        toolbar.setTitleForListView("发起聊天", pullListView);
        setupBackNavigation();
    }

    @Override
    protected void loadData() {
        showLoading();
        // The first load shows the loading view and uses cache_then_network_2; load more uses
        // network_only and a reset uses network_else_cache.
        loadContacts("cache_then_network_2");
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        searchButton.setOnClickListener(this);

        chooseGroupChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyGroupMainActivity.start(activity, MyGroupMainActivity.TYPE_OTHER);
            }
        });
    }

    private void loadContacts(String dataPolicy) {
        // Requests followed users for the current pageIndex and startPos; the callback gets
        // contactAdapter along with an empty-list message and icon.
        ApiEndpoints.pullMyFollows(this,
                2, pageIndex, startPos,
                dataPolicy,
                new ListDataCallback<DataResponse<List<BizUser>>>(contactAdapter, "赶快去关注圈友吧", R.drawable.app_alert_user) {
                });
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        switch (intent.getAction()) {
            // action_enter_chat is the only action registered below, so any other action is
            // ignored.
            case "action_enter_chat":
                finish();
                break;
        }
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter intentFilter) {
        intentFilter.addAction("action_enter_chat");
        return true;
    }

    @Override
    protected void loadMore() {
        super.loadMore();
        // super.loadMore runs before the request, which then reads pageIndex and startPos.
        loadContacts("network_only");
    }

    @Override
    protected void resetPage() {
        super.resetPage();
        loadContacts("network_else_cache");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the search button is routed here; it logs a stat event and opens the user
            // search dialog.
            case R.id.searchBtn:
                StatEvents.logEventWithLabel(this, "click_search_user_btn_210", "发起聊天");
                SearchDialogActivity.start(activity, UserSearchFragment.newInstance(4), getString(R.string.search_user_hint));
                break;
        }
    }
}
