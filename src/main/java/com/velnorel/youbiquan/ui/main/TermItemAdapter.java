/*
 * Binds each TermItem's name into the text view of a list row; the @Layout and @ResourceId
 * annotations name the row layout and the view that the holder field maps to.
 */
package com.velnorel.youbiquan.ui.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.photo.ui.BaseListAdapter;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.zx.datamodels.content.bean.entity.TermItem;

public class TermItemAdapter extends BaseListAdapter<TermItem, TermItemAdapter.TermItemViewHolder> {

    public TermItemAdapter(Context context) {
    	super(context, TermItemViewHolder.class);
    }

    @Override
    public void bindView(int position, View convertView, ViewGroup parent,
            TermItem obj, TermItemViewHolder holder) {
        // Only the item name is shown; other TermItem fields are not bound.
        holder.categoryText.setText(obj.getItemName());
    }
    
    @Layout("item_mian_text")
    public static class TermItemViewHolder {

        @ResourceId("tv_category")
        TextView categoryText;
    }
}
