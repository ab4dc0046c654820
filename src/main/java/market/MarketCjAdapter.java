/*
 * Binds legend-style rows, each with a colour swatch, label, amount and ratio taken straight from
 * the model. A divider appears between rows but not after the last one.
 */
package market;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.velnorel.trade.model.MarketCjModel;

import app.photo.ui.BaseListAdapter;

public class MarketCjAdapter extends BaseListAdapter<MarketCjModel, MarketCjAdapter.MarketCjHolder> {

    @Layout("trade_row_market_cj_item")
    public static class MarketCjHolder {
        @ResourceId("label_color_view")
        private View colorView;
        @ResourceId("cj_label_tv")
        private TextView labelView;
        @ResourceId("cj_amount_tv")
        private TextView amountView;
        @ResourceId("cj_ratio_tv")
        private TextView ratioView;
        @ResourceId("divider")
        private View dividerView;
    }

    public MarketCjAdapter(Context context) {
        super(context, MarketCjHolder.class);
    }

    @Override
    public void bindView(int position, View rowView, ViewGroup parent, MarketCjModel item, MarketCjHolder holder) {
        // The model's colour is an int used directly as the background colour.
        holder.colorView.setBackgroundColor(item.getColor());
        holder.labelView.setText(item.getLabel());
        holder.amountView.setText(String.valueOf(item.getAmount()));
        holder.ratioView.setText(item.getRatio());

        // Compared against the current count, so with 4 rows only position 3 hides its divider.
        if (position == getCount() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }
}
