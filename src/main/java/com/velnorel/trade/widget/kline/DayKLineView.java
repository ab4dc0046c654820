/*
 * Shows daily candlestick prices with MA5, MA10 and MA20 lines in an upper combined chart and
 * traded amounts as bars in a lower combined chart. Both charts are inflated from one layout and
 * kept in step because every touch event is forwarded to both. Callers fill the shared dataList
 * with setData or appendData and then call buildCharts. buildCharts turns each KData into candle,
 * moving-average, bar and helper-line entries at the same x index, then zooms by a ratio taken
 * from how much the list grew. A gesture listener on the candle chart drives long-press
 * highlighting, the delayed reset of that state, and edge detection that reports to the
 * LoadingStateListener. Selections go to the ChartActionListener and refresh the MA text labels
 * and the value labels drawn on the bar chart.
 */
package com.velnorel.trade.widget.kline;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.DateUtil;
import app.util.NumberFormatter;
import app.util.TrendColors;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.highlight.Highlight;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import com.github.mikephil.charting.utils.Utils;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.LogUtils;
import com.velnorel.trade.utils.kline.CustomCombinedChart;
import com.velnorel.trade.utils.kline.KLineStatistics;
import com.zx.datamodels.quote.entity.KData;

import cc.fentefen.youbiquan.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 日K线视图类
 */
public class DayKLineView extends RelativeLayout {

    private static final float LIMIT_RATIO = 1.1f;
    private static final float MA_LINE_WIDTH = 0.8f;
    private static final float CANDLE_SPACING = 0.4f;
    /**
     * Text size for both value labels drawn as limit lines on the bar chart.
     */
    private static final int LABEL_TEXT_SIZE = 9;
    /**
     * Delay after a long-press gesture ends before highlighting is turned off. A new gesture that
     * starts within this time cancels the reset.
     */
    private static final int RESET_DELAY_MS = 1200;
    /**
     * Starting value of pageShowSize, and the minimum number of x labels that buildCharts pads to.
     */
    private static final int DEFAULT_PAGE_SIZE = 80;

    private CustomCombinedChart candleChart;
    private CustomCombinedChart barChart;
    private TextView ma5Text;
    private TextView ma10Text;
    private TextView ma20Text;
    private TextView volumeText;
    private View loadingView;

    /**
     * buildCharts rebuilds this list from dates, one label per data index. The same list object is
     * passed to every data object of both charts.
     */
    private ArrayList<String> xLabels = new ArrayList<>(); // X轴标签列表

    private ChartActionListener actionListener; // 图表动作监听器
    private LoadingStateListener controlListener; // 图表控制监听器
    /**
     * Used to post, and to cancel, the delayed long-press reset. Both handlers are created on the
     * thread that constructs the view.
     */
    private Handler resetHandler = new Handler();
    /**
     * Runs the timed follow-up steps that buildCharts posts.
     */
    private Handler delayHandler = new Handler();

    /**
     * Kept so the selected-amount label can be removed before a new one is added, or when
     * highlighting is reset.
     */
    private LimitLine maxLimitLine;
    /**
     * Kept so the visible-maximum label can be replaced on each refresh.
     */
    private LimitLine minLimitLine;
    private int gridColor;
    private int textColor;

    /**
     * Points shown per screen on a fresh build. It is used only when initialDataSize holds no
     * recorded size.
     */
    private int pageShowSize = DEFAULT_PAGE_SIZE;
    private LayoutInflater inflater;
    /**
     * Index i in this list is x index i in every data set built from it. It is also read by the
     * statistics helper and by the long-press fallback.
     */
    private List<KData> dataList = new ArrayList<KData>();

    /**
     * Holds the size of dataList before the first setData or appendData since the last build, and
     * buildCharts sets it back to 0. A value of 0 means no size was recorded, and it also results
     * when the list was empty at that point.
     */
    private int initialDataSize; // 初始数据大小
    private boolean isTouching; // 是否正在触摸
    private boolean isLongPressed; // 是否长按
    /**
     * Once set, no further edge callbacks fire until clearEdgeReached is called.
     */
    private boolean edgeReached; // 图表缩放/滚动是否触及边缘
    /**
     * Viewport scale and translation from the previous callback. They are compared with the
     * current values to detect movement toward an edge.
     */
    private float lastScale, lastTranslateX;

    /**
     * Re-arms both edge checks in the gesture listener.
     */
    public void clearEdgeReached(){
        edgeReached = false;
    }


    /**
     * Returns the live field, so changes the caller makes affect the next build and the
     * statistics.
     */
    public List<KData> getEntityList() {
        return dataList;
    }

    // 设置图表动作监听器的方法
    public void setOnChartActionListener(ChartActionListener listener) {
        this.actionListener = listener;
    }

    public void setOnChartControlListener(LoadingStateListener listener) {
        this.controlListener = listener;
    }

    public DayKLineView(Context context) {
        this(context, null);
    }

    public DayKLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so views and chart styling exist before any data call.
     */
    public DayKLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (barChart != null) {
            barChart.onTouchEvent(ev);
        }
        if (candleChart != null) {
            candleChart.onTouchEvent(ev);
        }
        return true;
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Colors are read before the configure methods run, because those methods copy them into
        // the axes.
        gridColor = getResources().getColor(R.color.c_ddd);
        textColor = getResources().getColor(R.color.c_999);

        inflater = LayoutInflater.from(getContext());
        // Inflating into this view must happen before the findViewById lookups below.
        inflater.inflate(R.layout.trade_market_dayk_view, this);

        // 使用AppResources.IdRes2中的ID
        candleChart = (CustomCombinedChart) findViewById(R.id.candle_chart);
        barChart = (CustomCombinedChart) findViewById(R.id.bar_chart);
        ma5Text = (TextView) findViewById(R.id.ma5_tv);
        ma10Text = (TextView) findViewById(R.id.ma10_tv);
        ma20Text = (TextView) findViewById(R.id.ma20_tv);
        volumeText = (TextView) findViewById(R.id.cjl_tv);
        loadingView = findViewById(R.id.dayk_loading_view);

        // Shared styling is applied first, then the chart-specific settings. Only the candle chart
        // gets gesture and selection listeners, so highlight state follows gestures on it, while
        // the bar chart only receives the forwarded touches.
        styleBarLineChart(candleChart);
        configureCandleChart(candleChart);

        styleBarLineChart(barChart);
        configureCombinedChart(barChart);
    }

    /**
     * 配置视图样式
     */
    private void configureCombinedChart(CombinedChart chart) {
        // Small equal offsets with no room for labels, since this chart draws no axis labels.
        chart.setViewPortOffsets(2f, 2f, 2f, 2f);
        // The helper line is drawn first so the bars paint over it.
        chart.setDrawOrder(new CombinedChart.DrawOrder[]{CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.BAR});
        chart.setAutoScaleMinMaxEnabled(true);

        XAxis curveChartX = chart.getXAxis(); // 获取图表的X轴对象
        curveChartX.setPosition(XAxis.XAxisPosition.BOTH_SIDED); // 设置X轴的位置
        curveChartX.setTextColor(textColor);
        curveChartX.setAxisLineColor(gridColor);
        curveChartX.setGridColor(gridColor);
        curveChartX.setDrawLabels(false);
        curveChartX.setDrawAxisLine(true);
        curveChartX.setDrawGridLines(false);
        curveChartX.setAvoidFirstLastClipping(true);

        YAxis curveYAxis = chart.getAxisLeft();
        curveYAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        curveYAxis.setDrawLabels(false);
        curveYAxis.setDrawAxisLine(true);
        curveYAxis.setDrawGridLines(false);
        curveYAxis.setTextColor(textColor);
        curveYAxis.setGridColor(gridColor);
        curveYAxis.setAxisLineColor(gridColor);
        // Both y axes start at 0, so bar heights are proportional to the amounts.
        curveYAxis.setAxisMinValue(0f);
        YAxis curveYAxis2 = chart.getAxisRight();
        curveYAxis2.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        curveYAxis2.setDrawLabels(false);
        curveYAxis2.setDrawAxisLine(true);
        curveYAxis2.setDrawGridLines(false);
        curveYAxis2.setTextColor(textColor);
        curveYAxis2.setAxisLineColor(gridColor);
        curveYAxis2.setGridColor(gridColor);
        curveYAxis2.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        curveYAxis2.setAxisMinValue(0f);
        chart.getLegend().setEnabled(false);


    }

    /**
     * 配置K线图样式及监听
     */
    private void configureCandleChart(CombinedChart chart) {
        // 底部偏移留出X轴标签的高度
        chart.setViewPortOffsets(2f, 5f, 2f, Math.round(Utils.calcTextHeight(chart.getRendererXAxis().getPaintAxisLabels(), "Q")) + chart.getXAxis().getYOffset() * 2f);
        // Candles are drawn before the MA lines so the lines stay visible over the candle bodies.
        chart.setDrawOrder(new CombinedChart.DrawOrder[]{CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.LINE});
        chart.setAutoScaleMinMaxEnabled(true);

        XAxis xAxis = chart.getXAxis();
        xAxis.setSpaceBetweenLabels(20);
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.setAxisLineColor(gridColor);
        xAxis.setGridColor(gridColor);
        xAxis.setTextColor(textColor);
        xAxis.setDrawLabels(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setAvoidFirstLastClipping(true);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(textColor);
        leftAxis.setAxisLineColor(gridColor);
        leftAxis.setGridColor(gridColor);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setTextColor(textColor);
        rightAxis.setAxisLineColor(gridColor);
        rightAxis.setGridColor(gridColor);
        rightAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        rightAxis.setDrawGridLines(true);
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawLabels(true);
        // Two right-axis labels, with evenly spaced values not forced.
        rightAxis.setLabelCount(2, false);

        chart.getLegend().setEnabled(false);
        // The gesture listener is attached here only, so long press, edge detection and tap
        // handling all come from touches on the candle chart.
        chart.setOnChartGestureListener(gestureListener);
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                showEntryInfo(e, dataSetIndex, h);
            }

            @Override
            public void onNothingSelected() {
                LogUtils.log("nothing");
            }
        });
    }

    /**
     * onChartLongPressed acts only between onChartGestureStart and onChartGestureEnd, because it
     * checks isTouching. All callbacks share the touch, long-press and edge flags declared on the
     * view.
     */
    private OnChartGestureListener gestureListener = new OnChartGestureListener() {
        @Override
        public void onChartGestureStart(MotionEvent event, ChartTouchListener.ChartGesture lastPerformedGesture) {
            LogUtils.log("gesture-start");
            isTouching = true; // 标记正在触摸
            // Removing pending callbacks cancels a scheduled highlight reset, so touching again
            // within RESET_DELAY_MS keeps long-press mode.
            resetHandler.removeCallbacksAndMessages(null); // 清除所有的回调和消息
            if (isLongPressed) {
                getParent().requestDisallowInterceptTouchEvent(true); // 请求不拦截触摸事件，允许事件继续向下分发
            }
            // Turns y auto-scaling to the visible range back on after a single tap turned it off.
            candleChart.setAutoScaleMinMaxEnabled(true);
            barChart.setAutoScaleMinMaxEnabled(true);
        }

        @Override
        public void onChartGestureEnd(MotionEvent event, ChartTouchListener.ChartGesture lastPerformedGesture) {
            LogUtils.log("gesture-end");
            isTouching = false; // 标记没有触摸
            if (isLongPressed) {
                // 延迟重置长按高亮状态
                resetHandler.postDelayed(new Runnable() {
                    public void run() {
                        if (isLongPressed) {
                            isLongPressed = false;
                            getParent().requestDisallowInterceptTouchEvent(false); // 请求拦截触摸事件
                            if (maxLimitLine != null) {
                                // Removes the selected-amount label but leaves the visible-maximum
                                // label in place.
                                barChart.getAxisLeft().removeLimitLine(maxLimitLine);
                            }
                            CandleData candleData = candleChart.getCandleData();
                            if (candleData != null) {
                                candleData.setHighlightEnabled(false);
                            }
                            candleChart.setDragEnabled(true);
                            candleChart.invalidate();
                            // Turns off highlighting on the transparent helper line, which carried
                            // the bar-chart crosshair.
                            barChart.getLineData().setHighlightEnabled(false);
                            barChart.setDragEnabled(true);
                            barChart.invalidate();
                            if (actionListener != null) {
                                actionListener.onValueUnselected(); // 通知高亮结束
                                hideMaLabels();
                            }
                        }
                    }
                }, RESET_DELAY_MS);
            }
        }

        @Override
        public void onChartLongPressed(MotionEvent event) {
            LogUtils.log("long-pressed" + isTouching);
            // The press is ignored unless a gesture is in progress, long-press mode is not already
            // on, and data exists. The data check also keeps the fallback index below from being
            // -1.
            if (!isTouching || isLongPressed || dataList.size() == 0) {
                return;
            }

            Highlight h1, h2;
            Entry e1, e2;
            getParent().requestDisallowInterceptTouchEvent(true);

            isLongPressed = true;

            CandleData candleData = candleChart.getCandleData();
            if (candleData != null) {
                candleData.setHighlightEnabled(true);
            }
            candleChart.invalidate();
            // Dragging is disabled on both charts so they stop panning while highlighted.
            candleChart.setDragEnabled(false);

            barChart.getLineData().setHighlightEnabled(true);
            barChart.setDragEnabled(false);
            barChart.invalidate();

            // Each chart resolves the touch point against its own data. When no entry is found,
            // the last data index is used instead: with 120 days the fallback is index 119, which
            // is turned into a pixel position and then back into a highlight.
            e1 = candleChart.getEntryByTouchPoint(event.getX(), event.getY());
            h1 = candleChart.getHighlightByTouchPoint(event.getX(), event.getY());
            if (e1 != null && h1 != null) {
                candleChart.highlightValue(h1);
            } else {
                // 未触及数据点时取最后一个数据点
                int xIndex = dataList.size() - 1;
                e1 = candleChart.getEntriesAtIndex(xIndex).get(0);
                PointF point = candleChart.getPosition(e1, YAxis.AxisDependency.LEFT);
                if (point != null) {
                    h1 = candleChart.getHighlightByTouchPoint(point.x, point.y);
                }
            }
            // The highlight is applied after the fallback too. On the direct-touch path this
            // repeats the earlier call.
            if (h1 != null) {
                candleChart.highlightValue(h1);
            }

            e2 = barChart.getEntryByTouchPoint(event.getX(), event.getY());
            h2 = barChart.getHighlightByTouchPoint(event.getX(), event.getY());
            if (e2 != null && h2 != null) {
                barChart.highlightValue(h2);
            } else {
                int xIndex = dataList.size() - 1;
                e2 = barChart.getEntriesAtIndex(xIndex).get(0);
                PointF point = barChart.getPosition(e2, YAxis.AxisDependency.LEFT);
                if (point != null) {
                    h2 = barChart.getHighlightByTouchPoint(point.x, point.y);
                }
            }
            if (h2 != null) {
                barChart.highlightValue(h2);
            }

            // Info is reported from the candle-chart entry only, with data set index 0.
            if (e1 != null) {
                showEntryInfo(e1, 0, h1);
            }
        }

        @Override
        public void onChartDoubleTapped(MotionEvent event) {

        }

        @Override
        public void onChartSingleTapped(MotionEvent event) {
            // The tap is forwarded only outside long-press mode. Auto-scaling is then off on both
            // charts until the next gesture starts.
            if (!isLongPressed && actionListener != null) {
                actionListener.onChartClicked(); // 调用图表点击事件监听器的点击事件
            }
            candleChart.setAutoScaleMinMaxEnabled(false);
            barChart.setAutoScaleMinMaxEnabled(false);
        }

        @Override
        public void onChartFling(MotionEvent event, MotionEvent event2, float velocityX, float velocityY) {
            LogUtils.log("fling");
        }

        @Override
        public void onChartScale(MotionEvent event, float scaleX, float scaleY) {
            // Scale is read from the viewport handler. The View's own getScaleX is only logged.
            float xScale = candleChart.getViewPortHandler().getScaleX();
            LogUtils.log("onChartScale==>" + candleChart.getScaleX() + "-" + xScale + "-" + scaleX);

            // Fires once when zooming out brings the x scale below 1.2 but not to exactly 1. For
            // example, a previous 1.3 followed by 1.15 fires; a growing, unchanged or exactly-1
            // scale does not.
            if ((xScale < (1 + 0.2)) && xScale != 1 && lastScale > xScale && !edgeReached) {
                LogUtils.log("scale最小");
                edgeReached = true;
                if (controlListener != null) {
                    controlListener.onLoadingFinish();
                }
            }

            lastScale = xScale;
        }

        @Override
        public void onChartTranslate(MotionEvent event, float dX, float dY) {
            // transX is the viewport's horizontal translation. A value of 0 after a non-zero
            // previous value means the view has just reached the left edge.
            float trans = candleChart.getViewPortHandler().getTransX();

            // The 1000 bound lets only a small final step trigger the callback: -12 to 0 fires,
            // but -5000 to 0 does not. Any other translation refreshes the visible-maximum label
            // instead.
            if (trans == 0 && lastTranslateX != 0 && Math.abs(trans - lastTranslateX) < 1000 && !edgeReached) {
                LogUtils.log("translate滑动到边缘");
                edgeReached = true;
                if (controlListener != null) {
                    controlListener.onLoadingStart();
                }
            } else {
                updateMinLimitLine();
            }


            // Stored after the check so the next callback compares against this value.
            lastTranslateX = trans;
        }
    };

    /**
     * Called from value selection and from long press. e must not be null, since e.getData() is
     * called on it after the listener is notified.
     */
    private void showEntryInfo(Entry e, int dataSetIndex, Highlight h) {
        if (actionListener != null) {
            actionListener.onValueSelected(e, dataSetIndex, h); // 调用值选择事件监听器的被选中事件
        }
        // Any earlier selected-amount label is removed first, so at most one exists.
        if (maxLimitLine != null) {
            barChart.getAxisLeft().removeLimitLine(maxLimitLine);
        }
        // Only entries carrying KData produce labels. The candles built in buildCharts carry it;
        // the MA line entries carry none.
        if (e.getData() != null && e.getData() instanceof KData) {
            showMaLabels((KData) e.getData());
            // The label is placed at the height of the largest amount in the visible range, the
            // same height as the right-side label, while its text shows the selected day's amount.
            // Zero width and a transparent line leave only the text visible.
            long max = KLineStatistics.getMaxTotalAmountInRange(dataList, barChart.getLowestVisibleXIndex(), barChart.getHighestVisibleXIndex());
            long value = ((KData) e.getData()).getTotalAmount();
            maxLimitLine = new LimitLine(max, NumberFormatter.formatLargeNumber(value));
            maxLimitLine.setLineWidth(0f);
            maxLimitLine.setLineColor(Color.TRANSPARENT);
            maxLimitLine.setTextSize((float) LABEL_TEXT_SIZE);
            maxLimitLine.setTextColor(textColor);
            maxLimitLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
            barChart.getAxisLeft().addLimitLine(maxLimitLine);
        }
    }

    /**
     * Shows one day's three MA values with two decimals and makes the labels visible. hideMaLabels
     * reverses only the visibility.
     */
    private void showMaLabels(KData data) {
        ma5Text.setText("MA5: " + NumberFormatter.formatTwoDecimals(data.getMa5()));
        ma10Text.setText("MA10: " + NumberFormatter.formatTwoDecimals(data.getMa10()));
        ma20Text.setText("MA20: " + NumberFormatter.formatTwoDecimals(data.getMa20()));
        ma5Text.setVisibility(VISIBLE);
        ma10Text.setVisibility(VISIBLE);
        ma20Text.setVisibility(VISIBLE);
    }

    private void hideMaLabels() {
        ma5Text.setVisibility(GONE);
        ma10Text.setVisibility(GONE);
        ma20Text.setVisibility(GONE);
    }


    /**
     * 配置BarLineChart的样式
     */
    private void styleBarLineChart(BarLineChartBase<?> barLineChart) {
        barLineChart.setDescription("");


        // Only horizontal zoom is allowed; that is the scale the gesture listener checks.
        barLineChart.setScaleYEnabled(false);
        barLineChart.setPinchZoom(false);
        // 设置背景颜色
        barLineChart.setBackgroundColor(Color.WHITE);
        barLineChart.setDrawGridBackground(false);
        // 是否可以拖动
        barLineChart.setDragEnabled(true);
        barLineChart.setNoDataTextDescription("");
        barLineChart.setNoDataText("");
        barLineChart.setDoubleTapToZoomEnabled(false);

    }


    /**
     * Rebuilds xLabels as a dense list from a sparse index map. Its length is the largest key plus
     * one, and missing indexes become empty strings: {0:a, 3:b} gives [a, "", "", b], and an empty
     * map gives an empty list. buildCharts clears and refills the same list.
     */
    public void setXLabels(TreeMap<Integer, String> xValues) {
        xLabels.clear();
        Set<Map.Entry<Integer, String>> items = xValues.entrySet();
        Iterator<Map.Entry<Integer, String>> iterator = items.iterator();
        // A TreeMap iterates keys in ascending order, so the last entry holds the largest key.
        int maxIndex = 0;
        while (iterator.hasNext()) {
            Map.Entry<Integer, String> entry = iterator.next();
            Integer key = entry.getKey();
            if (!iterator.hasNext()) {
                maxIndex = key + 1;
            }
        }

        // Each index scans the whole map, so the cost grows as maxIndex times the map size.
        // Negative keys never match and are dropped.
        for (int i = 0; i < maxIndex; i++) {
            boolean find = false;
            Iterator<Map.Entry<Integer, String>> iterator1 = items.iterator();
            while (iterator1.hasNext()) {
                Map.Entry<Integer, String> entry = iterator1.next();
                Integer key = entry.getKey();
                if (i == key) {
                    xLabels.add(entry.getValue());
                    find = true;
                    break;
                }
            }

            if (!find) {
                xLabels.add("");
            }
        }
    }

    public void setPageShowSize(int pageShowSize) {
        // A value of 0 is ignored, which keeps the ratio divisor non-zero. Any other value,
        // including a negative one, is stored.
        if (pageShowSize != 0) {
            this.pageShowSize = pageShowSize;
        }
    }

    /**
     * 更新成交量图中可见范围的数值标签
     */
    public void updateMinLimitLine() {
        YAxis yAxis = barChart.getAxisLeft();
        yAxis.setAxisMinValue(0f);
        // Without data, no label is removed or added.
        if (barChart.getData() != null) {
            if (minLimitLine != null) {
                yAxis.removeLimitLine(minLimitLine);
            }
            // 创建新的限制线对象
            long min = KLineStatistics.getMaxTotalAmountInRange(dataList, barChart.getLowestVisibleXIndex(), barChart.getHighestVisibleXIndex());
            minLimitLine = new LimitLine(min, NumberFormatter.formatLargeNumber(min));
            minLimitLine.setLineWidth(0f);
            minLimitLine.setLineColor(Color.TRANSPARENT);
            minLimitLine.setTextSize((float) LABEL_TEXT_SIZE);
            minLimitLine.setTextColor(textColor);
            minLimitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
            yAxis.addLimitLine(minLimitLine);
        }
    }

    /**
     * 计算Y轴范围
     */
    public void computeYRange(double max, double min) {
        double center = min + (max - min) / 2;
        double range = Math.max(Math.abs(max - center), Math.abs(center - min));
        max = center + range;
        min = center - range;
        double padding = LIMIT_RATIO * range;
    }

    /**
     * 添加数据
     */
    public void appendData(int index, List<KData> entityList) {
        // Empty input is ignored without touching initialDataSize.
        if (CollectionUtils.isEmpty(entityList)) {
            return;
        }
        // Only the first change since the last build records the old size. For example, 80 loaded
        // and then 40 prepended gives initialDataSize 80 and a later ratio of 120 / 80 = 1.5.
        if (initialDataSize == 0) {
            initialDataSize = dataList.size();
        }

        // index is the insert position, and 0 prepends. It must lie within 0..size, or addAll
        // throws.
        dataList.addAll(index, entityList);
    }

    /**
     * 设置当前数据
     */
    public void setData(List<KData> entityList) {
        if (CollectionUtils.isEmpty(entityList)) {
            return;
        }
        // The old size is kept even though the list is replaced, so the ratio compares the new
        // size with the previous one.
        if (initialDataSize == 0) {
            initialDataSize = dataList.size();
        }

        dataList.clear();
        dataList.addAll(entityList);
    }

    // 计算X轴的缩放比
    private float getVisibleRatio() {
        // Gives how many screens the data spans. With no recorded size it is size / pageShowSize,
        // so 160 / 80 gives 2. Otherwise it is size divided by the recorded size. Any result below
        // 1, such as 40 / 80, becomes 1.
        float visibleRatio;
        if (initialDataSize == 0) {
            visibleRatio = ((float) dataList.size() / (float) pageShowSize);
        } else {
            visibleRatio = ((float) dataList.size() / (float) initialDataSize);
        }
        if (visibleRatio < 1.0f) {
            visibleRatio = 1f;
        }
        return visibleRatio;
    }

    /**
     * 构建图表
     *
     * @param lastVisibleX 图表移动到的X位置
     */
    public void buildCharts(int lastVisibleX) {
        // Clearing both charts and the label list first means every x index is rebuilt from
        // dataList alone.
        candleChart.clear();
        barChart.clear();
        xLabels.clear();

        List<CandleEntry> candleEntries = new ArrayList<>();

        List<Entry> ma5Values = new ArrayList<>();
        List<Entry> ma10Values = new ArrayList<>();
        List<Entry> ma20Values = new ArrayList<>();

        for (int i = 0; i < dataList.size(); i++) {
            KData entity = dataList.get(i);

            // An MA value of zero leaves a gap, so each MA line starts at the first day that has a
            // non-zero value.
            if (entity.getMa5() != 0) {
                Entry ma5Entry = new Entry((float) entity.getMa5(), i);
                ma5Values.add(ma5Entry);
            }

            if (entity.getMa10() != 0) {
                Entry ma10Entry = new Entry((float) entity.getMa10(), i);
                ma10Values.add(ma10Entry);
            }

            if (entity.getMa20() != 0) {
                Entry ma20Entry = new Entry((float) entity.getMa20(), i);
                ma20Values.add(ma20Entry);
            }

            // The current price is passed as the close. The KData attached here is what
            // showEntryInfo reads on selection.
            CandleEntry candleEntry = new CandleEntry(i, (float) entity.getHighPrice(), (float) entity.getLowPrice(), (float) entity.getOpenPrice(), (float) entity.getCurrentPrice());
            candleEntry.setData(entity);
            candleEntries.add(candleEntry);


            xLabels.add(DateUtil.formatFullDate(entity.getDate()));
        }

        // Labels are padded to 80 regardless of pageShowSize, so 50 days add 30 blank labels,
        // while the data sets stop at the last day.
        if (xLabels.size() < DEFAULT_PAGE_SIZE) {
            int padding = DEFAULT_PAGE_SIZE - xLabels.size();
            for (int i = 0; i < padding; i++) {
                xLabels.add("");
            }
        }

        CandleDataSet candleDataSet = new CandleDataSet(candleEntries, "");
        candleDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        candleDataSet.setShadowWidth(0.7f);

        // 下跌、上涨、平盘的颜色及样式
        candleDataSet.setDecreasingColor(TrendColors.getTrendColor(getContext(), TrendColors.Trend.FALL));
        candleDataSet.setDecreasingPaintStyle(Paint.Style.FILL);
        candleDataSet.setIncreasingColor(TrendColors.getTrendColor(getContext(), TrendColors.Trend.RISE));
        candleDataSet.setIncreasingPaintStyle(Paint.Style.FILL);
        candleDataSet.setNeutralColor(TrendColors.getTrendColor(getContext(), TrendColors.Trend.REMAIN));

        candleDataSet.setShadowColorSameAsCandle(true);
        candleDataSet.setDrawHorizontalHighlightIndicator(true);

        candleDataSet.setDrawValues(false);

        candleDataSet.setHighLightColor(getResources().getColor(R.color.kline_highlight));
        // Highlighting starts off and is turned on only during a long press.
        candleDataSet.setHighlightEnabled(false);


        CandleData candleData = new CandleData(xLabels, candleDataSet);

        List<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        // 填充MA5数据集所需数据
        LineDataSet ma5Set = new LineDataSet(ma5Values, "");
        ma5Set.setColor(getResources().getColor(R.color.kline_ma5));
        ma5Set.setLineWidth(MA_LINE_WIDTH);
        ma5Set.setDrawHorizontalHighlightIndicator(true);
        ma5Set.setCircleRadius(10f);
        ma5Set.setDrawValues(false);
        ma5Set.setDrawCircles(false);
        ma5Set.setHighlightEnabled(false);
        ma5Set.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSets.add(ma5Set);

        // 填充MA10数据集所需数据
        LineDataSet ma10Set = new LineDataSet(ma10Values, "");
        ma10Set.setLineWidth(MA_LINE_WIDTH);
        ma10Set.setColor(getResources().getColor(R.color.kline_ma10));
        ma10Set.setDrawHorizontalHighlightIndicator(true);
        ma10Set.setCircleRadius(10f);
        ma10Set.setDrawValues(false);
        ma10Set.setDrawCircles(false);
        ma10Set.setHighlightEnabled(false);
        ma10Set.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSets.add(ma10Set);

        // 填充MA20数据集所需数据
        LineDataSet ma20Set = new LineDataSet(ma20Values, "");
        ma20Set.setLineWidth(MA_LINE_WIDTH);
        ma20Set.setColor(getResources().getColor(R.color.kline_ma20));
        ma20Set.setDrawHorizontalHighlightIndicator(true);
        ma20Set.setCircleRadius(10f);
        ma20Set.setDrawValues(false);
        ma20Set.setDrawCircles(false);
        ma20Set.setHighlightEnabled(false);
        ma20Set.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSets.add(ma20Set);


        LineData lineData = new LineData(xLabels, dataSets);

        // Candle and MA data share one label list, so their x indexes line up.
        CombinedData combinedData = new CombinedData(xLabels); // 设置X轴数据
        combinedData.setData(candleData); // 添加蜡烛图数据
        combinedData.setData(lineData); // 添加均线数据


        int red = getResources().getColor(R.color.red);
        int green = getResources().getColor(R.color.green);
        List<BarEntry> volumeEntries = new ArrayList<>();
        int colors[] = new int[dataList.size()];
        for (int i = 0; i < dataList.size(); i++) {
            KData entity = dataList.get(i);
            // Days with waveRate above 0 get red bars; zero and negative rates get green. The
            // colors array has one slot per day, matching the bar entries.
            if (entity.getWaveRate() > 0) {
                colors[i] = red;
            } else {
                colors[i] = green;
            }

            BarEntry barEntry = new BarEntry(entity.getTotalAmount(), i);
            volumeEntries.add(barEntry);
        }

        BarDataSet barDataSet = new BarDataSet(volumeEntries, "");
        barDataSet.setDrawValues(false);
        barDataSet.setColor(red);
        // setColors replaces the single color set on the line before.
        barDataSet.setColors(colors);
        barDataSet.setHighlightEnabled(false);

        List<IBarDataSet> barDataSets = new ArrayList<>();
        barDataSets.add(barDataSet);

        BarData barData = new BarData(xLabels, barDataSets);
        barData.setValueTextSize(10f);

        CombinedData mColumnsChartData = new CombinedData(xLabels);

        // 透明的辅助折线，用于成交量图的高亮
        List<Entry> msgValues = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            Entry fiveLevelEntry = new Entry(0f, i);
            msgValues.add(fiveLevelEntry);
        }
        LineDataSet msgSet = new LineDataSet(msgValues, "");
        msgSet.setColor(getResources().getColor(R.color.transparent));
        msgSet.setLineWidth(0.0f);
        msgSet.setDrawHorizontalHighlightIndicator(true);
        msgSet.setCircleRadius(10f);
        msgSet.setDrawValues(false);
        msgSet.setDrawCircles(false);
        msgSet.setHighLightColor(getResources().getColor(R.color.kline_highlight));
        msgSet.setHighlightEnabled(false);
        msgSet.setDrawCircleHole(false);
        msgSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        LineData msgData = new LineData(xLabels, msgSet);
        mColumnsChartData.setData(msgData);
        mColumnsChartData.setData(barData); // 添加Bar数据集


        candleChart.setData(combinedData);
        barChart.setData(mColumnsChartData);


        // Auto-scroll stays off while the charts are zoomed and moved, and is turned back on 600
        // ms later.
        candleChart.setIsAutoScroll(false);
        barChart.setIsAutoScroll(false);
        // The ratio is read before initialDataSize is reset, so the next setData or appendData
        // records the size built here.
        float visibleRatio = getVisibleRatio();
        initialDataSize = 0;

        // Both charts get the same x zoom with the pivot at 0,0, so their viewports match.
        candleChart.zoom(visibleRatio, 1f, 0f, 0f);
        barChart.zoom(visibleRatio, 1f, 0f, 0f);
        candleChart.invalidate();
        barChart.invalidate();


        // lastVisibleX is an x index. Both charts move to it so they stay aligned.
        candleChart.moveViewToX((float) lastVisibleX);
        barChart.moveViewToX((float) lastVisibleX);
        // After 300 ms the visible-maximum label is recomputed for the moved viewport, and the bar
        // chart is zoomed by a factor of 1, which leaves its scale unchanged.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateMinLimitLine();
                barChart.zoom(1f, 1f, 0f, 0f);
            }
        }, 300);

        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                candleChart.setIsAutoScroll(true);
                barChart.setIsAutoScroll(true);
            }
        }, 600);
    }

    public void showLoading() {
        // Both methods do nothing when the layout had no loading view.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

}
