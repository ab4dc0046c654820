/*
 * Lists today's orders (entrusts) for the current trade account in a single list. It works like
 * the today-deals screen but calls TradeApi.queryOrders and uses an EntrustHistoryAdapter with its
 * own header. loadData shows loading before querying, and resetPage queries without it. The list
 * callback puts the orders in the adapter or shows "今天没有委托" when there are none.
 */
package com.velnorel.trade.ui.trade;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.velnorel.trade.model.BisAccount;
import com.velnorel.trade.ui.TradeListBaseActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.trade.common.vo.OrderInfoVo;

import app.account.TradeSessionManager;
import app.adapter.EntrustHistoryAdapter;
import app.api.TradeApi;
import app.util.IntentThrottle;
import cc.fentefen.youbiquan.R;

import java.util.List;

public class TradeQueryTodayEntrustActivity extends TradeListBaseActivity {

	/**
	 * Kept as a field but used only while building the header in initView.
	 */
	private LayoutInflater inflater;

	private EntrustHistoryAdapter adapter;

	public static void launch(Context context) {
		Intent intent = new Intent(context,
				TradeQueryTodayEntrustActivity.class);
		IntentThrottle.startActivity(context, intent);
	}

	@Override
	protected void initToolbar() {
		toolbar.setTitle("当日委托查询");
		setupBackNavigation();
	}

	/**
	 * No footer, since one request returns the full list for the day.
	 */
	@Override
	protected boolean hasFooter() {
		return false;
	}

	@Override
	protected void initView() {
		super.initView();

		inflater = LayoutInflater.from(this);
		View header = inflater.inflate(
				R.layout.trade_include_entrust_header, null);
		// The header is added before setAdapter and cannot be selected.
		pullListView.addHeaderView(header, null, false);
		adapter = new EntrustHistoryAdapter(this);
		pullListView.setAdapter(adapter);
	}

	/**
	 * Only this path shows the loading state. resetPage calls queryTodayEntrust directly.
	 */
	@Override
	protected void loadData() {
		showLoading();
		queryTodayEntrust();
	}

	/**
	 * The request carries only the account read at call time; the server decides which orders
	 * count as today's.
	 */
	private void queryTodayEntrust() {
		BisAccount acc = TradeSessionManager.getInstance().getCurrentAccount();
		TradeApi.queryOrders(
				this,
				acc,
				new ListResponseCallback<DataResponse<List<OrderInfoVo>>>(this,
						adapter, "今天没有委托",
						R.drawable.app_alert_common) {
				});
	}

	/**
	 * Runs the base reset first, then sends a new request for the orders.
	 */
	@Override
	protected void resetPage() {
		super.resetPage();
		queryTodayEntrust();
	}
}
