/*
 * Scroll view that splits touch handling by where the press lands. Outside the drag grid's
 * vertical band it scrolls normally. Inside, it reports press, long press (start of drag), release
 * and tap to listeners, posting copies of the event to a Handler so they run after the current
 * dispatch. A 600 ms hold sets dragging, and while dragging the moves and the release skip the
 * scroll handling, so content stays still under the drag. The dragging flag is shared with the
 * owner through setDrag.
 */
package com.velnorel.base.common.drag;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velnorel.base.widget.ScrollListenerScrollView;

import app.util.ResourceUtil;

public class DragScrollView extends ScrollListenerScrollView {
    /**
     * Decided on ACTION_DOWN only and kept for the whole gesture.
     */
    private boolean inDragArea;
    private boolean dragging = false;

    private int touchDownX;
    private int touchDownY;
    private static final int LONG_PRESS_DELAY_MS = 600;
    private static final int CLICK_TIME_LIMIT_MS = 200;
    /**
     * Queues the press, long-press and click runnables; removeCallbacksAndMessages(null) drops all
     * of them at once.
     */
    private Handler handler = new Handler();
    private long touchDownTime;

    private DragClickListener clickListener;
    private OnPressListener pressListener;
    private OnUpListener upListener;
    private OnStartDragListener startDragListener;

    private boolean dragEnabled = true;

    public DragScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsDragable(boolean isDragable) {
        dragEnabled = isDragable;
    }

    /**
     * Lets the owner end or set the drag state; while true, moves and the release bypass
     * scrolling.
     */
    public void setDrag(boolean drag) {
        this.dragging = drag;
    }

    public interface OnUpListener {
        void onUp();
    }

    public void setUpListener(OnUpListener upListener) {
        this.upListener = upListener;
    }

    public interface OnPressListener {
        void onPress(MotionEvent event);
    }

    public void setPressListener(OnPressListener onPressListener) {
        this.pressListener = onPressListener;
    }

    public interface OnDragListener {
        void onDrag(MotionEvent event);
    }

    public interface DragClickListener {
        void onClick(MotionEvent event);
    }

    public void setClickListener(DragClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnStartDragListener {
        void onStartDrag(MotionEvent event);
    }

    public void setStartDragListener(OnStartDragListener startDragListener) {
        this.startDragListener = startDragListener;
    }

    /**
     * A copy that outlives the framework's event, placed at the screen coordinates the listeners
     * compare with their items' screen locations.
     */
    private static MotionEvent copyOnScreen(MotionEvent touchEvent) {
        MotionEvent event = MotionEvent.obtain(touchEvent);
        event.setLocation(touchEvent.getRawX(), touchEvent.getRawY());
        return event;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent touchEvent) {
        final int action = touchEvent.getAction();
        boolean result = false;
        if (action == MotionEvent.ACTION_DOWN) {
            // Both descendants must be found by these id names, because their bounds are read
            // below without a null check.
            View parent = findViewById(ResourceUtil
                    .getIdResource(getContext(), "dragTableLayout_parent"));
            View topdragTableLayout = findViewById(ResourceUtil
                    .getIdResource(getContext(), "dragTableLayout"));

            // Adding scrollY turns the touch into a content y, compared with a band offset by the
            // parent's top. For example, parent top 100, table top 20 and bottom 500 give a band
            // of 120 to 600; touch y 50 with scrollY 200 gives 250, which is inside.
            if (touchEvent.getY() + getScrollY() < parent.getTop()
                    + topdragTableLayout.getTop()) {
                inDragArea = false;
            } else if (touchEvent.getY() + getScrollY() > parent.getTop()
                    + topdragTableLayout.getBottom()) {
                inDragArea = false;
            } else {
                inDragArea = true;
            }
        }
        // Outside the band every event goes straight to normal scroll handling.
        if (!inDragArea) {
            result = super.onTouchEvent(touchEvent);
        } else {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchDownTime = System.currentTimeMillis();
                    touchDownX = (int) touchEvent.getX();
                    touchDownY = (int) touchEvent.getY();
                    // The copy is taken when the Runnable is created, during this call, not when
                    // it runs later.
                    handler.post(new Runnable() {
                        MotionEvent event = copyOnScreen(touchEvent);

                        public void run() {
                            if (pressListener != null) {
                                pressListener.onPress(event);
                            }
                        }
                    });

                    // After 600 ms the long press sets dragging and notifies. A release, a cancel
                    // or a move of more than 10 px cancels it first.
                    if (dragEnabled) {

                        handler.postDelayed(new Runnable() {
                            MotionEvent event = copyOnScreen(touchEvent);

                            public void run() {
                                dragging = true;
                                if (startDragListener != null) {
                                    startDragListener
                                            .onStartDrag(event);
                                }
                            }
                        }, LONG_PRESS_DELAY_MS);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A release before 600 ms removes the pending long press, so no drag starts.
                    // It also drops a press post that has not run yet.
                    handler.removeCallbacksAndMessages(null);
                    if (upListener != null) {
                        upListener.onUp();
                    }
                    // A tap needs under 200 ms and under 10 px on each axis. For example, down at
                    // (100,100) and up at (105,108) after 150 ms is a click; after 250 ms it is
                    // not.
                    if (System.currentTimeMillis() - touchDownTime < CLICK_TIME_LIMIT_MS
                            && Math.abs(touchDownX - touchEvent.getX()) < 10
                            && Math.abs(touchDownY - touchEvent.getY()) < 10) {
                        handler.post(new Runnable() {
                            MotionEvent event = copyOnScreen(touchEvent);

                            public void run() {
                                if (clickListener != null) {
                                    clickListener.onClick(event);
                                }
                            }
                        });
                    }
                    // A drag's release returns false without reaching the scroll view, and the
                    // flag is reset for the next gesture.
                    if (dragging) {
                        dragging = false;
                        return result;
                    }
                    result = super.onTouchEvent(touchEvent);
                    return result;
                case MotionEvent.ACTION_MOVE:
                    int motionX = (int) touchEvent.getX();
                    int motionY = (int) touchEvent.getY();
                    // Runs on every move past the 10 px limit, so onUp can be reported several
                    // times in one gesture.
                    if (Math.abs(motionX - touchDownX) > 10
                            || Math.abs(motionY - touchDownY) > 10) {
                        handler.removeCallbacksAndMessages(null);
                        if (upListener != null) {
                            upListener.onUp();
                        }
                    }

                    // While dragging, moves never reach the scroll view, so the content does not
                    // scroll.
                    if (dragging) {
                        return result;
                    }
                    break;
                default:
                    break;
            }
            // Down and other actions also reach the scroll view so it can track the gesture for
            // scrolling.
            result = super.onTouchEvent(touchEvent);
        }
        return result;
    }
}
