package com.velnorel.base.widget.pullToRefresh.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 列表头部：高度随下拉变化的容器，内容为第一个子view。
 * Pulled down to the content's full height, a release refreshes; otherwise it folds back to 0.
 */
public class HeaderView extends LinearLayout {

    private static final int ANIMATION_DURATION = 250;

    /**
     * Set by RefreshableListView.
     */
    RefreshableListView.OnHeaderViewChangedListener listener;
    protected RefreshableListView listView;

    private int headerHeight;
    /** 已触发刷新，直到头部收起 */
    private boolean refreshing;
    private boolean fullUp;
    private ValueAnimator heightAnimator;

    public HeaderView(Context context, RefreshableListView refreshableView) {
        super(context);
        this.listView = refreshableView;
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM);
    }

    public View getChildView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /**
     * The content is measured at its own height; the header shows only headerHeight of it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getMeasuredWidth(), headerHeight);
    }

    /**
     * 内容的完整高度，下拉到这个高度松手即刷新
     */
    private int getMaxHeight() {
        View content = getChildView();
        if (content == null) {
            return 0;
        }
        if (content.getMeasuredHeight() == 0) {
            int width = getWidth() > 0 ? getWidth() : listView.getWidth();
            int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            content.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        return content.getMeasuredHeight();
    }

    /**
     * Negative heights count as 0. The listener hears every change, and hears the state change
     * when the content becomes fully shown or stops being so.
     */
    public void setHeaderHeight(int newHeight) {
        if (newHeight < 0) {
            newHeight = 0;
        }
        headerHeight = newHeight;
        requestLayout();

        int maxHeight = getMaxHeight();
        boolean nowFullUp = maxHeight > 0 && newHeight >= maxHeight;
        if (listener != null) {
            listener.onHeaderScrolled(getChildView(), newHeight, maxHeight, nowFullUp, refreshing);
        }
        if (nowFullUp != fullUp) {
            fullUp = nowFullUp;
            if (listener != null) {
                listener.onHeaderStateChanged(getChildView(), fullUp, maxHeight);
            }
        }
    }

    /**
     * True once the header has been pulled to the content's full height.
     */
    public boolean canRefresh() {
        int maxHeight = getMaxHeight();
        return maxHeight > 0 && headerHeight >= maxHeight;
    }

    /**
     * Stops any folding and shows the content fully again, as a complete pull would, so the next
     * refresh is allowed.
     */
    public void reset() {
        cancelAnimation();
        refreshing = false;
        setHeaderHeight(getMaxHeight());
    }

    /**
     * Marks the refresh as started, tells the listener, and brings the header to the content's full
     * height; endAction, if any, runs once it is there.
     */
    public void showRefreshing(final Runnable endAction) {
        refreshing = true;
        if (listener != null) {
            listener.onRefreshStart(getChildView());
        }
        animateHeightTo(getMaxHeight(), endAction);
    }

    /**
     * Animates the height; once it reaches 0 the listener hears the refresh is complete and the
     * list returns to its normal state.
     */
    public void animateHeightTo(int height) {
        animateHeightTo(height, null);
    }

    private void animateHeightTo(final int height, final Runnable endAction) {
        cancelAnimation();
        if (headerHeight == height) {
            onAnimationDone(height, endAction);
            return;
        }
        heightAnimator = ValueAnimator.ofInt(headerHeight, height);
        heightAnimator.setDuration(ANIMATION_DURATION);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    heightAnimator = null;
                    onAnimationDone(height, endAction);
                }
            }
        });
        heightAnimator.start();
    }

    private void onAnimationDone(int height, Runnable endAction) {
        if (height == 0) {
            boolean haveTrigger = refreshing;
            refreshing = false;
            if (listener != null) {
                listener.onRefreshComplete(getChildView(), haveTrigger);
            }
            listView.setState(0);
        }
        if (endAction != null) {
            endAction.run();
        }
    }

    private void cancelAnimation() {
        if (heightAnimator != null) {
            ValueAnimator running = heightAnimator;
            heightAnimator = null;
            running.cancel();
        }
    }
}
