/*
 * Binds each quantity-level model to a one-text row, applies an optional background resource, and
 * reports row clicks by position to a listener that TradeQuantityLevelView supplies. Annotations
 * on the holder class name the row layout and its text view.
 */
package com.velnorel.trade.widget;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.velnorel.trade.model.BizQuantityLevelModel;

import app.photo.ui.BaseListAdapter;

public class QuantityLevelAdapter extends BaseListAdapter<BizQuantityLevelModel, QuantityLevelAdapter.QuantityLevelHolder> {
    @Layout("trade_row_quantity_level_item_view")
    public static class QuantityLevelHolder {
        @ResourceId("level_tv")
        public TextView levelText;
    }

    /**
     * The click handler reads this field when the row is clicked, not when it is bound, so a
     * listener set after binding still receives clicks.
     */
    private TradeQuantityLevelView.ItemClickListener itemClickListener;

    public void setItemClickListener(TradeQuantityLevelView.ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    protected QuantityLevelAdapter(Context context) {
        super(context, QuantityLevelHolder.class);
    }

    private int itemBackground;

    public void setItemBackground(@ColorInt int drawableId) {
        itemBackground = drawableId;
    }

    @Override
    public void bindView(final int position, View view, ViewGroup parent, BizQuantityLevelModel data, QuantityLevelHolder holder) {
        holder.levelText.setText(data.getContent());
        // Zero leaves the row layout's own background untouched.
        if (itemBackground != 0) {
            holder.levelText.setBackgroundResource(itemBackground);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // position is the adapter position captured at bind time, so it follows the
                    // order in which the items were set.
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }
}
