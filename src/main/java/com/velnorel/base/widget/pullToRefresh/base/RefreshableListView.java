/*
 * A ListView whose header and, optionally, footer can be pulled out to start a refresh or a load.
 * Every touch passes through dispatchTouchEvent, which runs a state machine in state. On a down
 * event, isAtTop and isAtBottom choose pull-down or pull-up. A move past the touch slop switches
 * to release-to-refresh or release-to-load, cancels the list's own handling of the gesture, and
 * resizes the header or footer by 5/9 of the finger travel. Lifting the finger starts the refresh.
 * Inside this class, state leaves refreshing only through setState. finishLoadMore keeps the
 * header open for at least 500 ms after a refresh starts.
 */
package com.velnorel.base.widget.pullToRefresh.base;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

/**
 * 可下拉改变表头的ListView
 *
 */
public class RefreshableListView extends ListView {

    /**
     * Codes for the touch state machine. They are only compared with ==, so only their being
     * distinct matters.
     */
    private static final int statePullDown = 1;
    private static final int statePullUp = 4;
    private static final int stateReleaseToRefresh = 2;
    private static final int stateReleaseToLoad = 5;
    //刷新消息延迟
    private static final int delayMillis = 500;
    private static final int stateNormal = 0;
    /**
     * Same value as MotionEvent.INVALID_POINTER_ID, which the move branch also assigns.
     */
    private static final int invalidPointerId = -1;
    private static final int stateRefreshing = 3;
    /**
     * 列表头部底部view对象
     */
    protected HeaderView headerView;
    /**
     * Created in init but added as a list footer only by setBottomContentView(int).
     */
    protected FooterView bottomView;
    /**
     * The pointer whose y drives the pull. It is set on down and pointer-down, and invalid after
     * up or cancel and while a horizontal child owns the gesture.
     */
    private int activePointerId;
    private OnUpdateListener updateListener;
    private OnPullUpUpdateListener pullUpUpdateListener;
    /**
     * 表头当前状态\上次滑动状态
     */
    private int state;
    /**
     * 必须滑动所有距离后start生效
     */
    private int touchSlop;
    /**
     * 顶部/底部滑动手指位置
     */
    private float lastY;
    /**
     * Used only to compare horizontal and vertical travel on move; it is updated on every move.
     */
    private float lastX;
    /**
     * Stamped when a pull-down refresh starts; finishLoadMore measures the minimum display time
     * from it.
     */
    private long lastRefreshTime;
    /**
     * 是否可下拉刷新
     */
    private boolean headPullEnabled = true;
    /**
     * 是否可上拉刷新
     */
    private boolean bottomContentEnabled = false;

    /**
     * When true, touches skip the pull logic entirely and go straight to the ListView.
     */
    private boolean suspendPull = false;

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setSuspendPull(boolean suspendPull) {
        this.suspendPull = suspendPull;
    }

    /**
     * 设置内容底部view
     */
    public void setBottomContentView(int contentResId) {
        // Only this overload turns on bottom pulling and registers the footer, as a non-selectable
        // row. The View overload below only adds content.
        bottomContentEnabled = true;
        View content = LayoutInflater.from(getContext()).inflate(contentResId, bottomView, false);
        bottomView.addView(content);
        addFooterView(bottomView, null, false);
    }

    public void setBottomContentView(View contentView) {
        bottomView.addView(contentView);
    }

    public void setContentView(int contentResId) {
        headPullEnabled = true;
        // The content is inflated with the header as parent but not attached, so its layout params
        // suit the header; then it is added.
        View content = LayoutInflater.from(getContext()).inflate(contentResId, headerView, false);
        headerView.addView(content);
    }

    /**
     * 设置头部底部view
     */
    public void setContentView(View contentView) {
        // Unlike the resource overload, this does not set headPullEnabled.
        headerView.addView(contentView);
    }

    /**
     * 获取头部底部view
     */
    public HeaderView getListHeaderView() {
        return headerView;
    }

    /**
     * 设置下拉刷新更新监听
     */
    public void setOnUpdateTask(OnUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * 设置上啦拉刷新更新监听
     */
    public void setOnPullUpUpdateTask(OnPullUpUpdateListener pullUpUpdateListener) {
        this.pullUpUpdateListener = pullUpUpdateListener;
    }

    /**
     * 滚动到顶部并自动下拉刷新
     */
    public void finishRefresh() {

        // Does nothing while refreshing. Otherwise it jumps to the top and, 500 ms later, resets
        // the header and runs the same start path as a pull.
        if (state != stateRefreshing) {
            setSelectionFromTop(0, 0);
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 自动复位头部
                    headerView.reset();
                    // 自动下拉刷新一次
                    startPullDownRefresh();
                }
            }, delayMillis);
        }
    }

    /**
     * 下拉刷新结束
     */
    public void finishLoadMore() {
        // Example: a refresh started 200 ms ago posts the collapse after 300 ms more; one started
        // 800 ms ago collapses at once. onRefreshFinished is called after the collapse animation
        // starts.
        long elapsedTime = System.currentTimeMillis() - lastRefreshTime;
        long waitTime = delayMillis;
        if (elapsedTime < waitTime) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    headerView.animateHeightTo(0);
                    // 回调
                    if (updateListener != null) {
                        updateListener.onRefreshFinished();
                    }
                }
            }, waitTime - elapsedTime);
        } else {
            headerView.animateHeightTo(0);
            // 回调
            if (updateListener != null) {
                updateListener.onRefreshFinished();
            }
        }
    }

    /**
     * 设置在滑动到listHeader之后是否可以继续下拉刷新
     */
    public void setHeadPullEnabled(boolean headPullEnabled) {
        this.headPullEnabled = headPullEnabled;
    }

    public boolean getHeadPullEnabled() {
        return this.headPullEnabled;
    }

    /**
     * 设置头部底部view变化监听
     */
    protected void setOnHeaderViewChangedListener(OnHeaderViewChangedListener viewChangedListener) {
        // The listener is stored straight on the header view, which invokes it.
        headerView.listener = viewChangedListener;
    }

    /**
     * 设置头部底部view变化监听
     */
    protected void setOnBottomViewChangedListener(OnBottomViewChangedListener viewChangedListener) {
        bottomView.listener = viewChangedListener;
    }

    private void init() {
        Context context = getContext();
        // 设置空的header/footer,用来接受手指移动事件


        headerView = new HeaderView(context, this);
        // Added in the constructor, so it comes before any adapter set later and takes list
        // position 0, shifting every adapter row by one.
        addHeaderView(headerView);

        bottomView = new FooterView(context, this);

        // 初始化拖动状态
        state = stateNormal;
        //必须滑动的距离
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 开始上啦刷新
     */
    private void startPullUpRefresh() {
        // If the footer cannot refresh, it is animated shut and the state is left as it was.
        if (bottomView.canRefresh()) {
            if (pullUpUpdateListener != null) {
                pullUpUpdateListener.onRefresh();
            }
            state = stateRefreshing;
        } else {
            bottomView.animateHeightTo(0);
        }
    }

    /**
     * 开始下拉刷新
     */
    private void startPullDownRefresh() {
        // The listener hears onRefresh before the header switches to its refreshing display; the
        // timestamp is taken after both.
        if (headerView.canRefresh()) {
            // 通知外部回调
            if (updateListener != null) {
                updateListener.onRefresh();
            }
            headerView.showRefreshing(null);
            // 设置状态
            state = stateRefreshing;
            lastRefreshTime = System.currentTimeMillis();
        } else {
            headerView.animateHeightTo(0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        if (suspendPull) {
            return super.dispatchTouchEvent(event);
        }

        // While refreshing, new pulls cannot begin; the list scrolls normally.
        if (state == stateRefreshing) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Records the pointer and start point, then lets isAtTop and isAtBottom set the state.
            // isAtBottom runs second, so when both ends match, pull-up wins.
            case MotionEvent.ACTION_DOWN: {
                // 保存触点ID
                activePointerId = MotionEventCompat.getPointerId(event, 0);
                // 保存触点初始位置
                lastX = event.getX();
                lastY = event.getY();
                //刷新contentView初始数据
                isAtTop();
                isAtBottom();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // 重置触点ID
                activePointerId = invalidPointerId;
                // Only the release states start work; a finger lifted in pull-down or pull-up
                // state starts nothing.
                if (state == stateReleaseToRefresh) {
                    startPullDownRefresh();
                } else if (state == stateReleaseToLoad) {
                    startPullUpRefresh();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                //横向滑动且触点落在可横向滚动的子view上时，交给子view处理，不执行下拉刷新
                if (state == stateNormal && Math.abs(event.getX() - lastX) > Math.abs(event.getY() - lastY) && hitsScrollableChild(this, event.getX(), event.getY())) {
                    // With the pointer cleared, later moves of this gesture stop at the pointer
                    // check, so the horizontal child keeps them until another pointer goes down.
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    return super.dispatchTouchEvent(event);
                }

                lastX = event.getX();
                float y;
                // ID未初始化,等待下一个触摸事件
                if (activePointerId == invalidPointerId)
                    break;

                // Re-checked on each move while normal, so a list that reaches the top during a
                // gesture can still start a pull.
                if (state == stateNormal) {
                    isAtTop();
                    isAtBottom();
                }

                if (state == statePullDown) {
                    y = MotionEventCompat.getY(event, MotionEventCompat.findPointerIndex(event, activePointerId));
                    int childTop = (int) (y - lastY);

                    // The slop test uses the distance moved from the reference y, which is kept
                    // until a pull starts.
                    if (childTop > 0 && childTop >= touchSlop) {
                        lastY = y;
                        state = stateReleaseToRefresh;
                        // The same event is turned into ACTION_CANCEL and sent to the ListView, so
                        // it drops its press and scroll handling. The release block below then
                        // sees zero travel for this event and consumes it.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(event);
                    } else {
                        state = stateNormal;
                    }
                } else if (state == statePullUp) {
                    y = MotionEventCompat.getY(event, MotionEventCompat.findPointerIndex(event, activePointerId));
                    int childTop = (int) (y - lastY);
                    // Here lastY follows every move, unlike in the pull-down branch.
                    lastY = y;

                    if (childTop < 0 && Math.abs(y) >= touchSlop) {
                        state = stateReleaseToLoad;
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(event);
                    } else {
                        state = stateNormal;
                    }
                }

                // Example: a header 90 px tall and a finger move of 18 px give 90 + 18*5/9 = 100.
                // A move up of 9 px gives -5 and shrinks it. Returning true keeps the ListView
                // from scrolling.
                if (state == stateReleaseToRefresh) {
                    y = MotionEventCompat.getY(event, MotionEventCompat.findPointerIndex(event, activePointerId));
                    int childTop = (int) (y - lastY);
                    lastY = y;
                    // 偏移量按5/9缩小
                    setHeaderHeight(headerView.getHeight() + childTop * 5 / 9);
                    return true;
                } else if (state == stateReleaseToLoad) {
                    y = MotionEventCompat.getY(event, MotionEventCompat.findPointerIndex(event, activePointerId));
                    int childTop = (int) (y - lastY);
                    lastY = y;
                    // 偏移量按5/9缩小
                    setBottomHeight(bottomView.getHeight() - childTop * 5 / 9);
                    return true;
                }

                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                int pointerIndex = MotionEventCompat.getActionIndex(event);
                // 保存当前活动的触摸点Y
                lastY = MotionEventCompat.getY(event, pointerIndex);
                // 更新被追踪触点
                activePointerId = MotionEventCompat.getPointerId(event, pointerIndex);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                handlePointerUp(event);
                break;
            }
        }
        // Any event not consumed above, including those in pull states below the slop, reaches the
        // ListView unchanged.
        return super.dispatchTouchEvent(event);
    }

    /**
     * 检查触点是否落在可横向滚动的子view（HorizontalScrollView、ViewPager、RecyclerView）上，递归查找子view。
     *
     * @param viewGroup The parent.
     * @param x         X touch coordinate in the viewGroups coordinate system.
     * @param y         Y touch coordinate in the viewGroups coordinate system.
     * @return True if a scrollable child was hit.
     */
    private boolean hitsScrollableChild(ViewGroup viewGroup, float x, float y) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            Rect rect = new Rect();
            child.getHitRect(rect);
            // The hit rect is in the parent's coordinates, and the same x and y are passed down on
            // recursion.
            if (rect.contains((int) x, (int) y)) {
                if (child instanceof HorizontalScrollView) {
                    return true;
                } else if (child instanceof ViewPager) {
                    return true;
                } else if (child instanceof RecyclerView) {
                    return true;
                } else if (child instanceof ViewGroup && hitsScrollableChild((ViewGroup) child, x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void handlePointerUp(MotionEvent event) {
        // Only acts when the lifted pointer is the tracked one. Another finger lifting leaves
        // tracking as it was.
        int pointerIndex = MotionEventCompat.getActionIndex(event);
        int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastY = MotionEventCompat.getY(event, newPointerIndex);
            activePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
        }
    }

    /**
     * 设置ListView显示状态
     */
    void setState(int state) {
        // Package-private, and within this class the only way to move state out of refreshing.
        this.state = state;
    }

    private void setHeaderHeight(int height) {
        headerView.setHeaderHeight(height);
    }

    /**
     * 设置底部view大小
     */
    private void setBottomHeight(int height) {
        bottomView.setBottomHeight(height);
    }

    /**
     * 判断是否到达底部，到达则进入上拉状态
     */
    private boolean isAtBottom() {
        // Returns false when no child is attached or bottom content is off. It also leaves state
        // unchanged when the result is false.
        boolean flag = false;
        if (getChildCount() == 0 || !bottomContentEnabled) {
            return flag;
        }

        int lastVisiblePos = getLastVisiblePosition();

        if (lastVisiblePos == getAdapter().getCount() - 1) {
            // 最后一条item可见
            // 判断最后一条item的位置
            int bottomPos = getChildAt(getChildCount() - 1).getBottom();
            // 获取 ListView 显示的内容区域的 bottom 值
            int limitPos = getBottom() - getTop();

            // The last child's bottom must equal the list height exactly. With a height of 800, a
            // child bottom of 800 matches, but 801 (cut off) does not.
            if (bottomPos == limitPos) {
                // 触碰到底部
                flag = true;
            }
        }

        if (flag) {
            state = statePullUp;
        }
        return flag;
    }

    private boolean isAtTop() {
        boolean flag = false;
        // An empty list, or one with header pulling turned off, returns true and so enters the
        // pull-down state.
        if (getChildCount() == 0 || !headPullEnabled) {
            flag = true;
            return flag;
        } else {
            int firstPos = getFirstVisiblePosition();
            // 获取第一个子项的top位置 && 第一个子项的top相对于ListView（即自己）内边距的位置
            int topPos = getChildAt(0).getTop() - getPaddingTop();
            // Example: with a padding top of 10 and the first child at top 10, topPos is 0 and
            // position 0 is first, so the list counts as at the top.
            if (topPos > 0 || firstPos != 0) {
                //判断若第一条item不可见，则说明ListView不处于顶部，不能下拉刷新
                //若第一条item可见，且ListView距离上面的表头的位置大于0,则说明此ListView不处于顶部，执行不下拉刷新
                flag = false;
            } else {
                // 触碰到顶部
                flag = true;
            }
        }

        if (flag) {
            state = statePullDown;
        }
        return flag;
    }

    /**
     * 回调接口
     */
    public interface OnUpdateListener {
        /**
         * 开始刷新
         */
        void onRefresh();

        /**
         * 刷新结束
         */
        void onRefreshFinished();
    }

    /**
     * 上啦的回调接口
     */
    public interface OnPullUpUpdateListener extends OnUpdateListener {
    }

    /**
     * 头部变化回调接口
     */
    public interface OnHeaderViewChangedListener {
        /**
         * 刷新开始
         */
        void onRefreshStart(View view);

        /**
         * 头部view滑动进行中
         */
        void onHeaderScrolled(View contentView, int curHeight, int maxHeight, boolean fullUp, boolean readyRefresh);

        /**
         * 内容view在某个状态
         */
        void onHeaderStateChanged(View contentView, boolean fullUp, int maxHeight);

        /**
         * 刷新完成
         */
        void onRefreshComplete(View contentView, boolean readyRefresh);
    }

    /**
     * 底部view变化回调
     */
    public interface OnBottomViewChangedListener extends OnHeaderViewChangedListener {

    }

}
