/*
 * Lists trade functions by name and turns a tap into navigation. The click handler switches on the
 * function's objType. Six known codes each log one stat event and start one trade screen. Code 610
 * opens a browser page with no event logged. Any other code does nothing.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.velnorel.base.ui.CommonBrowserActivity;
import com.velnorel.trade.ui.trade.TradeBalanceManageActivity;
import com.velnorel.trade.ui.trade.TradeModifyFundPwdActivity;
import com.velnorel.trade.ui.trade.TradeQueryBalanceHistoryActivity;
import com.velnorel.trade.ui.trade.TradeQueryDealHistoryActivity;
import com.velnorel.trade.ui.trade.TradeQueryTodayDealActivity;
import com.velnorel.trade.ui.trade.TradeQueryTodayEntrustActivity;
import com.zx.datamodels.trade.entity.TradeFunc;

import app.photo.ui.BaseListAdapter;
import app.util.StatEvents;

public class TradeFuncAdapter extends
		BaseListAdapter<TradeFunc, TradeFuncAdapter.TradeFuncHolder> {

	public TradeFuncAdapter(Context context) {
		super(context, TradeFuncHolder.class);
	}

	@Override
	public void bindView(int position, View view, ViewGroup parent,
			final TradeFunc func, TradeFuncHolder holder) {
		holder.functionText.setText(func.getFuncName());
		// The listener holds the bound func, so each tap uses the item this row shows at that
		// moment.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each case logs before launching. For example, objType 602 logs
				// "click_trade_query_intraday_deal_270" and then launches
				// TradeQueryTodayDealActivity.
				switch (func.getObjType()) {
				case 611:
					StatEvents.logEvent(getContext(),
							"click_trade_chicang_balance_manage_btn_270");
					TradeBalanceManageActivity.start(getContext());
					break;
				case 612:
					StatEvents.logEvent(getContext(),
							"click_trade_query_balance_water_270");
					TradeQueryBalanceHistoryActivity.launch(getContext());
					break;
				case 604:
					StatEvents.logEvent(getContext(),
							"click_trade_query_history_deal_270");
					TradeQueryDealHistoryActivity.launch(getContext());
					break;
				case 602:
					StatEvents.logEvent(getContext(),
							"click_trade_query_intraday_deal_270");
					TradeQueryTodayDealActivity.launch(getContext());
					break;
				case 601:
					StatEvents.logEvent(getContext(),
							"click_trade_query_intraday_entrust_270");
					TradeQueryTodayEntrustActivity.launch(getContext());
					break;
				case 613:
					StatEvents.logEvent(getContext(),
							"click_trade_fund_passed_270");
					TradeModifyFundPwdActivity.start(getContext());
					break;
				case 610:
					// web page given by the function's object id
					CommonBrowserActivity.startJsPage(getContext(),
							func.getObjId(), func.getInjectfiles());
					break;
				// Unknown types are ignored, so the row still shows but a tap has no effect.
				default:
					break;
				}
			}
		});
	}

	/**
	 * The single field maps to the function_tv view in trade_row_function_item.
	 */
	@Layout("trade_row_function_item")
	public static class TradeFuncHolder {
		@ResourceId("function_tv")
		TextView functionText;
	}
}
