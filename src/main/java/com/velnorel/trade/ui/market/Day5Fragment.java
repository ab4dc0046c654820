/*
 * Shows a five-day intraday chart for one security in a KLine5DayView. It loads per-day minute
 * lists through QuoteApi.getMinK5Days and flattens them into one series. Market and stock come
 * first from the arguments and are replaced by a sticky QuoteAllEvent, which arrives once the
 * fragment registers on EventBus in onContentReady; that event starts a network-first load with
 * cache fallback. A RefreshTimer built in shouldLoadContent re-runs the load network-only. It is
 * scheduled on resume, stopped on pause and view destruction, and its stop callback cancels the
 * pending request. Each load's finish restarts the timer with the auto-refresh flag from the last
 * usable response.
 */
package com.velnorel.trade.ui.market;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.android.volley.Request;

import app.api.QuoteApi;
import app.callback.ResponseCallback;
import app.context.ContextHolder;
import app.inject.ViewInjector;
import app.prefs.CommonPrefs;
import cc.fentefen.youbiquan.R;
import app.util.DateUtil;
import app.util.RefreshTimer;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.fragment.BaseFragment;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.trade.model.eventBus.QuoteAllEvent;
import com.velnorel.trade.utils.kline.KLineStatistics;
import com.velnorel.trade.widget.kline.ChartActionListener;
import com.velnorel.trade.widget.kline.ChartActionProvider;
import com.velnorel.trade.widget.kline.KLine5DayView;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.quote.entity.MinK;
import com.zx.datamodels.quote.entity.MinK1Day;
import com.zx.datamodels.quote.entity.QuoteAll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Day5Fragment extends BaseFragment implements ChartActionProvider {

    /**
     * Last accepted event, compared by identity so that a sticky event delivered again after
     * re-registration does not start a second load.
     */
    private QuoteAllEvent quoteEvent;

    private QuoteAll quoteAll;

    private ChartActionListener chartListener;

    /**
     * Holds the argument value until an accepted QuoteAllEvent overwrites it.
     */
    private int marketId;

    private String stockCode;

    private int type;

    /**
     * Derived from type in shouldLoadContent: type 2 gives 1, type 1 gives 2, and any other type
     * leaves 0. Only events whose type equals this value are accepted.
     */
    private int quoteType;

    /**
     * Read from preferences. When it is not above zero, autoRefresh is forced to false after every
     * usable response.
     */
    private int refreshInterval;

    private RefreshTimer refreshTimer;

    /**
     * Set from the latest successful non-empty response and passed to restartRefresh in onFinish.
     * Failed or empty responses leave the previous value in place.
     */
    private boolean autoRefresh;

    /**
     * Half of one day's span on the x axis, used to place the date label keys; see loadData.
     */
    private int unitWidth;

    private int totalWidth;

    /**
     * Per-day minute count taken from the market info. A value of 0 makes loadData derive the
     * widths from the first day's data instead.
     */
    private int minKCount;

    @ViewInject("day5_view")
    private KLine5DayView day5View;

    /**
     * Kept so that the refresh timer's stop callback can cancel the load still in flight.
     */
    private Request request;

    /**
     * Copy of the flattened series from the latest usable response. It is cleared before
     * refilling, so it never mixes two loads.
     */
    private List<MinK> minKs = new ArrayList<>();

    /**
     * Stores the listener and applies it right away if the view is already injected; otherwise
     * findViews applies it later.
     */
    @Override
    public void setOnChartActionListener(ChartActionListener listener) {
        this.chartListener = listener;
        if (day5View != null) {
            day5View.setOnChartActionListener(chartListener);
        }
    }

    public static Day5Fragment newInstance(int type, int marketId, String stockCode) {
        Day5Fragment fragment = new Day5Fragment();
        Bundle args = new Bundle();
        args.putInt("extra_type", type);
        args.putInt("extra_market_id", marketId);
        args.putString("extra_stock_code", stockCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sticky, so an event posted before registration is still delivered; it runs on the main
     * thread because it touches the view. Besides the type and identity checks, the event's
     * handler object must equal the host activity's hashCode, so events meant for another screen
     * are ignored. Because getActivity() is dereferenced here, the fragment must be attached.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void quoteSnapChange(QuoteAllEvent event) {
        if (quoteType == event.getType()
                && getActivity().hashCode() == event.getHandlerObj()
                && quoteEvent != event) {
            quoteEvent = event;
            quoteAll = event.getQuoteAll();
            marketId = event.getQuoteAll().getMarketInfo().getMarket();
            stockCode = event.getQuoteAll().getStockInfo().getCode();
            day5View.showLoading();
            minKCount = quoteAll.getMarketInfo().getMinKCount();
            loadData("network_else_cache");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.trade_fragment_5_day;
    }

    /**
     * Reads the arguments and builds the refresh timer. onResume and onDestroyView use
     * refreshTimer directly, so this method must have run before them.
     */
    @Override
    protected boolean shouldLoadContent() {
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("extra_type");
            marketId = args.getInt("extra_market_id");
            stockCode = args.getString("extra_stock_code");
        }
        if (type == 2) {
            quoteType = 1;
        } else if (type == 1) {
            quoteType = 2;
        }
        refreshInterval = CommonPrefs.getInt(getActivity(),
                "collection_refresh_interval");
        refreshTimer = new RefreshTimer(refreshInterval);
        // Timer ticks reload network-only, so periodic refreshes never serve cached data.
        refreshTimer.setListener(new RefreshTimer.RefreshListener() {
            @Override
            public void onRefresh() {
                loadData("network_only");
            }

            @Override
            public void onRefreshStopped() {
                if (request != null) {
                    request.cancel();
                }
            }
        });
        return true;
    }

    @Override
    protected void findViews() {
        ViewInjector.injectViews(this, rootView);
        if (chartListener != null) {
            day5View.setOnChartActionListener(chartListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Schedules a refresh each time the fragment becomes visible again; onPause stops it.
        refreshTimer.scheduleRefresh(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshTimer.stopRefresh();
    }

    /**
     * Registering here delivers any pending sticky QuoteAllEvent. When the base class reports that
     * no cached content was loaded, refreshing is scheduled as well.
     */
    @Override
    protected void onContentReady(boolean loadedCache) {
        EventBus.getDefault().register(this);
        if (!loadedCache) {
            refreshTimer.scheduleRefresh(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        refreshTimer.stopRefresh();
    }

    /**
     * Builds the request from the current marketId and stockCode, so an accepted event must set
     * both before calling this method.
     */
    private void loadData(final String cachePolicy) {
        Context context = getActivity();
        // Falls back to the application-level context, so a load started while detached still has
        // a context to use.
        if (context == null) {
            context = ContextHolder.getContext();
        }
        request = QuoteApi.getMinK5Days(context,
                marketId,
                stockCode,
                cachePolicy,
                new ResponseCallback() {
                    protected void handleResponse(DataResponse<List<MinK1Day>> response) {
                        if (response.success()) {
                            List<MinK1Day> minK1Days = response.getData();
                            if (!CollectionUtils.isEmpty(minK1Days)) {
                                List<MinK> minKList = new ArrayList<>();
                                // Width example: with minKCount 0 and a first day of 241 points
                                // over 5 days, unitWidth is 240 / 2 = 120 and totalWidth is 241 *
                                // 5 = 1205. With minKCount 240, unitWidth is 24 and totalWidth is
                                // (48 + 1) * 5 = 245. Integer division truncates throughout.
                                if (minKCount == 0 && !CollectionUtils.isEmpty(minK1Days.get(0).getMinKs())) {
                                    unitWidth = (minK1Days.get(0).getMinKs().size() - 1) / 2;
                                    totalWidth = minK1Days.get(0).getMinKs().size() * minK1Days.size();
                                } else {
                                    unitWidth = minKCount / 10;
                                    totalWidth = (minKCount / 5 + 1) * minK1Days.size();
                                }
                                // Maps x positions, written as strings, to labels. Key 0 is blank;
                                // each day i gets its date at unitWidth * (2i + 1) and a blank at
                                // unitWidth * (2i + 2). With unitWidth 24, day 0 is labelled at 24
                                // and closes at 48, and day 1 is labelled at 72 and closes at 96.
                                Map<String, String> timeStrings = new HashMap<>();
                                timeStrings.put("0", "");
                                for (int i = 0, len = minK1Days.size(); i < len; i++) {
                                    MinK1Day minK1Day = minK1Days.get(i);
                                    // A day with no points still gets its label keys but adds
                                    // nothing to the series.
                                    if (!CollectionUtils.isEmpty(minK1Day.getMinKs())) {
                                        minKList.addAll(minK1Day.getMinKs());
                                    }
                                    timeStrings.put("" + unitWidth * (2 * i + 1), DateUtil.formatFullDate(minK1Day.getDate()));
                                    timeStrings.put("" + unitWidth * (2 * i + 2), "");
                                }
                                day5View.setTimeLabels(unitWidth,
                                        totalWidth,
                                        timeStrings);
                                minKs.clear();
                                minKs.addAll(minKList);

                                // The largest amount across all days becomes the view's base
                                // value.
                                long max = KLineStatistics.getMaxAmount(minKList);
                                day5View.setBasePrice(max);
                                Pair<Double, Double> pair = KLineStatistics.getCurrentPriceRange(minKList);
                                // When no price range is available, both limit lines are drawn at
                                // 0.
                                double min = 0.0, maxPrice = 0;
                                if (pair != null) {
                                    min = pair.first;
                                    maxPrice = pair.second;
                                }

                                day5View.drawPriceLimitLines(min, maxPrice);
                                day5View.setMinKData(minKList);

                                if (refreshInterval > 0) {
                                    autoRefresh = response.isAutoRefresh();
                                } else {
                                    autoRefresh = false;
                                }
                            }
                        }
                    }

                    @Override
                    protected void onSuccess(Object result) {
                        handleResponse((DataResponse<List<MinK1Day>>) result);
                    }

                    // Runs after both success and failure. It hides the loading state and restarts
                    // the timer with whatever value autoRefresh holds at that moment.
                    @Override
                    protected void onFinish() {
                        day5View.hideLoading();
                        refreshTimer.restartRefresh(autoRefresh);
                    }
                });

    }
}
