/*
 * Shows a load-more row under a ListView, or under a RecyclerView whose adapter is a
 * HeaderFooterAdapter, and calls LoadMoreListener.onLoadMore when the user scrolls to the end or
 * taps the row. Three flags drive it: loading blocks repeated requests, hasMore allows
 * scroll-triggered loads and clickable allows tap-triggered loads. showLoading and showMessage put
 * the row back if removeFooter took it out, as tracked by footerRemoved. Only showMessage, the
 * showViewMore variants and removeFooter clear loading, so each load's end must be reported
 * through one of them.
 */
package com.velnorel.base.widget;

import cc.fentefen.youbiquan.R;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnorel.base.recyclerview.HeaderFooterAdapter;
import com.velnorel.base.widget.pullToRefresh.PullRefreshListView;
import com.velnorel.common.utils.DensityUtils;

import app.util.ResourceUtil;

/**
 * @Description: 列表底部的加载更多视图
 */
public class FootView extends LinearLayout {
    /**
     * Inflated inner row. It starts GONE and becomes visible on the first showLoading or
     * showMessage.
     */
    private LinearLayout footerView;
    private Context context;
    private TextView moreText;
    private ProgressBar progressBar;
    private ListView listView;
    private RecyclerView recyclerView;
    private LoadMoreListener moreListener;
    /**
     * Tap loading stays off and scroll loading on until showMessage sets them.
     */
    private boolean clickable = false;
    /**
     * True only after removeFooter has detached this view, so the show methods re-add it once.
     */
    private boolean footerRemoved = false;
    private boolean loading = false;
    private boolean hasMore = true;

    public FootView(Context context, int bgDrawable) {
        super(context);
        this.context = context;
        // Inflated with a null parent, so the row's size comes from the params set next.
        footerView = (LinearLayout) LayoutInflater.from(context).inflate(ResourceUtil.getLayoutResource(context,"app_widget_list_foot_view"), null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(lp);
        addView(footerView);
        footerView.setVisibility(View.GONE);
        moreText = (TextView) footerView.findViewById(ResourceUtil.getIdResource(context,"moreTextView"));
        progressBar = (ProgressBar) footerView.findViewById(ResourceUtil.getIdResource(context,"moreProgress"));
        // A zero bgDrawable keeps the layout's own background on the inner bg view.
        if (bgDrawable != 0) {
            footerView.findViewById(ResourceUtil.getIdResource(context,"bg")).setBackgroundResource(bgDrawable);

        }
        footerView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap starts a load only after showMessage has enabled clicks and while no load
                // is running. showLoading sets loading first, so a second tap is ignored.
                if (clickable && !loading) {
                    showLoading();
                    if (moreListener != null) {
                        moreListener.onLoadMore();
                    }
                }
            }
        });
    }

    /**
     * <p class="note">
     * 设置滑动监听
     * </p>
     *
     * @param listView 滑动到列表底部时加载更多
     */
    public void setListView(final ListView listView) {
        this.listView = listView;
        // A PullRefreshListView gets a callback through addScrollCallback. Any other list gets
        // setOnScrollListener, which replaces whatever scroll listener that list had.
        if (listView instanceof PullRefreshListView) {
            ((PullRefreshListView) this.listView).addScrollCallback(new PullRefreshListView.OnScrollCallback() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    if (hasMore && !loading) {
                        // All three must hold: the last row is on screen, the list has at least
                        // one row beyond its headers and footers, and scrolling has stopped.
                        // Example: one header, one footer and no data give a count of 2, which is
                        // not greater than 2, so nothing loads.
                        if ((FootView.this.listView.getLastVisiblePosition() == FootView.this.listView.getCount() - 1)
                                && (FootView.this.listView.getCount() > FootView.this.listView
                                .getFooterViewsCount() + FootView.this.listView.getHeaderViewsCount())
                                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            showLoading();
                            if (moreListener != null) {
                                moreListener.onLoadMore();
                            }
                        }
                    }

                }

                @Override
                public void onScroll(AbsListView absListView, int i, int i1, int i2) {

                }
            });
        } else {
            this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (hasMore && !loading) {
                        if ((FootView.this.listView.getLastVisiblePosition() == FootView.this.listView.getCount() - 1)
                                && (FootView.this.listView.getCount() > FootView.this.listView
                                .getFooterViewsCount() + FootView.this.listView.getHeaderViewsCount())
                                && scrollState == SCROLL_STATE_IDLE) {
                            showLoading();
                            if (moreListener != null) {
                                moreListener.onLoadMore();
                            }
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        }
    }

    /**
     * The listener is added rather than set, so other scroll listeners on the RecyclerView keep
     * working.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The adapter is read on every state change, so it may be set after this call. An
                // adapter that is not a HeaderFooterAdapter disables scroll loading. The layout
                // manager must be a LinearLayoutManager for the cast below.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null && adapter instanceof com.velnorel.base.recyclerview.HeaderFooterAdapter) {
                    com.velnorel.base.recyclerview.HeaderFooterAdapter headerFooterAdapter = (com.velnorel.base.recyclerview.HeaderFooterAdapter) adapter;
                    if (hasMore && !loading) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                        // Same rule as the list branch: the last adapter position is visible,
                        // there is at least one item beyond headers and footers, and the scroll is
                        // idle.
                        if (lastVisibleItemPosition == headerFooterAdapter.getItemCount() - 1) {
                            int itemCount = headerFooterAdapter.getItemCount();
                            int footerCount = headerFooterAdapter.getFooterCount();
                            if (itemCount > (footerCount + headerFooterAdapter.getHeaderCount())
                                    && newState == RecyclerView.SCROLL_STATE_IDLE) {
                                showLoading();
                                if (moreListener != null) {
                                    moreListener.onLoadMore();
                                }
                            }

                        }
                    }
                }

            }
        });
    }

    /**
     * This constructor inflates nothing, so footerView, moreText and progressBar stay null. The
     * methods that use them rely on the other constructors.
     */
    public FootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FootView(Context context, ListView listView) {
        this(context, 0, listView);
    }

    public FootView(Context context, int bgDrawable, ListView listView) {
        this(context, bgDrawable);
        setListView(listView);
    }

    /**
     * textColor is a color value passed straight to setTextColor, not a resource id.
     */
    public FootView(Context context, int bgDrawable, int textColor, ListView listView) {
        this(context, bgDrawable);
        moreText.setTextColor(textColor);
        setListView(listView);
    }

    /**
     * Uses a fixed selector background for the row.
     */
    public FootView(Context context, RecyclerView recyclerView) {
        this(context, R.drawable.app_selector_list_item_white_gray);
        setRecyclerView(recyclerView);
    }

    /**
     * <p class="note">
     * 设置footView字体大小
     * </p>
     *
     * @param textSize 字体大小
     */
    public void setFootViewTextSize(int textSize) {
        // The size is taken in pixels, not in sp.
        moreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * <p class="note">
     * 设置footView 背景
     * </p>
     *
     * @param bgResource 背景图片id
     */
    public void setFootViewBackground(int bgResource) {
        footerView.setBackgroundResource(bgResource);
        // Also sets 15dp of vertical padding, replacing the padding the row had.
        footerView.setPadding(0, DensityUtils.dpToPx(getContext(), 15.0F), 0, DensityUtils.dpToPx(getContext(), 15.0F));
    }

    /**
     * <p class="note">
     * 设置加载更多监听
     * </p>
     *
     * @param moreListener 加载更多回调
     */
    public void setOnMoreListener(LoadMoreListener moreListener) {
        this.moreListener = moreListener;
    }

    /**
     * <p class="note">
     * 设置显示 加载中
     * </p>
     */
    public void showLoading() {
        // loading is set before anything else, so scroll and tap handlers that run in the meantime
        // start no second request.
        loading = true;
        moreText.setText("正在加载更多");
        progressBar.setVisibility(View.VISIBLE);
        footerView.setVisibility(VISIBLE);
        if (footerRemoved) {
            // A ListView takes precedence. If there is neither a ListView nor a
            // HeaderFooterAdapter, footerRemoved stays true and the row is not re-added.
            if (listView != null) {
                listView.addFooterView(this);
                footerRemoved = false;
            } else if (recyclerView != null && recyclerView.getAdapter() != null
                    && recyclerView.getAdapter() instanceof HeaderFooterAdapter) {
                ((HeaderFooterAdapter) recyclerView.getAdapter()).addFooter(this);
                footerRemoved = false;
            }

        }
    }

    /**
     * <p class="note">
     * 显示提示语
     * </p>
     *
     * @param message   加载提示语
     * @param clickable 是否可点击
     */
    public void showMessage(String message, boolean clickable) {
        // hasMore is the opposite of clickable: a tappable message stops scroll loading, and a
        // plain message keeps it on. Example: showViewMore() gives clickable true and hasMore
        // false, so only a tap loads.
        showMessage(message, clickable, !clickable);
    }

    /**
     * <p class="note">
     * 显示提示语
     * </p>
     *
     * @param message   加载文案
     * @param clickable 是否可点击
     * @param hasMore   是否可滑动加载更多
     */
    public void showMessage(String message, boolean clickable, boolean hasMore) {
        // Hides the progress bar. loading is cleared last, after the other flags are updated.
        moreText.setText(message);
        progressBar.setVisibility(View.GONE);
        footerView.setVisibility(VISIBLE);
        if (footerRemoved) {
            if (listView != null) {
                listView.addFooterView(this);
                footerRemoved = false;
            } else if (recyclerView != null && recyclerView.getAdapter() != null
                    && recyclerView.getAdapter() instanceof HeaderFooterAdapter) {
                ((HeaderFooterAdapter) recyclerView.getAdapter()).addFooter(this);
                footerRemoved = false;
            }

        }
        // A disabled row does not run its click listener, on top of the clickable check inside
        // that listener.
        if (!clickable) {
            footerView.setEnabled(false);
        } else {
            footerView.setEnabled(true);
        }
        this.hasMore = hasMore;
        this.clickable = clickable;
        loading = false;
    }

    /**
     * <p class="note">
     * 查看更多
     * </p>
     */
    public void showViewMore() {
        showMessage("查看更多", true);
    }

    /**
     * <p class="note">
     * 查看更多
     * </p>
     *
     * @param canLoadMore true 可加载更多  false 不可加载更多
     */
    public void showViewMore(boolean canLoadMore) {
        // With canLoadMore false the row is not tappable, but scroll loading stays on through
        // hasMore = !clickable.
        showMessage("查看更多", canLoadMore);
    }

    /**
     * <p class="note">
     * 去掉FootView
     * </p>
     */
    public void removeFooter() {
        // With all three flags cleared, neither scrolling nor tapping starts a load until
        // showMessage or showLoading runs again.
        clickable = false;
        hasMore = false;
        loading = false;
        // Guarded so that a second call does not try to remove a footer that is already gone.
        if (!footerRemoved) {
            if (listView != null) {
                listView.removeFooterView(this);
                footerRemoved = true;
            } else if (recyclerView != null && recyclerView.getAdapter() != null
                    && recyclerView.getAdapter() instanceof HeaderFooterAdapter) {
                ((HeaderFooterAdapter) recyclerView.getAdapter()).removeFooter(this);
                footerRemoved = true;
            }
        }
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
