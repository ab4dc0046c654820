/*
 * Shows multi-day intraday quotes as two stacked charts inflated from one layout: a price chart
 * with a filled price line and a balance-price line, and a volume chart that combines colored bars
 * with a transparent line used only for highlighting. Callers set x labels with setTimeLabels
 * first, then axis ranges through setBasePrice and drawPriceLimitLines, then points through
 * setMinKData, which keeps no more points than there are labels. Every touch goes to both charts,
 * and the price chart's gesture listener drives a long-press mode that highlights one index on
 * both charts and labels its volume. While that mode is on, all four setters return early; it ends
 * 1.2 seconds after a gesture ends unless a new gesture starts first.
 */
package com.velnorel.trade.widget.kline;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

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
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.common.utils.LogUtils;
import com.zx.datamodels.quote.entity.MinK;

import app.util.NumberFormatter;

import cc.fentefen.youbiquan.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 分时图
 */

public class KLine5DayView extends RelativeLayout {


    private LayoutInflater inflater;
    private LineChart lineChart;
    private CombinedChart barChart;
    /**
     * Volume reference stored by setBasePrice; highlightEntry draws the selected point's volume
     * label at this height on the volume chart.
     */
    private long basePrice;
    private int axisColor;
    private int gridColor;
    private int labelColor;

    /**
     * Headroom factor: axis bounds reach 1.1 times the reference value or the price range, so
     * labels placed at the reference levels stay inside the plot.
     */
    private static final float ZOOM_SCALE = 1.1f;

    private static final float LINE_WIDTH = 0.8f;
    private static final float THIN_LINE_WIDTH = 0.4f;
    private static final int LABEL_TEXT_SIZE = 9;

    /**
     * Time between the end of a long-press gesture and leaving long-press mode; a new gesture
     * inside this window cancels the exit.
     */
    private static final int LONG_PRESS_DELAY_MS = 1200;

    // 长按标志位: 触发长按时为true, 手势结束1.2秒后为false.
    private boolean isLongPressed;
    /**
     * Zero-width limit line on the volume chart's left axis that carries only the highlighted
     * volume text; it is replaced on each highlight and removed when long-press mode ends.
     */
    private LimitLine highlightLine;
    // 用于在长按后结束移动事件的计时
    private Handler handler;

    /**
     * Found by id in the inflated layout and toggled by showLoading and hideLoading, which both
     * null-check it.
     */
    private View loadingView;

    /**
     * The handler is created before initView so the gesture listener can post to it; it binds to
     * the looper of the constructing thread.
     */
    public KLine5DayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handler = new Handler();
        initView();
    }

    /**
     * Receives clicks, selections and the end of a selection; it may be null, and every call site
     * checks.
     */
    private ChartActionListener actionListener;

    public void setOnChartActionListener(ChartActionListener listener) {
        this.actionListener = listener;
    }

    public KLine5DayView(Context context) {
        this(context, null);
    }

    public KLine5DayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Feeds each event to both charts so a drag or long press reaches the volume chart as well as
     * the price chart; returning true keeps this view the target of the rest of the gesture, and
     * children are never reached through the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (barChart != null) {
            barChart.onTouchEvent(ev);
        }
        if (lineChart != null) {
            lineChart.onTouchEvent(ev);
        }
        return true;
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Axis lines and the grid use the same color resource; labels use a separate one.
        axisColor = getResources().getColor(R.color.c_ddd);
        gridColor = getResources().getColor(R.color.c_ddd);
        labelColor = getResources().getColor(R.color.c_999);

        inflater = LayoutInflater.from(getContext());
        // The layout must contain a LineChart with id line_chart and a CombinedChart with id
        // bar_chart, because the casts below depend on those types.
        inflater.inflate(R.layout.trade_market_mink_view, this);
        lineChart = (LineChart) findViewById(R.id.line_chart);
        barChart = (CombinedChart) findViewById(R.id.bar_chart);
        loadingView = findViewById(R.id.mink_loading_view);

        // Only the price chart gets the gesture and selection listeners; the volume chart follows
        // through the forwarded touches and the code in those listeners.
        setupChartBase(lineChart);
        setupLineChart(lineChart);
        setupChartBase(barChart);
        initBarChart();
    }

    private void initBarChart() {
        // Two-pixel offsets on every side; no space is reserved for labels because none of this
        // chart's axes draw them.
        barChart.setViewPortOffsets(2, 2, 2, 2);
        // 先绘制线数据, 再绘制柱状图数据
        barChart.setDrawOrder(new CombinedChart.DrawOrder[]{CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.BAR});
        // x轴
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        // 不显示标签
        xAxis.setDrawLabels(false);
        xAxis.setDrawAxisLine(true);// 轴线
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(labelColor);
        xAxis.setAxisLineColor(axisColor);
        xAxis.setGridColor(axisColor);
        xAxis.setAvoidFirstLastClipping(true);

        YAxis yAxisLeft = barChart.getAxisLeft();
        yAxisLeft.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        yAxisLeft.setDrawLabels(false);
        yAxisLeft.setDrawAxisLine(true);
        yAxisLeft.setDrawGridLines(false);
        yAxisLeft.setTextColor(labelColor);
        yAxisLeft.setAxisLineColor(axisColor);
        yAxisLeft.setGridColor(axisColor);
        // setBasePrice later caps and labels the left axis; both volume axes start at zero so the
        // bars grow from the bottom edge.
        yAxisLeft.setAxisMinValue(0.0f);

        YAxis yAxisRight = barChart.getAxisRight();
        yAxisRight.setDrawLabels(false);
        yAxisRight.setDrawAxisLine(true);
        yAxisRight.setDrawGridLines(false);
        yAxisRight.setTextColor(labelColor);
        yAxisRight.setAxisLineColor(axisColor);
        yAxisRight.setGridColor(axisColor);
        yAxisRight.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        // 从0开始
        yAxisRight.setAxisMinValue(0.0f);

        // 不显示图例
        barChart.getLegend().setEnabled(false);
    }

    private void setupLineChart(final LineChart chart) {
        // 底部偏移量, 留出x轴标签的高度
        float yOffSet = Math.round(Utils.calcTextHeight(chart.getRendererXAxis().getPaintAxisLabels(), "Q")) + chart.getXAxis().getYOffset() * 2;
        chart.setViewPortOffsets(2, 5, 2, yOffSet);
        // x轴
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.setAxisLineColor(axisColor);// 轴线
        xAxis.setGridColor(axisColor);// 网格
        xAxis.setTextColor(labelColor);
        xAxis.setDrawLabels(true);// 标签
        xAxis.setDrawAxisLine(true);// 轴线
        xAxis.setDrawGridLines(false);
        xAxis.setAvoidFirstLastClipping(true);

        YAxis yAxisLeft = chart.getAxisLeft();
        yAxisLeft.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        yAxisLeft.setTextColor(labelColor);
        yAxisLeft.setAxisLineColor(axisColor);
        yAxisLeft.setGridColor(axisColor);
        yAxisLeft.setDrawGridLines(false);
        yAxisLeft.setDrawAxisLine(true);
        // 不绘制y轴标签
        yAxisLeft.setDrawLabels(false);

        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        yAxisRight.setTextColor(labelColor);
        yAxisRight.setAxisLineColor(axisColor);// 轴线
        yAxisRight.setGridColor(axisColor);// 网格
        yAxisRight.setDrawGridLines(false);
        yAxisRight.setDrawAxisLine(true);
        // 不绘制y轴标签
        yAxisRight.setDrawLabels(false);

        // 不显示图例
        chart.getLegend().setEnabled(false);

        chart.setOnChartGestureListener(gestureListener);

        // Selection changes during highlighting, such as sliding the finger after a long press, go
        // through highlightEntry, which updates the listener and the volume label.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                highlightEntry(e, dataSetIndex, h);
            }

            @Override
            public void onNothingSelected() {
                LogUtils.log("nothing");

            }
        });

    }

    /**
     * Only the price chart registers this listener; the volume chart follows because
     * dispatchTouchEvent feeds it the same events.
     */
    private OnChartGestureListener gestureListener = new OnChartGestureListener() {
        @Override
        public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            // Cancels any pending exit from long-press mode, so touching again within 1.2 seconds
            // keeps the highlight.
            handler.removeCallbacksAndMessages(null);
            if (isLongPressed) {
                // Stops a scrolling parent from taking over while the finger moves across
                // highlighted points.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            if (isLongPressed) {
                // The exit is deferred so the highlight stays visible briefly after the finger
                // lifts; the inner check skips the work if the mode has already ended.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isLongPressed) {
                            isLongPressed = false;
                            if (getParent() != null) {
                                getParent().requestDisallowInterceptTouchEvent(false);
                            }
                            // Removes only the volume label; the base-price label from
                            // setBasePrice stays.
                            if (highlightLine != null) {
                                barChart.getAxisLeft().removeLimitLine(highlightLine);
                            }

                            List<ILineDataSet> sets = lineChart.getLineData().getDataSets();
                            if (!CollectionUtils.isEmpty(sets)) {
                                // Only the first set, the price line, is switched; highlighting
                                // stays off on the balance-price set throughout.
                                sets.get(0).setHighlightEnabled(false);
                            }
                            lineChart.invalidate();

                            // Turns off highlighting on the transparent line that carries the
                            // volume chart's highlight marker.
                            barChart.getLineData().setHighlightEnabled(false);
                            barChart.invalidate();

                            if (actionListener != null) {
                                actionListener.onValueUnselected();
                            }
                        }
                    }
                }, LONG_PRESS_DELAY_MS);
            }
        }

        @Override
        public void onChartLongPressed(MotionEvent me) {
            LogUtils.log("long-pressed");
            if (isLongPressed) {
                return;
            }

            // With no points there is no last index to fall back to below, so long-press mode is
            // not entered.
            if (dataList.size() == 0) {
                // 没有数据点，不需要高亮
                return;
            }

            getParent().requestDisallowInterceptTouchEvent(true);

            isLongPressed = true;
            // setMinKData creates every set with highlighting off, so the charts show a selection
            // only after these lines enable it on the price line and on the volume chart's
            // transparent line.
            List<ILineDataSet> sets = lineChart.getLineData().getDataSets();
            if (!CollectionUtils.isEmpty(sets)) {
                sets.get(0).setHighlightEnabled(true);
            }
            lineChart.invalidate();

            barChart.getLineData().setHighlightEnabled(true);
            barChart.invalidate();

            // Prefers the entry under the finger; when the press misses the data, for example past
            // the last point, it falls back to the last index and turns that entry's screen
            // position back into a highlight.
            Entry e = lineChart.getEntryByTouchPoint(me.getX(), me.getY());
            Highlight h = lineChart.getHighlightByTouchPoint(me.getX(), me.getY());
            if (e != null && h != null) {
                lineChart.highlightValue(h);
            } else {
                int index = dataList.size() - 1;
                List<Entry> entries = lineChart.getEntriesAtIndex(index);
                e = entries.get(0);
                PointF posInChart = lineChart.getPosition(e, YAxis.AxisDependency.LEFT);
                if (posInChart != null) {
                    h = lineChart.getHighlightByTouchPoint(posInChart.x, posInChart.y);
                }
            }
            if (h != null) {
                lineChart.highlightValue(h);
            }

            // Same lookup on the volume chart; its bars have highlighting disabled, so the
            // highlight comes from the transparent line.
            Entry e2 = barChart.getEntryByTouchPoint(me.getX(), me.getY());
            Highlight h2 = barChart.getHighlightByTouchPoint(me.getX(), me.getY());
            if (e2 != null && h2 != null) {
                barChart.highlightValue(h2);
            } else {
                int index = dataList.size() - 1;
                List<Entry> le2 = barChart.getEntriesAtIndex(index);
                e2 = le2.get(0);
                PointF p2 = barChart.getPosition(e2, YAxis.AxisDependency.LEFT);
                if (p2 != null) {
                    h2 = barChart.getHighlightByTouchPoint(p2.x, p2.y);
                }
            }
            if (h2 != null) {
                barChart.highlightValue(h2);
            }

            // The volume label uses the price-line entry, whose data holds the MinK, reported as
            // data set 0.
            if (e != null) {
                highlightEntry(e, 0, h);
            }

        }

        @Override
        public void onChartDoubleTapped(MotionEvent me) {

        }

        @Override
        public void onChartSingleTapped(MotionEvent me) {
            // Taps are reported only outside long-press mode, so a tap while the highlight lingers
            // is not treated as a click.
            if (!isLongPressed && actionListener != null) {
                actionListener.onChartClicked();
            }
        }

        @Override
        public void onChartFling(MotionEvent me, MotionEvent me2, float velocityX, float velocityY) {

        }

        @Override
        public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

        }

        @Override
        public void onChartTranslate(MotionEvent me, float dX, float dY) {
            LogUtils.log("onChartTranslate");
        }
    };


    /**
     * Reports the selection to the listener, then replaces the volume label: the MinK in the entry
     * supplies the amount, which is formatted and drawn at basePrice on the volume chart's left
     * axis at bottom-left, opposite the base-price label at bottom-right. The entry must carry a
     * MinK as data, and only the price-line entries built in setMinKData do.
     */
    private void highlightEntry(Entry e, int dataSetIndex, Highlight h) {



        if(actionListener != null){
            actionListener.onValueSelected(e, dataSetIndex, h);
        }

        if (highlightLine != null) {
            barChart.getAxisLeft().removeLimitLine(highlightLine);
        }
        MinK m = (MinK) e.getData();
        final long amount = m.getAmount();
        String amountText = NumberFormatter.formatLargeNumber(amount);
        highlightLine = new LimitLine(basePrice, amountText);
        // Zero width and color 0, which is fully transparent, leave only the text visible.
        highlightLine.setLineWidth(0.0f);
        highlightLine.setLineColor(0);
        highlightLine.setTextSize(LABEL_TEXT_SIZE);
        highlightLine.setTextColor(labelColor);
        highlightLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);

        barChart.getAxisLeft().addLimitLine(highlightLine);
    }

    /**
     * Applied to both charts: no description or empty-data text, no scaling, and dragging enabled.
     */
    private void setupChartBase(BarLineChartBase chart) {
        chart.setDescription("");
        // 避免缩放
        chart.setPinchZoom(false);
        chart.setBackgroundColor(Color.WHITE);
        // 网格背景
        chart.setDrawGridBackground(false);
        // 缩放
        chart.setScaleEnabled(false);
        // 拖动
        chart.setDragEnabled(true);
        chart.setNoDataTextDescription("");
        chart.setNoDataText("");
    }

    /**
     * x-axis labels, one per slot; their count caps how many points setMinKData keeps, and every
     * data object built there shares this list.
     */
    private ArrayList<String> xLabels = new ArrayList<>();
    /**
     * Points last given to setMinKData; the long-press fallback uses its size to find the last
     * index.
     */
    private List<MinK> dataList = new ArrayList<>();

    /**
     * 设置横坐标
     */
    public void setTimeLabels(int splitCount, int pointCount, Map<String, String> pointValues) {
        // Builds pointCount label slots, filling slot k with the map value whose key is the
        // decimal string of k and leaving other slots blank, then adds vertical separators;
        // ignored in long-press mode so the highlighted labels do not shift.
        if (isLongPressed) {
            return;
        }

        xLabels.clear();
        // Shows a label every splitCount slots; for example, splitCount 48 skips 47 slots between
        // shown labels.
        lineChart.getXAxis().setLabelsToSkip(splitCount - 1);

        final Set<Map.Entry<String, String>> entrySet = pointValues.entrySet();
        // Each slot rescans the map's entries, and keys that match no index in 0 to pointCount-1
        // are ignored.
        for (int k = 0; k < pointCount; k++) {
            boolean isHomeAxis = false;
            Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                if (String.valueOf(k).equals(key)) {
                    String value = entry.getValue();
                    xLabels.add(value);
                    isHomeAxis = true;
                    break;
                }
            }
            if (!isHomeAxis) {
                xLabels.add("");
            }
        }
        XAxis xAxis = lineChart.getXAxis();
        xAxis.removeAllLimitLines();
        // Integer division, so trailing slots that don't fill a whole group get no separator.
        int groupCount = pointCount / splitCount;


        // Separators go at even group boundaries, skipping the first and last group; for example,
        // pointCount 240 and splitCount 48 give groupCount 5, so k runs from 1 to 3 and only k 2
        // adds a line, at x 96.
        for (int k = 0; k < groupCount; k++) {
            if (k == 0 || k == groupCount - 1) {
                continue;
            }
            // 显示竖线(网格),不画两端
            if (k % 2 == 0) {
                // This local shadows the field of the same name; it is a grid line on the x axis,
                // unrelated to the volume label.
                LimitLine highlightLine = new LimitLine(k * splitCount);
                highlightLine.setLineWidth(DensityUtils.dpToPx(getContext(), 1));// 宽度
                highlightLine.setTextSize(LABEL_TEXT_SIZE);
                highlightLine.setLineColor(gridColor);
                xAxis.addLimitLine(highlightLine);
            }
        }
    }

    /**
     * 设置柱状图y轴的参考值, 上限为该值的1.1倍
     */
    public void setBasePrice(long price) {
        // Ignored in long-press mode, because the removeAllLimitLines below would also drop the
        // volume label shown during the highlight.
        if (isLongPressed) {
            return;
        }

        YAxis yAxisLeft = barChart.getAxisLeft();
        // 最大偏移量
        float maxOffset = price * ZOOM_SCALE;
        yAxisLeft.setAxisMaxValue(maxOffset);
        yAxisLeft.setAxisMinValue(0f);
        this.basePrice = price;
        // Clears earlier reference labels, including any volume label from highlightEntry.
        yAxisLeft.removeAllLimitLines();

        String text = NumberFormatter.formatLargeNumber(price);
        // Text-only label at the reference level, drawn at bottom-right.
        LimitLine target = new LimitLine(price, text);
        target.setLineWidth(0f);
        target.setLineColor(0);
        target.setTextSize(LABEL_TEXT_SIZE);
        target.setTextColor(labelColor);
        target.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        yAxisLeft.addLimitLine(target);
    }

    /**
     * Sets the price chart's vertical range around the midpoint of the two limits and adds four
     * text-only labels: percent change from the midpoint on the right and the price on the left,
     * red for the upper limit and green for the lower.
     */
    public void drawPriceLimitLines(double upperLimit, double lowerLimit) {
        if (isLongPressed) {
            return;
        }

        // 以中间值为中心对称取范围, 轴的上下限各留出10%的空间
        double midValue = (upperLimit - lowerLimit) / 2 + lowerLimit;
        double range = Math.max(Math.abs(upperLimit - midValue), Math.abs(midValue - lowerLimit));
        upperLimit = midValue + range;
        lowerLimit = midValue - range;

        // For example, limits 11 and 9 give a midpoint of 10 and a range of 1, so the axis spans
        // 8.9 to 11.1 while the labels sit at 9 and 11.
        double maxOffSet = midValue + range * ZOOM_SCALE;
        double minOffset = midValue - range * ZOOM_SCALE;

        YAxis leftAxis = lineChart.getAxisLeft();

        //  最高线偏移量
        leftAxis.setAxisMaxValue((float) maxOffSet);
        leftAxis.setAxisMinValue((float) minOffset);
        leftAxis.removeAllLimitLines();

        // Rates are relative to the midpoint, so the example gives 10 and -10 percent, equal in
        // size and opposite in sign.
        double upRate = ((upperLimit - midValue) / midValue) * 100;
        String upRateText = NumberFormatter.formatPercent(upRate);
        LimitLine hightLimit = new LimitLine((float) upperLimit, upRateText);
        hightLimit.setLineWidth(0.0f);
        hightLimit.setLineColor(0);
        hightLimit.setTextSize(LABEL_TEXT_SIZE);
        hightLimit.setTextColor(getResources().getColor(R.color.red));
        hightLimit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        leftAxis.addLimitLine(hightLimit);

        String upPriceText = NumberFormatter.formatTwoDecimals(upperLimit);
        LimitLine upLimit = new LimitLine((float) upperLimit, upPriceText);
        upLimit.setLineWidth(0.0f);
        upLimit.setLineColor(0);
        upLimit.setTextSize(LABEL_TEXT_SIZE);
        upLimit.setTextColor(getResources().getColor(R.color.red));
        upLimit.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
        leftAxis.addLimitLine(upLimit);

        double downRate = ((lowerLimit - midValue) / midValue) * 100;
        String downRateText = NumberFormatter.formatPercent(downRate);
        LimitLine lowLimit = new LimitLine((float) lowerLimit, downRateText);
        lowLimit.setLineWidth(0.0f);
        lowLimit.setLineColor(0);
        lowLimit.setTextSize(LABEL_TEXT_SIZE);
        lowLimit.setTextColor(getResources().getColor(R.color.green));
        // Lower labels use top positions, so their text sits above the line and inside the plot.
        lowLimit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        leftAxis.addLimitLine(lowLimit);

        String lowPriceText = NumberFormatter.formatTwoDecimals(lowerLimit);

        LimitLine downLimit = new LimitLine((float) lowerLimit, lowPriceText);
        downLimit.setLineWidth(0.0f);

        downLimit.setLineColor(0);
        downLimit.setTextSize(LABEL_TEXT_SIZE);
        downLimit.setTextColor(getResources().getColor(R.color.green));
        downLimit.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        leftAxis.addLimitLine(downLimit);
    }

    /**
     * Replaces both charts' data with the given points, built on the labels from setTimeLabels;
     * empty input or long-press mode leaves the charts unchanged.
     */
    public void setMinKData(List<MinK> dataList) {

        if (CollectionUtils.isEmpty(dataList)) {
            return;
        }

        if (isLongPressed) {
            return;
        }

        // Points beyond the label count are dropped from the caller's own list, which is changed
        // in place; if no labels are set yet, maxCount is 0 and the charts are rebuilt empty.
        int maxCount = xLabels.size();
        if (dataList.size() > maxCount) {
            List<MinK> subList = new ArrayList<>(dataList.subList(0, maxCount));
            dataList.clear();
            dataList.addAll(subList);
        }

        // Copied, so later changes to the caller's list do not reach the long-press code.
        this.dataList.clear();
        this.dataList.addAll(dataList);

        lineChart.clear();
        barChart.clear();

        // 以下初始化当前价格线,以及均线
        List<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
        ArrayList<Entry> entries = new ArrayList<Entry>();
        for (int i = 0; i < dataList.size(); i++) {
            // The x index i ties each price, balance, volume and transparent entry to the same
            // label slot, so one index highlights both charts.
            Entry entry = new Entry((float) dataList.get(i).getCurrentPrice(), i);
            // highlightEntry reads the MinK kept on each price entry for the volume label.
            entry.setData(dataList.get(i));
            entries.add(entry);
        }
        LineDataSet dataSet = new LineDataSet(entries, "");
        dataSet.setColor(getResources().getColor(R.color.k_line_color));
        dataSet.setLineWidth(LINE_WIDTH);
        dataSet.setDrawCircles(false);
        dataSet.setCircleRadius(LABEL_TEXT_SIZE);
        dataSet.setFillColor(getResources().getColor(R.color.k_line_color));
        dataSet.setFillAlpha(34);
        dataSet.setDrawFilled(true);
        dataSet.setDrawValues(false);
        dataSet.setDrawHorizontalHighlightIndicator(false);
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        // Off until a long press; the gesture listener switches it on and off.
        dataSet.setHighlightEnabled(false);
        dataSet.setHighLightColor(getResources().getColor(R.color.kline_highlight));

        lineDataSets.add(dataSet);

        ArrayList<Entry> horEntries = new ArrayList<Entry>();
        for (int i = 0; i < dataList.size(); i++) {
            // A zero balance price counts as absent, so the balance line starts at the first point
            // that has one, and its entries keep their original indexes.
            if (dataList.get(i).getBalancePrice() != 0) {
                horEntries.add(new Entry((float) dataList.get(i).getBalancePrice(), i));
            }
        }
        LineDataSet horDataSet = new LineDataSet(horEntries, "");
        horDataSet.setLineWidth(LINE_WIDTH);
        horDataSet.setColor(getResources().getColor(R.color.min_k_avg_line_color));
        horDataSet.setDrawCircles(false);// 点
        horDataSet.setDrawValues(false);
        horDataSet.setDrawHorizontalHighlightIndicator(false);
        horDataSet.setHighlightEnabled(false);
        horDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineDataSets.add(horDataSet);

        LineData lineData = new LineData(xLabels, lineDataSets);
        lineChart.setData(lineData);

        // 以下初始化成交量
        int red = getResources().getColor(R.color.red);
        int green = getResources().getColor(R.color.green);

        ArrayList<BarEntry> volumeEntries = new ArrayList<>();
        int[] colors = new int[dataList.size()];
        for (int i = 0; i < dataList.size(); i++) {
            MinK minK = dataList.get(i);
            // Red for a positive short wave, green for zero or negative.
            if (minK.getShortWave() > 0) {
                colors[i] = red;
            } else {
                colors[i] = green;
            }
            BarEntry barEntry = new BarEntry(minK.getAmount(), i);
            volumeEntries.add(barEntry);
        }
        com.github.mikephil.charting.data.BarDataSet volumeDataSet = new com.github.mikephil.charting.data.BarDataSet(volumeEntries, "");
        volumeDataSet.setDrawValues(false);
        volumeDataSet.setColor(red);
        // 快速设置颜色列表
        volumeDataSet.setColors(colors);
        volumeDataSet.setHighlightEnabled(false);

        ArrayList<IBarDataSet> usList = new ArrayList<>();
        usList.add(volumeDataSet);
        com.github.mikephil.charting.data.BarData barData = new com.github.mikephil.charting.data.BarData(xLabels, usList);
        barData.setValueTextSize(LABEL_TEXT_SIZE);

        CombinedData combinedData = new CombinedData(xLabels);
        // 透明线，用于柱状图的高亮显示
        ArrayList<Entry> invisibleLineEntries = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            invisibleLineEntries.add(new Entry(0, i));
        }
        LineDataSet invsibleDataSet = new LineDataSet(invisibleLineEntries, "");
        invsibleDataSet.setColor(getResources().getColor(R.color.transparent));
        invsibleDataSet.setLineWidth(0);
        invsibleDataSet.setDrawCircles(true);
        invsibleDataSet.setCircleRadius(LABEL_TEXT_SIZE);
        invsibleDataSet.setDrawValues(false);
        invsibleDataSet.setDrawHorizontalHighlightIndicator(false);
        invsibleDataSet.setHighLightColor(getResources().getColor(R.color.kline_highlight));
        invsibleDataSet.setHighlightEnabled(false);
        invsibleDataSet.setDrawCircleHole(false);
        invsibleDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        LineData invsibleData = new LineData(xLabels, invsibleDataSet);
        // Line and bar data go into the same CombinedData, and the draw order from initBarChart
        // places the line beneath the bars.
        combinedData.setData(invsibleData);
        combinedData.setData(barData);

        barChart.setData(combinedData);

        lineChart.invalidate();
        barChart.invalidate();
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
    }

}
