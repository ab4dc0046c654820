/*
 * Fills a simple row per product meta with its stock name, market name, floor price and end date,
 * each taken from the entity as a ready-made string. The superclass receives MetaViewHolder.class,
 * whose annotations name the row layout and the id behind each field.
 */
package priradex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.zx.datamodels.store.entity.HostStockProductMeta;

import app.photo.ui.BaseListAdapter;

public class MetaListAdapter extends BaseListAdapter<HostStockProductMeta, MetaListAdapter.MetaViewHolder> {
    public MetaListAdapter(Context context) {
        super(context, MetaViewHolder.class);
    }

    @Override
    public void bindView(int position, View view, ViewGroup parent, HostStockProductMeta item, MetaViewHolder viewHolder) {
        viewHolder.stockNameView.setText(item.getStockName());
        viewHolder.exchangeNameView.setText(item.getMarketName());
        viewHolder.floorPriceView.setText(item.getBaotuoPriceStr());
        viewHolder.deadlineView.setText(item.getTuoguanEndDateStr());
    }


    /**
     * bindView expects these fields to be populated from the annotated ids before it runs; the
     * layout and id names must exist in the resources.
     */
    @Layout("priradex_row_meta_item")
    public static class MetaViewHolder {
        @ResourceId("stock_name_tv")
        TextView stockNameView;
        @ResourceId("exchange_name_tv")
        TextView exchangeNameView;
        @ResourceId("floor_price_tv")
        TextView floorPriceView;
        @ResourceId("deadline_tv")
        private TextView deadlineView;
        @ResourceId("content_layout")
        private View contentLayout;
    }
}
