/*
 * Shows an intraday price chart above a volume chart and keeps the two in step. Callers set the
 * axis labels with setXAxisLabels, then feed setMaxValue, drawPriceLines and setData; priceXs from
 * the first call caps how many points setData keeps. Every touch goes to both charts. A long press
 * on the price chart highlights the same index in both charts and shows that point's volume as a
 * label. Ending the gesture leaves the highlight up for LONG_PRESS_DELAY_MS before it is cleared,
 * and while it is up all four feeding methods ignore new input.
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

import app.util.NumberFormatter;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.highlight.Highlight;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import com.github.mikephil.charting.utils.Utils;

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
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.common.utils.LogUtils;
import com.velnorel.trade.utils.kline.AdapterXAxisLineChart;
import com.zx.datamodels.quote.entity.MinK;

import cc.fentefen.youbiquan.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reports touches through ChartActionListener: a selected point, the end of a long-press
 * highlight, and single taps.
 */
public class MinKLineView extends RelativeLayout {

    /**
     * Headroom factor for the y axes: a max volume of 50000 gives a top of 55000, and a price
     * spread of 0.5 gives axis limits of ±0.55 around zuoShou.
     */
    private static final float AXIS_SPACE_SCALE = 1.1f;
    private static final float LINE_WIDTH = 0.8f;

    /**
     * How long the long-press highlight stays after the finger lifts; a new touch inside this
     * window cancels the pending reset.
     */
    private static final int LONG_PRESS_DELAY_MS = 1200;
    private int textColor;

    private int gridColor;
    /**
     * May be null; every call site checks it first.
     */
    private ChartActionListener chartActionListener;
    /**
     * Upper chart with the price line and the balance-price line.
     */
    private AdapterXAxisLineChart lineChart;
    /**
     * Lower chart with volume bars plus an invisible line used only to draw the highlight
     * indicator.
     */
    private CombinedChart barChart;
    private LayoutInflater inflater;

    /**
     * True from a long press until the delayed reset runs; while true, the setters return early
     * and single taps are not reported.
     */
    private boolean isLongPressing;

    /**
     * Volume label currently shown on the volume chart's left axis; kept so it can be removed
     * before it is replaced and when the highlight ends.
     */
    private LimitLine limitLine;

    /**
     * Created on the thread that builds the view; used only for the delayed reset, and
     * removeCallbacksAndMessages(null) drops any pending reset.
     */
    private Handler handler = new Handler();

    /**
     * One label per x slot, with an empty string where no label exists; its size caps the data
     * length and it is the x-value list for every chart data object.
     */
    private ArrayList<String> priceXs = new ArrayList<>();
    /**
     * Max volume from the last setMaxValue call, 0 before any call; the per-point volume label is
     * placed at this height.
     */
    private long maxCore;
    /**
     * Copy of the last data accepted by setData; the long press uses its size to find the last
     * index and to do nothing when it is empty.
     */
    private List<MinK> minKList = new ArrayList<>();

    private boolean isLongPressing() {
        return isLongPressing;
    }

    public void setOnChartActionListener(ChartActionListener listener) {
        this.chartActionListener = listener;
    }

    public MinKLineView(Context context) {
        this(context, null);
    }

    public MinKLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MinKLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Attached only to the price chart in configureLineChart, so long presses and taps are
     * detected there; the volume chart follows only through forwarded touches and explicit
     * highlight calls.
     */
    private OnChartGestureListener chartGestureListener = new OnChartGestureListener() {

        @Override
        public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            // Cancels a pending reset so that touching again within the delay keeps the highlight
            // mode running.
            handler.removeCallbacksAndMessages(null);
            // During highlight mode a drag moves the highlight, so the parent must not take the
            // gesture over for scrolling.
            if (isLongPressing) {
                // 拖动时,父View不要捕获touch事件
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            // Schedules the exit from highlight mode only when one is active; ordinary drags and
            // taps schedule nothing.
            if (isLongPressing()) {
                //1.2s之后消失
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again when the delay fires, because the flag may have changed in
                        // the meantime.
                        if (isLongPressing()) {
                            isLongPressing = false;
                            getParent().requestDisallowInterceptTouchEvent(false);

                            if (limitLine != null)
                                barChart.getAxisLeft().removeLimitLine(limitLine);

                            LineData infoLineData = lineChart.getLineData();
                            List<ILineDataSet> lineDataSets = infoLineData.getDataSets();
                            if (!CollectionUtils.isEmpty(lineDataSets)) {
                                // Only the first data set (the price line) is made highlightable;
                                // the balance-price line stays off throughout.
                                lineDataSets.get(0).setHighlightEnabled(false);
                            }
                            lineChart.invalidate();

                            LineData ccLineData = barChart.getLineData();
                            // This is the invisible zero line built in setData; turning its
                            // highlight off hides the vertical indicator in the volume chart.
                            ccLineData.setHighlightEnabled(false);
                            barChart.invalidate();

                            if (chartActionListener != null) {
                                chartActionListener.onValueUnselected();
                            }
                        }
                    }
                }, LONG_PRESS_DELAY_MS);
            }
        }

        @Override
        public void onChartLongPressed(MotionEvent me) {
            LogUtils.log("long-pressed");
            // A second long press during highlight mode is ignored, and an empty list is refused
            // because the fallback below would use index -1.
            if (isLongPressing() || minKList.size() == 0)
                return;

            /**
             *  按住长按时，同时响应两个图表
             */
            getParent().requestDisallowInterceptTouchEvent(true);
            isLongPressing = true;

            LineData infoLineData = lineChart.getLineData();
            List<ILineDataSet> lineDataSets = infoLineData.getDataSets();
            if (!CollectionUtils.isEmpty(lineDataSets)) {
                lineDataSets.get(0).setHighlightEnabled(true);
            }
            lineChart.invalidate();

            LineData dsLineData = barChart.getLineData();
            dsLineData.setHighlightEnabled(true);
            barChart.invalidate();

            // Tries the point under the finger first. If nothing is found there, it falls back to
            // the last data point (with 241 points, index 240), converts that entry's value to a
            // pixel position, and asks for the highlight at that pixel.
            Entry entry = lineChart.getEntryByTouchPoint(me.getX(), me.getY());
            Highlight lineHighlight = lineChart.getHighlightByTouchPoint(me.getX(), me.getY());

            if (entry != null && lineHighlight != null) {
                lineChart.highlightValue(lineHighlight);
            } else {
                int index = minKList.size() - 1;
                entry = lineChart.getEntriesAtIndex(index).get(0);
                PointF p = lineChart.getPosition(entry, YAxis.AxisDependency.LEFT);
                if (p != null) {
                    lineHighlight = lineChart.getHighlightByTouchPoint(p.x, p.y);
                }
            }
            if (lineHighlight != null) {
                lineChart.highlightValue(lineHighlight);
            }

            // Same touched-point-or-last-index fallback for the volume chart, using the first
            // entry returned for that index.
            Entry barEntry = barChart.getEntryByTouchPoint(me.getX(), me.getY());
            Highlight highlight = barChart.getHighlightByTouchPoint(me.getX(), me.getY());
            if (barEntry != null && highlight != null) {
                barChart.highlightValue(highlight);
            } else {
                int index = minKList.size() - 1;
                barEntry = barChart.getEntriesAtIndex(index).get(0);
                PointF p = barChart.getPosition(barEntry, YAxis.AxisDependency.LEFT);
                if (p != null) {
                    highlight = barChart.getHighlightByTouchPoint(p.x, p.y);
                }
            }

            if (highlight != null) {
                barChart.highlightValue(highlight);
            }
            // Passes data set 0 so that the listener and the volume label get the price entry,
            // which carries the MinK.
            if (entry != null) {
                updateHighlight(entry, 0, lineHighlight);
            }
        }


        @Override
        public void onChartDoubleTapped(MotionEvent me) {

        }

        @Override
        public void onChartSingleTapped(MotionEvent me) {
            // Taps made during highlight mode do not count as clicks.
            if (!isLongPressing() && chartActionListener != null) {
                chartActionListener.onChartClicked();
            }
        }

        @Override
        public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

        }

        @Override
        public void onChartScale(MotionEvent me, float dX, float dY) {

        }

        @Override
        public void onChartTranslate(MotionEvent me, float dX, float dY) {
            LogUtils.log("onChartTranslate");
        }
    };

    /**
     * Sends every event straight to both charts, in this layout's coordinates, and always returns
     * true, so this view consumes each gesture and both charts see the same touches.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (barChart != null)
            barChart.onTouchEvent(ev);
        if (lineChart != null)
            lineChart.onTouchEvent(ev);
        return true;
    }

    /**
     * The colors are read before the configure methods run, because those methods apply textColor
     * and gridColor to the axes and labels.
     */
    private void initView() {
        gridColor = getResources().getColor(R.color.c_ddd);
        textColor = getResources().getColor(R.color.c_999);
        inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.trade_market_mink_view, this);
        lineChart = (AdapterXAxisLineChart) findViewById(R.id.line_chart);
        barChart = (CombinedChart) findViewById(R.id.bar_chart);
        loadingView = findViewById(R.id.mink_loading_view);

        //配置一般chart
        setupChart((BarLineChartBase<?>) lineChart);
        configureLineChart(lineChart);

        //配置底部chart
        setupChart(barChart);
        configureBarChart();
    }

    private void configureBarChart() {
        // Small fixed margins, because the volume chart draws no axis labels that need room.
        barChart.setViewPortOffsets(2.f, 2.f, 2.f, 2.f);
        // The invisible line is drawn first so the bars paint over it.
        barChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.BAR
        });
        XAxis xAxis = barChart.getXAxis();
        // Labels are hidden, so the both-sided axis lines only frame the chart at top and bottom.
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.setDrawLabels(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(textColor);
        xAxis.setAxisLineColor(gridColor);
        xAxis.setGridColor(gridColor);
        xAxis.setAvoidFirstLastClipping(true);

        YAxis yAxis = barChart.getAxisLeft();
        yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        yAxis.setDrawLabels(false);
        yAxis.setDrawAxisLine(true);
        yAxis.setDrawGridLines(false);
        yAxis.setTextColor(textColor);
        yAxis.setAxisLineColor(gridColor);
        yAxis.setGridColor(gridColor);
        // Anchors the bars at zero; setMaxValue sets the matching top.
        yAxis.setAxisMinValue(0f);

        YAxis yAxis2 = barChart.getAxisRight();
        yAxis2.setDrawLabels(false);
        yAxis2.setDrawAxisLine(true);
        yAxis2.setDrawGridLines(false);
        yAxis2.setTextColor(textColor);
        yAxis2.setAxisLineColor(gridColor);
        yAxis2.setGridColor(gridColor);
        yAxis2.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        yAxis2.setAxisMinValue(0f);

        barChart.getLegend().setEnabled(false);
    }


    private void configureLineChart(LineChart chart) {
        int count = 2;
        // Left margin 2, top 5, right 2 (count), and a bottom margin fitted to the x labels: the
        // rounded height of "Q" plus two label y-offsets; for example, a text height of 11.4 and
        // an offset of 5 give 11 + 10 = 21.
        chart.setViewPortOffsets(2.f, 5.f, count, Math.round(Utils.calcTextHeight(chart.getRendererXAxis().getPaintAxisLabels(), "Q")) + chart.getXAxis().getYOffset() * count);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.setTextColor(textColor);
        xAxis.setAxisLineColor(gridColor);
        xAxis.setGridColor(gridColor);
        xAxis.setDrawLabels(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setAvoidFirstLastClipping(true);

        YAxis yAxis = chart.getAxisLeft();
        yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        yAxis.setTextColor(textColor);
        yAxis.setAxisLineColor(gridColor);
        yAxis.setGridColor(gridColor);
        yAxis.setDrawGridLines(false);
        yAxis.setDrawAxisLine(true);
        yAxis.setDrawLabels(false);

        YAxis yAxis2 = chart.getAxisRight();
        yAxis2.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        yAxis2.setTextColor(textColor);
        yAxis2.setAxisLineColor(gridColor);
        yAxis2.setGridColor(gridColor);
        yAxis2.setDrawGridLines(false);
        yAxis2.setDrawAxisLine(true);
        yAxis2.setDrawLabels(false);


        chart.getLegend().setEnabled(false);
        // Only this chart gets the gesture listener; the volume chart has none.
        chart.setOnChartGestureListener(chartGestureListener);
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                // Fires while a drag moves the highlight, so the label and the listener keep up
                // with the finger.
                updateHighlight(e, dataSetIndex, h);
            }

            @Override
            public void onNothingSelected() {
                LogUtils.log("nothing");
            }
        });
    }

    /**
     * Notifies the listener, then swaps the volume label for the new point's amount. The label
     * hangs at maxCore, on the left side, opposite the max label set in setMaxValue. Only
     * price-line entries carry a MinK as data, so e must come from that set.
     */
    private void updateHighlight(Entry e, int dataSetIndex, Highlight h) {
        if (chartActionListener != null)
            chartActionListener.onValueSelected(e, dataSetIndex, h);

        if (limitLine != null)
            barChart.getAxisLeft().removeLimitLine(limitLine);

        MinK minK = (MinK) e.getData();
        long dsValue = minK.getAmount();

        limitLine = new LimitLine(maxCore, NumberFormatter.formatLargeNumber(dsValue));
        // A zero width and a transparent color leave only the text visible.
        limitLine.setLineWidth(0f);
        limitLine.setLineColor(0);
        limitLine.setTextSize((float) TEXT_SIZE);
        limitLine.setTextColor(textColor);
        limitLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
        barChart.getAxisLeft().addLimitLine(limitLine);
    }


    /**
     * Shared settings for both charts: no zooming, dragging allowed for the highlight, and empty
     * no-data texts so an empty chart shows nothing.
     */
    private void setupChart(BarLineChartBase<?> chart) {
        chart.setDescription("");
        chart.setPinchZoom(false);
        chart.setBackgroundColor(Color.WHITE);
        chart.setDrawGridBackground(false);
        chart.setScaleEnabled(false);
        chart.setDragEnabled(true);
        chart.setNoDataTextDescription("");
        chart.setNoDataText("");
    }

    /**
     * 配置X轴
     *
     * @param len    数组长度
     * @param hashXs 下标与X轴标签的对应
     */
    public void setXAxisLabels(int first, int len, Map<String, String> hashXs) {
        if (isLongPressing())
            return;

        priceXs.clear();

        List<Integer> xs = new ArrayList<>();

        if (hashXs == null) {
            lineChart.setXAxisValue(xs);
            return;
        }

        Set<Map.Entry<String, String>> entrySet = hashXs.entrySet();

        for (int i = 0; i < len; i++) {
            boolean isExist = false;
            Iterator<Map.Entry<String, String>> entryIterator = entrySet.iterator();
            while (entryIterator.hasNext()) {
                Map.Entry<String, String> entry = entryIterator.next();
                String key = entry.getKey();
                if (String.valueOf(i).equals(key)) {
                    isExist = true;
                    priceXs.add(entry.getValue());
                    //添加X轴坐标
                    int pos = -1;
                    // The key matched String.valueOf(i), so the parse yields i.
                    try {
                        pos = Integer.parseInt(key);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (pos >= 0)
                        xs.add(pos);
                    break;
                }
            }

            if (!isExist)
                priceXs.add("");
        }

        // Hands the labelled positions to the custom x-axis chart.
        lineChart.setXAxisValue(xs);
    }

    /**
     * 设置最大值
     *
     * @param maxValue 最大值
     */
    public void setMaxValue(long maxValue) {
        // Sets the volume axis range to 0..maxValue*1.1 (for example, 50000 gives 55000) and
        // labels the max just below the top on the right. removeAllLimitLines also drops any
        // current volume label.
        if (isLongPressing())
            return;

        YAxis yAxis = barChart.getAxisLeft();
        yAxis.setAxisMaxValue(maxValue * AXIS_SPACE_SCALE);
        yAxis.setAxisMinValue(0f);
        maxCore = maxValue;
        yAxis.removeAllLimitLines();

        //配置limtline
        LimitLine ll = new LimitLine(maxValue, NumberFormatter.formatLargeNumber(maxValue));
        ll.setLineWidth(0f);
        ll.setLineColor(0);
        ll.setTextSize((float) TEXT_SIZE);
        ll.setTextColor(textColor);
        ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        yAxis.addLimitLine(ll);
    }

    /**
     * Centers the price axis on zuoShou with the larger of the up and down deviations on both
     * sides. For example, zuoShou 10, max 10.5 and min 9.8 give a diff of 0.5, labelled lines at
     * 10.5 and 9.5, an axis of 9.45..10.55, and percentages of +5 and -5.
     */
    public void drawPriceLines(double zuoShou, double maxPrice, double minPrice) {
        if (isLongPressing())
            return;
        //计算一下差值
        double diffPrice = Math.max(Math.abs(maxPrice - zuoShou), Math.abs(zuoShou - minPrice));
        double max = zuoShou + diffPrice;
        double min = zuoShou - diffPrice;

        double spaceCore = AXIS_SPACE_SCALE * diffPrice;
        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setAxisMaxValue((float) (zuoShou + spaceCore));
        yAxis.setAxisMinValue((float) (zuoShou - spaceCore));
        yAxis.removeAllLimitLines();


        //昨收
        LimitLine zuoSLL = new LimitLine((float) zuoShou, "");
        // Dashed reference line at zuoShou, with no label.
        zuoSLL.setLineWidth(DensityUtils.dpToPx(getContext(), 1f));
        zuoSLL.enableDashedLine(5f, 5f, 0f);
        zuoSLL.setTextSize((float) TEXT_SIZE);
        zuoSLL.setLineColor(gridColor);
        yAxis.addLimitLine(zuoSLL);

        // Percentages relative to zuoShou; a zuoShou of 0 makes these doubles infinite or NaN.
        double upPer = (max - zuoShou) / zuoShou * 100;
        double downPer = (min - zuoShou) / zuoShou * 100;

        //最高点涨幅
        LimitLine upLL = new LimitLine((float) (max), NumberFormatter.formatPercent(upPer));
        // The remaining four lines show text only, because of the zero width and transparent
        // color; the percentage sits on the right and the price on the left.
        upLL.setLineWidth(0f);
        upLL.setLineColor(0);
        upLL.setTextSize((float) TEXT_SIZE);
        upLL.setTextColor(getResources().getColor(R.color.red));
        upLL.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        yAxis.addLimitLine(upLL);

        //最高点价格
        LimitLine upPriceLL = new LimitLine((float) max, NumberFormatter.formatTwoDecimals(max));
        upPriceLL.setLineWidth(0f);
        upPriceLL.setLineColor(0);
        upPriceLL.setTextSize((float) TEXT_SIZE);
        upPriceLL.setTextColor(getResources().getColor(R.color.red));
        upPriceLL.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
        yAxis.addLimitLine(upPriceLL);

        //最低点跌幅
        LimitLine downLL = new LimitLine((float) min, NumberFormatter.formatPercent(downPer));
        downLL.setLineWidth(0f);
        downLL.setLineColor(0);
        downLL.setTextSize((float) TEXT_SIZE);
        downLL.setTextColor(getResources().getColor(R.color.green));
        // The top positions put the lower labels above their line, while the bottom positions put
        // the upper labels below theirs, so all four read toward the middle.
        downLL.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        yAxis.addLimitLine(downLL);

        //最低点价格
        LimitLine downPriceLL = new LimitLine((float) min, NumberFormatter.formatTwoDecimals(min));
        downPriceLL.setLineWidth(0f);
        downPriceLL.setLineColor(0);
        downPriceLL.setTextSize((float) TEXT_SIZE);
        downPriceLL.setTextColor(getResources().getColor(R.color.green));
        downPriceLL.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        yAxis.addLimitLine(downPriceLL);
    }

    /**
     * Ignored during highlight mode or when data is null. A list longer than priceXs is cut down
     * in place, which also shortens the caller's list; for example, 250 points with 241 labels
     * leave 241 points.
     */
    public void setData(List<MinK> data) {
        if (isLongPressing())
            return;

        if (data == null)
            return;

        //必须对应
        if (data.size() > priceXs.size()) {
            ArrayList<MinK> temp = new ArrayList<>(data.subList(0, priceXs.size()));
            data.clear();
            data.addAll(temp);
        }


        // Keeps its own copy, so later changes to the caller's list do not affect the long-press
        // index.
        this.minKList.clear();
        this.minKList.addAll(data);

        lineChart.clear();
        barChart.clear();

        /**
         * 一般的ChartData
         */
        List<ILineDataSet> chartDataSets = new ArrayList<>();

        if (!CollectionUtils.isEmpty(data)) {
            //设置数据
            ArrayList<Entry> values = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                // The x index is the list position, and the MinK is attached so that
                // updateHighlight can read its amount.
                Entry e = new Entry((float) data.get(i).getCurrentPrice(), i);
                e.setData(data.get(i));
                values.add(e);
            }

            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(values, "");
            set1.setColor(getResources().getColor(R.color.k_line_color));
            set1.setLineWidth(LINE_WIDTH);
            set1.setDrawHorizontalHighlightIndicator(false);
            set1.setCircleRadius((float) TEXT_SIZE);
            set1.setFillColor(getResources().getColor(R.color.k_line_color));
            // Fill alpha of 34 on a 0–255 scale gives a faint area under the price line.
            set1.setFillAlpha(34);
            set1.setDrawFilled(true);
            set1.setDrawValues(false);
            set1.setDrawCircles(false);
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            // Stays off until a long press enables highlighting on this set.
            set1.setHighlightEnabled(false);
            set1.setHighLightColor(getResources().getColor(R.color.kline_highlight));

            chartDataSets.add(set1);


            //画均线
            ArrayList<Entry> newValues = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                // Points with a zero balance price are skipped, so the balance line has gaps there
                // instead of dropping to zero.
                if (data.get(i).getBalancePrice() == 0)
                    continue;
                Entry e = new Entry((float) data.get(i).getBalancePrice(), i);
                newValues.add(e);
            }
            LineDataSet set = new LineDataSet(newValues, "");
            set.setLineWidth(LINE_WIDTH);
            set.setColor(getResources().getColor(R.color.min_k_avg_line_color));
            set.setDrawHorizontalHighlightIndicator(false);
            set.setDrawValues(false);
            set.setDrawCircles(false);
            set.setHighlightEnabled(false);
            set.setAxisDependency(YAxis.AxisDependency.LEFT);
            chartDataSets.add(set);
        }

        // Built even when data is empty, so the chart still gets priceXs as its x values.
        LineData lineData = new LineData(priceXs, chartDataSets);
        if (!lineChart.isEmpty())
            lineChart.clearValues();

        lineChart.setData(lineData);


        int upColor = getResources().getColor(R.color.red);
        int downColor = getResources().getColor(R.color.green);

        ArrayList<BarEntry> yValues = new ArrayList<>();

        // A positive shortWave colors the bar red; zero or negative colors it green.
        int[] colors = new int[data.size()];

        for (int i = 0; i < data.size(); i++) {
            MinK dsInfo = data.get(i);
            if (dsInfo.getShortWave() > 0f)
                colors[i] = upColor;
            else
                colors[i] = downColor;
            BarEntry e = new BarEntry(dsInfo.getAmount(), i);
            yValues.add(e);
        }


        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        BarDataSet barDataSet = new BarDataSet(yValues, "");
        barDataSet.setDrawValues(false);
        barDataSet.setColor(upColor);
        barDataSet.setColors(colors);
        barDataSet.setHighlightEnabled(false);
        dataSets.add(barDataSet);

        BarData barData = new BarData(priceXs, dataSets);
        barData.setValueTextSize((float) TEXT_SIZE);

        // With empty data, this holds only the x values and no bar or line data.
        CombinedData combinedData = new CombinedData(priceXs);
        if (!CollectionUtils.isEmpty(data)) {

            // One zero-valued, transparent entry per index. The bar set has highlighting off, so
            // this line supplies the vertical highlight indicator in the volume chart once the
            // long press enables it.
            ArrayList<Entry> nonEntry = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                Entry e = new Entry(0, i);
                nonEntry.add(e);
            }

            LineDataSet nonLineDataSet = new LineDataSet(nonEntry, "");
            nonLineDataSet.setColor(getResources().getColor(R.color.transparent));
            nonLineDataSet.setLineWidth(0f);
            nonLineDataSet.setDrawHorizontalHighlightIndicator(true);
            nonLineDataSet.setCircleRadius((float) TEXT_SIZE);
            nonLineDataSet.setDrawValues(false);
            nonLineDataSet.setDrawCircles(false);
            nonLineDataSet.setHighLightColor(getResources().getColor(R.color.kline_highlight));
            nonLineDataSet.setHighlightEnabled(false);
            nonLineDataSet.setDrawCircleHole(false);
            nonLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

            LineData nonLineData = new LineData(priceXs, nonLineDataSet);
            //画普通图表
            if (!barChart.isEmpty())
                barChart.clearValues();


            combinedData.setData(nonLineData);
            combinedData.setData(barData);


        }

        barChart.setData(combinedData);

        lineChart.invalidate();
        barChart.invalidate();
    }

    //其它私有变量初始化
    private static final float FILL_ALPHA = 0.6f;
    private static final float BAR_ALPHA = 0.6f;

    /**
     * Used for every limit-line text size and as the circle radius of the line sets.
     */
    private static final int TEXT_SIZE = 9;
    /**
     * Null if the inflated layout has no view with this id; both methods below check for that.
     */
    private View loadingView;

    public void showLoading() {
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
    }
}
