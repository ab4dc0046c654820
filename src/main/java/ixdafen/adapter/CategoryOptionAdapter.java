/*
 * Lists goods option items and highlights one row, tracking two positions: a pending one set while
 * a choice is being made, and a committed one kept after commitPendingPosition. bindView
 * highlights the pending row if there is one, otherwise the committed row. selectedItem is stored
 * separately and has no effect on the highlight.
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

public class CategoryOptionAdapter extends BaseListAdapter<GoodsOptionItem, CategoryOptionAdapter.CategoryOptionViewHolder> {
    public CategoryOptionAdapter(Context context) {
        super(context, CategoryOptionViewHolder.class);
    }

    private GoodsOptionItem selectedItem;

    public void setSelectedItem(GoodsOptionItem selectedItem) {
        this.selectedItem = selectedItem;
    }

    public GoodsOptionItem getSelectedItem() {
        return selectedItem;
    }

    private int pendingPosition = -1;
    /**
     * Starts at 0, so row 0 is highlighted at first; getCommittedItem treats position 0 as nothing
     * committed and returns null for it.
     */
    private int committedPosition = 0;

    public GoodsOptionItem getCommittedItem() {
        if (committedPosition == 0) {
            return null;
        }
        return getItem(committedPosition);
    }

    public void commitPendingPosition() {
        // With nothing pending, the committed position is left unchanged.
        if (pendingPosition != -1) {
            committedPosition = pendingPosition;
            pendingPosition = -1;
        }
    }

    public void setPendingPosition(int pendingPosition) {
        this.pendingPosition = pendingPosition;
    }

    public void setCommittedPosition(int committedPosition) {
        this.committedPosition = committedPosition;
    }

    @Override
    public void bindView(int position, View convertView, ViewGroup parent, final GoodsOptionItem entity, CategoryOptionViewHolder holder) {
        holder.categoryName.setText(entity.getItemName());
        // With committed 2 and pending 5, row 5 is highlighted; after commitPendingPosition,
        // committed is 5 and pending is -1, so row 5 stays highlighted.
        if ((pendingPosition != -1 && position == pendingPosition) || (pendingPosition == -1 && position == committedPosition)) {
            holder.categoryName.setSelected(true);
        } else {
            holder.categoryName.setSelected(false);
        }
    }

    @Layout("ixdafen_row_goods_category_item")
    public static class CategoryOptionViewHolder {
        @ResourceId("category_tv")
        TextView categoryName;
    }
}
