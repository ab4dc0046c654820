/*
 * Wraps InnerListView so that item clicks reach the ItemClickListener with positions counted from
 * the first adapter item, and taps on header or footer rows are dropped. The constructor registers
 * this view as its own item click listener. Callers therefore use setCustomItemClickListener,
 * since setOnItemClickListener would replace that registration.
 */
package com.velnorel.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.culiu.mhvp.core.InnerListView;

/**
 *@Description: InnerListView 的封装
 */

public class CustomInnerListView extends InnerListView implements AdapterView.OnItemClickListener {
    private ItemClickListener itemClickListener;

    public void setCustomItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public CustomInnerListView(Context context) {
        this(context, null);
    }

    public CustomInnerListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomInnerListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemClickListener != null) {
            int headerViewsCount = getHeaderViewsCount();
            // Example: with two headers and five items, positions 0 to 1 and 7 onward are ignored,
            // and position 4 is reported as 2.
            if (position < headerViewsCount || position >= headerViewsCount + getInnerAdapter().getAdapter().getCount()) {
                return;
            }
            itemClickListener.onItemClick(parent, view, position - headerViewsCount, id);
        }
    }

    public interface ItemClickListener {

        /**
         * <p class="note">
         * 回调
         * </p>
         * @param parent 父类view
         * @param view item
         * @param position 位置
         * @param id id
         */
        void onItemClick(AdapterView<?> parent, View view, int position, long id);

    }

}
