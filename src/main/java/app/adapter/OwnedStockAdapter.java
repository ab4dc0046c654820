/*
 * Binds a list of open positions to rows showing name, market value, income balance and rate, held
 * and usable amounts, cost and last price, with every text tinted by the sign of the income
 * balance. The mode passed to the constructor decides what a row tap does. In select mode a tap
 * toggles an inline action bar, with at most one row open at a time. In buy or sell mode a tap
 * calls the matching listener method directly. The action bar's buy and sell buttons call the
 * listener whatever the mode, and its market button opens a quote screen for the row's instrument
 * through an intent.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.velnorel.trade.model.BizOpenPositionVo;
import com.zx.datamodels.trade.common.vo.OpenPositionVo;

import app.photo.ui.BaseListAdapter;
import app.util.IntegerUtils;
import app.util.NumberFormatter;
import app.util.StatEvents;
import cc.fentefen.youbiquan.R;

public class OwnedStockAdapter extends BaseListAdapter<BizOpenPositionVo, OwnedStockAdapter.OwnedStockHolder> {

	/**
	 * The annotations name the row layout and, for each field, the view id it stands for; bindView
	 * uses every one of these views, so the layout must contain them all.
	 */
	@Layout("trade_row_owned_stock_item")
	public static class OwnedStockHolder {
		@ResourceId("row_content_layout")
		public View rowContent;
		@ResourceId("stock_name_tv")
		public TextView stockNameView;
		@ResourceId("market_value_tv")
		public TextView marketValueView;
		@ResourceId("yingkui_price_tv")
		public TextView yingkuiPriceView;
		@ResourceId("yingkui_ratio_tv")
		public TextView yingkuiRatioView;
		@ResourceId("owned_amount_tv")
		public TextView ownedAmountView;
		@ResourceId("usable_amount_tv")
		public TextView usableAmountView;
		@ResourceId("cost_tv")
		public TextView costView;
		@ResourceId("current_price_tv")
		public TextView currentPriceView;
		@ResourceId("row_action_btn_layout")
		public View actionLayout;
		@ResourceId("buy_btn")
		public View buyButton;
		@ResourceId("sell_btn")
		public View sellButton;
		@ResourceId("market_btn")
		public View marketButton;
		@ResourceId("divider")
		public View divider;

	}

	/**
	 * Row-tap behaviours. Any mode value other than these three makes a row tap do nothing,
	 * because the non-select handler only reacts to MODE_BUY and MODE_SELL.
	 */
	public static final int MODE_BUY = 1;
	public static final int MODE_SELL = 2;
	public static final int MODE_SELECT = 3;

	/**
	 * Optional; every click path checks it for null, so taps made before setListener are ignored.
	 */
	private OpenPositionListener listener;

	public void setListener(OpenPositionListener listener) {
		this.listener = listener;
	}

	public OwnedStockAdapter(Context context, int mode) {
		super(context, OwnedStockHolder.class);
		this.mode = mode;
	}

	private int mode;

	@Override
	public void bindView(final int position, View rowView, ViewGroup parent,
			final BizOpenPositionVo item, final OwnedStockHolder holder) {
		holder.stockNameView.setText(item.getOtcName());
		holder.marketValueView.setText(NumberFormatter.formatTwoDecimals(item
				.getMarketValue()));
		holder.yingkuiPriceView.setText(NumberFormatter.formatTwoDecimals(item
				.getIncomeBalance()));
		holder.yingkuiRatioView.setText(NumberFormatter.formatPercent(item
				.getIncomeBalanceRate()));
		holder.ownedAmountView.setText(IntegerUtils.formatIntegerOrZero(item
				.getHoldAmount()));
		holder.usableAmountView.setText(IntegerUtils.formatIntegerOrZero(item
				.getEnableAmount()));
		holder.costView.setText(NumberFormatter.formatTwoDecimals(item
				.getCostPrice()));
		holder.currentPriceView.setText(NumberFormatter.formatTwoDecimals(item
				.getLastPrice()));

		// A zero or positive income balance keeps the buy colour; only a negative one, such as
		// -3.5, switches every text in the row to the sell colour.
		int colorId = getContext().getResources().getColor(
				R.color.buy_color);
		if (item.getIncomeBalance() < 0D) {
			colorId = getContext().getResources().getColor(
					R.color.sell_color);
		}
		holder.stockNameView.setTextColor(colorId);
		holder.marketValueView.setTextColor(colorId);
		holder.yingkuiPriceView.setTextColor(colorId);
		holder.yingkuiRatioView.setTextColor(colorId);
		holder.ownedAmountView.setTextColor(colorId);
		holder.usableAmountView.setTextColor(colorId);
		holder.costView.setTextColor(colorId);
		holder.currentPriceView.setTextColor(colorId);

		// Visibility follows the item's selected flag, so the select-mode click handler only has
		// to change flags and call notifyDataSetChanged for the rows to redraw.
		if (item.isSelected()) {
			holder.actionLayout.setVisibility(View.VISIBLE);
		} else {
			holder.actionLayout.setVisibility(View.GONE);
		}
		if (mode == MODE_SELECT) {
			// Toggle the action buttons of this row and hide those of all other rows
			holder.rowContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The old state is read before all flags are cleared. Tapping the row that is
					// already open leaves every row closed, and tapping any other row leaves just
					// that row open.
					boolean selected = getItem(position).isSelected();
					for (int i = 0; i < getCount(); i++) {
						getItem(i).setSelected(false);
					}
					if (!selected) {
						getItem(position).setSelected(true);
					}
					notifyDataSetChanged();
				}
			});
		} else {
			holder.rowContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mode == MODE_BUY) {
						if (listener != null)
							listener.onBuy(item);
					} else if (mode == MODE_SELL) {
						if (listener != null)
							listener.onSell(item);
					}
				}
			});
		}

		// These buttons sit in the action bar, which is only visible on a selected row, and they
		// call the listener regardless of mode.
		holder.buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onBuy(item);
			}
		});

		holder.sellButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onSell(item);
			}
		});

		holder.marketButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs the tap under a fixed event id and a fixed label before navigating.
				StatEvents.logEventWithLabel(OwnedStockAdapter.this.getContext(),
						"click_trade_chicang_action_btn_270", "\u884c\u60c5");
				// The intent's action string comes from a string resource, and the extras carry
				// the row's code, market id and name under fixed keys.
				String viewFensi = getContext()
						.getResources()
						.getString(
								R.string.base_action_CollectionDetailActivity);
				Intent it = new Intent(viewFensi);
				it.putExtra("extra_stock_code",
						item.getOtcCode());
				it.putExtra("extra_market_id",
						item.getMarketId());
				it.putExtra("extra_stock_name",
						item.getOtcName());
				OwnedStockAdapter.this.getContext().startActivity(it);
			}
		});

	}

	/**
	 * Callbacks for buy and sell requests; both receive the position object bound to the tapped
	 * row.
	 */
	public static interface OpenPositionListener {
		public void onBuy(OpenPositionVo item);

		public void onSell(OpenPositionVo item);
	}
}
