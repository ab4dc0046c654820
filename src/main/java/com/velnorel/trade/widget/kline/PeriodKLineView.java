/*
 * Draws a price line chart and a volume chart from one KData list and links them through touch.
 * setKLineData copies the data into kDataList, builds close-price entries that each carry their
 * KData, and builds volume bars plus an invisible zero-valued line for barChart, all over the
 * shared xLabels list. dispatchTouchEvent hands every event to both charts, but only lineChart has
 * gestureListener, so a long press is handled once: it highlights both charts and shows the
 * selected amount through updateVolumeMarker, then the highlights are cleared 1200 ms after the
 * gesture ends. The volume label is drawn at the current baseValue, which is 0 until setBaseValue
 * runs; setPriceRange and setXLabels adjust the axes separately.
 */
package com.velnorel.trade.widget.kline;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import app.util.DateUtil;
import app.util.NumberFormatter;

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

import cc.fentefen.youbiquan.R;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.LogUtils;
import com.zx.datamodels.quote.entity.KData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 分时K线组合图，包括分时折线图和成交量柱状图
 */
public class PeriodKLineView extends RelativeLayout {
    // Y轴范围的放大系数
    private static final float AXIS_SCALE_FACTOR = 1.1f;

    // 分时线的粗细
    private static final float LINE_WIDTH = 0.8f;

    private static final float SOLID_RATIO = 0.4f;

    // 分时成交量标记字体大小
    private static final int LABEL_TEXT_SIZE = 9;


    // 手势结束后隐藏指示线的延迟（毫秒）
    private static final int HIDE_DELAY_MILLIS = 1200;

    // x轴标签的最少个数
    private static final int MIN_LABEL_COUNT = 30;

    /**
     * Receives selection, unselection and tap callbacks; it may be null, so every call site checks
     * it before use.
     */
    private ChartActionListener actionListener;

    /**
     * Both colors are read in initViews before the chart styling methods run, because those
     * methods read them.
     */
    private int textColor;
    private int lineColor;

    /**
     * Holds the volume bars plus a hidden zero-valued line whose highlight is switched on only
     * during a long press.
     */
    private CombinedChart barChart;
    private LineChart lineChart;
    private LayoutInflater inflater;
    /**
     * findViewById can return null, which is why showLoading and hideLoading check this before
     * use.
     */
    private android.view.View loadingView;
    /**
     * Runs the delayed hide task; removeCallbacksAndMessages(null) on it cancels every pending
     * task at once.
     */
    private Handler handler = new Handler();


    // x轴的标签数据
    private ArrayList<String> xLabels = new ArrayList<String>();

    // 当前分时图的所有K线数据
    private List<KData> kDataList = new ArrayList<>();

    // 成交量指示线
    private LimitLine volumeMarker;

    // 成交量的基准值
    private long baseValue;

    // 成交量基准值的标记线
    private LimitLine baseValueLine;

    // 是否是长按状态
    private boolean longPressing;

    // K线图的手势监听对象
    private OnChartGestureListener gestureListener = new OnChartGestureListener() {

        // 手势开始
        @Override
        public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            // 取消待执行的隐藏任务
            handler.removeCallbacksAndMessages(null);

            // 长按状态下禁止父容器拦截事件
            if (longPressing) {
                // Keeps a scrolling parent from taking over the touch stream while the finger is
                // still moving the highlight.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        // 手势结束
        @Override
        public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            // Only a gesture that follows a long press schedules the reset, and the next gesture
            // start cancels it, so the reading stays visible only while the finger is idle.
            if (longPressing) {
                // 延迟隐藏标记线
                handler.postDelayed(new Runnable() {

                    // The flag is checked again because the state may have changed during the
                    // delay; the first task that runs clears it, so any later one does nothing.
                    @Override
                    public void run() {

                        // 如果是长按状态才隐藏成交量指示线
                        if (longPressing) {
                            // Clearing the flag first lets the next long press start a new
                            // selection and lets single taps reach onChartClicked again.
                            longPressing = false;

                            // switch the parent touch event handling
                            if (getParent() != null) {
                                // The view may have been detached during the delay, so the parent
                                // can be null here.
                                getParent().requestDisallowInterceptTouchEvent(false);
                            }

                            // 隐藏指示线
                            if (volumeMarker != null) {
                                // The field keeps pointing at the removed label;
                                // updateVolumeMarker removes it again before adding a new one.
                                barChart.getAxisLeft().removeLimitLine(volumeMarker);
                            }

                            // This only runs after a long press, which needs a non-empty
                            // kDataList, so setKLineData has already given lineChart its data.
                            List<ILineDataSet> lineDatas = lineChart.getLineData().getDataSets();
                            if (!CollectionUtils.isEmpty(lineDatas)) {
                                ILineDataSet lineData = lineDatas.get(0);
                                // Turning highlighting off hides the price crosshair; it is on
                                // only between a long press and this reset.
                                lineData.setHighlightEnabled(false);
                            }
                            lineChart.invalidate();

                            // hide the line data
                            LineData barLineData = barChart.getLineData();
                            // Disabling the hidden line's highlight removes the crosshair from the
                            // volume chart as well.
                            barLineData.setHighlightEnabled(false);
                            barChart.invalidate();

                            // notify the listener
                            if (actionListener != null) {
                                // Tells the listener the selection ended, pairing the
                                // onValueSelected call made through updateVolumeMarker.
                                actionListener.onValueUnselected();
                            }
                        }
                    }
                }, HIDE_DELAY_MILLIS);
            }
        }

        @Override
        public void onChartScale(MotionEvent me, float dX, float dY) {

        }

        // 长按事件处理，高亮触摸点并显示成交量指示线
        @Override
        public void onChartLongPressed(MotionEvent me) {
            // Logs each long press, including ones ignored by the check below.
            LogUtils.log("long-pressed");
            // 当前已经是长按状态或者k线数据为空，直接返回
            if (longPressing || kDataList.size() == 0) {
                // With no data the fallback below would look up index -1, so the press is ignored.
                return;
            }

            // 禁止父容器拦截触摸事件
            ViewParent parent = getParent();
            // Claims the rest of this gesture so the parent does not scroll while values are being
            // read.
            parent.requestDisallowInterceptTouchEvent(true);

            // Set before any highlighting so that onChartGestureEnd schedules the reset and single
            // taps are ignored until then.
            longPressing = true;
            List<ILineDataSet> lineDatas = lineChart.getLineData().getDataSets();
            if (!CollectionUtils.isEmpty(lineDatas)) {
                ILineDataSet lineData = lineDatas.get(0);
                // setKLineData creates this dataset with highlighting off, so it must be switched
                // on before highlightValue can show anything.
                lineData.setHighlightEnabled(true);
            }
            lineChart.invalidate();

            // show the line data
            LineData barLineData = barChart.getLineData();
            // The volume chart's hidden line is also created with highlighting off and is enabled
            // here for the same reason.
            barLineData.setHighlightEnabled(true);
            barChart.invalidate();

            // 分时线上选中的数据
            Entry appointedLineEntry;

            // 分时线参数
            Highlight lineHighlight;

            // 根据触摸点获取分时线的数据和Highlight
            appointedLineEntry = lineChart.getEntryByTouchPoint(me.getX(), me.getY());
            // The lookup uses raw touch coordinates, so it returns null when the finger is outside
            // the plotted data.
            lineHighlight = lineChart.getHighlightByTouchPoint(me.getX(), me.getY());

            // When both the entry and its highlight were found, the touch is used as is.
            if (appointedLineEntry != null && lineHighlight != null) {
                lineChart.highlightValue(lineHighlight);
            } else {
                // Fallback uses the last point, index size minus 1: with 240 points that is 239,
                // so a press beyond the line still shows the latest values.
                int appointLineDataIndex = kDataList.size() - 1;

                // 触摸点没有数据时，取最后一条分时数据
                appointedLineEntry = lineChart.getEntriesAtIndex(appointLineDataIndex).get(0);
                // Converts the entry's value and x index to screen coordinates so the highlight
                // lookup goes through the same path as a real touch.
                PointF appointedLineHighlightPoint = lineChart.getPosition(appointedLineEntry, YAxis.AxisDependency.LEFT);
                if (appointedLineHighlightPoint != null) {
                    // If getPosition returned null, lineHighlight stays null and the price chart
                    // gets no highlight.
                    lineHighlight = lineChart.getHighlightByTouchPoint(appointedLineHighlightPoint.x, appointedLineHighlightPoint.y);
                }
            }
            if (lineHighlight != null) {
                // A null highlight here leaves the price chart without a crosshair, while the
                // volume chart below may still get one.
                lineChart.highlightValue(lineHighlight);
            }

            // 分时成交量对应数据
            Entry appointedBarEntry;

            // 分时成交量数据参数
            Highlight barHighlight;

            // 根据触摸点获取成交量的数据和Highlight
            appointedBarEntry = barChart.getEntryByTouchPoint(me.getX(), me.getY());
            // The same touch coordinates are used for the volume chart, so one finger position
            // drives the lookups on both charts.
            barHighlight = barChart.getHighlightByTouchPoint(me.getX(), me.getY());
            if (appointedBarEntry != null && barHighlight != null) {
                barChart.highlightValue(barHighlight);
            } else {
                // Same last-point fallback as the price chart, so both charts highlight the same
                // index when the touch misses data.
                int appointBarDataIndex = kDataList.size() - 1;

                // 触摸点没有数据时，取最后一条成交量数据
                Entry lastBarEntry = barChart.getEntriesAtIndex(appointBarDataIndex).get(0);
                // Both the bars and the hidden line use the left axis, so the position is taken on
                // that axis.
                PointF appointedPoint = barChart.getPosition(lastBarEntry, YAxis.AxisDependency.LEFT);
                if (appointedPoint != null) {
                    barHighlight = barChart.getHighlightByTouchPoint(appointedPoint.x, appointedPoint.y);
                }
            }

            if (barHighlight != null) {
                // The highlight is applied only when one was found, either from the touch or from
                // the last-point fallback.
                barChart.highlightValue(barHighlight);
            }

            // The label follows the price-line entry because only those entries carry KData; index
            // 0 is the only price dataset, and the listener's onValueSelected is reached through
            // this call.
            if (appointedLineEntry != null) {
                updateVolumeMarker(appointedLineEntry, 0, lineHighlight);
            }
        }

        @Override
        public void onChartDoubleTapped(MotionEvent me) {

        }

        @Override
        public void onChartSingleTapped(MotionEvent me) {

            // 如果不是长按状态，则响应单击事件
            if (!longPressing && actionListener != null) {
                // While a long press is active, taps are treated as part of reading values and are
                // not reported as clicks.
                actionListener.onChartClicked();
            }
        }

        @Override
        public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        }

        @Override
        public void onChartTranslate(MotionEvent me, float dX, float dY) {
            // Only logs; dragging is enabled in styleChart but nothing here reacts to it.
            LogUtils.log("onChartTranslate");
        }

    };


    public PeriodKLineView(Context context) {
        this(context, null);
    }

    public PeriodKLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain to this one, so initViews runs exactly once whichever
     * constructor is used.
     */
    public PeriodKLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    /**
     * Replaces any earlier listener; passing null stops all callbacks.
     */
    public void setOnChartActionListener(ChartActionListener chartListener) {
        this.actionListener = chartListener;
    }

    /**
     * Feeds each event straight to both charts without calling the normal child dispatch, and
     * returning true claims the whole gesture for this view, so the loading view gets no touches.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (barChart != null) {
            barChart.onTouchEvent(event);
        }

        if (lineChart != null) {
            lineChart.onTouchEvent(event);
        }

        // 这里返回true拦截事件，由控件自己处理
        return true;
    }

    private void initViews() {
        // Read before styling because styleChart, setupLineChart and initAxes use these colors.
        lineColor = getResources().getColor(R.color.c_ddd);
        textColor = getResources().getColor(R.color.c_999);

        inflater = LayoutInflater.from(getContext());
        // Inflates with this view as parent; the casts below need the layout to hold a LineChart
        // at line_chart and a CombinedChart at bar_chart.
        inflater.inflate(R.layout.trade_market_mink_view, this);
        lineChart = (LineChart) findViewById(R.id.line_chart);
        barChart = (CombinedChart) findViewById(R.id.bar_chart);
        loadingView = findViewById(R.id.mink_loading_view);

        styleChart(lineChart);
        // Only this chart gets the gesture listener, so although both charts see every event, a
        // long press is handled once.
        setupLineChart(lineChart);

        styleChart(barChart);
        // Styles the volume chart's axes after the shared styling so its own settings come last.
        initAxes();
    }

    // 设置图表的通用属性
    private void styleChart(BarLineChartBase chart) {
        // Empty description and no-data texts keep the charts blank until data arrives.
        chart.setDescription("");
        chart.setPinchZoom(false);
        chart.setBackgroundColor(Color.WHITE);
        chart.setDrawGridBackground(false);
        // Scaling is off, so pinch gestures have no effect; this matches the empty onChartScale.
        chart.setScaleEnabled(false);
        chart.setDragEnabled(true);
        chart.setNoDataTextDescription("");
        chart.setNoDataText("");
    }

    /**
     * 设置成交量图的坐标轴样式
     */
    private void initAxes() {
        // 设置外边空白区域
        barChart.setViewPortOffsets(2f, 2f, 2f, 2f);
        // 设置绘制顺序：先画线再画柱
        barChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.BAR
        });

        // X轴
        XAxis xAxis = barChart.getXAxis();
        // The volume chart hides its time labels; only the price chart draws them, as set in
        // setupLineChart.
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.setDrawLabels(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);

        xAxis.setTextColor(textColor);
        xAxis.setAxisLineColor(lineColor); // 成交量区域第一个分割的分割线颜色
        xAxis.setGridColor(lineColor); // 成交量区域X轴分割线
        xAxis.setAvoidFirstLastClipping(true);

        // Y轴, 成交量显示在左边
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(false);

        leftAxis.setTextColor(textColor);
        leftAxis.setAxisLineColor(lineColor); // 成交量区域第一个分割的分割线颜色
        leftAxis.setGridColor(lineColor); // 成交量区域Y轴分割线
        // Bars start at zero; setBaseValue sets the upper end.
        leftAxis.setAxisMinValue(0f);

        // 右侧Y轴
        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawGridLines(false);

        rightAxis.setTextColor(textColor);
        rightAxis.setAxisLineColor(lineColor); // 成交量区域第一个分割的分割线颜色
        rightAxis.setGridLineWidth((float) lineColor);
        rightAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        rightAxis.setAxisMinValue(0f);

        // 左下角图例
        barChart.getLegend().setEnabled(false);
    }


    /**
     * 设置分时线图的坐标轴和监听
     *
     * @param chart 分时线图
     */
    private void setupLineChart(LineChart chart) {
        // Measures one line of label text with the x-axis label paint, using a sample string, to
        // reserve room for the time labels.
        int labelHeight = Math.round(Utils.calcTextHeight(chart.getRendererXAxis().getPaintAxisLabels(), "Q"));
        // The last padding is labelHeight plus twice the x-axis y offset. For example,
        // labelHeight = 12 and getYOffset() = 5 gives 22.
        chart.setViewPortOffsets(2f, 5f, 2f, labelHeight + chart.getXAxis().getYOffset() * 2f);

        // X轴
        XAxis xAxis = chart.getXAxis();
        // Passes MIN_LABEL_COUNT minus 10, that is 20, as the label spacing; setXLabels later sets
        // the skip count directly.
        xAxis.setSpaceBetweenLabels(MIN_LABEL_COUNT - 10);
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.setTextColor(textColor);
        xAxis.setAxisLineColor(lineColor);
        xAxis.setGridColor(lineColor);
        // Unlike the volume chart, this chart draws time labels and vertical grid lines.
        xAxis.setDrawLabels(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setAvoidFirstLastClipping(true);

        // Y轴,显示在左边
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setTextColor(textColor);
        leftAxis.setAxisLineColor(lineColor);
        leftAxis.setGridColor(lineColor);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(true);
        // Price values are shown by the limit-line labels from setPriceRange, not by axis labels.
        leftAxis.setDrawLabels(false);

        // Y轴，显示在右边
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        rightAxis.setTextColor(textColor);
        rightAxis.setAxisLineColor(lineColor);
        rightAxis.setGridColor(lineColor);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawLabels(false);

        // 左下角图例
        chart.getLegend().setEnabled(false);

        // 长按监听处理
        chart.setOnChartGestureListener(gestureListener);

        // Select the entry value listen
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            // Called by the chart when a value becomes highlighted, for example while the finger
            // moves during a long press, so the volume label keeps up with the selection.
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                // 更新成交量指示线
                updateVolumeMarker(e, dataSetIndex, h);
            }

            @Override
            public void onNothingSelected() {
                // Only logs; clearing the selection is left to the delayed reset after a long
                // press.
                LogUtils.log("nothing");
            }
        });
    }

    /**
     * 更新成交量上的指示线
     *
     * @param e            选中的数据
     * @param dataSetIndex 数据集的序号
     * @param h            选中数据的Highlight
     */
    private void updateVolumeMarker(Entry e, int dataSetIndex, Highlight h) {
        // 通知监听器选中了数据
        if (actionListener != null) {
            // The listener is told first, receiving the same entry, index and highlight that were
            // passed in.
            actionListener.onValueSelected(e, dataSetIndex, h);
        }

        // 移除之前的指示线
        if (volumeMarker != null) {
            // Removing the earlier label keeps at most one volume label on the axis.
            barChart.getAxisLeft().removeLimitLine(volumeMarker);
        }

        // 获取成交量数据
        KData kData = (KData) e.getData();
        // The cast requires the entry to carry KData, which only price-line entries built in
        // setKLineData do; bar entries and hidden-line entries carry none.
        long totalAmount = kData.getTotalAmount();
        // The label sits at baseValue height, beside the base-value label, not at the bar's
        // height; its text is the selected amount.
        volumeMarker = new LimitLine(baseValue, NumberFormatter.formatLargeNumber(totalAmount));
        // Width 0 and color 0 (fully transparent ARGB) leave only the text visible.
        volumeMarker.setLineWidth(0f);
        volumeMarker.setLineColor(0);
        volumeMarker.setTextSize(LABEL_TEXT_SIZE);
        volumeMarker.setTextColor(textColor);
        // LEFT_BOTTOM puts this label on the side opposite the base-value label, which uses
        // RIGHT_BOTTOM.
        volumeMarker.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
        barChart.getAxisLeft().addLimitLine(volumeMarker);
    }

    /**
     * 设置x坐标
     *
     * @param total        x轴的分割块数
     * @param realTotal    x轴标签的条数
     * @param indexedTimes key为需要显示的X轴的坐标的0-based index, value为显示的内容
     */
    public void setXLabels(int total, int realTotal, Map<String, String> indexedTimes) {
        // setKLineData also clears and refills xLabels, so labels set here are replaced by the
        // next data load.
        xLabels.clear();
        // Skipping total minus 1 labels draws every total-th one: total 4 shows indexes 0, 4, 8
        // and so on.
        lineChart.getXAxis().setLabelsToSkip(total - 1);

        // Each index scans the whole map; keys are compared as decimal strings, so "5" fills index
        // 5, while keys like "05" or ones outside 0 to realTotal minus 1 are never used.
        Set<Map.Entry<String, String>> entrySet = indexedTimes.entrySet();
        for (int i = 0; i < realTotal; i++) {
            boolean matched = false;
            for (Map.Entry<String, String> entrySetItem : entrySet) {
                String key = entrySetItem.getKey();
                if (String.valueOf(i).equals(key)) {
                    xLabels.add(entrySetItem.getValue());
                    matched = true;
                    break;
                }
            }

            // An empty label keeps the list at realTotal entries so each label stays at its index.
            if (!matched) {
                xLabels.add("");
            }
        }
    }


    /**
     * 设置成交量Y轴的基准值，Y轴最大值为基准值乘以放大系数
     *
     * @param baseValue 基准值
     */
    public void setBaseValue(long baseValue) {
        // Y轴
        final YAxis leftAxis = barChart.getAxisLeft();

        // 开始最小值为0
        leftAxis.setAxisMaxValue(baseValue * AXIS_SCALE_FACTOR);
        // Together with the max above, baseValue 1000 gives an axis from 0 to 1100, leaving
        // headroom above the base line.
        leftAxis.setAxisMinValue(0f);

        // 保存基准值
        this.baseValue = baseValue;

        // add limit line of the baseValue
        if (baseValueLine != null) {
            // Removing the earlier line means repeated calls leave a single base-value label; an
            // existing volume label keeps its old height until it is rebuilt.
            leftAxis.removeLimitLine(baseValueLine);
        }
        // Placed at baseValue and labelled with the formatted value; the line itself is invisible
        // like the volume label.
        LimitLine ll = new LimitLine(baseValue, NumberFormatter.formatLargeNumber(baseValue));
        baseValueLine = ll;
        ll.setLineWidth(0f);
        ll.setLineColor(0);
        ll.setTextSize(LABEL_TEXT_SIZE);
        ll.setTextColor(textColor);
        ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        leftAxis.addLimitLine(ll);
    }


    /**
     * 设置分时线Y轴的范围，以最大值和最小值的中点为中心
     *
     * @param yMax 最大值
     * @param yMin 最小值
     */
    public void setPriceRange(double yMax, double yMin) {
        double centralPrice;
        double plusDistance;

        // Equal bounds would give a zero-height axis; a half-range of 1 makes 10 and 10 into 9 to
        // 11, or 8.9 to 11.1 after scaling.
        if (yMax == yMin) {
            // 处理最大值和最小值相等的情况，防止坐标轴的区间为0
            centralPrice = yMax;
            plusDistance = 1;
        } else {
            // Y轴的中心价格
            centralPrice = (yMax - yMin) / 2 + yMin;

            double plusDistance1 = Math.abs(yMax - centralPrice);
            double plusDistance2 = Math.abs(centralPrice - yMin);
            // Taking absolute values and the larger distance means reversed input (yMax below
            // yMin) still gives a positive half-range, so the recomputed yMax is the larger bound.
            plusDistance = Math.max(plusDistance1, plusDistance2);
        }

        // 重新调整Y轴的最大值和最小值
        yMax = centralPrice + plusDistance;
        // The bounds become symmetric about the center: 12 and 8 stay 12 and 8.
        yMin = centralPrice - plusDistance;

        int yUpColor = getResources().getColor(R.color.red);
        int yDownColor = getResources().getColor(R.color.green);

        // 乘以系数实现放大最大值和最小值
        double plusDistance_mul = plusDistance * AXIS_SCALE_FACTOR;

        // Scaling widens only the axis, not the labels: center 10 with half-range 2 gives an axis
        // from 7.8 to 12.2 while the labels stay at 12 and 8.
        float yMax_mul = (float) (centralPrice + plusDistance_mul);
        float yMin_mul = (float) (centralPrice - plusDistance_mul);

        // 设置分时线的Y轴的最大值和最小值
        YAxis lineYAxis = lineChart.getAxisLeft();
        lineYAxis.setAxisMaxValue(yMax_mul);
        lineYAxis.setAxisMinValue(yMin_mul);

        // add limit line of the yMax
        lineYAxis.removeAllLimitLines();
        // The maximum label uses the up color and sits below its line; the minimum label uses the
        // down color and sits above its line.
        LimitLine yMaxLine = new LimitLine((float) yMax, NumberFormatter.formatTwoDecimals(yMax));
        yMaxLine.setLineWidth(0f);
        yMaxLine.setLineColor(0);
        yMaxLine.setTextSize(LABEL_TEXT_SIZE);
        yMaxLine.setTextColor(yUpColor);
        yMaxLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        lineYAxis.addLimitLine(yMaxLine);

        // add limit line of the yMin
        LimitLine yMinLine = new LimitLine((float) yMin, NumberFormatter.formatTwoDecimals(yMin));
        yMinLine.setLineWidth(0f);
        yMinLine.setLineColor(0);
        yMinLine.setTextSize(LABEL_TEXT_SIZE);
        yMinLine.setTextColor(yDownColor);
        yMinLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        lineYAxis.addLimitLine(yMinLine);
    }

    /**
     * 设置分时线显示的数据
     *
     * @param kDatas 分时数据
     */
    public void setKLineData(List<KData> kDatas) {
        // 空数据，无需显示任何图形
        if (CollectionUtils.isEmpty(kDatas)) {
            // Null or empty input returns early, leaving the previous charts, kDataList and
            // xLabels unchanged.
            return;
        } else {
            // The copy serves the long-press check and last-point fallback.
            kDataList.clear();
            kDataList.addAll(kDatas);
            xLabels.clear();
        }

        // 先清空原有数据
        lineChart.clear();
        // Both charts are cleared so no data from the previous load remains.
        barChart.clear();

        float closePrice;
        // This local shadows the field of the same name and holds the line and fill color.
        int lineColor = getResources().getColor(R.color.k_line_color);

        List<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
        ArrayList<Entry> entries = new ArrayList<Entry>();
        for (int i = 0; i < kDatas.size(); i++) {
            KData dd = kDatas.get(i);
            closePrice = (float) dd.getClosePrice();
            // Value is the close price and x is the list index; the attached KData lets
            // updateVolumeMarker read the amount later.
            Entry entry = new Entry(closePrice, i);
            entry.setData(dd);
            entries.add(entry);
            // One time label per data point, so label index i matches entry index i.
            String xLabel = DateUtil.formatRelativeTime(dd.getDate());
            xLabels.add(xLabel);
        }

        // 标签不足时补齐空标签
        int xLabelsSize = xLabels.size();
        int minLabels = MIN_LABEL_COUNT;
        // Pads to 30 labels: 12 points add 18 empty ones, so the axis always has at least 30
        // positions.
        if (xLabelsSize < minLabels) {
            for (int i = 0; i < minLabels - xLabelsSize; i++) {
                xLabels.add("");
            }
        }

        LineDataSet closeLineDataSet = new LineDataSet(entries, "");
        closeLineDataSet.setColor(getResources().getColor(R.color.k_line_color));
        closeLineDataSet.setCircleColor(getResources().getColor(R.color.k_line_color));
        closeLineDataSet.setLineWidth(LINE_WIDTH);
        closeLineDataSet.setDrawHorizontalHighlightIndicator(false);
        // The large circle radius only shows for a single point, drawn as a dot because one point
        // has no segment to draw.
        closeLineDataSet.setCircleRadius(9f);
        closeLineDataSet.setFillColor(lineColor);

        // Fill alpha 34 out of 255 gives a faint area under the line.
        closeLineDataSet.setFillAlpha(34);
        closeLineDataSet.setDrawFilled(true);
        closeLineDataSet.setDrawValues(false);

        // 如果只有一条数据，则显示圈点
        if (kDatas.size() == 1) {
            closeLineDataSet.setDrawCircles(true);
        } else {
            closeLineDataSet.setDrawCircles(false);
        }

        closeLineDataSet.setDrawCubic(false);
        closeLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        // Kept off until a long press enables it, so ordinary drags show no crosshair.
        closeLineDataSet.setHighlightEnabled(false);
        closeLineDataSet.setHighLightColor(getResources().getColor(R.color.kline_highlight));
        lineDataSets.add(closeLineDataSet);


        LineData lineData = new LineData(xLabels, lineDataSets);
        lineChart.setData(lineData);

        float volume;
        ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();
        // One color per bar, filled in the loop below.
        int[] colorLists = new int[kDatas.size()];

        int upColor = getResources().getColor(R.color.red);
        int downColor = getResources().getColor(R.color.green);

        for (int i = 0; i < kDatas.size(); i++) {
            KData dd = kDatas.get(i);
            // Only a positive wave rate gets the up color; zero or negative gets the down color.
            if (dd.getWaveRate() > 0) {
                colorLists[i] = upColor;
            } else {
                colorLists[i] = downColor;
            }
            volume = dd.getTotalAmount();
            BarEntry barEntry = new BarEntry(volume, i);
            barEntries.add(barEntry);
        }

        BarDataSet barDataSet = new BarDataSet(barEntries, "");
        barDataSet.setDrawValues(false);
        barDataSet.setColor(upColor);
        barDataSet.setColors(colorLists);
        // Bars are never highlighted; the volume crosshair comes from the hidden line built below.
        barDataSet.setHighlightEnabled(false);
        List<IBarDataSet> barDataSets = new ArrayList<IBarDataSet>();
        barDataSets.add(barDataSet);

        BarData barData = new BarData(xLabels, barDataSets);
        barData.setValueTextSize(LABEL_TEXT_SIZE);

        // 组合柱状线图和分时线
        CombinedData combineData = new CombinedData(xLabels);

        ArrayList<Entry> lineEntries = new ArrayList<Entry>();
        // One zero-valued entry per x index gives the volume chart a highlightable point at every
        // position without drawing anything.
        for (int i = 0; i < kDatas.size(); i++) {
            float groupValue = 0f;
            Entry lineEntry = new Entry(groupValue, i);
            lineEntries.add(lineEntry);
        }
        LineDataSet lineDataSet = new LineDataSet(lineEntries, "");
        // Transparent color and zero width keep this line invisible; only its highlight indicator
        // is ever seen.
        lineDataSet.setColor(getResources().getColor(R.color.transparent));
        lineDataSet.setLineWidth(0f);
        lineDataSet.setDrawHorizontalHighlightIndicator(true);
        lineDataSet.setCircleRadius(9f);
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setHighLightColor(getResources().getColor(R.color.kline_highlight));
        lineDataSet.setHighlightEnabled(false);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        // The hidden line and the bars use the same xLabels, so they line up by index with the
        // price chart.
        LineData myLineData = new LineData(xLabels, lineDataSet);
        combineData.setData(myLineData);
        combineData.setData(barData);
        barChart.setData(combineData);
        lineChart.invalidate();
        // Both charts are redrawn after their data is set.
        barChart.invalidate();
    }

    /**
     * Does nothing when the layout has no loading view.
     */
    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
        }
    }

    /**
     * Uses GONE so the hidden loading view takes no layout space.
     */
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
    }
}
