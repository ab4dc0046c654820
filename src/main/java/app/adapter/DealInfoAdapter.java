/*
 * Shows deal records in a list: name, time or date, price and balance to two decimals, raw amount
 * and business name. The time column depends on the timeMode given to the constructor.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.zx.datamodels.trade.common.vo.DealInfoVo;

import app.photo.ui.BaseListAdapter;
import app.util.DateUtil;
import app.util.NumberFormatter;

public class DealInfoAdapter extends
		BaseListAdapter<DealInfoVo, DealInfoAdapter.DealInfoHolder> {
	/**
	 * The two values that timeMode is compared against. Any value other than MODE_BUSINESS_TIME
	 * shows the trade date.
	 */
	public static final int MODE_BUSINESS_TIME = 1;
	public static final int MODE_TRADE_DATE = 2;
	private int timeMode;

	@Override
	public void bindView(int position, View view, ViewGroup parent,
			DealInfoVo item, DealInfoHolder holder) {
		holder.stockNameText.setText(item.getOtcName());
		// Even in MODE_BUSINESS_TIME, a business time of zero or less falls back to the full trade
		// date, so the column is never blank.
		if (timeMode == MODE_BUSINESS_TIME && item.getBusinessTime() > 0) {
			holder.dealTimeText.setText(DateUtil.formatHourMinuteSecond(item
					.getBusinessTime()));
		} else {
			holder.dealTimeText.setText(DateUtil.formatFullDate(item
					.getTradeDate()));
		}
		holder.dealUnitPriceText.setText(NumberFormatter
				.formatTwoDecimals(item.getBusinessPrice()));
		// The amount is printed as its plain value, with no number formatting.
		holder.dealAmountText.setText(String.valueOf(item.getBusinessAmount()));
		holder.dealMoneyText.setText(NumberFormatter.formatTwoDecimals(item
				.getBusinessBalance()));
		holder.dealTypeText.setText(item.getBusinessName());
	}

	public DealInfoAdapter(Context context, int timeMode) {
		super(context, DealInfoHolder.class);
		this.timeMode = timeMode;
	}

	/**
	 * These private fields are still reachable from bindView because the holder is nested in the
	 * adapter.
	 */
	@Layout("trade_row_deal_item")
	public static class DealInfoHolder {
		@ResourceId("stock_name_tv")
		private TextView stockNameText;
		@ResourceId("deal_time_tv")
		private TextView dealTimeText;
		@ResourceId("deal_unit_price_tv")
		private TextView dealUnitPriceText;
		@ResourceId("deal_type_tv")
		private TextView dealTypeText;
		@ResourceId("deal_amount_tv")
		private TextView dealAmountText;
		@ResourceId("deal_money_tv")
		private TextView dealMoneyText;
	}
}
