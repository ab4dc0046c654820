/*
 * Adds load-more, scroll fan-out, header-skipping item clicks, nested-scroll hand-off and a bottom
 * bounce on top of the spinning-header pull-to-refresh list. The list is its own scroll and
 * item-click listener. onScroll records whether the last rows are reached, and
 * onScrollStateChanged fires load-more when scrolling settles there, unless load-more is disabled
 * or refreshing is set. Both scroll events are also forwarded to each registered OnScrollCallback.
 * Header drag updates arrive through the base class hook and are passed on to an optional
 * OnPullHeaderListener.
 */
package com.velnorel.base.widget.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import app.util.ResourceUtil;

import com.velnorel.common.utils.CollectionUtils;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.adapters.AbsListViewOverScrollDecorAdapter;

import java.util.ArrayList;
import java.util.List;

public class PullRefreshListView extends YbqBasePullToRefreshListView implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {


    private OnScrollPositionListener scrollPositionListener;
    private OnLoadMoreListener loadMoreListener;
    private OnTouchCallback touchCallback;

    /**
     * Written by onScroll only while a load-more listener is set, and read when the scroll state
     * becomes idle.
     */
    private boolean atBottom;
    /**
     * Read only by getItemTop; while it is null, getItemTop returns 0 for any position.
     */
    private View contentHeadView;

    /**
     * Load-more gate, on by default; it has no effect on pull-down refresh.
     */
    private boolean downLoadEnabled = true;
    /**
     * Set only from outside through setRefreshing; while true, load-more is not fired, so the
     * caller must clear it when loading ends.
     */
    private boolean refreshing;

    /**
     * Read on each edge check of the bounce adapter, so a change takes effect at once.
     */
    private boolean overScrollEnabled;
    /**
     * When true, onTouchEvent can decline touches on a list too short to scroll.
     */
    private boolean nestScrollable;

    /**
     * Created lazily by addScrollCallback; while it is null or empty, no callbacks run.
     */
    public List<OnScrollCallback> scrollCallbacks;

    public void setIsOverScroll(boolean overScroll) {
        this.overScrollEnabled = overScroll;
    }

    public void setIsNestScrollableView(boolean nestScroll) {
        this.nestScrollable = nestScroll;
    }

    public void setOnPullHeaderListener(OnPullHeaderListener listener) {
        this.pullHeaderListener = listener;
    }

    public PullRefreshListView(Context context) {
        this(context, null);
    }

    public PullRefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    /**
     * super builds the refresh header before init runs, and init needs that header to set its
     * background.
     */
    public PullRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Reporting the view as not opaque makes the framework draw whatever lies behind the list.
     */
    @Override
    public boolean isOpaque() {
        return false;
    }

    private void init() {
        // The color resource is looked up by name at runtime and painted behind the refresh
        // header.
        headerView.setBackgroundColor(getResources().getColor(ResourceUtil.getColorResource(getContext(), "page_bg")));
        // setScrollListener later replaces this listener with a wrapper that still forwards to
        // this object.
        setOnScrollListener(this);
        setOnItemClickListener(this);


        // No reference to the decorator is kept after it is built.
        new VerticalOverScrollBounceEffectDecorator(new AbsListViewOverScrollDecorAdapter(this) {

            @Override
            public boolean isInAbsoluteStart() {
                // The top edge never starts a bounce, which leaves downward pulls at the top to
                // the refresh header.
                return false;
            }

            @Override
            public boolean isInAbsoluteEnd() {
                // The bottom bounce runs only when it is enabled and the adapter reports the end
                // of the list.
                if (!overScrollEnabled) {
                    return false;
                }
                return super.isInAbsoluteEnd();
            }
        }, 1.5f, 1.0f, -2f);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load-more fires once per settle. For example, a fling that stops with the last rows on
        // screen calls onLoadMore when the state turns idle, provided no refresh is flagged.
        if (scrollState == SCROLL_STATE_IDLE && loadMoreListener != null && atBottom
                && downLoadEnabled && !refreshing) {
            loadMoreListener.onLoadMore();
        }

        // Callbacks run in the order they were added, after the load-more check.
        if (!CollectionUtils.isEmpty(scrollCallbacks)) {
            for (int i = 0; i < scrollCallbacks.size(); i++) {
                scrollCallbacks.get(i).onScrollStateChanged(view, scrollState);
            }
        }
    }

    private OnCustomItemClickListener itemClickListener;

    public void setCustomItemClickListener(OnCustomItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Reports the first visible position, forwards the event to the callbacks and, when a
     * load-more listener exists, recomputes atBottom.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (scrollPositionListener != null) {
            scrollPositionListener.onScrollPosition(firstVisibleItem);
        }

        if (loadMoreListener != null) {
            // totalItemCount includes header and footer rows, and an empty list never counts as
            // bottom. Example: total 20, first 12, visible 7 gives 19 >= 19, so atBottom is true
            // one row before the very end.
            atBottom = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
        }

        if (!CollectionUtils.isEmpty(scrollCallbacks)) {
            for (int i = 0; i < scrollCallbacks.size(); i++) {
                scrollCallbacks.get(i).onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }

    public void setScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        // The PauseOnScrollListener pauses image loading during touch scrolls and/or flings as the
        // flags choose, and forwards every event to this list, so the load-more and callback logic
        // keep working.
        setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling, this));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The callback fires on ACTION_DOWN before interception is decided, and it never changes
        // the result.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (touchCallback != null) {
                touchCallback.onTouch();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!nestScrollable) {
            return super.onTouchEvent(ev);
        }

        //如果前面没有足够的项能进行滑动，并且下拉刷新不可用，则将其交给外部scrollView处理手势事件

        if (getCount() <= getLastVisiblePosition() - getFirstVisiblePosition() + 1
                && !getHeadPullEnabled()) {
            // Returning false leaves the event unconsumed, so it goes back to a parent. Example:
            // getCount 5 (headers included) with positions 0 to 4 on screen gives 5 <= 5.
            return false;
        }

        return super.onTouchEvent(ev);
    }

    public void setLoadingMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setOnScrollOnTop(OnScrollPositionListener l) {
        scrollPositionListener = l;
    }

    public void setTouchCallBackListener(OnTouchCallback l) {
        touchCallback = l;
    }

    public void setmEnableDownLoad(boolean enabled) {
        downLoadEnabled = enabled;
    }

    /**
     * Must be reset to false by the caller, or load-more stays blocked.
     */
    public void setRefreshing(boolean isRefreshing) {
        this.refreshing = isRefreshing;
    }

    /**
     * Returns the base class header container, not the inflated content inside it.
     */
    public View getRefreshHeadView() {
        return headerView;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Called on every scroll with the first visible position, header rows included.
     */
    public interface OnScrollPositionListener {
        void onScrollPosition(int position);
    }

    public interface OnTouchCallback {
        void onTouch();
    }


    public interface OnCustomItemClickListener {
        void onCustomItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are passed on only when a custom listener exists, and clicks on header rows are
        // dropped. Example: with 2 headers, position 5 reaches the listener as 3, and the id is
        // passed unchanged.
        if (itemClickListener != null) {
            int headerViewCount = getHeaderViewsCount();
            if (position >= headerViewCount) {
                itemClickListener.onCustomItemClick(parent, view, position - headerViewCount, id);
            }
        }
    }

    /**
     * 设置第一个item
     */
    public void setContentHeadView(View view) {
        this.contentHeadView = view;
    }

    private OnPullHeaderListener pullHeaderListener;

    public interface OnPullHeaderListener {
        void onPullHeaderChanged(boolean update, int offset);
    }

    @Override
    protected void onPullHeaderChanged(boolean update, int headerHeight) {
        // Hook called by the base class on each drag step of the header; it forwards the step
        // unchanged.
        if (pullHeaderListener != null) {
            pullHeaderListener.onPullHeaderChanged(update, headerHeight);
        }
    }

    /**
     * 获取对应的位置的item和父亲view的距离.
     */
    public int getItemTop(int position) {
        //第一个item拿到
        if (null != contentHeadView) {
            // getChildAt counts attached children, so this is the top of the first child on
            // screen, which need not be adapter row 0; it returns 0 when no child is attached.
            if (position == 0) {
                if (getChildAt(position) != null) {
                    return getChildAt(position).getTop();
                } else {
                    return 0;
                }
            }
            //第二个item
            if (position == 1) {
                // The second item is measured as the content head's own top plus the full height
                // of the refresh header.
                return contentHeadView.getTop() + getListHeaderView().getHeight();
            }
            // Any other position gets this sentinel, which callers must treat as an unknown top.
            return -Integer.MAX_VALUE;
        }
        return 0;
    }

    public interface OnScrollCallback {

        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onScrollStateChanged(AbsListView view, int scrollState);
    }

    /**
     * A null callback is ignored, and a callback added twice is called twice per event.
     */
    public void addScrollCallback(OnScrollCallback callback) {
        if (callback != null) {
            if (scrollCallbacks == null) {
                scrollCallbacks = new ArrayList<>();
            }
            scrollCallbacks.add(callback);
        }
    }
}
