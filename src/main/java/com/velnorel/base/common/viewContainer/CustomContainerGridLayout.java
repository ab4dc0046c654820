/*
 * Lays out a ListAdapter's item views as GridLayout children, one per item, and rebuilds all of
 * them whenever the adapter reports a change. setAdapter moves the observer from the old adapter
 * to the new one and rebuilds. The observer calls the same fillItems. Clicks go through bindClick,
 * which reports the position captured when the child was made.
 */
package com.velnorel.base.common.viewContainer;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ListAdapter;

/**
 * 网格容器：把adapter的每一项作为一个子view按列数排开，列宽均分；
 * 数据变化(notifyDataSetChanged)时重新生成子view。不滚动，适合放在ScrollView里。
 */
public class CustomContainerGridLayout extends GridLayout {

    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;

    /**
     * Registered only with the current adapter; both a change and an invalidation trigger a full
     * rebuild.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public CustomContainerGridLayout(Context context) {
        super(context);
    }

    public CustomContainerGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomContainerGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering from the old adapter keeps its later changes from rebuilding this grid.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        fillItems();
    }

    /**
     * Applies to the children already shown too. Without a listener the item views keep whatever
     * click handling the adapter gave them.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        if (onItemClickListener != null) {
            for (int i = 0; i < getChildCount(); i++) {
                bindClick(getChildAt(i), i);
            }
        }
    }

    /**
     * One child per adapter item, in order, each taking an equal share of the row; the item
     * view's own margins are kept.
     */
    private void fillItems() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // convertView is always null, so the adapter builds a fresh view for every item on
            // every rebuild.
            View itemView = adapter.getView(i, null, this);
            // Row and column are left to automatic placement, filling rows up to the column count
            // set on the GridLayout. Column weight 1 with width 0 splits each row's width evenly
            // among its columns.
            LayoutParams lp = new LayoutParams(spec(UNDEFINED), spec(UNDEFINED, 1f));
            lp.width = 0;
            ViewGroup.LayoutParams itemLp = itemView.getLayoutParams();
            if (itemLp instanceof MarginLayoutParams) {
                MarginLayoutParams margins = (MarginLayoutParams) itemLp;
                lp.setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
            }
            // Keeps the item's own height, such as WRAP_CONTENT or a fixed size; without item
            // params the height stays the WRAP_CONTENT that GridLayout.LayoutParams starts with.
            if (itemLp != null) {
                lp.height = itemLp.height;
            }
            if (onItemClickListener != null) {
                bindClick(itemView, i);
            }
            addView(itemView, lp);
        }
    }

    private void bindClick(View itemView, final int position) {
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so a listener set later replaces the one called.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
