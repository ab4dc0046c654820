/*
 * Shows orders that can still be revoked. Each row has the name, entrust time, entrust price and
 * amount, business amount, business name and status string. Only the price is formatted to two
 * decimals, and the amounts are printed as raw values.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.zx.datamodels.trade.common.vo.RevocableOrderVo;

import app.photo.ui.BaseListAdapter;
import app.util.DateUtil;
import app.util.NumberFormatter;

public class RevocableOrderAdapter extends BaseListAdapter<RevocableOrderVo, RevocableOrderAdapter.RevocableOrderHolder> {
    @Override
    public void bindView(int position, View view, ViewGroup parent, RevocableOrderVo item,
            RevocableOrderHolder holder) {
        holder.stockNameText.setText(item.getOtcName());
        // The entrust time is formatted directly, with no check for zero.
        holder.entrustTimeText.setText(DateUtil.formatHourMinuteSecond(item.getEntrustTime()));
        holder.entrustPriceText.setText(NumberFormatter.formatTwoDecimals(item
                .getEntrustPrice()));
        holder.entrustAmountText.setText(String.valueOf(item.getEntrustAmount()));
        holder.businessAmountText.setText(String.valueOf(item.getBusinessAmount()));
        holder.businessTypeText.setText(item.getBusinessName());
        holder.entrustStatusText.setText(item.getEntrustStatusStr());
    }

    public RevocableOrderAdapter(Context context) {
        super(context, RevocableOrderHolder.class);
    }

    /**
     * Each field maps by id to a view in trade_row_entrust_item. The business amount goes into the
     * view with the entrust_cj_tv id.
     */
    @Layout("trade_row_entrust_item")
    public static class RevocableOrderHolder {
        @ResourceId("entrust_stock_name_tv")
        public TextView stockNameText;
        @ResourceId("entrust_time_tv")
        public TextView entrustTimeText;
        @ResourceId("entrust_price_tv")
        public TextView entrustPriceText;
        @ResourceId("entrust_amount_tv")
        public TextView entrustAmountText;
        /**
         * Despite the cj id, this view shows the business amount.
         */
        @ResourceId("entrust_cj_tv")
        public TextView businessAmountText;
        @ResourceId("entrust_type_tv")
        public TextView businessTypeText;
        @ResourceId("entrust_status_tv")
        public TextView entrustStatusText;
    }
}
