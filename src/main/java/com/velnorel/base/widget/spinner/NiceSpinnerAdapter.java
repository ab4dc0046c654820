/*
 * Base list adapter for NiceSpinner's popup that hides the selected item from the list. While
 * selectedPosition is set, getCount is one lower and getItem skips over that index, while
 * getRawItem reads the full list unshifted. getView widens each row's right padding by an amount
 * the spinner sets to match its arrow column.
 */
package com.velnorel.base.widget.spinner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.photo.ui.BaseListAdapter;

import java.lang.reflect.Field;
import java.util.Map;

public abstract class NiceSpinnerAdapter<Item, ViewHolder> extends BaseListAdapter<Item, ViewHolder> {
    /**
     * Raw index of the hidden item, or -1 to show every item.
     */
    protected int selectedPosition = -1;
    private int extraPaddingRight = 0;
    /**
     * -1 means the base right padding has not yet been read from a row.
     */
    private int defaultPaddingRight = -1;

    public void setExtraPaddingRight(int extraPaddingRight) {
        this.extraPaddingRight = extraPaddingRight;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public NiceSpinnerAdapter(Context context, Class<ViewHolder> viewHolderClass) {
        super(context, viewHolderClass);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The base padding is read once, from the first row. The extra is added to that
        // base rather than the current padding, so reused convertViews do not keep growing.
        if (defaultPaddingRight == -1) {
            defaultPaddingRight = view.getPaddingRight();
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), defaultPaddingRight + extraPaddingRight, view.getPaddingBottom());
        return view;
    }

    //抽象方法，外部必须重实现
    public abstract void setPopupShowing(boolean value);

    //抽象方法，外部必须重实现
    public abstract View createSelectedView(View view, int position);

    public abstract void notifyPopupClosed();


    @Override
    public Item getItem(int position) {
        // Rows at or after the hidden index read one item further on: with four items and 1
        // selected, row 2 returns item 3.
        if (selectedPosition != -1 && position >= selectedPosition && position + 1 < getItems().size()) {
            return getItems().get(position + 1);
        } else {
            return getItems().get(position);
        }
    }

    public Item getRawItem(int position) {
        return getItems().get(position);
    }

    @Override
    public int getCount() {
        int count;
        if (selectedPosition == -1) {
            count = getItems().size();
        } else {
            // One row fewer while an item is hidden, clamped so an empty list still reports 0.
            count = getItems().size() - 1;
            if (count < 0) {
                count = 0;
            }
        }
        return count;
    }

    /**
     * These accessors expose the viewHolderClass, fieldIdMap and layoutId fields from
     * BaseListAdapter.
     */
    public Class<ViewHolder> getViewHolderClass() {
        return viewHolderClass;
    }

    public Map<Field, Integer> getFieldIdMap() {
        return fieldIdMap;
    }

    public int getLayoutId() {
        return layoutId;
    }
}
