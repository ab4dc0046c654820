/*
 * Shows a paged list of single deals for one instrument and refreshes it on a timer while the list
 * sits near its top. Sticky EventBus events for a quote, a trade code or stock info set marketId
 * and stockCode and start a request that replaces the list. An exchange event empties the list and
 * clears both identifiers, so no request goes out until a new instrument arrives. requestDeals
 * asks QuoteApi for 15 deals up to a timestamp: the current time replaces the list, while the last
 * row's timestamp appends a next page. Each response's onFinish restarts or keeps the RefreshTimer
 * built in shouldLoadContent, using the server's autoRefresh flag.
 */
package com.velnorel.trade.ui.market;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.AbsListView;

import app.api.QuoteApi;
import app.context.ContextHolder;
import app.prefs.CommonPrefs;
import cc.fentefen.youbiquan.R;
import app.util.RefreshTimer;

import com.android.volley.VolleyError;
import com.android.volley.Request;

import com.velnorel.base.ui.fragment.BaseListFragment;
import com.velnorel.base.widget.pullToRefresh.PullRefreshListView;
import com.velnorel.common.utils.LogUtils;
import com.velnorel.trade.model.eventBus.QuoteAllEvent;
import com.velnorel.trade.model.eventBus.StockInfoEvent;
import com.velnorel.trade.model.eventBus.TradeCodeInfoEvent;
import com.velnorel.trade.model.eventBus.TradeExchangeEvent;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.quote.entity.DealDetail;

import market.DealDetailAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DealDetailFragment extends BaseListFragment {

    /**
     * Last exchange event applied; compared by identity so a sticky event delivered again is
     * ignored, and read in shouldLoadContent for the commodity interval of types 3 and 4.
     */
    private TradeExchangeEvent exchangeEvent;
    RefreshTimer refreshTimer;
    private static final String PRE_CLOSE_PRICE_KEY = "extra_pre_close_price";
    private StockInfoEvent stockInfoEvent;
    private QuoteAllEvent quoteAllEvent;
    /**
     * Latest autoRefresh flag from a successful response; a failed request leaves it as it was.
     */
    boolean autoRefresh;
    private int marketId;
    private String stockCode;
    private int fragmentType;
    /**
     * Polling runs only while the first visible row index is below 15, the same as the page size
     * requested.
     */
    private static final int FIRST_VISIBLE_THRESHOLD = 15;
    /**
     * Seconds between timer ticks, also sent with each request; when it is 0 or less, autoRefresh
     * is forced to false.
     */
    int refreshInterval;
    private TradeCodeInfoEvent tradeCodeInfoEvent;

    /**
     * The type is read back in shouldLoadContent; it filters the incoming events and picks which
     * preference supplies the refresh interval.
     */
    public static DealDetailFragment newInstance(int type) {
        DealDetailFragment fragment = new DealDetailFragment();
        Bundle args = new Bundle();
        args.putInt("extra_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.trade_fragment_mingxi;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.page_loading_view;
    }

    @Override
    protected boolean shouldLoadContent() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            fragmentType = arguments.getInt("extra_type");
        }
        // For types 3 and 4 the exchange's commodity interval is divided by 1000 with a floor of
        // 2, e.g. 5000 gives 5 and 1500 gives 1, raised to 2; without a positive interval the
        // trade preference is used.
        if (fragmentType == 3 || fragmentType == 4) {
            if (exchangeEvent != null && exchangeEvent.getExchange() != null && exchangeEvent.getExchange().getCommidityInterval() > 0) {
                refreshInterval = Math.max(exchangeEvent.getExchange().getCommidityInterval() / 1000, 2);
            } else {
                refreshInterval = CommonPrefs.getInt(getActivity(), "trade_refresh_interval");
            }
        } else {
            refreshInterval = CommonPrefs.getInt(getActivity(), "collection_refresh_interval");
        }
        // Every other lifecycle method and exchangeChange use refreshTimer, so they depend on this
        // method having run first.
        refreshTimer = new RefreshTimer(refreshInterval);
        refreshTimer.setListener(new RefreshTimer.RefreshListener() {
            @Override
            public void onRefresh() {
                // A timer tick replaces the list with the newest deals and scrolls back to the
                // top.
                forceRefresh = true;
                requestDeals(System.currentTimeMillis());
            }

            @Override
            public void onRefreshStopped() {
                // Only a pending replacement of the list (forceRefresh) is cancelled, and the flag
                // with it. A next page the user scrolls to still loads, is appended and ends its
                // footer's loading state.
                if (dealRequest != null && forceRefresh) {
                    dealRequest.cancel();
                    forceRefresh = false;
                }
            }
        });
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause stopped the timer; it only resumes when the user is near the top, so a deep read
        // position is not replaced.
        if (listView.getFirstVisiblePosition() < FIRST_VISIBLE_THRESHOLD) {
            refreshTimer.scheduleRefresh(true);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        refreshTimer.stopRefresh();
    }

    @Override
    protected void onContentReady(boolean fromCache) {
        // Registering delivers the latest sticky events straight away, so the handlers below can
        // fire here and start the first request.
        EventBus.getDefault().register(this);
        if (!fromCache && listView.getFirstVisiblePosition() < FIRST_VISIBLE_THRESHOLD) {
            refreshTimer.scheduleRefresh(true);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void stockChange(QuoteAllEvent event) {
        // Accepts only events for this fragment's type whose handler tag equals this activity's
        // hash code; the identity check skips the same sticky instance when it is delivered again
        // after a new registration.
        if (fragmentType != event.getType() || getActivity().hashCode() != event.getHandlerObj()) {
            return;
        }
        if (quoteAllEvent == event) {
            return;
        }
        quoteAllEvent = event;
        // The previous close price becomes the adapter's base price for each row.
        adapter.setBasePrice(event.getQuoteAll().getSnap().getPreClosePrice());
        marketId = event.getQuoteAll().getStockInfo().getMarket();
        stockCode = event.getQuoteAll().getStockInfo().getCode();
        forceRefresh = true;
        requestDeals(System.currentTimeMillis());

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void stockChange(TradeCodeInfoEvent event) {
        // Unlike the other two handlers, this one is filtered by type only, not by activity.
        if (fragmentType != event.getType()) {
            return;
        }
        if (tradeCodeInfoEvent == event) {
            return;
        }
        tradeCodeInfoEvent = event;
        marketId = event.getTradeSnapVo().getMarketId();
        stockCode = event.getTradeSnapVo().getCode();
        forceRefresh = true;
        requestDeals(System.currentTimeMillis());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void stockChange(StockInfoEvent event) {
        if (fragmentType != event.getType() || getActivity().hashCode() != event.getCurActivityTag()) {
            return;
        }
        if (stockInfoEvent == event) {
            return;
        }
        stockInfoEvent = event;
        marketId = event.getStockInfo().getMarket();
        stockCode = event.getStockInfo().getCode();
        forceRefresh = true;
        requestDeals(System.currentTimeMillis());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void exchangeChange(TradeExchangeEvent exchangeEvent) {
        // Stops polling and empties the list; zeroing marketId and stockCode makes requestDeals
        // return early until a stock event names a new instrument.
        if (this.exchangeEvent == exchangeEvent) {
            return;
        }
        this.exchangeEvent = exchangeEvent;
        refreshTimer.stopRefresh();
        adapter.clearItems();
        adapter.notifyDataSetChanged();
        marketId = 0;
        stockCode = null;
    }

    DealDetailAdapter adapter;

    @Override
    protected void findViews() {
        super.findViews();
        listView.setLoadingImage(R.drawable.app_generic_pulllistview_loading_small);
        setFootViewTextSize(getResources().getDimensionPixelSize(R.dimen.g_text_size_12sp));
        listView.setIsNestScrollableView(true);
        // The adapter exists only after views are found; the event handlers and callbacks use it.
        adapter = new DealDetailAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // Any scroll stops the timer, and onRefreshStopped then cancels a pending replacing
        // request. When scrolling goes idle, polling resumes only near the top.
        listView.addScrollCallback(new PullRefreshListView.OnScrollCallback() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LogUtils.log("onScrollStateChanged:" + scrollState);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (listView.getFirstVisiblePosition() < FIRST_VISIBLE_THRESHOLD) {
                        refreshTimer.scheduleRefresh(true);
                    } else {
                        refreshTimer.stopRefresh();
                    }
                } else {
                    refreshTimer.stopRefresh();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering with the view keeps handlers from touching a list that no longer exists.
        EventBus.getDefault().unregister(this);
        refreshTimer.stopRefresh();

    }

    @Override
    protected void initData() {
        showLoadingView();
    }

    @Override
    protected void loadNextPage() {
        // With no rows there is no timestamp to page from, so the base class is not told a next
        // page is loading.
        if (adapter.getCount() == 0) {
            return;// 列表为空，不加载了
        }

        super.loadNextPage();
        // The next page is keyed on the oldest shown row's timestamp, and forceRefresh is not set,
        // so the rows are appended.
        DealDetail detail = adapter.getItem(adapter.getCount() - 1);
        if (detail != null) {
            requestDeals(detail.getTimestamp());
        }
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // Pull-to-refresh replaces the list the same way a timer tick does.
        forceRefresh = true;
        requestDeals(System.currentTimeMillis());
    }

    /**
     * Holds only the most recent request, the one onRefreshStopped can cancel.
     */
    private Request dealRequest;
    boolean forceRefresh;

    private void requestDeals(long time) {
        // Returning here skips onFinish as well, so this call neither starts nor restarts the
        // timer.
        if (marketId == 0 || TextUtils.isEmpty(stockCode)) {
            return;
        }
        Context fragmentContext = getActivity();
        // When detached from an activity, the application context is used so a pending tick can
        // still send.
        if (fragmentContext == null) {
            fragmentContext = ContextHolder.getContext();
        }
        // Whether this request replaces the list (false for a next page), for onFinish.
        final boolean replacing = forceRefresh;
        // Asks for 15 deals up to the given time and passes the refresh interval along.
        dealRequest = QuoteApi.getDealDetails(fragmentContext, marketId, stockCode, time, 15,
                refreshInterval, new ListDataCallback(adapter, "", 0) {

                    @Override
                    public void onSuccess(Object o) {
                        handleResponse((DataResponse) o);
                    }

                    @Override
                    public void handleResponse(DataResponse jsonResponse) {
                        if (jsonResponse.success()) {
                            // The list is emptied only on success, before the base handler adds
                            // the new rows, so a failed refresh keeps the old rows.
                            if (forceRefresh) {
                                adapter.clearItems();
                            }
                            if (refreshInterval > 0) {
                                autoRefresh = jsonResponse.isAutoRefresh();
                            } else {
                                autoRefresh = false;
                            }
                        }
                        super.handleResponse(jsonResponse);
                        // After a replacement the view jumps to the first row; the flag is cleared
                        // even when the response failed, which is why onFinish relies on the
                        // captured value.
                        if (forceRefresh) {
                            listView.setSelection(0);
                            forceRefresh = false;
                        }
                    }

                    @Override
                    public void onError(VolleyError e) {
                        super.onError(e);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Hidden after both success and failure.
                        alertView.hide();
                        // Runs on success and failure, so polling continues with the last known
                        // autoRefresh. A next page that lands while the user reads rows from
                        // FIRST_VISIBLE_THRESHOLD down only keeps it; scrolling back up restarts.
                        if (replacing || listView.getFirstVisiblePosition() < FIRST_VISIBLE_THRESHOLD) {
                            refreshTimer.restartRefresh(autoRefresh);
                        } else {
                            refreshTimer.setRefreshEnabled(autoRefresh);
                        }
                    }
                });
    }

}
