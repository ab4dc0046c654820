/*
 * A horizontal bar shows the current choice, built and rebound by StockSpinnerAdapter, plus an
 * optional arrow icon; tapping either one toggles a ListView supplied from outside between visible
 * and gone. setListView must be called before setAdapter, which hands the adapter to that list and
 * builds the header. Picking a row notifies the click and selected listeners, records the index in
 * the adapter, rebinds the header and hides the list 200 ms later. A selectedIndex of -1 means
 * nothing is chosen; the index is saved and restored with the view state.
 */
package com.velnorel.trade.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velnorel.common.utils.DensityUtils;

import cc.fentefen.youbiquan.R;

import app.adapter.StockSpinnerAdapter;

public class TradeSpinner extends LinearLayout {

    private static final String KEY_INSTANCE_STATE = "instance_state";
    private static final String KEY_SELECTED_INDEX = "selected_index";
    /**
     * Top of a Drawable's level range; animateArrow moves the arrow's level between 0 and this
     * value.
     */
    private static final int ARROW_LEVEL_MAX = 10000;

    private LayoutInflater inflater;
    private View selectedView;
    private ListView listView;

    /**
     * -1 means no selection; any other value is an index into the adapter's items.
     */
    private int selectedIndex = -1;

    private StockSpinnerAdapter adapter;
    private Drawable arrowDrawable;

    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemSelectedListener itemSelectedListener;

    /**
     * Horizontal padding on each side of the arrow in pixels, converted from 10 dp at
     * construction.
     */
    private int arrowPadding;

    private Handler handler = new Handler();

    public TradeSpinner(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public TradeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs);
    }

    public TradeSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {

        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
        inflater = LayoutInflater.from(context);
        arrowPadding = DensityUtils.dpToPx(context, 10);

        // Only the arrow drawable is read from the attributes, and the array is recycled once it
        // has been read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NiceSpinner);
        setClickable(true);
        arrowDrawable = typedArray.getDrawable(R.styleable.NiceSpinner_arrowDrawable);
        typedArray.recycle();
    }

    public void clearSelection() {
        // Needs an adapter already set; the list is hidden with false passed on to the adapter's
        // collapse.
        adapter.reset();
        selectedIndex = -1;
        hideList(false);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_INSTANCE_STATE, super.onSaveInstanceState());
        // The super state is nested under its own key so restore can unwrap it before passing it
        // on.
        bundle.putInt(KEY_SELECTED_INDEX, selectedIndex);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable savedState) {
        if (savedState instanceof Bundle) {
            Bundle bundle = (Bundle) savedState;

            // The saved index is used only when the adapter has items; otherwise the choice falls
            // back to -1.
            if (adapter == null || adapter.getCount() == 0) {
                selectedIndex = -1;
            } else {
                selectedIndex = bundle.getInt(KEY_SELECTED_INDEX);
            }
            if (adapter != null) {
                updateSelectedView(selectedIndex);
            }

            savedState = ((Bundle) savedState).getParcelable(KEY_INSTANCE_STATE);
        }
        super.onRestoreInstanceState(savedState);
    }

    public void setThemeColor(@ColorInt int themeColor) {
        // Without a list nothing changes, including this view's own stroke. The list background
        // must be a LayerDrawable whose first layer is a GradientDrawable, and this view's
        // background must be a GradientDrawable.
        if (listView != null) {
            LayerDrawable listDrawable = (LayerDrawable) listView.getBackground();
            GradientDrawable shapeDrawable = (GradientDrawable) listDrawable.getDrawable(0);
            shapeDrawable.setColor(themeColor);

            GradientDrawable selfDrawable = (GradientDrawable) getBackground();
            selfDrawable.setStroke(1, themeColor);
        }
    }

    public void setListView(ListView listView) {
        this.listView = listView;
        listView.setDivider(null);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(parent, view, position, id);
                }

                // The listeners run before this view's selection changes, so selectedIndex still
                // holds the previous choice while they run.
                selectedIndex = position;
                adapter.setSelectedPosition(selectedIndex);
                adapter.notifyDataSetChanged();

                updateSelectedView(position);

                // The 200 ms delay keeps the list open briefly with the new row marked; true is
                // passed on to the adapter's collapse.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        hideList(true);
                    }
                }, 200);
            }
        });
    }

    public void setSelectedIndex(int position) {

        // Repeating the current index does nothing, even if the adapter has changed since.
        if (selectedIndex == position) {
            return;
        }
        if (adapter == null) {
            return;
        }
        // -1 clears the choice in the adapter and rebinds the header with -1.
        if (position == -1) {
            selectedIndex = -1;
            adapter.setSelectedPosition(selectedIndex);
            updateSelectedView(-1);
            adapter.notifyDataSetChanged();
            return;
        }
        if (position >= 0 && position < adapter.getItems().size()) {
            selectedIndex = position;

            adapter.setSelectedPosition(selectedIndex);

            updateSelectedView(position);
            adapter.notifyDataSetChanged();

        } else {
            // Any other value outside 0 to size minus 1 throws: with 3 items, both 3 and -2 throw.
            throw new IllegalArgumentException("Position must be lower than adapter count!");
        }
    }

    public void setItemClickListener(@NonNull AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemSelectedListener(@NonNull AdapterView.OnItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    public void setAdapter(@NonNull StockSpinnerAdapter adapter) {
        this.adapter = adapter;
        // selectedIndex is left as it was, while the header is rebound with -1.
        listView.setAdapter(adapter);

        updateSelectedView(-1);

        if (arrowDrawable != null) {
            // Reserves room for the arrow in the adapter's views: a 48 px arrow with 20 px
            // arrowPadding gives 48 + 40 = 88.
            adapter.setExtraPadding(arrowDrawable.getIntrinsicWidth() + arrowPadding * 2);
        }
    }

    private void animateArrow(boolean shouldRotateUp) {
        // true runs the level from 0 to 10000 and false runs it back from 10000 to 0; how this
        // looks depends on the arrow drawable.
        int start = shouldRotateUp ? 0 : ARROW_LEVEL_MAX;
        int end = shouldRotateUp ? ARROW_LEVEL_MAX : 0;
        ObjectAnimator animator = ObjectAnimator.ofInt(arrowDrawable, "level", start, end);
        animator.setInterpolator(new LinearOutSlowInInterpolator());
        animator.start();
    }

    private void updateSelectedView(int position) {
        if (selectedView == null) {
            // The first call builds the header from null. Later calls pass the existing view in to
            // be rebound and ignore the return value.
            selectedView = adapter.buildHeaderView(selectedView, position);
            if (selectedView != null) {

                LinearLayout.LayoutParams contentListViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Weight 1 lets the header take the width left over by the arrow, which is added
                // after it and so sits on the right.
                contentListViewParams.weight = 1;

                selectedView.setLayoutParams(contentListViewParams);
                addView(selectedView);

                selectedView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The header and the arrow both toggle with false, so the adapter's
                        // collapse receives false when the list closes this way.
                        toggleList(false);
                    }
                });
                if (arrowDrawable != null) {
                    ImageView imageView = new ImageView(getContext());

                    imageView.setImageDrawable(arrowDrawable);
                    imageView.setScaleType(ImageView.ScaleType.CENTER);

                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    imageView.setPadding(arrowPadding, 0, arrowPadding, 0);
                    imageView.setLayoutParams(imageParams);

                    addView(imageView);
                    imageView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            toggleList(false);
                        }
                    });
                }
            }
        } else {
            adapter.buildHeaderView(selectedView, position);
        }
    }

    public void hideList(boolean showSelectedOption) {
        if (listView != null) {
            if (arrowDrawable != null) {
                // The arrow animates back on every call, even when the list is already hidden.
                animateArrow(false);
            }
            listView.setVisibility(View.GONE);

            if (adapter != null) {
                adapter.collapseSearch(showSelectedOption);
            }
        }
    }

    public void showList() {
        if (listView != null) {
            if (arrowDrawable != null) {
                animateArrow(true);
            }
            listView.setVisibility(View.VISIBLE);
        }
    }

    public void toggle() {
        toggleList(false);
    }

    public void toggleList(boolean showSelectedOption) {
        if (!isListShowing()) {
            showList();
        } else {
            hideList(showSelectedOption);
        }
    }

    public boolean isListShowing() {
        // The list counts as showing only when it is set and VISIBLE; INVISIBLE counts as hidden,
        // so toggling shows it.
        return listView != null && listView.getVisibility() == VISIBLE;
    }
}
