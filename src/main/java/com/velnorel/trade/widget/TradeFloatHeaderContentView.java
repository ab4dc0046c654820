/*
 * Stacks a header, a center block and a scroll container top to bottom. Once setScrollView has
 * been called, it measures itself as the outer scroll view's height plus the header's, so the
 * header can scroll away while the center block and container exactly fill the viewport. When a
 * scroll ends between half and all of the header height, it snaps to the header's bottom edge.
 * scrollToTop and scrollToHeader clear the scroll view's manual flag before a smooth scroll, so
 * TradeScrollView detects the end from scroll changes rather than from a touch release.
 */
package com.velnorel.trade.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velnorel.trade.ui.market.ExpandingDataFragment;

import cc.fentefen.youbiquan.R;

public class TradeFloatHeaderContentView extends RelativeLayout {

    /** 表头布局 */
    private View headerView;

    /** 中间布局 */
    private View centerLayout;

    /** ScrollView 容器布局 */
    private View scrollContainer;

    /** K线图布局 */
    private View klineLayout;

    /** 外层ScrollView */
    private TradeScrollView scrollView;

    /** 偏移高度 */
    private int floatOffset;

    public void setScrollView(TradeScrollView scrollView) {
        this.scrollView = scrollView;
        this.scrollView.addScrollListener(new TradeScrollView.ScrollStateListener() {
            @Override
            public void onScrollStart() {

            }

            @Override
            public void onScrollEnd() {
                // 滚过表头一半时自动吸附到表头底部
                if (TradeFloatHeaderContentView.this.scrollView.getRealScrollY() >= (headerView.getMeasuredHeight()) / 2 && TradeFloatHeaderContentView.this.scrollView.getRealScrollY() < headerView.getMeasuredHeight()) {
                    // With a 300 px header, an end from 150 to 299 snaps to 300, an end below 150
                    // stays where it is, and an end at 300 or more is left alone.
                    scrollToHeader();
                }
            }
        });
    }

    public TradeFloatHeaderContentView(Context context) {
        this(context, null);
    }

    public TradeFloatHeaderContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TradeFloatHeaderContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.trade_fragment_content_view, this);
        headerView = findViewById(R.id.trade_fragment_mink);
        centerLayout = findViewById(R.id.center_layout);
        scrollContainer = findViewById(R.id.container_layout_scrollView);
        klineLayout = findViewById(R.id.kLine_layout);

        // The K-line block takes its height from the expanding fragment's measurement;
        // LinearLayout params require its parent in the inflated layout to be a LinearLayout.
        int dragHeight = ExpandingDataFragment.measureExpandingHeight(getContext());
        LinearLayout.LayoutParams newLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dragHeight);
        klineLayout.setLayoutParams(newLp);
    }

    public void scrollToTop() {
        int currentPosition = scrollView != null ? scrollView.getRealScrollY() : 0;
        if (scrollView != null && currentPosition > 0) {
            // The scroll runs in a later message on this thread's looper. manual is cleared first,
            // so TradeScrollView polls for the stop through onScrollChanged and then fires
            // onScrollEnd.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    scrollView.setIsManual(false);
                    scrollView.smoothScrollTo(0, 0);
                }
            });
        }
    }

    public void scrollToHeader() {
        int currentPosition = scrollView != null ? scrollView.getRealScrollY() : 0;
        // Skipped when the view already sits exactly at the header bottom; the header height is
        // read again when the posted scroll runs.
        if (scrollView != null && currentPosition != headerView.getMeasuredHeight()) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    scrollView.setIsManual(false);
                    scrollView.smoothScrollTo(0, headerView.getMeasuredHeight());
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (scrollView != null) {
            int tempHeight = scrollView.getMeasuredHeight();
            // Room left for the container below the center block: for example, a 1000 scroll view,
            // a 120 center block and 0 top padding give 880.
            floatOffset = tempHeight - centerLayout.getMeasuredHeight() - getPaddingTop();
            // With a 300 header this reports 1300, so scrolling by 300 hides the header and leaves
            // the center block (120) plus the container (880) filling the 1000 viewport.
            setMeasuredDimension(widthSize, scrollView.getMeasuredHeight() + headerView.getMeasuredHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super.onLayout is not called, so only these three children are positioned, each at left
        // 0 and the full measured width.
        headerView.layout(0, getPaddingTop(), getMeasuredWidth(), getPaddingTop() + headerView.getMeasuredHeight());
        centerLayout.layout(0, getPaddingTop() + headerView.getMeasuredHeight(), getMeasuredWidth(), headerView.getMeasuredHeight() + centerLayout.getMeasuredHeight() + getPaddingTop());

        int tempOffset = floatOffset;
        // When the center block is taller than the scroll view the offset is negative; it is
        // clamped so the container gets zero height.
        if (tempOffset < 0) {
            tempOffset = 0;
        }
        scrollContainer.layout(0, headerView.getMeasuredHeight() + centerLayout.getMeasuredHeight() + getPaddingTop(), getMeasuredWidth(), tempOffset + headerView.getMeasuredHeight() + centerLayout.getMeasuredHeight() + getPaddingTop());
    }
}
