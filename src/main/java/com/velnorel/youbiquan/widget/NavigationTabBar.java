/*
 * Horizontal tab bar that builds one text tab per non-empty title and slides a highlight view
 * under the selected tab. buildTabs creates the highlight and the tab row, and a one-time pre-draw
 * pass sizes and places the highlight once tab widths are known. A tab click or setCurrentIndex
 * goes through setSelectedTab, which animates the highlight's width and x together, flips the
 * selected states and, when a scroll view was given, scrolls the chosen tab into view.
 * currentIndex is shared by all these steps and stays -1 until the first draw.
 */
package com.velnorel.youbiquan.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.velnorel.common.utils.DensityUtils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

public class NavigationTabBar extends FrameLayout {
    private int currentIndex = -1;
    private String[] titles;
    private ColorStateList tabTextColors;
    private HorizontalScrollView scrollView;
    private LinearLayout tabContainer;
    private View indicator;
    /**
     * Horizontal offset added to a tab's left edge to place the highlight; it equals the tab row's
     * left margin.
     */
    private int tabMargin;

    private OnTabSelectListener checkListener;

    public NavigationTabBar(Context context, String[] titles, HorizontalScrollView scrollView) {
        super(context);
        this.titles = titles;
        this.scrollView = scrollView;
        buildTabs();
    }

    private void buildTabs() {
        // With null titles no views are built and the view fields stay null.
        if (titles == null) {
            return;
        }
        tabTextColors = getResources().getColorStateList(R.color.selector_custom_tab_text);

        // The local value is 10dp in pixels and the field keeps a fifth of it, about 2dp; at
        // density 3, 30px gives a 6px offset.
        int tabMargin = DensityUtils.dpToPx(getContext(), 10.0F);
        this.tabMargin = tabMargin * 2 / 10;

        indicator = new View(getContext());
        indicator.setBackgroundResource(R.drawable.navigation_tab_bg);
        // Added before the tab row, so the FrameLayout draws the highlight beneath the tabs.
        addView(indicator);

        tabContainer = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The left margin matches the highlight offset so the highlight lines up with each tab;
        // the right margin uses the full 10dp.
        params.leftMargin = this.tabMargin;
        params.rightMargin = tabMargin;
        tabContainer.setLayoutParams(params);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer);

        for (int i = 0; i < titles.length; i++) {
            addTab(titles[i], i);
        }

        // Tab widths are unknown until layout, so the highlight is sized in the first pre-draw
        // pass; the listener removes itself so this runs once.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Falls back to the first tab when nothing was selected, which also lets later
                // setCurrentIndex calls take effect.
                currentIndex = currentIndex == -1 ? 0 : currentIndex;
                int currentItemWidth = getTabView(currentIndex).getWidth();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(currentItemWidth, LayoutParams.MATCH_PARENT);
                indicator.setLayoutParams(params);
                indicator.setX(getTabView(currentIndex).getLeft() + NavigationTabBar.this.tabMargin);
                getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    private void addTab(String title, final int index) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        int tabPadding = DensityUtils.dpToPx(getContext(), 10.0F);
        TextView textView = new TextView(getContext());
        textView.setText(title);
        textView.setPadding(tabPadding, 0, tabPadding, 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.g_text_size_16sp));
        textView.setTextColor(tabTextColors);
        textView.setGravity(Gravity.CENTER);
        textView.setCompoundDrawables(null, null, null, null);
        textView.setBackgroundColor(getResources().getColor(R.color.transparent));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(params);
        // The first tab starts selected so the color selector shows it highlighted before any
        // click.
        if (index == 0) {
            textView.setSelected(true);
        }
        tabContainer.addView(textView);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already selected does nothing and does not notify the
                // listener.
                if (!v.isSelected()) {
                    setSelectedTab(index);
                    if (checkListener != null) checkListener.onTabSelected(index);
                }
            }
        });
    }

    private void setSelectedTab(int index) {
        // Runs first while currentIndex still names the old tab, because the animation compares
        // against it and reads that tab's width.
        animateIndicatorTo(index);
        View tab = tabContainer.getChildAt(currentIndex);
        if (tab != null) {
            tab.setSelected(false);
        }
        tab = tabContainer.getChildAt(index);
        if (tab != null) {
            tab.setSelected(true);
        }
        currentIndex = index;
    }

    // 属性动画 "itemBgWidth" 对应的 setter，设置指示背景的宽度
    public void setItemBgWidth(int width) {
        ViewGroup.LayoutParams lp = indicator.getLayoutParams();
        if (lp != null) {
            lp.width = width;
            indicator.setLayoutParams(lp);
        }
    }

    private void animateIndicatorTo(int index) {
        // 判断currentIndex是否等于所要移动的位置
        if (currentIndex != index) {
            View currentView = getTabView(currentIndex);
            View afterView = getTabView(index);
            AnimatorSet animatorsCompat = new AnimatorSet();
            // Drives setItemBgWidth from the old tab's width to the new tab's width.
            ObjectAnimator widthPropertyAnimator = ObjectAnimator.ofInt(this, "itemBgWidth",
                    new int[]{currentView.getWidth(), afterView.getWidth()});
            widthPropertyAnimator.setInterpolator(new OvershootInterpolator());
            widthPropertyAnimator.setDuration(300);

            // Moves the highlight from its current x to the new tab's x plus the offset; both
            // animations play together with an overshoot.
            ObjectAnimator xPropertyAnimatorCompat = ObjectAnimator.ofFloat(indicator, "x",
                    new float[]{indicator.getX(), afterView.getX() + tabMargin});
            xPropertyAnimatorCompat.setInterpolator(new OvershootInterpolator());
            widthPropertyAnimator.setDuration(300);

            animatorsCompat.playTogether(widthPropertyAnimator, xPropertyAnimatorCompat);
            animatorsCompat.start();

            if (scrollView != null) {
                // Scrolls only when the target lies outside the visible window: to its left edge
                // if it starts before scrollX, or so its right edge meets the window's right edge.
                // With scrollX 0, width 300, tab x 280, offset 6 and tab width 60, the right edge
                // is 346, so it scrolls to 46.
                if (afterView.getX() + tabMargin < scrollView.getScrollX()) {
                    scrollView.smoothScrollTo((int) afterView.getX() + tabMargin, 0);
                } else if (afterView.getX() + tabMargin + afterView.getWidth() > scrollView.getScrollX() + scrollView.getMeasuredWidth()) {
                    scrollView.smoothScrollTo((int) afterView.getX() + tabMargin + afterView.getWidth() - scrollView.getMeasuredWidth(), 0);
                }
            }
        }
    }

    public void setCurrentIndex(int index) {
        // Throws when titles are null or the index falls outside the title range.
        if (titles == null) {
            throw new NullPointerException("传入的选择项为空");
        }
        if (index < 0 || index >= titles.length) {
            throw new IndexOutOfBoundsException("数组越界");
        }

        // Ignored when already selected or before the first draw has set currentIndex; the
        // listener is not called from here.
        if (index == currentIndex || currentIndex == -1) {
            return;
        }
        setSelectedTab(index);
        currentIndex = index;
    }

    public void setCheckListener(OnTabSelectListener checkListener) {
        this.checkListener = checkListener;
    }

    public View getTabView(int currentItem) {
        if (currentItem < 0 || currentItem >= tabContainer.getChildCount()) {
            return null;
        }
        return tabContainer.getChildAt(currentItem);
    }

    public interface OnTabSelectListener {
        void onTabSelected(int index);
    }
}
