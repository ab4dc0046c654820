/*
 * Lists today's deals for the current trade account. No date range is involved: the request
 * carries only the account. loadData shows loading and queries, resetPage queries without it, and
 * a ListResponseCallback fills the adapter or shows "今天没有成交" when there is nothing to show.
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

public class TradeQueryTodayDealActivity extends TradeListBaseActivity {

	/**
	 * Kept as a field but used only while building the header in initView.
	 */
	private LayoutInflater inflater;

	private DealInfoAdapter adapter;

	public static void launch(Context context) {
		Intent intent = new Intent(context, TradeQueryTodayDealActivity.class);
		IntentThrottle.startActivity(context, intent);
	}

	@Override
	protected void initToolbar() {
		toolbar.setTitle("当日成交查询");
		setupBackNavigation();
	}

	/**
	 * Turns off the base list footer; the whole day's list comes from a single request.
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
				R.layout.trade_include_deal_header, null);
		// The header is added before setAdapter and cannot be selected.
		pullListView.addHeaderView(header, null, false);
		adapter = new DealInfoAdapter(this, 1);
		pullListView.setAdapter(adapter);
	}

	/**
	 * Only this path shows the loading state. resetPage calls queryTodayDeal directly.
	 */
	@Override
	protected void loadData() {
		showLoading();
		queryTodayDeal();
	}

	/**
	 * Reads the current account at call time, so a switch of account is picked up on the next load
	 * or reset.
	 */
	private void queryTodayDeal() {
		BisAccount acc = TradeSessionManager.getInstance().getCurrentAccount();
		TradeApi.queryDeals(
				this,
				acc,
				new ListResponseCallback<DataResponse<List<DealInfoVo>>>(this,
						adapter, "今天没有成交",
						R.drawable.app_alert_common) {
				});
	}

	/**
	 * Runs the base reset first, then sends a new request for the same day's deals.
	 */
	@Override
	protected void resetPage() {
		super.resetPage();
		queryTodayDeal();
	}
}
