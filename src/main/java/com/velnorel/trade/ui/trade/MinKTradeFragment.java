/*
 * Shows a minute K-line chart and a price header for the stock chosen on one trade page, which is
 * identified by the type argument. Quote, code and exchange events arrive on the main thread and
 * set the stock and the QuoteAll snapshot. The first QuoteAll after a stock change seeds the bar
 * list and axes, and requestMinK then fetches bars, passing the last stored bar's time, and merges
 * them. A RefreshTimer repeats requestMinK while the fragment is resumed and the market is in
 * trading time, and a Handler restarts the timer at each trading-time point. Touching the page
 * pauses refreshing until it is released.
 */
package com.velnorel.trade.ui.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.TextView;

import com.android.volley.Request;

import com.github.mikephil.charting.data.Entry;
import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.fragment.BaseFragment;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.trade.model.eventBus.QuoteAllEvent;
import com.velnorel.trade.model.eventBus.QuoteSnapEvent;
import com.velnorel.trade.model.eventBus.TouchTradePageEvent;
import com.velnorel.trade.model.eventBus.TradeCodeInfoEvent;
import com.velnorel.trade.model.eventBus.TradeExchangeEvent;
import com.velnorel.trade.utils.kline.KLineStatistics;
import com.velnorel.trade.widget.kline.ChartActionListener;
import com.velnorel.trade.widget.kline.MinKLineView;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.quote.entity.MarketInfo;
import com.zx.datamodels.quote.entity.MinK;
import com.zx.datamodels.quote.entity.QuoteAll;
import com.zx.datamodels.quote.entity.QuoteSnap;
import com.zx.datamodels.trade.common.vo.TradeSnapVo;

import app.api.QuoteApi;
import app.callback.ResponseCallback;
import app.context.ContextHolder;
import app.inject.ViewInjector;
import app.prefs.CommonPrefs;
import app.util.IntentThrottle;
import app.util.NumberFormatter;
import app.util.RefreshTimer;
import app.util.StatEvents;
import app.util.TimeRangeUtils;
import app.util.TrendColors;

import com.github.mikephil.charting.highlight.Highlight;

import cc.fentefen.youbiquan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MinKTradeFragment extends BaseFragment {

    /**
     * Page type from the extra_type argument; the quote, code and touch handlers compare it with
     * the event's type so that only events for this page are handled.
     */
    private int type;
    @ViewInject("stock_name_tv") private TextView stockNameView;
    @ViewInject("stock_current_info_tv") private TextView stockInfoView;
    @ViewInject("minK_view") private MinKLineView minKView;

    private int marketId;
    private String stockCode;
    private String stockName;
    /**
     * The in-flight min-K request, kept so that onRefreshStopped can cancel it.
     */
    private Request dataRequest;
    /**
     * Read from preferences; when it is 0 or less, autoRefresh is forced off after each reply.
     */
    private int refreshInterval;
    /**
     * Whether the server asked for auto refresh on the last non-empty successful reply; onFinish
     * passes it to restartRefresh, so a failed or empty reply keeps the previous value.
     */
    private boolean autoRefresh;
    private RefreshTimer refreshTimer;

    /**
     * Set by updateChart; while true, further QuoteAllEvents only update the header and timers.
     * stockChange clears it so the next QuoteAllEvent reseeds and redraws the chart.
     */
    private boolean dataLoaded;

    private QuoteAll quoteAll;
    /**
     * Bars drawn on the chart: seeded from quoteAll, extended by requestMinK and emptied on an
     * exchange change. This same list instance is handed to minKView.setData.
     */
    private List<MinK> minKs = new ArrayList<>();
    /**
     * Last handled event of each kind; sticky events are delivered again on each register, and the
     * identity checks skip one already processed.
     */
    private QuoteAllEvent lastQuoteAllEvent;
    private TradeCodeInfoEvent lastCodeInfoEvent;
    private TradeExchangeEvent lastExchangeEvent;
    /**
     * Holds the trading-time callbacks; scheduleTradingTimers and onDestroyView both clear all of
     * its messages.
     */
    private Handler handler = new Handler();

    /**
     * Stores type under extra_type, which shouldLoadContent reads back.
     */
    public static MinKTradeFragment newInstance(int type) {
        MinKTradeFragment f = new MinKTradeFragment();
        Bundle args = new Bundle();
        args.putInt("extra_type", type);
        f.setArguments(args);

        return f;
    }

    @Override
    protected boolean shouldLoadContent() {
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("extra_type");
        }

        // refresh interval
        refreshInterval = CommonPrefs.getInt(getActivity(), "trade_refresh_interval");
        // The timer calls requestMinK on each tick and cancels the in-flight request when it is
        // stopped.
        refreshTimer = new RefreshTimer(refreshInterval);
        refreshTimer.setListener(new RefreshTimer.RefreshListener() {
            @Override
            public void onRefresh() {
                requestMinK();
            }

            @Override
            public void onRefreshStopped() {
                if (dataRequest != null) {
                    dataRequest.cancel();
                }
            }
        });

        return true;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void quoteSnapChange(QuoteAllEvent event) {
        // Accepts only events for this page type that were posted for the hosting activity
        // instance (matched by its hashCode) and that are not the instance already handled.
        if (type == event.getType() && getActivity().hashCode() == event.getHandlerObj() && lastQuoteAllEvent != event) {
            lastQuoteAllEvent = event;
            quoteAll = event.getQuoteAll();
            if (quoteAll != null) {
                updateStockHeader(event.getQuoteAll().getSnap());
                // Trading-time points come from the quote's market info, so they are rescheduled
                // whenever a new QuoteAll arrives.
                scheduleTradingTimers();
            }

            // Only the first QuoteAll after loading or after a stock change seeds the chart;
            // updateChart(true) also sends the first requestMinK.
            if (!dataLoaded) {
                updateChart(true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quoteSnapChange(QuoteSnapEvent event) {
        // Snap-only updates refresh the header text and colour, not the chart.
        if (type == event.getType()) {
            updateStockHeader(event.getQuoteSnap());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void stockChange(TradeCodeInfoEvent event) {
        if (type == event.getType() && lastCodeInfoEvent != event) {
            lastCodeInfoEvent = event;
            // Stops refreshing and clears the loaded flag, so no request runs for the old code and
            // the next QuoteAllEvent reseeds the chart.
            dataLoaded = false;
            refreshTimer.stopRefresh();
            TradeSnapVo vo = event.getTradeSnapVo();
            if (vo != null) {
                marketId = vo.getMarketId();
                stockCode = vo.getCode();
                stockName = vo.getName();
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void exchangeChange(TradeExchangeEvent event) {
        // An exchange switch drops all stock state and blanks the chart and header; marketId 0 and
        // a null code make requestMinK return early until a new stock is set.
        if (lastExchangeEvent != event) {
            lastExchangeEvent = event;
            refreshTimer.stopRefresh();
            quoteAll = null;
            marketId = 0;
            stockCode = null;
            stockName = null;
            // Emptied before clearChart, which hands the now empty list to the view.
            minKs.clear();
            clearChart();

            stockNameView.setText("- -");
            stockInfoView.setText("最新: - -  - -  - -");
            stockInfoView.setTextColor(TrendColors.getTrendTextColor(getActivity(), TrendColors.Trend.REMAIN));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void touchDown(TouchTradePageEvent event) {
        // map the touched page type to the matching min-K fragment type
        int type = 0;
        if (event.getType() == 1) {
            type = 3;
        } else if (event.getType() == 2) {
            type = 4;
        }
        // Only the fragment whose type matches the mapped value reacts; for example event type 2
        // maps to 4. A touch stops refreshing and a release schedules it again.
        if (type == this.type) {
            if (event.isTouching()) {
                if (refreshTimer != null) {
                    refreshTimer.stopRefresh();
                }
            } else {
                if (refreshTimer != null) {
                    refreshTimer.scheduleRefresh(true);
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.trade_fragment_trade_min_k;
    }

    @Override
    protected void onContentReady(boolean success) {
        // Registering delivers the latest sticky QuoteAllEvent and TradeExchangeEvent at once; the
        // last-event identity checks skip those already handled.
        EventBus.getDefault().register(this);

        // When content loading reports failure, refresh state is rebuilt from the current quote:
        // refreshing is enabled only inside the market's trading time, and then the timer is
        // scheduled.
        if (!success) {
            // refresh interval
            refreshInterval = CommonPrefs.getInt(getActivity(), "trade_refresh_interval");
            if (quoteAll != null && quoteAll.getMarketInfo() != null) {
                boolean trendTime = TimeRangeUtils.isInTimeRange(quoteAll.getMarketInfo().getTradeTime(), System.currentTimeMillis());
                refreshTimer.setRefreshEnabled(trendTime);
                // The trading-time callbacks removed in onDestroyView are posted again.
                scheduleTradingTimers();
            }
            refreshTimer.scheduleRefresh(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer, drops pending trading-time callbacks and unregisters, so no timer tick
        // or event reaches the destroyed views.
        refreshTimer.stopRefresh();
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Entry point for the host to resume refreshing. Like onResume, it enables refreshing only
     * inside trading time when market info is known, and it does nothing before shouldLoadContent
     * creates the timer.
     */
    public void startRefresh() {
        if (refreshTimer != null) {
            if (quoteAll != null && quoteAll.getMarketInfo() != null) {
                boolean trendTime = TimeRangeUtils.isInTimeRange(quoteAll.getMarketInfo().getTradeTime(), System.currentTimeMillis());
                refreshTimer.setRefreshEnabled(trendTime);
            }
            refreshTimer.scheduleRefresh(true);
        }
    }

    /**
     * Counterpart that pauses refreshing; it does nothing before the timer exists.
     */
    public void stopRefresh() {
        if (refreshTimer != null) {
            refreshTimer.stopRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // refresh automatically
        if (quoteAll != null && quoteAll.getMarketInfo() != null) {
            // The enabled state follows whether now lies inside the market's trade time; without
            // market info the previous state is kept.
            boolean trendTime = TimeRangeUtils.isInTimeRange(quoteAll.getMarketInfo().getTradeTime(), System.currentTimeMillis());
            refreshTimer.setRefreshEnabled(trendTime);
        }
        refreshTimer.scheduleRefresh(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Refreshing runs only between onResume and onPause.
        refreshTimer.stopRefresh();
    }

    @Override
    protected void findViews() {
        ViewInjector.injectViews(this, rootView);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();

        minKView.setOnChartActionListener(new ChartActionListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

            }

            @Override
            public void onValueUnselected() {

            }

            @Override
            public void onChartClicked() {
                // The detail screen opens only when a stock is set, that is, when a code and a
                // non-zero market id are known.
                if (!TextUtils.isEmpty(stockCode) && marketId != 0) {
                    StatEvents.logEventWithLabel(getActivity(), "click_trade_k_line_270", type == 1 ? "买" : "卖");
                    Intent intent = new Intent(getContext().getString(R.string.base_action_CollectionDetailActivity));
                    intent.putExtra("extra_stock_code", stockCode);
                    intent.putExtra("extra_stock_name", stockName);
                    intent.putExtra("extra_market_id", marketId);
                    IntentThrottle.startActivity(getContext(), intent);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Starts with a zeroed price frame and the current, possibly empty, bar list, without the
        // loading indicator.
        minKView.drawPriceLines(0, 0, 0);
        minKView.setData(minKs);
        minKView.hideLoading();
    }

    /**
     * Clears pending callbacks, then posts one callback for each trade-time point still in the
     * future, delayed by its distance from now; each callback calls startRefresh(false). For
     * example, a point 10 minutes ahead is posted with a 600000 ms delay, and points at or before
     * now are skipped.
     */
    private void scheduleTradingTimers() {
        if (quoteAll != null) {
            handler.removeCallbacksAndMessages(null);

            List<Long> timePoints = TimeRangeUtils.parseTimeRanges(quoteAll.getMarketInfo().getTradeTime());
            long now;
            for (int i = 0; i < timePoints.size(); i++) {
                // now is read on each iteration, so each delay is measured when its callback is
                // posted.
                now = System.currentTimeMillis();
                if (timePoints.get(i) > now) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshTimer.startRefresh(false);
                        }
                    }, timePoints.get(i) - now);
                }
            }
        }
    }

    private void requestMinK() {
        // nothing to request until market id and stock code are known
        if (marketId == 0 || TextUtils.isEmpty(stockCode)) {
            return;
        }

        // request minK
        int time = 0;
        // The last stored bar's time is sent with the request, or 0 when there are no bars.
        if (!CollectionUtils.isEmpty(minKs)) {
            time = minKs.get(minKs.size() - 1).getTime();
        }
        Context context = getActivity();
        // getActivity is null once the fragment is detached, for example when a timer tick lands
        // after detach; the application context is used then.
        if (context == null) {
            context = ContextHolder.getContext();
        }
        dataRequest = QuoteApi.getMinK(context, marketId, stockCode, time, new ResponseCallback() {
            @Override
            protected void onSuccess(Object obj) {
                handleResponse((DataResponse<List<MinK>>) obj);
            }

            protected void handleResponse(DataResponse<List<MinK>> response) {
                if (response.success()) {
                    List<MinK> newKLines = response.getData();
                    if (!CollectionUtils.isEmpty(newKLines)) {
                        // The last stored bar is dropped before appending, so the reply takes its
                        // place: with bars b1..b5 and a reply [x, y], the list becomes b1..b4, x,
                        // y.
                        if (!CollectionUtils.isEmpty(minKs)) {
                            minKs.remove(minKs.size() - 1);
                        }
                        minKs.addAll(newKLines);

                        // update chart
                        updateChart(false);

                        // auto refresh?
                        if (refreshInterval > 0) {
                            autoRefresh = response.isAutoRefresh();
                        } else {
                            // not refresh automatically
                            autoRefresh = false;
                        }
                    }
                }
            }

            @Override
            protected void onFinish() {
                // Runs after success or failure and restarts the timer with the last autoRefresh
                // flag.
                refreshTimer.restartRefresh(autoRefresh);
            }
        });
    }

    /**
     * Null snaps are ignored. The header shows price, change and change rate, in a colour chosen
     * from the change rate.
     */
    private void updateStockHeader(QuoteSnap snap) {
        if (snap != null) {
            stockNameView.setText(snap.getName());

            int color = TrendColors.getTrendColor(getActivity(), snap.getWaveRate());
            stockInfoView.setTextColor(color);
            stockInfoView.setText("最新：" + NumberFormatter.formatTwoDecimals(snap.getCurrentPrice())
                    + "  " + NumberFormatter.formatTwoDecimals(snap.getWave())
                    + "  " + NumberFormatter.formatPercent(snap.getWaveRate()));
        }
    }

    /**
     * Resets axis labels, volume maximum and price lines to zero, then redraws with minKs, which
     * exchangeChange empties first.
     */
    public void clearChart() {
        minKView.setXAxisLabels(0, 0, null);
        minKView.setMaxValue(0);
        minKView.drawPriceLines(0, 0, 0);
        minKView.setData(minKs);
    }

    private void updateChart(boolean updateAxis) {
        // Skips the redraw when detached, before any QuoteAll has arrived, or before the views are
        // injected.
        if (getActivity() == null || quoteAll == null || minKView == null) {
            return;
        }

        dataLoaded = true;
        minKView.hideLoading();

        // extract data
        quoteAll.getStockInfo();
        QuoteSnap snap = quoteAll.getSnap();
        MarketInfo marketInfo = quoteAll.getMarketInfo();

        // updateAxis reseeds the bars from the QuoteAll only when it carries some; otherwise the
        // current list is kept.
        if (updateAxis && !CollectionUtils.isEmpty(quoteAll.getMinKs())) {
            minKs.clear();
            minKs.addAll(quoteAll.getMinKs());
        }

        // x-axis labels, volume maximum and price range
        Map<String, String> timeLabels = marketInfo.getTradeTimeLabels();
        if (timeLabels != null) {
            minKView.setXAxisLabels(marketInfo.getMinKGap(), marketInfo.getMinKCount(), timeLabels);
        }
        // The volume ceiling and the price range are both computed over the full bar list.
        long maxValue = KLineStatistics.getMaxAmount(minKs);
        minKView.setMaxValue(maxValue);
        Pair<Double, Double> pair = KLineStatistics.getCurrentPriceRange(minKs);
        double maxPrice = 0;
        double minPrice = 0;
        if (pair != null) {
            maxPrice = pair.first;
            minPrice = pair.second;
        }

        // fall back to ±10% around the previous close when the range is unusable
        double preClosePrice = snap.getPreClosePrice();
        // For example, a previous close of 0 is replaced by 1, giving lines at 1.1 and 0.9. A
        // close of 10 with an all-zero range, or with a flat range at 10, gives 11 and 9. Any
        // other range is drawn as computed.
        if (preClosePrice == 0) {
            preClosePrice = 1;
            maxPrice = preClosePrice * 1.1;
            minPrice = preClosePrice * 0.9;
        } else if (minPrice == 0 && maxPrice == 0) {
            maxPrice = preClosePrice * 1.1;
            minPrice = preClosePrice * 0.9;
        } else if (minPrice == maxPrice && maxPrice == preClosePrice) {
            maxPrice = preClosePrice * 1.1;
            minPrice = preClosePrice * 0.9;
        }
        minKView.drawPriceLines(preClosePrice, maxPrice, minPrice);
        minKView.setData(minKs);

        // refresh minK
        if (updateAxis) {
            // Only the seeding call fetches more bars; calls made from a reply pass false, so a
            // reply does not trigger another request.
            requestMinK();
        }
    }
}
