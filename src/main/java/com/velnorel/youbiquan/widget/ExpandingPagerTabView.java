/*
 * Wraps a PagerTabView that fills this frame, styled in initView with an orange indicator, line
 * and selected text, grey tab text and sizes converted from dp. The first call to setCurrentTab
 * adds the pager's placeholder view on top. Every call then asks the pager to populate its tabs at
 * the given position.
 */
package com.velnorel.youbiquan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cc.fentefen.youbiquan.R;

import com.velnorel.common.utils.DensityUtils;

public class ExpandingPagerTabView extends FrameLayout{
    private PagerTabView pagerTabView;
    private RelativeLayout placeHolderView;

    public void setCurrentTab(int position) {
        // The placeholder is fetched and added only once, and the null check keeps later calls
        // from adding it again.
        if (placeHolderView == null) {
            placeHolderView = pagerTabView.getPlaceHolderView();
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The 1 px bottom margin matches the 1 px underline height set in initView, leaving
            // the bottom pixel row of the frame uncovered.
            fl.bottomMargin = 1;
            placeHolderView.setLayoutParams(fl);
            // Added after pagerTabView, so the frame draws it above the tabs.
            addView(placeHolderView);
        }
        pagerTabView.populateTabs(position);
    }

    public PagerTabView getPagerTabView() {
        return pagerTabView;
    }

    public ExpandingPagerTabView(Context context) {
        super(context);
        initView();
    }

    public ExpandingPagerTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ExpandingPagerTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }



    private void initView() {
        pagerTabView = new PagerTabView(getContext());
        pagerTabView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int ylColor = getResources().getColor(R.color.orange);
        pagerTabView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        pagerTabView.setIndicatorColor(ylColor);
        pagerTabView.setLineColor(ylColor);
        pagerTabView.setSelectedTabTextColor(ylColor);
        pagerTabView.setTabTextColor(getResources().getColor(R.color.c_666));
        pagerTabView.setUnderlineHeight(1);
        // dpToPx converts dp to pixels, while the text size comes from a dimension resource
        // already given in pixels.
        pagerTabView.setIndicatorHeight(DensityUtils.dpToPx(getContext(), 4.0F));
        pagerTabView.setTabPadding(DensityUtils.dpToPx(getContext(), 15.0F));
        pagerTabView.setTabTextSize(getResources().getDimensionPixelSize(R.dimen.g_text_size_15sp));
        pagerTabView.setRightHoldPlaceWidth(DensityUtils.dpToPx(getContext(), 40.0F));
        addView(pagerTabView);
    }
}
