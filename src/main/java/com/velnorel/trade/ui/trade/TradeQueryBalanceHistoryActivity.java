/*
 * Shows the bank transfer (funds in and out) history for the current account in a list. It reuses
 * the date-range list screen but hides the date controls, so each query uses the default range set
 * up by the base class. loadData sends the range to TradeApi as two integers. A successful reply
 * fills the list. A failure that mentions the fund password sends the user to set one up.
 */
package com.velnorel.trade.ui.trade;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.velnorel.common.utils.StringUtils;
import com.velnorel.trade.model.BisAccount;
import com.velnorel.trade.ui.TradeListBaseActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.trade.common.vo.BankTransferWaterVo;

import app.account.ExpiredLoginCallback;
import app.account.TradeSessionManager;
import app.adapter.BankTransferWaterAdapter;
import app.api.TradeApi;
import app.util.DialogFactory;
import app.util.IntentThrottle;
import cc.fentefen.youbiquan.R;

import java.util.List;

public class TradeQueryBalanceHistoryActivity extends
		TradeQueryBaseHistoryActivity {

	private BankTransferWaterAdapter balanceAdapter;

	public static void launch(Context context) {
		Intent intent = new Intent(context, TradeQueryBalanceHistoryActivity.class);
		IntentThrottle.startActivity(context, intent);
	}

	@Override
	protected void initToolbar() {
		toolbar.setTitle("出入金查询");
		setupBackNavigation();
	}

	@Override
	protected void initView() {
		super.initView();

		View headerView = LayoutInflater.from(this).inflate(
				R.layout.trade_include_balance_header, null);
		// Adds the column header as a non-selectable list header.
		pullListView.addHeaderView(headerView, null, false);
		balanceAdapter = new BankTransferWaterAdapter(this);
		pullListView.setAdapter(balanceAdapter);
		// Hides the start and end pickers, so the range stays at the base class default of one
		// week back to today.
		dateLayout.setVisibility(View.GONE);
	}

	@Override
	protected void loadData() {
		BisAccount account = TradeSessionManager.getInstance()
				.getCurrentAccount();
		// Removing the dashes turns yyyy-MM-dd into yyyyMMdd, which parses to year*10000 +
		// month*100 + day.
		String start = formatDate(startDate).replace("-", "");
		String end = formatDate(endDate).replace("-", "");
		// Keeps the activity as a Context, because inside the anonymous callback `this` refers to
		// the callback.
		final Context ctx = this;
		TradeApi.queryBankTransferWater(this, account,
				Integer.parseInt(start), Integer.parseInt(end),
				new ExpiredLoginCallback(this) {

					@SuppressWarnings("rawtypes")
					@Override
					protected void onSuccess(Object response) {
						handleResponse((DataResponse) response);
					}

					protected void handleResponse(
							DataResponse<List<BankTransferWaterVo>> response) {
						super.onSuccess(response);
						if (response.success()) {
							// An empty anonymous ListResponseCallback is created just to reuse its
							// list-filling and empty-state handling, with this screen's adapter
							// and empty text.
							new TradeListBaseActivity.ListResponseCallback<DataResponse<List<BankTransferWaterVo>>>(
									ctx, balanceAdapter, "没有出入金记录",
									R.drawable.app_alert_common) {
							}.handleResponse(response);
						} else {
							// A failure whose message contains "资金密码" is treated as an unset fund
							// password.
							if (!StringUtils.isEmpty(response.getMsg())
									&& response.getMsg().contains("资金密码")) {
								DialogFactory
										.newAlertDialogBuilder(ctx)
										.setTitle("")
										.setMessage("请先初始化资金密码")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Closes this screen before opening the fund
														// password screen, so pressing back does not return
														// to a query that cannot succeed.
														finish();
														TradeModifyFundPwdActivity
																.start(ctx);
													}
												}).show();
							} else if (!StringUtils.isEmpty(response.getMsg())) {
								// Any other non-empty failure message is shown. An empty or null
								// message shows nothing.
								tipDialog.showFailDelayed(response.getMsg(), false);
							}
						}
					}
				});
	}
}
