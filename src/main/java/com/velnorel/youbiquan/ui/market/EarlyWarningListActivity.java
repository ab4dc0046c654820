/*
 * Lists a user's price alerts with pull-to-refresh and load-more, reusing the paging and
 * empty-state handling of ListBaseActivity. Every load also fetches the alert codes into
 * simpleStocks, which other code can read through getSimpleStocks. After the list has loaded at
 * least one alert, an edit menu item is added once; it toggles the adapter's edit mode. A
 * broadcast sent after an alert is set triggers the same reload as a pull-down.
 */
package com.velnorel.youbiquan.ui.market;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import app.callback.ResponseCallback;
import app.market.adapter.PriceAlertAdapter;
import app.api2.ApiRequests;
import app.prefs.UserPrefs;
import app.util.IntentThrottle;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.ListBaseActivity;
import com.velnorel.common.utils.CollectionUtils;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.market.bean.entity.PriceAlert;
import com.zx.datamodels.market.bean.entity.SimpleStock;

import java.util.ArrayList;
import java.util.List;

public class EarlyWarningListActivity extends ListBaseActivity {

	/**
	 * 打开用户的个股预警列表
	 */
	public static void start(Context context, long userId) {
		Intent intent = new Intent(context, EarlyWarningListActivity.class);
		intent.putExtra("extra_uid", userId);
		IntentThrottle.startActivity(context, intent);
	}

	PriceAlertAdapter adapter;
	private long userId;

	@Override
	protected boolean shouldInit() {
		// A missing extra gives 0, and the screen still opens.
		userId = getIntent().getLongExtra("extra_uid", 0);
		return true;
	}

	@Override
	protected void initToolbar() {
		// The title reads as "mine" only when the given id matches the signed-in user; otherwise
		// it reads as someone else's alerts.
		if(UserPrefs.isCurrentUser(this, userId)) {
			toolbar.setTitleForListView("我的预警", pullListView);
		} else {
			toolbar.setTitleForListView("TA的预警", pullListView);
		}
		setupBackNavigation();
	}

	@Override
	protected void initView() {
		super.initView();
		adapter = new PriceAlertAdapter(this, tipDialog);
		pullListView.setAdapter(adapter);
	}

	@Override
	protected void loadData() {
		// The two requests are sent independently, so the stock codes and the alert list may
		// arrive in either order.
		loadSimpleStocks();
		loadPriceAlerts("cache_then_network_2");
	}

	@Override
	protected void onBroadcastReceived(Intent intent) {

		switch (intent.getAction()) {
			case "action_set_early_warning_success":
				resetPage();
				break;
			default:
				break;
		}
	}

	@Override
	protected boolean shouldRegisterReceiver(IntentFilter filter) {
		filter.addAction("action_set_early_warning_success");
		return true;
	}

	private ArrayList<SimpleStock> simpleStocks = new ArrayList<>();
	/**
	 * Returns the live list, not a copy, and returns null rather than an empty list, so callers
	 * must check for null.
	 */
	public ArrayList<SimpleStock> getSimpleStocks() {
		if(CollectionUtils.isEmpty(simpleStocks)) {
			return null;
		} else {
			return simpleStocks;
		}
	}

	private void loadSimpleStocks() {
		ApiRequests.fetchMyAlertCodes(this, new ResponseCallback<DataResponse<List<SimpleStock>>>() {
			@Override
			protected void onSuccess(DataResponse<List<SimpleStock>> response) {
				if(response.success()) {
					// Clearing happens before the empty check, so a successful but empty response
					// leaves no codes. A failed response keeps the previous codes.
					simpleStocks.clear();
					List<SimpleStock> stocks = response.getData();
					if(CollectionUtils.isEmpty(stocks)) {
						return;
					}
					simpleStocks.addAll(stocks);
				}
			}
		});
	}

	private boolean editMode;
	private void loadPriceAlerts(final String cacheMode) {

		ApiRequests.fetchMyPriceAlerts(this, pageIndex, startPos,
				cacheMode, new ListDataCallback<DataResponse<List<PriceAlert>>>(
				adapter, "还没有设置过预警", R.drawable.app_alert_common) {
					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after the base callback has applied the page, so the adapter count
						// includes the new rows.
						if(adapter.getCount() > 0) {
							setupEditMenu();
						}
					}
				});
	}

	final void setupEditMenu() {
		// The editMode flag makes sure the menu item and listener are added only once, however
		// many pages load.
		if(!editMode) {
			editMode = true;
			toolbar.addMenuItem(0, 1, 1, "编辑");
			toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Item id 1 is the id given to the edit item above. Each tap flips the
					// adapter's edit mode, changes the title to match, and redraws the rows.
					if (item.getItemId() == 1) {
						adapter.setEditMode(!adapter.isEditMode());
						if (adapter.isEditMode()) {
							toolbar.setItemTitle(item, "完成");
						} else {
							toolbar.setItemTitle(item, "编辑");
						}
						adapter.notifyDataSetChanged();
					}
					return false;
				}
			});
		}
	}

	/*
	 * 下拉刷新
	 */
	@Override
	protected void resetPage() {
		super.resetPage();
		loadSimpleStocks();
		// A pull-down prefers fresh data, and the first load shows cache first; load-more passes
		// null instead.
		loadPriceAlerts("network_else_cache");
	}

	/*
	 * 加载更多
	 */
	@Override
	protected void loadMore() {
		super.loadMore();
		loadPriceAlerts(null);
	}
}
