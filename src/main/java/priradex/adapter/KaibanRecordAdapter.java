/*
 * Shows one row per stock entry with its name, market, three formatted prices, a cost that falls
 * back to "- -", and an optional date line. Tapping a row opens a detail screen found by an action
 * name held in a string resource, passing the stock code, name and market id. Rows without a
 * publish date are disabled.
 */
package priradex.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnorel.common.utils.StringUtils;
import com.zx.datamodels.store.entity.HostStockProductMeta;

import app.photo.ui.InflatingAdapter;
import app.util.DecimalUtils;
import app.util.IntegerUtils;
import app.util.IntentThrottle;
import app.util.ResourceUtil;
import cc.fentefen.youbiquan.R;

public class KaibanRecordAdapter extends InflatingAdapter<HostStockProductMeta, KaibanRecordAdapter.KaibanRecordHolder> {

    public KaibanRecordAdapter(Context context) {
        super(context, ResourceUtil.getLayoutResource(context, "priradex_row_records_item"), KaibanRecordHolder.class);
    }

    @Override
    public void bindView(int position, View convertView, ViewGroup parent, final HostStockProductMeta data, KaibanRecordHolder holder) {

        holder.stockNameText.setText(data.getStockName());
        holder.exchangeNameText.setText(data.getMarketName());
        holder.publishPriceText.setText(DecimalUtils.formatDecimal(data.getShengouPrice()));
        holder.newestPriceText.setText(DecimalUtils.formatDecimal(data.getNewestPrice()));
        holder.kaibanPriceText.setText(DecimalUtils.formatDecimal(data.getKaibanPrice()));
        holder.costText.setText(StringUtils.formatOrDefault(data.getTuoguanCost(), "- -"));
        // The date line is hidden rather than left blank when there is no date string, so it takes
        // no space in the row.
        if(!TextUtils.isEmpty(data.getKaibanDateStr())){
            holder.kaibanTimeText.setText(data.getKaibanDateStr());
            holder.kaibanTimeLayout.setVisibility(View.VISIBLE);
        } else {
            holder.kaibanTimeLayout.setVisibility(View.GONE);
        }

        // The listener is set on every bind so it captures this row's data; a recycled view would
        // otherwise open the entry it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext().getString(ResourceUtil.getStringResource(getContext(), "base_action_CollectionDetailActivity")));
                intent.putExtra("extra_stock_code", data.getStockCode());
                intent.putExtra("extra_stock_name", data.getStockName());
                // A missing market id is sent as 0.
                intent.putExtra("extra_market_id", IntegerUtils.intOrZero(data.getMarketId()));
                IntentThrottle.startActivity(getContext(), intent);
            }
        });

        // A disabled view does not pass clicks to its listener, so entries without a publish date
        // cannot open the detail screen; the flag is set both ways because the view may be
        // recycled from a row in the other state.
        if(data.getPublishDate() == null){
            convertView.setEnabled(false);
        } else {
            convertView.setEnabled(true);
        }
    }

    public static class KaibanRecordHolder {
        private View kaibanTimeLayout;
        private TextView kaibanTimeText;
        private TextView stockNameText;
        private TextView exchangeNameText;
        private TextView publishPriceText;
        private TextView newestPriceText;
        private TextView kaibanPriceText;
        private TextView costText;

        /**
         * Looks up each view once per inflated row by its generated id.
         */
        public KaibanRecordHolder(View convertView) {
            kaibanTimeLayout = convertView.findViewById(R.id.kaiban_time_layout);
            kaibanTimeText = (TextView) convertView.findViewById(R.id.kaiban_time_tv);
            stockNameText = (TextView) convertView.findViewById(R.id.stock_name_tv);
            exchangeNameText = (TextView) convertView.findViewById(R.id.exchange_name_tv);
            publishPriceText = (TextView) convertView.findViewById(R.id.publish_price_tv);
            kaibanPriceText = (TextView) convertView.findViewById(R.id.priradex_kaiban_price_tv);
            costText = (TextView) convertView.findViewById(R.id.priradex_cost_tv);
            newestPriceText = (TextView) convertView.findViewById(R.id.priradex_newest_price_tv);

        }
    }
}
