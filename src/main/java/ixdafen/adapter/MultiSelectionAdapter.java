/*
 * Shows option items as check boxes. The selected flag on each item is the source of the check
 * state, so selections outlive row recycling and can be read back from the items themselves after
 * the list is used.
 */
package ixdafen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.zx.datamodels.goods.bean.entity.GoodsOptionItem;

import app.photo.ui.BaseListAdapter;

/**
 * @des 多选适配器
 */
public class MultiSelectionAdapter extends BaseListAdapter<GoodsOptionItem, MultiSelectionAdapter.MultiSelectionViewHolder> {
    public MultiSelectionAdapter(Context context) {
        super(context, MultiSelectionViewHolder.class);
    }

    @Override
    public void bindView(int position, View convertView, ViewGroup parent, final GoodsOptionItem entity, MultiSelectionViewHolder holder) {
        holder.checkBox.setText(entity.getItemName());
        holder.checkBox.setChecked(entity.isSelected());
        // A new listener on each bind captures this row's item, so toggling the box writes the new
        // checked state into that item's selected flag.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                entity.setSelected(isChecked);
            }
        });
    }

    @Layout("ixdafen_row_multiple_selection_item")
    public static class MultiSelectionViewHolder {
        @ResourceId("mul_selection_item")
        private CheckBox checkBox;
    }
}
