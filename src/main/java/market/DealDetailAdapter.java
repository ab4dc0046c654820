/*
 * Binds trade detail rows showing time, price and amount. The amount is coloured by deal type, and
 * the price is coloured against a base price set from outside. The row layout's divider is always
 * hidden.
 */
package market;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.zx.datamodels.quote.entity.DealDetail;

import app.photo.ui.BaseListAdapter;

import app.util.DateUtil;
import app.util.NumberFormatter;
import app.util.TrendColors;
import cc.fentefen.youbiquan.R;

public class DealDetailAdapter extends BaseListAdapter<DealDetail, DealDetailAdapter.DealDetailHolder> {

    @Layout("trade_row_market_wudang_item")
    public static class DealDetailHolder {
        @ResourceId("title_tv")
        private TextView timeView;
        @ResourceId("price_tv")
        private TextView priceView;
        @ResourceId("amount_tv")
        private TextView amountView;
        @ResourceId("divider")
        private View dividerView;
    }
    /**
     * Reference for price colouring. It stays 0 until setBasePrice is called, so until then any
     * positive price shows as rising.
     */
    private double basePrice;
    public void setBasePrice(double basePrice){
        this.basePrice = basePrice;
    }

    public DealDetailAdapter(Context context) {
        super(context, DealDetailHolder.class);
    }

    @Override
    public void bindView(int position, View rowView, ViewGroup parent, DealDetail item, DealDetailHolder holder) {
        holder.dividerView.setVisibility(View.GONE);

        holder.timeView.setText(DateUtil.formatTimeOfDay(item.getTime(),false));
        // Deal type 0 gets the rise colour; every other type gets the fall colour.
        if (item.getDealType() == 0) {
            holder.amountView.setTextColor(TrendColors.getTrendColor(getContext(), TrendColors.Trend.RISE));
        } else {
            holder.amountView.setTextColor(TrendColors.getTrendColor(getContext(), TrendColors.Trend.FALL));
        }
        // A zero price is shown as a grey placeholder. Otherwise only a price strictly above the
        // base counts as rising: with a base of 10.00, a price of 10.00 is coloured as falling.
        if (item.getCurrentPrice() == 0) {
            holder.priceView.setTextColor(getContext().getResources().getColor(R.color.c_888));
            holder.priceView.setText("- -");
        } else if (item.getCurrentPrice() > basePrice) {
            holder.priceView.setTextColor(TrendColors.getTrendColor(getContext(), TrendColors.Trend.RISE));
            holder.priceView.setText(NumberFormatter.formatTwoDecimals(item.getCurrentPrice()));
        } else {
            holder.priceView.setTextColor(TrendColors.getTrendColor(getContext(), TrendColors.Trend.FALL));
            holder.priceView.setText(NumberFormatter.formatTwoDecimals(item.getCurrentPrice()));
        }
        holder.amountView.setText(NumberFormatter.formatWithUnits(item.getAmount(),true));
    }
}
