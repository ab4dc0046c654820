/*
 * Lists exchanges as logo-and-name rows that reuse the account table's row layout with the account
 * label hidden. Tapping a row logs a stat event labelled with the exchange's short name, then
 * opens that exchange through TradeNavigator with the sourceType given to the constructor.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.zx.datamodels.market.bean.entity.Exchange;

import app.account.TradeNavigator;
import app.photo.ui.BaseListAdapter;
import app.util.DisplayOptionsFactory;
import app.util.StatEvents;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ExchangeListAdapter extends
		BaseListAdapter<Exchange, ExchangeListAdapter.ExchangeHolder> {
	/**
	 * sourceType is passed unchanged to TradeNavigator.openExchange. searching only chooses which
	 * stat event is logged.
	 */
	private int sourceType;
	private boolean searching;

	public ExchangeListAdapter(Context context, int sourceType,
			boolean searching) {
		super(context, ExchangeHolder.class);
		this.sourceType = sourceType;
		this.searching = searching;
	}

	@Override
	public void bindView(int position, View view, ViewGroup parent,
			final Exchange exchange, ExchangeHolder holder) {
		ImageLoader.getInstance().displayImage(exchange.getLogo(),
				holder.logoView, DisplayOptionsFactory.grayPlaceholderOptions());
		holder.nameView.setText(exchange.getShortName());
		// Each bind installs a new listener holding this row's exchange, so a tap always opens the
		// item the row currently shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searching) {
					StatEvents.logEventWithLabel(context,
							"click_trade_exchange_on_searching_279",
							exchange.getShortName());
				} else {
					StatEvents.logEventWithLabel(context,
							"click_trade_exchange_275",
							exchange.getShortName());
				}
				TradeNavigator.openExchange(getContext(), sourceType, exchange,
						null);
			}
		});
		// The layout is shared with AccountExchangeAdapter, but exchanges here have no account, so
		// the label is hidden.
		holder.accountView.setVisibility(View.GONE);
	}

	@Layout("trade_row_exchange_list_item")
	public static class ExchangeHolder {
		@ResourceId("exchange_img")
		ImageView logoView;
		@ResourceId("exchange_name_tv")
		TextView nameView;
		@ResourceId("account_name_tv")
		TextView accountView;
	}
}
