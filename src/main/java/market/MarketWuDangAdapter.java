/*
 * Binds price-level rows showing title, price and amount, and reports the tapped row's model to a
 * listener. The price is coloured against a base price and shown either with two decimals or with
 * a configured precision. A single row can be marked by showing its divider. The settings are
 * plain fields read during binding, so changes take effect on the next bind, for example after
 * notifyDataSetChanged.
 */
package market;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.velnorel.trade.model.MarketWuDangModel;
import com.velnorel.trade.ui.market.WuDangFragment;

import app.photo.ui.BaseListAdapter;

import app.util.NumberFormatter;
import app.util.TrendColors;
import cc.fentefen.youbiquan.R;

public class MarketWuDangAdapter extends BaseListAdapter<MarketWuDangModel, MarketWuDangAdapter.MarketWuDangHolder> {

    @Layout("trade_row_market_wudang_item")
    public static class MarketWuDangHolder {
        @ResourceId("title_tv")
        private TextView titleView;
        @ResourceId("price_tv")
        private TextView priceView;
        @ResourceId("amount_tv")
        private TextView amountView;
        @ResourceId("divider")
        private View dividerView;
    }



    private double basePrice;
    /**
     * -1 means no precision was set, which selects two-decimal formatting.
     */
    private double precision = -1D;
    /**
     * 0, the default, turns every divider off, so position 0 itself can never be marked.
     */
    private int highlightPosition;
    private WuDangFragment.OnWuDangItemClickListener listener;

    public void setPrecision(double precision) {
        this.precision = precision;
    }

    public MarketWuDangAdapter(Context context) {
        super(context, MarketWuDangHolder.class);
    }

    public void setListener(WuDangFragment.OnWuDangItemClickListener listener) {
        this.listener = listener;
    }

    public void setHighlightPosition(int highlightPosition) {
        this.highlightPosition = highlightPosition;
    }

    public void setBasePrice(double basePrice) {
        this.basePrice = basePrice;
    }

    @Override
    public void bindView(int position, View rowView, ViewGroup parent, final MarketWuDangModel item, MarketWuDangHolder holder) {

        // With highlightPosition 5, only row 5 shows its divider and every other row hides it.
        if (highlightPosition == 0) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            if (position == highlightPosition) {
                holder.dividerView.setVisibility(View.VISIBLE);
            } else {
                holder.dividerView.setVisibility(View.GONE);
            }
        }
        holder.titleView.setText(item.getTitle());
        holder.amountView.setText(NumberFormatter.formatWithUnits(item.getAmount(), true));
        // A zero price means no value and gets grey placeholder text. Otherwise a price strictly
        // above the base gets the rise colour, and an equal or lower price gets the fall colour.
        if (item.getPrice() == 0) {
            holder.priceView.setTextColor(getContext().getResources().getColor(R.color.c_888));
            holder.priceView.setText("- -");
        } else if (item.getPrice() > basePrice) {
            holder.priceView.setTextColor(TrendColors.getTrendColor(getContext(), TrendColors.Trend.RISE));
            // Both branches make the same formatting choice. Precision left at -1 gives two
            // decimals; any other value is passed to formatWithDecimalsOf.
            if (precision == -1D) {
                holder.priceView.setText(NumberFormatter.formatTwoDecimals(item.getPrice()));
            } else {
                holder.priceView.setText(NumberFormatter.formatWithDecimalsOf(item.getPrice(), precision));
            }
        } else {
            holder.priceView.setTextColor(TrendColors.getTrendColor(getContext(), TrendColors.Trend.FALL));
            if (precision == -1D) {
                holder.priceView.setText(NumberFormatter.formatTwoDecimals(item.getPrice()));
            } else {
                holder.priceView.setText(NumberFormatter.formatWithDecimalsOf(item.getPrice(), precision));
            }
        }
        // A new listener is attached on each bind, so a recycled row reports the item it currently
        // shows.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }
}
