/*
 * Shows a paged member list for one group, using the group id and creator id from the launch
 * intent. Both ids go to the adapter, together with tipDialog, and to the member search fragment
 * opened by the search button. The first load shows the loading state; loadMore and resetPage call
 * the base method first and then fetch using the inherited pageIndex and startPos. A kick-out
 * broadcast resets the list to its first page.
 */
package com.velnorel.youbiquan.ui.group;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import app.api2.GroupApi;
import app.group.GroupUserAdapter;
import app.search.GroupMemberFragment;
import app.util.IntentThrottle;
import app.util.StatEvents;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.ListBaseActivity;
import com.velnorel.base.ui.SearchDialogActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.user.bean.entity.Groupuser;

import java.util.List;

/**
 * 群成员
 */
public class GroupMemberActivity extends ListBaseActivity {
	
	private GroupUserAdapter adapter;
	
	private long groupId;
	
	private long holderId;
	
	/**
	 * Key for the creator id; the group id key is a plain literal matching the one
	 * GroupDetailActivity writes.
	 */
	private static final String EXTRA_GROUP_HOLDER_ID = "extra_group_holder_id";
	
	private View searchBtn;

	public static void launch(Context context, long groupId, long holderId) {
		Intent intent = new Intent(context, GroupMemberActivity.class);
		intent.putExtra("extra_group_id", groupId);
		intent.putExtra(EXTRA_GROUP_HOLDER_ID, holderId);
		IntentThrottle.startActivity(context, intent);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_group_member;
	}

	@Override
	protected boolean shouldInit() {
		// Missing extras default to 0.
		groupId = getIntent().getLongExtra("extra_group_id", 0L);
		holderId = getIntent().getLongExtra(EXTRA_GROUP_HOLDER_ID, 0L);
		return true;
	}

	@Override
	protected void initView() {
		super.initView();
		// Found by id rather than injected; initListeners sets a click listener on it, so this
		// lookup must already have run.
		searchBtn = findViewById(R.id.searchBtn);
		// The adapter receives both ids and the shared tipDialog, along with the constant 1.
		adapter = new GroupUserAdapter(this, 1, groupId, holderId, tipDialog);
		pullListView.setAdapter(adapter);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		searchBtn.setOnClickListener(this);
	}

	@Override
	protected void initToolbar() {
		setupBackNavigation();
		toolbar.setTitleForListView("圈子成员", pullListView);
	}

	@Override
	protected void loadData() {
		showLoading();
		loadMembers("cache_then_network_2");
	}

	private void loadMembers(String from) {
		// Same pattern as the group list: inherited paging fields, empty-state text and image, and
		// an empty anonymous subclass.
		GroupApi.pullMembers(this, groupId, pageIndex, startPos, from, new ListDataCallback<DataResponse<List<Groupuser>>>(adapter, "没有成员", R.drawable.app_alert_common) {
		});
	}

	@Override
	protected void onBroadcastReceived(Intent intent) {
		switch (intent.getAction()) {
		case "action_kick_out_member":
			// After a kick-out the list reloads from the first page with "network_else_cache".
			resetPage();
			break;
		}
	}

	@Override
	protected boolean shouldRegisterReceiver(IntentFilter filter) {
		filter.addAction("action_kick_out_member");
		return true;
	}

	@Override
	protected void loadMore() {
		super.loadMore();
		// Further pages are fetched with a null source mode.
		loadMembers(null);
	}

	@Override
	protected void resetPage() {
		super.resetPage();
		loadMembers("network_else_cache");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchBtn:
			// 搜索成员
			StatEvents.logEvent(activity, "click_search_group_member_btn_210");
			// The search is scoped to this group and passes the creator id, with a hint asking for
			// a nickname.
			SearchDialogActivity.start(activity, GroupMemberFragment.newInstance(groupId, holderId), "请输入昵称搜索圈子成员");
			break;
		default:
			break;
		}
	}
}
