/*
 * A main-thread Handler drives the loop. Each MSG_SCROLL message advances one page, wrapping to
 * the first, and schedules the next one after interval; sendScrollMessage first removes any queued
 * message, so only one is ever pending. dispatchTouchEvent pauses and resumes the loop through
 * stopByTouch, which is set only when a touch lands while autoScroll is on, so a pager stopped in
 * code stays stopped after touches. The duration factors work by replacing ViewPager's private
 * scroller, through reflection, with a DurationScroller that multiplies every scroll duration by
 * its current factor.
 */
package com.velnorel.youbiquan.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 自动轮播的ViewPager（首页banner）：startAutoScroll后每隔interval毫秒翻到下一页，
 * 手指按下时暂停，抬起后继续；自动翻页和手动滑动的动画时长可以按倍数放慢。
 */
public class AutoScrollViewPager extends ViewPager {

    private static final int MSG_SCROLL = 0;

    /**
     * Delay in milliseconds between pages. A new value applies from the next scheduling, so a
     * message already pending keeps its old delay.
     */
    private long interval = 1500;
    private double autoScrollFactor = 1.0;
    private double swipeScrollFactor = 1.0;
    private boolean autoScroll;
    private boolean stopByTouch;
    /**
     * Stays null if the reflection lookup fails before assignment; every use checks for null, and
     * in that case both factors have no effect.
     */
    private DurationScroller scroller;

    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_SCROLL) {
                scrollOnce();
                // Rescheduled even when scrollOnce returns early for a missing adapter or a single
                // page, so the loop keeps polling until stopAutoScroll.
                sendScrollMessage(interval);
            }
            return true;
        }
    });

    public AutoScrollViewPager(Context context) {
        super(context);
        setViewPagerScroller();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setViewPagerScroller();
    }

    public void startAutoScroll() {
        autoScroll = true;
        sendScrollMessage(interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeMessages(MSG_SCROLL);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setAutoScrollDurationFactor(double factor) {
        this.autoScrollFactor = factor;
    }

    public void setSwipeScrollDurationFactor(double factor) {
        this.swipeScrollFactor = factor;
        if (scroller != null) {
            // Applied at once because the swipe factor is the one left on the scroller between
            // auto scrolls.
            scroller.factor = factor;
        }
    }

    private void sendScrollMessage(long delay) {
        handler.removeMessages(MSG_SCROLL);
        handler.sendEmptyMessageDelayed(MSG_SCROLL, delay);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count;
        if (adapter == null || (count = adapter.getCount()) <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // With 3 pages, item 2 gives next = 3, which wraps to 0, so the pager animates back to the
        // first page.
        if (next >= count) {
            next = 0;
        }
        if (scroller != null) {
            // The auto factor covers only this setCurrentItem call; the swipe factor is restored
            // right after, so finger swipes keep their own speed.
            scroller.factor = autoScrollFactor;
        }
        setCurrentItem(next, true);
        if (scroller != null) {
            scroller.factor = swipeScrollFactor;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && autoScroll) {
            stopByTouch = true;
            stopAutoScroll();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stopByTouch) {
            stopByTouch = false;
            startAutoScroll();
        }
        // The event is still passed on, so the user can swipe by hand while the loop is paused.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending message so a detached pager is not advanced. autoScroll stays true,
        // and nothing here restarts the loop on reattach.
        handler.removeMessages(MSG_SCROLL);
        super.onDetachedFromWindow();
    }

    /**
     * ViewPager没有公开设置滚动时长的方法，这里替换它内部的Scroller。
     */
    private void setViewPagerScroller() {
        try {
            // mScroller and sInterpolator are private ViewPager fields. Any failure here is
            // printed and leaves ViewPager's own scroller in place.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            // Reusing ViewPager's own interpolator keeps the animation curve unchanged; only the
            // duration differs.
            scroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class DurationScroller extends Scroller {

        double factor = 1.0;

        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // With factor 2.0 a 600 ms scroll becomes 1200 ms. The cast truncates, so factor 0.5
            // turns 255 into 127.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
