/*
 * Loads one batch of k-line data for an instrument when the fragment initialises its data, then
 * passes the largest total amount, the close price range and the data to PeriodKLineView. The
 * instrument and period type come only from the arguments; there is no timer or event
 * subscription. The chart listener can arrive before the views exist and is applied in both
 * places.
 */
package com.velnorel.trade.ui.market;

import android.os.Bundle;
import android.util.Pair;

import app.api.QuoteApi;
import app.callback.ResponseCallback;
import app.inject.ViewInjector;
import cc.fentefen.youbiquan.R;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.fragment.BaseFragment;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.trade.utils.kline.KLineStatistics;
import com.velnorel.trade.widget.kline.ChartActionListener;
import com.velnorel.trade.widget.kline.ChartActionProvider;
import com.velnorel.trade.widget.kline.PeriodKLineView;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.quote.entity.KData;

import java.util.List;

public class PeriodKFragment extends BaseFragment implements ChartActionProvider {

    @ViewInject("period_k_view")
    private PeriodKLineView periodKLineView;
    private int marketId;
    private String stockCode;

    @Override
    public void setOnChartActionListener(ChartActionListener chartActionListener) {
        // Stored so findViews can apply it if the view is not yet injected.
        this.chartActionListener = chartActionListener;
        if (periodKLineView != null) {
            periodKLineView.setOnChartActionListener(this.chartActionListener);
        }
    }

    private ChartActionListener chartActionListener;
    /**
     * Type 1 requests period 0 with 30 bars, type 2 period 0 with 180 bars, and type 3 period 1
     * with a count of 0.
     */
    public static final int PERIOD_TYPE_1 = 1;
    public static final int PERIOD_TYPE_2 = 2;
    public static final int PERIOD_TYPE_3 = 3;
    private int type;

    public static PeriodKFragment newInstance(int type, int marketId, String stockCode) {
        PeriodKFragment fragment = new PeriodKFragment();
        Bundle args = new Bundle();
        args.putInt("extra_type", type);
        args.putInt("extra_market_id", marketId);
        args.putString("extra_stock_code", stockCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean shouldLoadContent() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getInt("extra_type");
            marketId = arguments.getInt("extra_market_id");
            stockCode = arguments.getString("extra_stock_code");
        }
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.trade_fragment_period_k;
    }

    @Override
    protected void findViews() {
        ViewInjector.injectViews(this, rootView);
        if (chartActionListener != null) {
            periodKLineView.setOnChartActionListener(chartActionListener);
        }
    }

    @Override
    protected void initData() {
        periodKLineView.showLoading();
        // The cache setting is passed through to QuoteApi.
        requestKLines("network_else_cache");
    }

    private void requestKLines(String cacheConfig) {
        int period = 0;
        int startTime = 0;
        // startTime is always 0, and count stays 0 for type 3 and for any unknown type.
        int count = 0;
        if (type == PERIOD_TYPE_1) {
            period = 0;
            count = 30;
        } else if (type == PERIOD_TYPE_2) {
            period = 0;
            count = 180;
        } else if (type == PERIOD_TYPE_3) {
            period = 1;
        }
        QuoteApi.getDayK(getActivity(), marketId, stockCode, period, startTime, count, cacheConfig, new ResponseCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((DataResponse) o);
            }

            protected void handleResponse(DataResponse<List<KData>> response) {
                if (response.success()) {
                    List<KData> kDatas = response.getData();
                    // An empty or failed reply leaves the view unchanged; onFinish still hides the
                    // loading state.
                    if (!CollectionUtils.isEmpty(kDatas)) {
                        // The largest total amount sets the base value that scales the volume
                        // bars.
                        long amount = KLineStatistics.getMaxTotalAmount(kDatas);
                        periodKLineView.setBaseValue(amount);
                        Pair<Double, Double> pair = KLineStatistics.getClosePriceRange(kDatas);
                        double maxPrice;
                        double minPrice;
                        if (pair != null) {
                            maxPrice = pair.first;
                            minPrice = pair.second;
                        } else {
                            // Zero bounds are passed on when no close price range can be computed.
                            maxPrice = minPrice = 0d;
                        }
                        periodKLineView.setPriceRange(maxPrice, minPrice);
                        periodKLineView.setKLineData(kDatas);
                    }
                }
            }

            @Override
            protected void onFinish() {
                // Runs after both success and failure, so the loading indicator never stays up.
                periodKLineView.hideLoading();
            }
        });
    }
}
