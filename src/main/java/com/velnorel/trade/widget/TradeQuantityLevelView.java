/*
 * Shows a fixed set of five position-size labels in a five-column grid backed by
 * QuantityLevelAdapter, and passes the tapped label's position to an ItemClickListener. The grid
 * and adapter are built in the constructor, so both setters can reach the adapter at any time
 * afterwards.
 */
package com.velnorel.trade.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.velnorel.base.common.viewContainer.CustomContainerGridLayout;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.trade.model.BizQuantityLevelModel;

import java.util.ArrayList;
import java.util.List;

public class TradeQuantityLevelView extends LinearLayout {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private int itemBg;

    private QuantityLevelAdapter adapter;
    private ItemClickListener itemClickListener;

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
        // The adapter always exists after construction, so the listener is always passed on.
        // Because the adapter reads it at click time, setting it after the rows are bound still
        // works.
        if (adapter != null) {
            adapter.setItemClickListener(listener);
        }
    }

    public void setItemBg(int drawableId) {
        itemBg = drawableId;
        // Takes a drawable resource id and refreshes the grid so rows that are already bound pick
        // up the background.
        adapter.setItemBackground(itemBg);
        adapter.notifyDataSetChanged();
    }

    public TradeQuantityLevelView(Context context) {
        this(context, null);
    }

    public TradeQuantityLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TradeQuantityLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupGrid();
    }

    private void setupGrid() {
        CustomContainerGridLayout gridLayout = new CustomContainerGridLayout(getContext());

        int padding = DensityUtils.dpToPx(getContext(), 5);
        gridLayout.setPadding(padding, 0, padding, 0);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        gridLayout.setLayoutParams(lp);
        addView(gridLayout);

        gridLayout.setColumnCount(5);
        adapter = new QuantityLevelAdapter(getContext());
        // The listener field is still null inside the constructor, so clicks reach a listener only
        // after setOnItemClickListener is called.
        adapter.setItemClickListener(itemClickListener);
        gridLayout.setAdapter(adapter);

        List<BizQuantityLevelModel> data = new ArrayList<>();
        // Click positions follow this order: 0 for the first label through 4 for the last.
        data.add(new BizQuantityLevelModel("满仓"));
        data.add(new BizQuantityLevelModel("半仓"));
        data.add(new BizQuantityLevelModel("2/3仓"));
        data.add(new BizQuantityLevelModel("1/3仓"));
        data.add(new BizQuantityLevelModel("1/4仓"));
        adapter.setItems(data);
        adapter.notifyDataSetChanged();
    }
}
