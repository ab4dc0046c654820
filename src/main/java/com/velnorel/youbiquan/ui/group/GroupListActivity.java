/*
 * Shows a paged list of groups, with a search item in the toolbar menu. loadData shows the loading
 * state and fetches the first page; loadMore and resetPage call the base method first and then
 * fetch using the inherited pageIndex and startPos. Each response goes to the adapter through
 * ListDataCallback, which is given an empty-state text and image. Login and group-dismiss
 * broadcasts both reset the list.
 */
package com.velnorel.youbiquan.ui.group;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import app.api2.GroupApi;
import app.group.UserGroupAdapter;
import app.search.GroupSearchFragment;
import app.util.IntentThrottle;
import app.util.StatEvents;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.ListBaseActivity;
import com.velnorel.base.ui.SearchDialogActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.user.bean.BizUserGroup;

import java.util.List;

/**
 * 热门圈子
 */
public class GroupListActivity extends ListBaseActivity {
	
	private UserGroupAdapter adapter;

	public static void launch(Context context) {
		launch(context, false);
	}
	
	public static void launch(Context context, boolean newTask) {
		Intent intent = new Intent(context, GroupListActivity.class);
		if (newTask) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		IntentThrottle.startActivity(context, intent);
	}
	
	@Override
	protected void initView() {
		super.initView();
		adapter = new UserGroupAdapter(this, 1);
		pullListView.setAdapter(adapter);
	}
	
	@Override
	protected void loadData() {
		showLoading();
		loadGroups("cache_then_network_2");
	}

	@Override
	protected void initToolbar() {
		setupBackNavigation();
		toolbar.setTitleForListView("热门圈子", pullListView);
		toolbar.inflateMenu(R.menu.menu_group_list);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.menu_search_group) {
					// Logs a stat event, then opens the search dialog with a group search fragment
					// and a hint string.
					StatEvents.logEventWithLabel(activity, "click_search_group_btn_210", "热门圈子");
					SearchDialogActivity.start(activity, GroupSearchFragment.newInstance(), getString(R.string.search_group_hint));
				}
				// Returning false reports the click as not consumed.
				return false;
			}
		});
	}

	private void loadGroups(String from) {
		// The first argument is null and paging comes from the inherited fields; the empty
		// anonymous subclass keeps the generic response type.
		GroupApi.pullGroups(this, null, pageIndex, startPos, from, new ListDataCallback<DataResponse<List<BizUserGroup>>>(adapter, "没有圈子", R.drawable.app_alert_common) {
		});
	}
	
	@Override
	protected void onBroadcastReceived(Intent intent) {
		switch (intent.getAction()) {
		// Falls through, so a login success resets the list the same way a dismissal does.
		case "action_login_success":
			// 登录成功，拉取群组信息
		case "action_dismiss_group":
			resetPage();
			break;
		}
	}

	@Override
	protected boolean shouldRegisterReceiver(IntentFilter filter) {
		filter.addAction("action_login_success");
		filter.addAction("action_dismiss_group");
		return true;
	}

	@Override
	protected void loadMore() {
		super.loadMore();
		// Further pages are fetched with a null source mode.
		loadGroups(null);
	}

	@Override
	protected void resetPage() {
		super.resetPage();
		// A reset refetches with "network_else_cache", unlike the first load.
		loadGroups("network_else_cache");
	}
}
