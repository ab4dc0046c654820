/*
 * A horizontal LinearLayout that shows the chosen item, plus an optional arrow, and on click drops
 * a PopupWindow down below itself holding a ListView of the other items. setAdapter hooks a
 * NiceSpinnerAdapter into the list and builds the selected view. A row click maps the list row
 * back to a raw item index, tells the listeners, updates the adapter and the selected view, then
 * closes the popup. Spinner and adapter share the selected index: the adapter hides that item from
 * the list, so both must always be given the same value.
 */
package com.velnorel.base.widget.spinner;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.velnorel.common.utils.DensityUtils;

import cc.fentefen.youbiquan.R;

public class NiceSpinner extends LinearLayout {

    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState for the parent state, the
     * selected index and whether the popup was open.
     */
    private static final String instanceStateKey = "instance_state";
    private static final String selectedIndexKey = "selected_index";
    private static final String popupShowingKey = "is_popup_showing";
    private static final int verticalGravity = Gravity.CENTER_VERTICAL;
    /**
     * Top of the Drawable level range (0 to 10000); the arrow animates between 0 and this value.
     */
    private static final int levelMax = 10000;
    /**
     * Raw index into the adapter's full item list, or -1 when nothing is selected.
     */
    private int selectedIndex = -1;
    private NiceSpinnerAdapter adapter;
    /**
     * Zero means the popup wraps its content; any other value is used as a fixed pixel height.
     */
    private int popWinHeight;
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemSelectedListener itemSelectedListener;
    private PopupWindow popupWindow;
    private ListView listView;
    private View selectedView;
    private LayoutInflater inflater;
    private Drawable arrowDrawable;
    /**
     * Horizontal padding in pixels (10dp) put on each side of the arrow, and counted twice in the
     * rows' extra right padding.
     */
    private int padding;

    public NiceSpinner(Context context) {
        super(context);
        init(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NiceSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Applies at once to the popup; onMeasure also reapplies the stored value on every measure
     * pass.
     */
    public void setPopWinHeight(int popWinHeight) {
        this.popWinHeight = popWinHeight;
        if (popupWindow != null) {
            popupWindow.setHeight(popWinHeight);
        }
    }

    public void setThemeColor(@ColorInt int color) {

        if (popupWindow != null) {
            ((GradientDrawable) ((LayerDrawable) popupWindow.getBackground()).getDrawable(0)).setColor(color);
            GradientDrawable drawable = ((GradientDrawable) getBackground());
            // The spinner border is redrawn as a 1 pixel stroke in the same color as the popup
            // fill.
            drawable.setStroke(1, color);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(instanceStateKey, super.onSaveInstanceState());
        bundle.putInt(selectedIndexKey, selectedIndex);
        if (popupWindow != null) {
            bundle.putBoolean(popupShowingKey, popupWindow.isShowing());
            // The popup is closed as state is saved; onRestoreInstanceState reopens it from the
            // saved flag.
            dismissPopup();
        }
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable savedState) {
        if (savedState instanceof Bundle) {
            Bundle bundle = (Bundle) savedState;
            // With no adapter or no items, any saved index is dropped so it cannot point past the
            // list.
            if (adapter == null || adapter.getCount() == 0) {
                selectedIndex = -1;
            } else {
                selectedIndex = bundle.getInt(selectedIndexKey);
            }
            // updateSelectedView dereferences the adapter, so the view is only refreshed once an
            // adapter is set.
            if (adapter != null) {
                adapter.setSelectedPosition(selectedIndex);
                updateSelectedView(selectedIndex, null);
            }

            if (bundle.getBoolean(popupShowingKey) && popupWindow != null) {
                // Posting delays showPopup to a later turn of the message queue, after restoration
                // has finished, instead of showing the popup during it.
                post(new Runnable() {
                    @Override
                    public void run() {
                        showPopup();
                    }
                });
            }
            // The parent state is unwrapped before calling super; a state that is not a Bundle is
            // passed on unchanged.
            savedState = bundle.getParcelable(instanceStateKey);
        }
        super.onRestoreInstanceState(savedState);
    }

    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("deprecation")
    private void init(Context context, AttributeSet attrs) {
        setGravity(verticalGravity);
        setOrientation(HORIZONTAL);

        inflater = LayoutInflater.from(context);

        padding = DensityUtils.dpToPx(context, 10.0F);

        getResources();
        // The typed array stays open until arrowDrawable is read near the end of init, then it is
        // recycled.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NiceSpinner);

        setClickable(true);

        listView = new ListView(context);
        listView.setId(getId());
        listView.setDivider(null);
        listView.setItemsCanFocus(true);
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Turns a list row back into a raw index. With items A,B,C,D and B (1) selected,
                // the list shows A,C,D; clicking row 1 gives 1 >= 1 and 1 < 3, so position becomes
                // 2 (C), while row 0 stays 0 (A).
                if (selectedIndex != -1 && position >= selectedIndex && position < adapter.getCount()) {
                    position++;
                }
                // Listeners run before selectedIndex is updated, so getSelectedIndex called inside
                // them still returns the previous selection.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(parent, view, position, id);
                }
                selectedIndex = position;
                adapter.setSelectedPosition(selectedIndex);
                // The hidden item changes, and with it the count and row order, so the list must
                // be refreshed.
                adapter.notifyDataSetChanged();
                updateSelectedView(position, parent);
                dismissPopup();
            }
        });

        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(listView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        // setThemeColor depends on this background having the LayerDrawable structure its casts
        // expect.
        Drawable drawable = getResources().getDrawable(R.drawable.app_shape_red_frame_except_top_bg);
        popupWindow.setBackgroundDrawable(drawable);

        // Runs however the popup closes, including outside taps, so the arrow and the adapter's
        // popup flag are reset in every case.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (arrowDrawable != null) {
                    animateArrow(false);
                }

                if (adapter != null) {
                    adapter.setPopupShowing(false);
                }
            }
        });

        arrowDrawable = typedArray.getDrawable(R.styleable.NiceSpinner_arrowDrawable);

        typedArray.recycle();
    }


    /**
     * Return the selected index of the NiceSpinner
     *
     * @return the selected index
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Set the selected index of the NiceSpinner
     *
     * @param position the index to select
     */
    public void setSelectedIndex(int position) {
        if (adapter != null) {
            if (position >= 0 && position < adapter.getItems().size()) {
                selectedIndex = position;
                adapter.setSelectedPosition(selectedIndex);
                updateSelectedView(position, null);
            } else {
                throw new IllegalArgumentException("Position must be lower than adapter count!");
            }
        }
    }

    /**
     * Register a callback to be invoked when an item in this NiceSpinner has
     * been clicked.
     *
     * @param onItemClickListener Listener called with the view clicked.
     */
    public void setOnItemClickListener(@NonNull AdapterView.OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    /**
     * Register a callback to be invoked when an item in this NiceSpinner has
     * been selected.
     *
     * @param onItemSelectedListener Listener called with the view selected.
     */
    public void setOnItemSelectedListener(@NonNull AdapterView.OnItemSelectedListener onItemSelectedListener) {
        itemSelectedListener = onItemSelectedListener;
    }

    /**
     * <p>Sets the data behind this NiceSpinner.</p>
     *
     * @param adapter The adapter to use to create this spinner's popup, and to create views
     *                which will appear in the selection box.
     */
    public void setAdapter(@NonNull NiceSpinnerAdapter adapter) {
        // Selection is reset to -1 and the selected view is rebound; the first call here also
        // creates and adds the selected view and the arrow.
        this.adapter = adapter;
        listView.setAdapter(adapter);
        selectedIndex = -1;
        updateSelectedView(-1, null);
        if (arrowDrawable != null) {
            // Rows get the same right space the arrow takes: for example, a 24px arrow with 30px
            // padding gives 24 + 60 = 84px.
            adapter.setExtraPaddingRight(arrowDrawable.getIntrinsicWidth() + padding * 2);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The popup is kept as wide as the spinner; its height is reapplied after each measure.
        popupWindow.setWidth(getMeasuredWidth());
        if (popWinHeight == 0) {
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            popupWindow.setHeight(popWinHeight);
        }
    }

    /**
     * Performs the opening or closing animation on the list drawable
     *
     * @param expanded if the spinner is expanded
     */
    private void animateArrow(boolean expanded) {
        // Opening animates the level 0 to 10000 and closing animates it back, with a decelerating
        // interpolator.
        int start = expanded ? 0 : levelMax;
        int end = expanded ? levelMax : 0;
        ObjectAnimator animator = ObjectAnimator.ofInt(arrowDrawable, "level", start, end);
        animator.setInterpolator(new LinearOutSlowInInterpolator());
        animator.start();
    }

    /**
     * Dismiss popup
     */
    public void dismissPopup() {
        if (arrowDrawable != null) {
            animateArrow(false);
        }
        popupWindow.dismiss();
    }

    /**
     * Display popup
     */
    public void showPopup() {
        if (arrowDrawable != null) {
            animateArrow(true);
        }
        // The -1 vertical offset moves the popup up one pixel, so it overlaps the spinner's bottom
        // edge.
        popupWindow.showAsDropDown(this, 0, -1);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
    }

    /**
     * Set the popup outsideTouchable status
     */
    public void setOutsideTouchable(boolean outsideTouchable) {
        popupWindow.setOutsideTouchable(outsideTouchable);
    }

    /**
     * Set arrow drawable tint color
     *
     * @param tintColor color for arrow drawable
     */
    public void setTintColor(@ColorRes int tintColor) {
        // Takes a color resource id, not a color value; it does nothing when no arrow drawable was
        // set.
        if (arrowDrawable != null) {
            Drawable drawable = arrowDrawable;
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), tintColor));
        }
    }

    /**
     * Needs a non-null adapter. The first call asks the adapter to create the view from null;
     * later calls pass the existing view back so the adapter rebinds it.
     */
    private void updateSelectedView(int position, ViewGroup parent) {

        if (selectedView == null) {
            selectedView = adapter.createSelectedView(selectedView, position);
            // If the adapter returns null, nothing is added, and the next call tries to create the
            // view again.
            if (selectedView != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Weight 1 lets the selected view take all the width the arrow leaves free.
                params.weight = 1.0f;
                selectedView.setLayoutParams(params);
                addView(selectedView);

                selectedView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        togglePopup();
                    }
                });
                // The arrow is added only when the selected view is first built, to the right of
                // it; either view toggles the popup.
                if (arrowDrawable != null) {
                    ImageView arrow = new ImageView(getContext());
                    arrow.setImageDrawable(arrowDrawable);
                    arrow.setScaleType(ImageView.ScaleType.CENTER);
                    LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    arrow.setPadding(padding, 0, padding, 0);
                    arrow.setLayoutParams(arrowParams);
                    addView(arrow);

                    arrow.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            togglePopup();
                        }
                    });
                }
            }
        } else {
            adapter.createSelectedView(selectedView, position);
        }
    }


    /**
     * Flips the popup based on its current showing state, so repeated clicks alternate between
     * open and closed.
     */
    public void togglePopup() {
        if (!popupWindow.isShowing()) {
            showPopup();
        } else {
            dismissPopup();
        }
    }
}
