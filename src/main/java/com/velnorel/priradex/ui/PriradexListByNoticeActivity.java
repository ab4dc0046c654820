/*
 * Lists host stock products linked to the notice id from the intent, using the paging and list
 * handling of ListBaseActivity. The first load asks for cache then network, a reset asks for
 * network or else cache, and load-more passes no fetch method. Each request sends the base class's
 * pageIndex and startPos. ListDataCallback is given the adapter plus the empty-list text and image
 * to use.
 */
package com.velnorel.priradex.ui;

import android.content.Context;
import android.content.Intent;

import priradex.adapter.PriradexProductAdapter;
import app.store.StoreApi2;
import app.util.IntentThrottle;
import app.util.ResourceUtil;
import com.velnorel.base.ui.ListBaseActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.HostStockProductMeta;

import java.util.List;

public class PriradexListByNoticeActivity extends ListBaseActivity {

	private long noticeId;
	private PriradexProductAdapter adapter;

	public static void start(Context context, long noticeId) {
		Intent intent = new Intent(context, PriradexListByNoticeActivity.class);
		intent.putExtra("extra_notice_id", noticeId);
		IntentThrottle.startActivity(context, intent);
	}

	@Override
	protected boolean shouldInit() {
		// The id falls back to 0 when the extra is missing.
		noticeId = getIntent().getLongExtra("extra_notice_id", 0);

		return true;
	}

	@Override
	protected void initToolbar() {
		toolbar.setTitleText(getString(ResourceUtil.getStringResource(this, "priradex")));
		setupBackNavigation();
	}

	@Override
	protected void initView() {
		super.initView();

		adapter = new PriradexProductAdapter(this);
		pullListView.setAdapter(adapter);
	}

	@Override
	protected void loadData() {
		showLoading();
		loadList("cache_then_network_2");
	}

	@Override
	protected void loadMore() {
		// loadList reads pageIndex and startPos after this super call, so the request uses
		// whatever values the base class leaves there.
		super.loadMore();

		loadList(null);
	}

	@Override
	protected void resetPage() {
		super.resetPage();

		// resetPage runs the base reset first and then reloads with "network_else_cache".
		loadList("network_else_cache");
	}

	private void loadList(final String method) {
		StoreApi2.pullHostStockProductsByNotice(this, noticeId, method, pageIndex, startPos, new ListDataCallback<DataResponse<List<HostStockProductMeta>>>(adapter, getString(ResourceUtil.getStringResource(this.activity, "priradex_info_list_empty")), ResourceUtil.getDrawableResource(this.activity, "app_alert_common")) {

		});
	}

}
