/*
 * Shows filter options as a single-choice list. The row at selectedPosition gets a check icon on
 * its right side and orange text, and every other row gets no icon and dark text.
 */
package ixdafen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.zx.datamodels.goods.bean.entity.GoodsOptionItem;

import app.photo.ui.BaseListAdapter;
import cc.fentefen.youbiquan.R;

/**
 * @des 顶部筛选适配器, 单选
 */
public class FilterRowAdapter extends BaseListAdapter<GoodsOptionItem, FilterRowAdapter.FilterRowViewHolder> {
    /**
     * Defaults to 0, so the first row is marked until another position is set.
     */
    private int selectedPosition;

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public FilterRowAdapter(Context context) {
        super(context, FilterRowViewHolder.class);
    }

    @Override
    public void bindView(int position, View convertView, ViewGroup parent, GoodsOptionItem entity, FilterRowViewHolder holder) {
        holder.itemName.setText(entity.getItemName());
        // Both branches set the icon and the colour, because a recycled row would otherwise keep
        // the marking of the row it last showed.
        if (selectedPosition == position) {
            // The arguments are left, top, right and bottom; 0 means no drawable on that side.
            holder.itemName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_gou_icon, 0);
            holder.itemName.setTextColor(getContext().getResources().getColor(R.color.orange));
        } else {
            holder.itemName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.itemName.setTextColor(getContext().getResources().getColor(R.color.c_333));
        }
    }

    @Layout("ixdafen_include_filter_row_item")
    public static class FilterRowViewHolder {
        @ResourceId("item_tv")
        private TextView itemName;
    }
}
