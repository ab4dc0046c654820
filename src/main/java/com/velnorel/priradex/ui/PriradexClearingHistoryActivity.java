/*
 * Shows a paged list of clearing-account log entries for the uid passed in the intent, with
 * pull-to-refresh and load-more on scroll. shouldInit reads the uid, initView wires the list,
 * adapter and scroll listener, and loadData requests page 0. Scrolling to the last row advances
 * page and requests it, while pull-to-refresh sets page back to 0. The fields page, loading and
 * ended are shared by the scroll listener, the refresh handler and the response callback: stale
 * responses are dropped, and a request that did not complete has its page rolled back.
 */
package com.velnorel.priradex.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import priradex.adapter.ClearingHistoryAdapter;
import app.callback.ResponseCallback;
import app.inject.ViewInjector;
import app.store.StoreApi2;
import app.util.IntentThrottle;
import app.util.ResourceUtil;
import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.TradeClearingAccountLog;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class PriradexClearingHistoryActivity extends SwipeBackActivity {

	@ViewInject("recyclerView")
	private RecyclerView historyList;
	@ViewInject("priradex_has_more")
	private View hasMoreView;

	@ViewInject("ptrFrameLayout")
	private PtrFrameLayout refreshLayout;

	/**
	 * Read from the "extra_uid" extra in shouldInit; it is 0 when the extra is missing.
	 */
	private long uid;

	private ClearingHistoryAdapter adapter;

	/**
	 * Index of the most recently requested page; it is advanced before the request is made and
	 * rolled back in onFinish if that request did not complete.
	 */
	private int page = 0;

	/**
	 * ended comes from the last response; loading stays true while the current page is
	 * outstanding, and together they stop repeated scroll events from sending duplicate requests.
	 */
	private boolean ended = false;
	private boolean loading = false;

	public static void start(Context context, long uid) {
		Intent intent = new Intent(context, PriradexClearingHistoryActivity.class);
		intent.putExtra("extra_uid", uid);
		IntentThrottle.startActivity(context, intent);
	}

	@Override
	protected void initView() {
		super.initView();

		ViewInjector.inject(this);

		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		historyList.setLayoutManager(layoutManager);

		adapter = new ClearingHistoryAdapter(this);
		historyList.setAdapter(adapter);

		historyList.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// load the next page once the last item becomes visible
				int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
				// Fires when the final row is on screen, e.g. with 20 items when position 19 is
				// the last visible one.
				if (lastVisibleItem + 1 == adapter.getItemCount()) {
					if (!ended && !loading) {
						page++;
						loadPage(page);
					}
				}
			}

		});

	}

	@Override
	protected int getLayoutId() {
		return ResourceUtil.getLayoutResource(this, "priradex_clearing_history_listview");
	}

	private void loadPage(final int pageNum) {
		loading = true;

		StoreApi2.pullClearingHistory(this, uid, pageNum, new ResponseCallback() {

			@Override
			protected void onSuccess(Object resp) {
				handleResponse((DataResponse) resp);
			}

			protected void handleResponse(DataResponse<List<TradeClearingAccountLog>> resp) {
				// Drops stale responses: if a refresh set page to 0 while page 2 was still
				// loading, page 2's response is ignored here.
				if (pageNum != page) {
					return;
				}
				if (resp.getCode() == 0) {
					// The first page replaces the list contents instead of appending to it.
					if (page == 0) {
						adapter.clear();
					}

					adapter.addLogs(resp.getData());
					loading = false;

					ended = resp.isEnded();

					// The empty-state view appears only when the very first page comes back empty
					// and the server reports no more data.
					if (ended && (resp.getData() == null || resp.getData().isEmpty()) && page == 0) {
						hasMoreView.setVisibility(View.VISIBLE);
						historyList.setVisibility(View.GONE);
					} else {
						hasMoreView.setVisibility(View.GONE);
						historyList.setVisibility(View.VISIBLE);
					}

				} else {
					// loading is left true on an error code, so the onFinish check below rolls
					// page back.
					tipDialog.showError(resp.getMsg());
				}
			}

			@Override
			protected void onFinish() {
				super.onFinish();
				// If this request is still the current one and never cleared loading, page is
				// stepped back so the next scroll retries it; e.g. page 3 fails, page becomes 2,
				// and the next scroll requests 3 again. Page 0 is never decremented.
				if (loading && page == pageNum) {
					loading = false;
					if (pageNum > 0) {
						page--;
					}
				}
				hideLoading();
				refreshLayout.refreshComplete();
			}

		});
	}

	@Override
	protected void initListeners() {
		super.initListeners();

		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull only starts a refresh when the list itself can be pulled down, i.e. it is
				// scrolled to the top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, historyList, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Resetting page makes any older in-flight response fail the pageNum check and be
				// discarded.
				page = 0;
				loadPage(page);
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void loadData() {
		super.loadData();
		showLoading();
		loadPage(page);
	}

	@Override
	protected boolean shouldInit() {

		Intent intent = getIntent();
		uid = intent.getLongExtra("extra_uid", 0);

		return true;
	}

	@Override
	protected void initToolbar() {
		toolbar.setTitleText(getString(ResourceUtil.getStringResource(this, "priradex_clearing_history")));
		setupBackNavigation();
	}

	public void setToolbarTitle(String title) {
		toolbar.setTitleText(title);
	}
}
