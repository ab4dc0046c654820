/*
 * A vertical container that stacks a header, a web view and a list, and splits one vertical drag
 * among them. onMeasure gives the web view and list this view's full size and the header its
 * natural height, and onLayout stacks them top to bottom. Drags and flings keep this view's own
 * scrollY between 0 (top of the header) and getHeight(). onInterceptTouchEvent decides whether to
 * take a gesture from scrollY, the list's first row and the flags set by onChildOverScroll.
 * onTouchEvent then either scrolls the web view or moves this view through smoothScrollBy or
 * fling; those two share one Scroller that computeScroll plays back.
 */
package com.velnorel.base.widget.conflict;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.Scroller;

import com.velnorel.common.utils.LogUtils;

import cc.fentefen.youbiquan.R;

public class ConfictScrollView extends ViewGroup {

    public static String LOG_TAG = "ConficScrollView";

    /**
     * Called on each ACTION_DOWN that reaches onInterceptTouchEvent while scrolling is enabled,
     * before any drag state is set.
     */
    private OnCustomTouchListener customTouchListener;

    public void setOnCustomTouchListener(OnCustomTouchListener customTouchListener) {
        this.customTouchListener = customTouchListener;
    }

    /**
     * Found by id in onFinishInflate; onMeasure and onLayout place children by comparing against
     * these references, so a child with another id is measured full-size but never laid out.
     */
    public ViewGroup headView;
    public OnOverScrollWebView webView;
    public OnOverScrollListView listView;

    /**
     * Measured height of the header, read in onLayout; the web view starts this many pixels down
     * and the list starts one view-height below that.
     */
    private int headHeight;

    private Context context;

    public ConfictScrollView(Context cnt) {
        super(cnt);
        this.context = cnt;
        initViewConfiguration();
    }

    public ConfictScrollView(Context cnt, AttributeSet attrs) {
        super(cnt, attrs);
        this.context = cnt;
        initViewConfiguration();
    }

    public ConfictScrollView(Context cnt, AttributeSet attrs, int defStyle) {
        super(cnt, attrs, defStyle);
        this.context = cnt;
        initViewConfiguration();

    }

    /**
     * 是否允许
     * 
     * @param enable
     */
    public void setIsScrollEnable(boolean enable) {
        this.scrollEnable = enable;
    }

    /**
     * scroll是否可以滚动
     * 
     * @return
     */
    public boolean isScrollEnable() {
        return scrollEnable;
    }

    /**
     * Reads the platform's density-scaled thresholds once per instance, for use in onTouchEvent.
     * scrollOffset can take initialOffset here because field initializers run before the
     * constructor body.
     */
    private void initViewConfiguration() {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        overflingDistance = configuration.getScaledOverflingDistance();
        scrollOffset = initialOffset;
    }

    /**
     * Gap in pixels that onChildOverScroll leaves when it parks this view near an end: scrollTo(0,
     * 8) at the top or scrollTo(0, getHeight() - 8) at the bottom.
     */
    private final int initialOffset = 8;
    private int scrollOffset = initialOffset;

    @Override
    protected void onFinishInflate() {
        // 初始化scroller
        super.onFinishInflate();

        // The scroller is created only here, so fling, smoothScrollBy, computeScroll and the DOWN
        // branch of onInterceptTouchEvent rely on the view having been inflated from a layout.
        scroller = new Scroller(getContext());

        headView = (ViewGroup) findViewById(R.id.custom_headView);
        webView = (OnOverScrollWebView) findViewById(R.id.custom_webView);
        listView = (OnOverScrollListView) findViewById(R.id.custom_listView);

        // Each child that exists gets its own forwarder bound to this view, so its edge
        // overscrolls reach onChildOverScroll.
        if (webView != null) {
            webView.setCustomScrollerListener(new OverScrollForwarder(this));
        }
        if (listView != null) {
            listView.setCustomScrollerListener(new OverScrollForwarder(this));
        }

    }

    private int touchState;

    // The id of the active pointer. This is used to retain consistency during
    // drags/flings if multiple pointers are used.
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Set on ACTION_DOWN in onInterceptTouchEvent and cleared on UP or CANCEL; a MOVE with no
     * valid id is intercepted at once, and onTouchEvent reads the fling velocity for this id.
     */
    private int activePointerId;

    private Scroller scroller;
    /**
     * Position recorded by onOverScrolled while the scroller runs; fling takes its starting x from
     * scrollOffsetX.
     */
    private int scrollOffsetX, scrollOffsetY;

    /**
     * Set when a MOVE in onTouchEvent sends the drag to the web view, so ACTION_UP flings the web
     * view instead of this container; cleared on UP and CANCEL.
     */
    private boolean webViewScrolled;
    private boolean listReachedEnd;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int w = r - l;
        int h = b - t;
        if (headView != null) {
            this.headHeight = headView.getMeasuredHeight();
        }
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child == webView) {
                // Example with h = 1000 and a 200 px header: header 0-200, web view 200-1200, list
                // 1200-2200; at scrollY = 1000 the visible band is 1000-2000.
                child.layout(0, this.headHeight, w, this.headHeight + h);
            } else if (child == listView) {
                child.layout(0, this.headHeight + h, w, this.headHeight + h + h);
            } else if (child == headView) {
                child.layout(0, 0, w, this.headHeight);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child == headView) {
                // The header gets an UNSPECIFIED height, so it takes its natural size, which
                // onLayout then reads as headHeight; every other child is forced to exactly this
                // view's width and height.
                child.measure(childWidthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
    }

    /**
     * webOverScrollTop is read by onInterceptTouchEvent, which consumes and clears it;
     * listOverScrollBottom gates the bottom snap in onChildOverScroll.
     */
    private boolean webOverScrollTop;
    private boolean webOverScrollBottom;
    private boolean listOverScrollTop;
    private boolean listOverScrollBottom;

    /**
     * Reached through OverScrollForwarder, where the child's clamp flag arrives as clampedY. A
     * positive deltaY from the web view records webOverScrollTop and, once scrollX is at least
     * scrollRangeY, parks this view scrollOffset from the top. A negative deltaY from the list
     * records listOverScrollBottom and, when that flag is set and scrollX is 0, parks this view at
     * getHeight() - scrollOffset.
     */
    public void onChildOverScroll(View sender, int scrollX, boolean clampedY, int deltaY, int scrollRangeY) {
        if (sender instanceof OnOverScrollWebView) {
            if (deltaY > 0) {
                webOverScrollTop = clampedY;

                if (scrollX >= scrollRangeY) {
                    this.scrollTo(0, scrollOffset);
                }

            } else {
                webOverScrollBottom = clampedY;
            }
        } else if (sender instanceof OnOverScrollListView) {
            if (deltaY < 0) {
                listOverScrollBottom = clampedY;
                if (scrollX == 0 && listOverScrollBottom) {
                    this.scrollTo(0, getHeight() - scrollOffset);
                }
            } else {
                listOverScrollTop = clampedY;
            }
        }
    }

    /**
     * 是否可以滚动，用来对外控制
     */
    private boolean scrollEnable;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // scrollEnable stays false until setIsScrollEnable(true) is called, so by default no
        // gesture is intercepted and the children keep every touch.
        if (!scrollEnable) {
            return false;
        }

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                LogUtils.log("onInterceptTouchEvent + DOWN");
                if (customTouchListener != null) {
                    customTouchListener.onCustomTouch();
                }

                // A DOWN while the scroller is still animating counts as catching the scroll, so
                // the drag carries on and the parent is told not to intercept.
                isBeingDragged = !scroller.isFinished();

                // Disallow the parent to intercept touch events.
                if (isBeingDragged) {
                    ViewParent parent = this.getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }

                // Remember where the motion event started
                final float y = ev.getY();
                this.lastTouchX = ev.getX();
                this.lastTouchY = y;
                this.activePointerId = ev.getPointerId(0);

                // A fresh tracker for each gesture keeps samples from the previous gesture out of
                // the next fling.
                resetVelocityTracker();
                velocityTracker.addMovement(ev);

                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                LogUtils.log("onInterceptTouchEvent + UP");
                // Release the drag.
                isBeingDragged = false;
                activePointerId = INVALID_POINTER_ID;
                recycleVelocityTracker();

                break;
            case MotionEvent.ACTION_MOVE:
                LogUtils.log("onInterceptTouchEvent + MOVE");
                // A MOVE with no recorded pointer, or whose pointer is no longer in the event, is
                // intercepted so this view handles the rest of the gesture.
                final int activePointerId = this.activePointerId;
                if (activePointerId == INVALID_POINTER_ID) {
                    return true;
                }

                final int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    Log.e(LOG_TAG, "Invalid pointerId=" + activePointerId + " in onInterceptTouchEvent");
                    return true;
                }

                final int y = (int) ev.getY(pointerIndex);
                final float ey = y - this.lastTouchY;
                final float ex = ev.getX(pointerIndex) - this.lastTouchX;
                // Movement of one pixel or more on either axis is enough to decide here; touchSlop
                // is applied later, in onTouchEvent.
                if (Math.abs(ey) >= 1 || Math.abs(ex) >= 1) {
                    int scrollY = getScrollY();

                    // At the top, the gesture is taken only once after the web view has reported a
                    // top overscroll; otherwise the children keep it.
                    if (scrollY == 0) {
                        if (webOverScrollTop) {
                            webOverScrollTop = false;
                            return true;
                        }
                        break;
                    } else if (scrollY == getHeight()) {

                        // At the bottom, an empty list means this view takes the drag. When the
                        // list's top equals this view's height, an upward finger (ey <= 0) with
                        // the first row at or above the list top leaves the gesture to the list. A
                        // downward finger with the first row exactly at the top is taken, so the
                        // container can scroll back up.
                        int listScrollTop = listView.getTop();
                        Log.v(LOG_TAG, "yDiff =  " + ey);
                        if (listView.getChildCount() != 0) {
                            View firstChild = listView.getChildAt(0);

                            int topV = firstChild.getTop();
                            if (listScrollTop == getHeight() && ey <= 0
                                    && firstChild != null && firstChild.getTop() <= 0 && firstChild.getParent() == listView) {
                                Log.v(LOG_TAG, "LISTVIEW 滑动");
                            } else if (listScrollTop == getHeight() && ey > 0 && firstChild != null
                                    && firstChild.getTop() == 0 && firstChild.getParent() == listView) {
                                // 滑动顶部
                                return true;
                            }
                            break;
                        } else {
                            Log.v(LOG_TAG, "SCROLLView 滑动");
                            return true;
                        }
                    }

                    // Between the two ends, any movement starts a drag of this view, and
                    // lastTouchY is updated so onTouchEvent measures from this point.
                    isBeingDragged = true;
                    this.lastTouchY = y;

                    // Start dragging.
                    ensureVelocityTracker();
                    velocityTracker.addMovement(ev);

                    // Disallow the parent to intercept touch events.
                    final ViewParent parent = this.getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }

                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Position of the last motion event.
     */
    private float lastTouchX;
    private float lastTouchY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is added before the switch, so ACTION_UP can compute a velocity from the
        // whole drag.
        ensureVelocityTracker();
        velocityTracker.addMovement(event);
        int h = getHeight();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                LogUtils.log("onTouchEvent + MOVE");
                // 滑动控制
                int ey = (int) (event.getY() - lastTouchY);// 手指移动的距离
                this.lastTouchY = (int) event.getY();
                // On the first move past touchSlop the slop is subtracted once, so the content
                // does not jump; with touchSlop 16, ey = 30 becomes 14 and ey = -30 becomes -14.
                if (!isBeingDragged && Math.abs(ey) > touchSlop) {
                    final ViewParent parent = this.getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    isBeingDragged = true;
                    if (ey > 0) {
                        ey -= touchSlop;
                    } else {
                        ey += touchSlop;
                    }
                }

                int scrollY = getScrollY();
                // The web view takes the drag when the finger pulls down while this view is at the
                // top, or whenever the web view is below its own maximum scroll. It scrolls
                // opposite to the finger, and only when its scrollY stays at or above 0; the event
                // is consumed either way.
                if ((ey > 0 && scrollY == 0) || webView.getScrollY() < webView.getMaxScrollY()) {
                    int webViewScrollY = this.webView.getScrollY();
                    if (webViewScrollY >= 0) {
                        webViewScrolled = true;
                        if (webViewScrollY - ey >= 0) {
                            Log.v(LOG_TAG, "ey = " + ey);
                            webView.scrollBy(0, -ey);
                        }
                    }
                    return true;
                } else if (ey < 0 && scrollY == h) {

                    Log.v(LOG_TAG, "底部数量少来了 滑动");
                    int listScrollY = this.listView.getScrollY();
                    if (Math.abs(ey) + listScrollY < this.listView.getComputedVerticalScrollRange()) {
                        this.listReachedEnd = true;
                    }
                    return true;
                }

                // Clamps the step so scrollY stays within 0 and h. With h = 1000 and scrollY =
                // 300, ey = 50 gives dy = -50, and ey = -800 gives dy = 700, which ends exactly at
                // 1000.
                int dy = ey > 0 ? -Math.min(scrollY, Math.abs(ey)) : Math.min(h - scrollY, Math.abs(ey));
                smoothScrollBy(0, dy);
                Log.v(LOG_TAG, "getScrollY = " + getScrollY());
                break;
            case MotionEvent.ACTION_UP:
                LogUtils.log("onTouchEvent + UP");
                final VelocityTracker vTracker = velocityTracker;
                // Units of 1000 give pixels per second, capped at maxFlingVelocity; the value is
                // negated below, so a downward finger flings toward smaller scroll values.
                vTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                final int initialVelocity = (int) vTracker.getYVelocity(activePointerId);
                if (getChildCount() > 0) {
                    if ((Math.abs(initialVelocity) > minFlingVelocity)) {
                        // Only speeds above minFlingVelocity fling: the web view if the drag went
                        // to it, otherwise this container.
                        if (webViewScrolled) {
                            webView.flingScroll(0, -initialVelocity);
                        } else {
                            fling(-initialVelocity);
                        }
                    }

                }

                webViewScrolled = false;
                endTouch();

                break;
            case MotionEvent.ACTION_CANCEL:
                LogUtils.log("onTouchEvent + CANCEL");
                webViewScrolled = false;
                activePointerId = INVALID_POINTER_ID;
                endTouch();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Minimum gap in milliseconds between smoothScrollBy calls for the scroller to animate; calls
     * that come closer together jump instantly.
     */
    static final int ANIMATION_WINDOW_MS = 250;

    private long lastScrollTime;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int touchSlop;
    private int overflingDistance;

    /**
     * Obtained for each gesture and set to null when recycled on UP, CANCEL, or when a child
     * disallows interception.
     */
    public VelocityTracker velocityTracker;

    private boolean isBeingDragged;

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // When a child claims the gesture, this view's velocity samples are dropped; the next
        // onTouchEvent obtains a new tracker, so a later fling measures only the events after that
        // point.
        if (disallowIntercept) {
            recycleVelocityTracker();
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    // ---------------------------------
    // 计算速度
    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Starts a vertical fling from the current scrollY, bounded to 0..getHeight() with no
     * horizontal travel; postInvalidateOnAnimation makes the next frame call computeScroll, which
     * applies each position.
     */
    public void fling(int velocityY) {
        if (getChildCount() > 0) {
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            int height = getHeight();
            scroller.fling(scrollOffsetX, scrollY, 0, velocityY, 0, 0, 0, Math.max(0, height));

            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void endTouch() {

        isBeingDragged = false;

        recycleVelocityTracker();

    }

    /**
     * <p>
     * Like {@link #scrollBy(int, int)}, but animated with the scroller when the
     * previous call was more than ANIMATION_WINDOW_MS ago; otherwise any running
     * animation is aborted and the view scrolls at once.
     * </p>
     * 
     * @param dx the number of pixels to scroll horizontally
     * @param dy the number of pixels to scroll vertically
     */
    public final void smoothScrollBy(int dx, int dy) {
        if (getChildCount() == 0) {
            // Nothing to do.
            return;
        }
        // lastScrollTime starts at 0, so the first call animates; if two calls come 100 ms apart,
        // the second aborts any animation and scrolls at once.
        long duration = AnimationUtils.currentAnimationTimeMillis() - lastScrollTime;
        if (duration > ANIMATION_WINDOW_MS) {
            int height = getHeight();
            int bottom = getChildAt(0).getHeight();
            final int maxY = Math.max(0, height);
            final int scrollY = getScrollY();
            // startScroll only records the target; invalidate() leads to computeScroll, which
            // moves the view frame by frame.
            scroller.startScroll(0, getScrollY(), dx, dy);

            invalidate();
        } else {
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            scrollBy(dx, dy);
        }

        lastScrollTime = AnimationUtils.currentAnimationTimeMillis();
    }

    @Override
    public void computeScroll() {
        // Runs on each redraw while the scroller is active: when the position changes it scrolls
        // there and invalidates again, so the animation continues until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            final int oldX = getScrollY();
            final int oldY = getScrollX();
            final int x = scroller.getCurrX();
            final int y = scroller.getCurrY();

            if (oldX != y || oldY != x) {

                scrollTo(scroller.getCurrX(), scroller.getCurrY());

                invalidate();
            }
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        LogUtils.log("ConficScrollView + onOverScrolled");

        // Treat animating scrolls differently.
        if (!scroller.isFinished()) {
            final int oldX = scrollOffsetX;
            final int oldY = scrollOffsetY;
            scrollOffsetX = scrollX;
            scrollOffsetY = scrollY;
            onScrollChanged(scrollOffsetX, scrollOffsetY, oldX, oldY);
        } else {
            super.scrollTo(scrollX, scrollY);
        }
        awakenScrollBars();
    }

    /**
     * Scrolls the list, this view and the web view back to the top.
     * 
     */
    public void scrollToTop() {

        // The list animates to its first item, this view returns to 0 through smoothScrollBy
        // (animated or instant by its timing rule), and the web view jumps to its top.
        listView.smoothScrollToPosition(0);
        smoothScrollBy(0, -getScrollY());
        webView.scrollTo(0, 0);
    }

    /**
     * Implemented by callers to hear about each touch-down that onInterceptTouchEvent sees while
     * scrolling is enabled.
     */
    public interface OnCustomTouchListener {
        public abstract void onCustomTouch();
    }

}
