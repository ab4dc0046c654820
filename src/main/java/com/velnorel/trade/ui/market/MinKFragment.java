/*
 * Draws an intraday minute chart for one instrument and keeps extending it by polling. The
 * identifiers come from the arguments and later from a sticky StockInfoEvent. A sticky
 * QuoteAllEvent supplies the quote (snapshot, stock info, market info and seed minute bars) and
 * calls renderChart(true), which draws and then calls requestMinKs. requestMinKs asks for bars
 * from the last local bar's time, drops that last bar, appends the reply and redraws without
 * chaining another request. Its onFinish restarts the RefreshTimer with the server's autoRefresh,
 * so ticks keep calling requestMinKs. The minKs list is shared by the chart and the requests.
 */
package com.velnorel.trade.ui.market;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Pair;
import android.view.View;

import app.api.QuoteApi;
import app.callback.ResponseCallback;
import app.context.ContextHolder;
import app.inject.ViewInjector;
import app.prefs.CommonPrefs;
import cc.fentefen.youbiquan.R;
import app.util.RefreshTimer;

import com.android.volley.Request;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.fragment.BaseFragment;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.trade.model.eventBus.QuoteAllEvent;
import com.velnorel.trade.model.eventBus.StockInfoEvent;
import com.velnorel.trade.utils.kline.KLineStatistics;
import com.velnorel.trade.widget.kline.ChartActionListener;
import com.velnorel.trade.widget.kline.ChartActionProvider;
import com.velnorel.trade.widget.kline.MinKLineView;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.quote.entity.MarketInfo;
import com.zx.datamodels.quote.entity.MinK;
import com.zx.datamodels.quote.entity.QuoteAll;
import com.zx.datamodels.quote.entity.QuoteSnap;
import com.zx.datamodels.quote.entity.QuoteStockInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MinKFragment extends BaseFragment implements ChartActionProvider {

    @ViewInject("minK_view")
    private MinKLineView minKView;
    private int marketId;
    private String stockCode;
    private int refreshInterval;
    private boolean autoRefresh;
    /**
     * The pending minute-bar request, kept so a stopped timer can cancel it.
     */
    private Request minKPresenter;
    private RefreshTimer refreshTimer;
    private boolean chartDrawn;
    private QuoteAllEvent quoteAllEvent;
    private QuoteAll quoteAll;
    private int type;
    /**
     * Event type derived from the argument type in shouldLoadContent; both event handlers compare
     * against it.
     */
    private int eventType;
    private StockInfoEvent stockInfoEvent;
    /**
     * Minute bars shown on the chart; cleared on a stock change, seeded from the quote when empty
     * and extended by each response.
     */
    private List<MinK> minKs = new ArrayList<>();

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void stockChange(StockInfoEvent event) {
        // Filters by event type and this activity's hash code; the identity check ignores the same
        // sticky instance delivered again.
        if (eventType != event.getType() || getActivity().hashCode() != event.getCurActivityTag()) {
            return;
        }
        if (stockInfoEvent == event) {
            return;
        }
        stockInfoEvent = event;
        // Polling stops and the bars are dropped, but nothing is requested here; the old quote
        // stays in place until the next QuoteAllEvent draws and requests.
        refreshTimer.stopRefresh();
        minKs.clear();

        marketId = event.getStockInfo().getMarket();
        stockCode = event.getStockInfo().getCode();

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void quoteSnapChange(QuoteAllEvent event) {
        if (eventType != event.getType() || getActivity().hashCode() != event.getHandlerObj()) {
            return;
        }
        if (quoteAllEvent == event) {
            return;
        }
        quoteAllEvent = event;
        quoteAll = event.getQuoteAll();
        // Draws at once from the quote's data, then fetches newer bars.
        renderChart(true);

    }

    @ViewInject("extending_data_layout")
    private View extendingDataLayout;

    /**
     * This may be called before the views exist, so the listener is stored and applied again in
     * findViews.
     */
    @Override
    public void setOnChartActionListener(ChartActionListener chartActionListener) {

        this.chartActionListener = chartActionListener;
        if (minKView != null) {
            minKView.setOnChartActionListener(this.chartActionListener);
        }
    }

    private ChartActionListener chartActionListener;

    public static MinKFragment newInstance(int type, int marketId, String stockCode) {
        MinKFragment fragment = new MinKFragment();
        Bundle args = new Bundle();
        args.putInt("extra_type", type);
        args.putInt("extra_market_id", marketId);
        args.putString("extra_stock_code", stockCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.trade_fragment_min_k;
    }

    @Override
    protected boolean shouldLoadContent() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getInt("extra_type");
            marketId = arguments.getInt("extra_market_id");
            stockCode = arguments.getString("extra_stock_code");
        }
        // Type 2 maps to event type 1 and type 1 to event type 2; any other type leaves eventType
        // at 0.
        if (type == 2) {
            eventType = 1;
        } else if (type == 1) {
            eventType = 2;
        }
        // The timer keeps this interval; later reads of the preference change only the autoRefresh
        // gate.
        refreshInterval = CommonPrefs.getInt(getActivity(), "collection_refresh_interval");
        refreshTimer = new RefreshTimer(refreshInterval);
        refreshTimer.setListener(new RefreshTimer.RefreshListener() {
            @Override
            public void onRefresh() {
                requestMinKs();

            }

            @Override
            public void onRefreshStopped() {
                if (minKPresenter != null) {
                    minKPresenter.cancel();
                }
            }
        });
        return true;
    }

    public void setRefreshInterval(int secs) {
        // Changes only the timer; refreshInterval keeps the preference value it uses for the
        // autoRefresh check.
        refreshTimer.setIntervalSeconds(secs);
    }

    @Override
    protected void onContentReady(boolean fromCache) {
        EventBus.getDefault().register(this);
        if (!fromCache) {
            refreshInterval = CommonPrefs.getInt(getActivity(), "collection_refresh_interval");
            refreshTimer.scheduleRefresh(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        refreshTimer.stopRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike the deal list, polling resumes on every resume, whatever the scroll state.
        refreshTimer.scheduleRefresh(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshTimer.stopRefresh();
    }

    @Override
    protected void findViews() {
        ViewInjector.injectViews(this, rootView);
        // Hidden until renderChart learns whether the instrument shows extended data.
        extendingDataLayout.setVisibility(View.GONE);
        if (chartActionListener != null) {
            minKView.setOnChartActionListener(chartActionListener);
        }
    }

    @Override
    protected void initData() {
        minKView.showLoading();
    }

    private void requestMinKs() {

        // The last local bar's time is the start, so that bar is sent again; it is 0 when there
        // are no bars.
        int startTime = 0;
        if (!CollectionUtils.isEmpty(minKs)) {
            startTime = minKs.get(minKs.size() - 1).getTime();
        }
        Context fragmentContext = getActivity();
        if (fragmentContext == null) {
            fragmentContext = ContextHolder.getContext();
        }
        minKPresenter = QuoteApi.getMinK(fragmentContext, marketId, stockCode, startTime, new ResponseCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((DataResponse) o);
            }

            protected void handleResponse(DataResponse<List<MinK>> response) {
                if (response.success()) {
                    List<MinK> mins = response.getData();
                    // An empty reply leaves the bars and autoRefresh unchanged. With local bars
                    // 09:30 to 09:45 and a reply of 09:45 to 09:47, the local 09:45 is removed and
                    // three bars are appended, assuming the reply begins at startTime.
                    if (!CollectionUtils.isEmpty(mins)) {
                        if (!CollectionUtils.isEmpty(minKs)) {
                            //去除重叠数据
                            minKs.remove(minKs.size() - 1);
                        }
                        minKs.addAll(mins);
                        renderChart(false);
                        if (refreshInterval > 0) {
                            autoRefresh = response.isAutoRefresh();
                        } else {
                            autoRefresh = false;
                        }
                    }
                }
            }

            @Override
            protected void onFinish() {
                // Runs after both success and failure, so polling goes on with the last known
                // autoRefresh.
                refreshTimer.restartRefresh(autoRefresh);
            }
        });
    }

    /**
     * 最近的分时行情数据
     */
    private void renderChart(boolean resetTimer) {
        // Without a quote nothing is drawn, and with resetTimer set no request is sent either.
        if (getActivity() == null || quoteAll == null || minKView == null) {
            return;
        }
        minKView.hideLoading();
        QuoteStockInfo stockInfo = quoteAll.getStockInfo();
        QuoteSnap quoteSnap = quoteAll.getSnap();
        MarketInfo marketInfo = quoteAll.getMarketInfo();

        // The quote's bars seed the chart only when none are held yet, so polled bars are not
        // duplicated.
        if (CollectionUtils.isEmpty(minKs) && !CollectionUtils.isEmpty(quoteAll.getMinKs())) {
            minKs.addAll(quoteAll.getMinKs());
        }
        // Only type 0 shows the extended-data panel; any other type detaches it.
        if (stockInfo.getType() == 0) {//普通股票类型，显示扩展数据
            showExtendingFragment();
            extendingDataLayout.setVisibility(View.VISIBLE);
        } else {
            hideExtendingFragment();
            extendingDataLayout.setVisibility(View.GONE);
        }

        if (marketInfo != null) {
            Map<String, String> timeLabels = marketInfo.getTradeTimeLabels();
            if (timeLabels != null) {
                // Axis labels are set only when the market info carries trade time labels.
                minKView.setXAxisLabels(marketInfo.getMinKGap(), marketInfo.getMinKCount(), timeLabels);
            }
        }

        //设置底部数据的最大值，用于计算绘制高度
        long maxVolume = KLineStatistics.getMaxAmount(minKs);
        // The largest volume scales the height of the bottom bars.
        minKView.setMaxValue(maxVolume);

        //计算当前价格的最大最小值
        Pair<Double, Double> pair = KLineStatistics.getCurrentPriceRange(minKs);
        double maxPrice;
        double minPrice;
        if (pair != null) {
            maxPrice = pair.first;
            minPrice = pair.second;
        } else {
            minPrice = maxPrice = 0d;
        }
        //计算最大最小值，用于绘制

        double close = quoteSnap.getPreClosePrice();
        // A close of 0 becomes 1.0 with bounds 1.1 and 0.9. With no price range, or with all bars
        // at the close (close 20 gives 22 and 18), the bounds are ±10% of the close. Otherwise the
        // bars' own range is kept, e.g. 20.4 and 19.5.
        if (close == 0) {//昨收价为0时按1.0计算
            close = 1.0d;
            maxPrice = close * 1.1;//按10%涨跌幅的极值设置默认的收盘价上下限
            minPrice = close * 0.9;
        } else if (minPrice == 0 && maxPrice == 0) {//没有价格区间
            maxPrice = close * 1.1;//按10%涨跌幅的极值设置默认的收盘价上下限
            minPrice = close * 0.9;
        } else if (minPrice == maxPrice && maxPrice == close) {
            //最大值、最小值与收盘价相同
            maxPrice = close * 1.1;
            minPrice = close * 0.9;
        }

        minKView.drawPriceLines(close, maxPrice, minPrice);

        minKView.setData(minKs);
        chartDrawn = true;

        // Only the quote-driven draw chains a request; draws from poll responses pass false so
        // they do not loop.
        if (resetTimer) {
            requestMinKs();
        }
    }

    private void hideExtendingFragment() {
        if (extendingFragment != null) {
            FragmentTransaction mTrans = getChildFragmentManager().beginTransaction();
            // Detaching keeps the fragment instance so showExtendingFragment can attach it again.
            mTrans.detach(extendingFragment);
            mTrans.commitAllowingStateLoss();
        }
    }

    private ExpandingDataFragment extendingFragment;

    private void showExtendingFragment() {

        // The first call adds a new panel and later calls re-attach it; commitAllowingStateLoss
        // lets the commit go ahead even after state has been saved.
        FragmentTransaction mTrans = getChildFragmentManager().beginTransaction();
        if (extendingFragment == null) {
            extendingFragment = ExpandingDataFragment.newInstance(eventType);
            mTrans.add(R.id.extending_data_layout, extendingFragment);
        } else {
            mTrans.attach(extendingFragment);
        }
        mTrans.commitAllowingStateLoss();
    }
}
