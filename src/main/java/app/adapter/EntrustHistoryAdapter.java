/*
 * Shows historical orders in a list. Each row has the name, entrust time, entrust price and
 * amount, the deal price and count in the cj columns, the business name and a status string.
 * Prices use two decimals, and counts are printed as raw values.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.zx.datamodels.trade.common.vo.OrderInfoVo;

import app.photo.ui.BaseListAdapter;
import app.util.DateUtil;
import app.util.NumberFormatter;

public class EntrustHistoryAdapter extends
        BaseListAdapter<OrderInfoVo, EntrustHistoryAdapter.EntrustHistoryHolder> {
    public EntrustHistoryAdapter(Context context) {
        super(context, EntrustHistoryHolder.class);
    }

    @Override
    public void bindView(int position, View view, ViewGroup parent, OrderInfoVo item,
            EntrustHistoryHolder holder) {
        holder.collectionsNameText.setText(item.getOtcName());
        // Unlike the deal and transfer adapters, the entrust time is formatted with no check for
        // zero.
        holder.entrustTimeText.setText(DateUtil.formatHourMinuteSecond(item.getEntrustTime()));
        holder.entrustPriceText
                .setText(NumberFormatter.formatTwoDecimals(item.getEntrustPrice()));
        holder.entrustCountText.setText(String.valueOf(item.getEntrustAmount()));
        // A price of zero or less means no deal price, and "- -" is shown instead of "0.00". The
        // cj count below has no such check, so it may show 0.
        if (item.getBusinessPrice() > 0) {
            holder.cjPriceText
                    .setText(NumberFormatter.formatTwoDecimals(item.getBusinessPrice()));
        } else {
            holder.cjPriceText.setText("- -");
        }
        holder.cjCountText.setText(String.valueOf(item.getBusinessAmount()));
        holder.entrustTypeText.setText(item.getBusinessName());
        holder.entrustStatusText.setText(item.getEntrustStatusStr());
    }

    /**
     * Each field maps by id to a view in trade_row_entrust_history_item.
     */
    @Layout("trade_row_entrust_history_item")
    public static class EntrustHistoryHolder {
        @ResourceId("entrust_type_tv")
        public TextView entrustTypeText;
        @ResourceId("entrust_collections_name_tv")
        public TextView collectionsNameText;
        @ResourceId("entrust_time_tv")
        public TextView entrustTimeText;
        @ResourceId("entrust_price_tv")
        public TextView entrustPriceText;
        @ResourceId("entrust_count_tv")
        public TextView entrustCountText;
        @ResourceId("entrust_cj_price_tv")
        public TextView cjPriceText;
        @ResourceId("entrust_cj_count_tv")
        public TextView cjCountText;
        @ResourceId("entrust_status_tv")
        public TextView entrustStatusText;
    }

}
