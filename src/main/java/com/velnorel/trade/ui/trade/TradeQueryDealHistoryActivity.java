/*
 * Shows the deal (fill) history for the current account between the chosen start and end dates.
 * The date range and its reloads come from the base history screen. loadData turns the range into
 * two integer dates and passes the list callback straight to TradeApi. That callback fills the
 * adapter or shows the empty text.
 */
package com.velnorel.trade.ui.trade;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.velnorel.trade.model.BisAccount;
import com.velnorel.trade.ui.TradeListBaseActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.trade.common.vo.DealInfoVo;

import app.account.TradeSessionManager;
import app.adapter.DealInfoAdapter;
import app.api.TradeApi;
import app.util.IntentThrottle;
import cc.fentefen.youbiquan.R;

import java.util.List;

public class TradeQueryDealHistoryActivity extends TradeQueryBaseHistoryActivity {

	private DealInfoAdapter adapter;

	public static void launch(Context context) {
		Intent intent = new Intent(context, TradeQueryDealHistoryActivity.class);
		IntentThrottle.startActivity(context, intent);
	}

	@Override
	protected void initToolbar() {
		toolbar.setTitle("历史成交查询");
		setupBackNavigation();
	}

	@Override
	protected void initView() {
		super.initView();

		View headerView = LayoutInflater.from(this).inflate(
				R.layout.trade_include_deal_header, null);
		// Adds the column header as a non-selectable list header.
		pullListView.addHeaderView(headerView, null, false);
		// Passes 2 as the adapter's second argument, where the today-deals screen passes 1.
		adapter = new DealInfoAdapter(this, 2);
		pullListView.setAdapter(adapter);
	}

	@Override
	public void loadData() {
		BisAccount account = TradeSessionManager.getInstance()
				.getCurrentAccount();
		// The range is sent as integers of the form yyyyMMdd, for example year*10000 + month*100 +
		// day.
		String start = formatDate(startDate).replace("-", "");
		String end = formatDate(endDate).replace("-", "");
		// The callback goes directly to the request, with no extra failure branch here, unlike the
		// balance screen.
		TradeApi.queryDeliveries(
				this,
				account,
				Integer.parseInt(start),
				Integer.parseInt(end),
				new TradeListBaseActivity.ListResponseCallback<DataResponse<List<DealInfoVo>>>(this,
						adapter, "没有成交记录",
						R.drawable.app_alert_common) {
				});
	}
}
