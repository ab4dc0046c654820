/*
 * A ScrollView that tells registered listeners when a scroll starts and when it has stopped. Start
 * fires on the first scroll change while not already scrolling. The stop is found by a handler
 * that samples scrollY every 50 ms until two samples match. For touch scrolls, sampling begins on
 * release; after setIsManual(false), each scroll change reschedules the sample instead, and the
 * stop sets manual back to true, so the flag covers one programmatic scroll.
 */
package com.velnorel.trade.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velnorel.base.widget.ScrollListenerScrollView;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class TradeScrollView extends ScrollListenerScrollView {

    public interface ScrollStateListener {
        void onScrollStart();

        void onScrollEnd();
    }

    /** 是否为手动滑动，非手动滑动时在滚动中检测停止 */
    private boolean manual = true;

    /**
     * True from the first scroll change until the stop is detected; this limits onScrollStart to
     * once per scroll.
     */
    private boolean scrolling;

    /** 最后位置 */
    private int lastScrollY = 0;

    /** 检测滚动停止的消息类型 */
    private int scrollCheckWhat = -9983761;

    /**
     * Tied to the looper of the thread that creates the view, so checks run on that thread.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            View scrollView = (View) msg.obj;
            if (msg.what == scrollCheckWhat) {
                LogUtils.log("lastY:" + lastScrollY + "<=>scrollY:" + scrollView.getScrollY());
                // Example: last sample 0 and now 400, so the check reschedules and stores 400; 50
                // ms later 400 equals 400 and the stop fires. lastScrollY changes only on a
                // mismatch, so it carries over between scrolls.
                if (lastScrollY == scrollView.getScrollY()) {
                    // Clears every pending message on this handler so no further check fires after
                    // the stop.
                    scrollHandler.removeCallbacksAndMessages(null);
                    onScrollStopped();
                } else {
                    scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollCheckWhat, scrollView), 50);
                    lastScrollY = scrollView.getScrollY();
                }
            }
        }
    };

    private List<ScrollStateListener> scrollListeners = new ArrayList<ScrollStateListener>();

    public void setIsManual(boolean manual) {
        this.manual = manual;
    }

    public void addScrollListener(ScrollStateListener listener) {
        if (listener != null) {
            scrollListeners.add(listener);
        }
    }

    public TradeScrollView(Context context) {
        this(context, null);
    }

    public TradeScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TradeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOverScrollMode(View.OVER_SCROLL_NEVER);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // A tap that never scrolled leaves scrolling false and schedules nothing.
                        if (scrolling) {
                            scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollCheckWhat, v), 50);
                        }
                        break;

                    default:
                        break;
                }
                // Returning false lets the ScrollView still handle the touch itself.
                return false;
            }
        });
    }

    private void onScrollStopped() {
        scrolling = false;
        manual = true;

        if (!CollectionUtils.isEmpty(scrollListeners)) {
            for (int i = 0; i < scrollListeners.size(); i++) {
                scrollListeners.get(i).onScrollEnd();
            }
        }
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Programmatic scrolls have no touch-up, so each scroll step replaces the pending check
        // with a new one.
        if (!manual) {
            scrollHandler.removeMessages(scrollCheckWhat);
            scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollCheckWhat, this), 50);
        }

        if (!scrolling) {
            if (!CollectionUtils.isEmpty(scrollListeners)) {
                for (int i = 0; i < scrollListeners.size(); i++) {
                    scrollListeners.get(i).onScrollStart();
                }
            }
            scrolling = true;
        }
    }
}
