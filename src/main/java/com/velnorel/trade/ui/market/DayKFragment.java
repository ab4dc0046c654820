/*
 * Shows a paged daily, weekly or monthly candlestick chart in a DayKLineView, fetching PAGE_SIZE
 * bars per request. chartType picks the API: getDayK for daily bars, or getMergeK with period 1 or
 * 2 for weekly or monthly bars. An accepted sticky QuoteAllEvent resets pageIndex to 0 and reloads
 * network-first. When the view reports that it reached its edge, the next page is requested
 * network-only until a response marks the series as ended. Each request captures its page number:
 * page 0 replaces the data, later pages are appended, and a failed later page rolls pageIndex back
 * so it can be retried.
 */
package com.velnorel.trade.ui.market;

import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;

import app.api.QuoteApi;
import app.callback.ResponseCallback;
import app.inject.ViewInjector;
import cc.fentefen.youbiquan.R;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.fragment.BaseFragment;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.trade.model.eventBus.QuoteAllEvent;
import com.velnorel.trade.widget.kline.ChartActionListener;
import com.velnorel.trade.widget.kline.ChartActionProvider;
import com.velnorel.trade.widget.kline.DayKLineView;
import com.velnorel.trade.widget.kline.LoadingStateListener;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.quote.entity.KData;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * K线图表，分页加载K线数据
 */
public class DayKFragment extends BaseFragment implements ChartActionProvider {

    public final static String ORIENTATION_EXTRA_KEY = "extra_orientation";
    public final static int TYPE_DAY = 1;
    public final static int TYPE_WEEK = 2;
    public final static int TYPE_MONTH = 3;

    /**
     * Number of bars requested per page; how many are shown at once is set on the view separately.
     */
    private final static int PAGE_SIZE = 200;

    private int chartType;

    private int orientation;

    private int marketId;

    private String stockCode;

    /**
     * Derived from orientation: 2 gives 1, 1 gives 2, and any other value leaves 0. Incoming
     * QuoteAllEvents must carry this type.
     */
    private int quoteType;

    @ViewInject("dayK_view")
    private DayKLineView kLineView;

    @ViewInject("switch_btn_layout")
    private View switchLayout;

    @ViewInject("cjl_btn")
    private View volumeButton;

    @ViewInject("macd_btn")
    private View macdButton;

    private QuoteAllEvent quoteEvent;

    private ChartActionListener chartListener;

    /**
     * Zero-based page of the most recent request. It is bumped before each edge load and reset to
     * 0 when a new quote event is accepted.
     */
    private int pageIndex;

    /**
     * Taken from the last non-empty successful response. Once it is true, edge callbacks stop
     * requesting pages.
     */
    private boolean ended;

    public static DayKFragment newInstance(int orientation, int type, int marketId, String stockCode) {
        DayKFragment fragment = new DayKFragment();
        Bundle args = new Bundle();
        args.putInt("extra_type", type);
        args.putInt(ORIENTATION_EXTRA_KEY, orientation);
        args.putInt("extra_market_id", marketId);
        args.putString("extra_stock_code", stockCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Accepts only events of this fragment's quote type that were posted for the host activity
     * (compared by hashCode) and not already handled. Resetting pageIndex to 0 makes the response
     * replace the chart instead of being appended to it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void quoteSnapChange(QuoteAllEvent event) {
        if (quoteType == event.getType()
                && getActivity().hashCode() == event.getHandlerObj()
                && quoteEvent != event) {
            quoteEvent = event;
            pageIndex = 0;
            marketId = event.getQuoteAll().getMarketInfo().getMarket();
            stockCode = event.getQuoteAll().getStockInfo().getCode();
            kLineView.showLoading();
            loadData("network_else_cache");
        }
    }

    @Override
    public void setOnChartActionListener(ChartActionListener listener) {
        this.chartListener = listener;
        if (kLineView != null) {
            kLineView.setOnChartActionListener(chartListener);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.trade_fragment_day_k;
    }

    /**
     * Registering here delivers the latest sticky QuoteAllEvent, which drives the first load.
     */
    @Override
    protected void onContentReady(boolean loadedCache) {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads the arguments: type selects the chart kind, and orientation selects quoteType.
     */
    @Override
    protected boolean shouldLoadContent() {
        Bundle args = getArguments();
        if (args != null) {
            chartType = args.getInt("extra_type");
            orientation = args.getInt(ORIENTATION_EXTRA_KEY);
            marketId = args.getInt("extra_market_id");
            stockCode = args.getString("extra_stock_code");
        }
        if (orientation == 2) {
            quoteType = 1;
        } else if (orientation == 1) {
            quoteType = 2;
        }
        return true;
    }

    @Override
    protected void findViews() {
        ViewInjector.injectViews(this, rootView);
        // Orientation 2 limits the visible window to 50 bars and hides the indicator switch; any
        // other orientation shows the switch with the volume button selected.
        if (orientation == 2) {
            kLineView.setPageShowSize(50);
        }
        if (chartListener != null) {
            kLineView.setOnChartActionListener(chartListener);
        }

        if (orientation == 2) {
            switchLayout.setVisibility(View.GONE);
        } else {
            switchLayout.setVisibility(View.VISIBLE);
            volumeButton.setSelected(true);
        }
    }

    @Override
    protected void bindListeners() {
        // Both callbacks do the same work: unless the series has ended, they advance to the next
        // page and fetch it network-only.
        kLineView.setOnChartControlListener(new LoadingStateListener() {

            @Override
            public void onLoadingStart() {
                if (!ended) {
                    pageIndex++;
                    kLineView.showLoading();
                    loadData("network_only");
                }
            }

            @Override
            public void onLoadingFinish() {
                if (!ended) {
                    pageIndex++;
                    kLineView.showLoading();
                    loadData("network_only");
                }
            }
        });
    }

    /**
     * Any chartType other than the three constants loads nothing.
     */
    private void loadData(String cachePolicy) {
        if (chartType == TYPE_DAY) {
            loadDayK(cachePolicy);
        } else if (chartType == TYPE_WEEK) {
            loadPeriodK(1, cachePolicy);
        } else if (chartType == TYPE_MONTH) {
            loadPeriodK(2, cachePolicy);
        }
    }

    private void loadPeriodK(int period, String cachePolicy) {
        // The callbacks compare against this copy because pageIndex may have moved by the time
        // they run.
        final int requestPage = pageIndex;
        QuoteApi.getMergeK(getActivity(), marketId, stockCode, period, pageIndex,
                PAGE_SIZE,
                cachePolicy, new ResponseCallback() {
                    protected void handleResponse(DataResponse<List<KData>> response) {
                        if (response.success()) {
                            List<KData> kDatas = response.getData();
                            if (!CollectionUtils.isEmpty(kDatas)) {
                                // The page number is read when the request is sent, not when
                                // the response arrives.
                                if (requestPage == 0) {
                                    kLineView.setData(kDatas);
                                } else {
                                    kLineView.appendData(0,
                                            kDatas);
                                }
                                // The chart is rebuilt with the size of this page only, not the
                                // total number of bars the view holds.
                                kLineView.updateMinLimitLine();
                                kLineView.buildCharts(kDatas.size());
                                // A failed or empty response leaves ended unchanged, so further
                                // pages may still be requested.
                                ended = response.isEnded();
                            }
                        }
                    }

                    @Override
                    protected void onSuccess(Object result) {
                        handleResponse((DataResponse<List<KData>>) result);
                    }

                    // Rollback example: page 2 fails while pageIndex is still 2, so pageIndex
                    // returns to 1 and the next edge callback requests page 2 again. Page 0 is
                    // never rolled back, and if another load has already moved pageIndex on, it is
                    // left alone.
                    @Override
                    protected void onError(VolleyError error) {
                        super.onError(error);
                        if (requestPage > 0 && pageIndex == requestPage) {
                            pageIndex--;
                        }
                    }

                    // Clears the edge flag after every outcome, so the view can report the edge
                    // again and trigger the next page or a retry.
                    @Override
                    protected void onFinish() {
                        kLineView.hideLoading();
                        kLineView.clearEdgeReached();
                    }
                });
    }

    /**
     * Follows the same paging rules as loadPeriodK against the daily endpoint; the 0 argument is
     * passed unchanged on every call.
     */
    private void loadDayK(String cachePolicy) {
        final int requestPage = pageIndex;
        QuoteApi.getDayK(getActivity(), marketId, stockCode, 0,
                pageIndex,
                PAGE_SIZE,
                cachePolicy, new ResponseCallback() {

                    protected void handleResponse(DataResponse<List<KData>> response) {
                        if (response.success()) {
                            List<KData> kDatas = response.getData();
                            if (!CollectionUtils.isEmpty(kDatas)) {
                                if (requestPage == 0) {
                                    kLineView.setData(kDatas);
                                } else {
                                    kLineView.appendData(0,
                                            kDatas);
                                }
                                kLineView.updateMinLimitLine();
                                kLineView.buildCharts(kDatas.size());
                                ended = response.isEnded();
                            }
                        }
                    }

                    @Override
                    protected void onSuccess(Object result) {
                        handleResponse((DataResponse<List<KData>>) result);
                    }

                    @Override
                    protected void onError(VolleyError error) {
                        super.onError(error);
                        if (requestPage > 0 && pageIndex == requestPage) {
                            pageIndex--;
                        }
                    }

                    @Override
                    protected void onFinish() {
                        kLineView.hideLoading();
                        kLineView.clearEdgeReached();
                    }
                });
    }
}
