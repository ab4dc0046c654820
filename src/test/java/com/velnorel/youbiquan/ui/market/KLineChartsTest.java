package com.velnorel.youbiquan.ui.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.velnorel.trade.ui.market.ExpandingDataFragment;
import com.velnorel.trade.ui.market.KLineLandscapeActivity;
import com.velnorel.trade.ui.market.MinKFragment;
import com.velnorel.trade.widget.kline.MinKLineView;
import com.zx.datamodels.quote.entity.MinK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.NumberFormatter;
import cc.fentefen.youbiquan.R;

/**
 * Job 5 (the chart screens): a tap on the stock detail's chart opens the landscape charts, whose
 * eight tabs each draw the points the server sent for that period; a long press on the minute
 * chart shows the touched point's values; the detail's order book and ticks show the server's
 * book and deals.
 */
@RunWith(RobolectricTestRunner.class)
public class KLineChartsTest extends MarketScreens {

    /** The chart fragment the landscape screen shows now. */
    private static Fragment shownPage(KLineLandscapeActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && !fragment.isDetached() && fragment.getView() != null) {
                return fragment;
            }
        }
        return null;
    }

    /** Points of the first data set of the shown page's main chart, -1 while it has none. */
    private static int points(KLineLandscapeActivity screen, boolean candles) {
        Fragment page = shownPage(screen);
        if (page == null) {
            return -1;
        }
        if (candles) {
            CombinedChart chart = (CombinedChart) page.getView().findViewById(R.id.candle_chart);
            return chart == null || chart.getCandleData() == null || chart.getCandleData().getDataSetCount() == 0
                    ? -1 : chart.getCandleData().getDataSetByIndex(0).getEntryCount();
        }
        LineChart chart = (LineChart) page.getView().findViewById(R.id.line_chart);
        return chart == null || chart.getData() == null || chart.getData().getDataSetCount() == 0
                ? -1 : chart.getData().getDataSetByIndex(0).getEntryCount();
    }

    private void showTab(final KLineLandscapeActivity screen, String title, final int expected, final boolean candles)
            throws InterruptedException {
        View tabs = screen.findViewById(R.id.tabsContainerView);
        TextView tab = findText(tabs, title);
        assertNotNull(title + " in " + texts(tabs), tab);
        tap(tab);
        await(title + " drawing " + expected + " points", new Check() {
            public boolean holds() {
                return points(screen, candles) == expected;
            }
        });
    }

    @Test
    public void landscapeTabsDrawTheServersPointsAndATouchShowsThePoint() throws Exception {
        final CollectionDetailActivity detail = openStock("东方邮币", "生肖猴大版");
        await("the minute chart", new Check() {
            public boolean holds() {
                LineChart chart = StockDetailTest.minuteChart(detail);
                return chart != null && chart.getData() != null && chart.getData().getDataSetCount() > 0;
            }
        });

        // a tap on the chart opens the landscape charts
        MinKLineView portrait = null;
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MinKFragment) {
                portrait = (MinKLineView) fragment.getView().findViewById(R.id.minK_view);
            }
        }
        assertNotNull(portrait);
        long now = SystemClock.uptimeMillis();
        portrait.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        portrait.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 50, 50, 0));
        idle(500);
        final KLineLandscapeActivity screen = startNext(detail, KLineLandscapeActivity.class);
        await("the landscape header", new Check() {
            public boolean holds() {
                return "生肖猴大版".equals(((TextView) screen.findViewById(R.id.stock_name_tv)).getText().toString());
            }
        });

        // every tab draws what the server sends for its period: 241 minutes; 5 days of 49
        // points; 7 daily bars, 2 weeks, 1 month; the last 30 and 180 days (7 in the data), and
        // all of it as weeks
        await("the minute page", new Check() {
            public boolean holds() {
                return points(screen, false) == 241;
            }
        });
        showTab(screen, "五日", 245, false);
        showTab(screen, "日K", 7, true);
        showTab(screen, "周K", 2, true);
        showTab(screen, "月K", 1, true);
        showTab(screen, "1月", 7, false);
        showTab(screen, "6月", 7, false);
        showTab(screen, "全部", 2, false);
        showTab(screen, "分时", 241, false);

        // the daily bars are the server's: the last one closes at the price
        showTab(screen, "日K", 7, true);
        CombinedChart candles = (CombinedChart) shownPage(screen).getView().findViewById(R.id.candle_chart);
        Entry last = candles.getCandleData().getDataSetByIndex(0).getEntryForIndex(6);
        assertEquals(132.4f, ((com.github.mikephil.charting.data.CandleEntry) last).getClose(), 0.001f);

        // a long press on the minute chart shows the values of the point under the finger
        showTab(screen, "分时", 241, false);
        MinKLineView minute = (MinKLineView) shownPage(screen).getView().findViewById(R.id.minK_view);
        LineChart line = (LineChart) minute.findViewById(R.id.line_chart);
        float x = line.getWidth() * 0.5f;
        float y = line.getHeight() * 0.5f;
        Entry touched = line.getEntryByTouchPoint(x, y);
        assertNotNull(touched);
        MinK point = (MinK) touched.getData();
        now = SystemClock.uptimeMillis();
        minute.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(1000);
        View selected = screen.findViewById(R.id.selected_value_layout);
        assertEquals(View.VISIBLE, selected.getVisibility());
        assertEquals(NumberFormatter.formatTwoDecimals(point.getCurrentPrice()),
                ((TextView) screen.findViewById(R.id.selected_cur_price_tv)).getText().toString());
        assertEquals(NumberFormatter.formatPercent(point.getWaveRate()),
                ((TextView) screen.findViewById(R.id.selected_zdf_tv)).getText().toString());
        // letting go ends the highlight after a while and the tabs come back
        minute.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(2000);
        assertEquals(View.GONE, selected.getVisibility());
    }

    @Test
    public void orderBookAndTicksUnderTheMinuteChart() throws Exception {
        final CollectionDetailActivity detail = openStock("东方邮币", "生肖猴大版");
        await("the order book", new Check() {
            public boolean holds() {
                ExpandingDataFragment book = expanding(detail);
                return book != null && findText(book.getView(), "132.41") != null;
            }
        });
        final ExpandingDataFragment book = expanding(detail);
        // five sell levels over five buy levels around 132.40
        String shown = texts(book.getView()).toString();
        assertTrue(shown, shown.contains("卖5") && shown.contains("132.45") && shown.contains("买1") && shown.contains("132.39"));

        // the ticks: the newest deal first
        View ticksTab = book.getView().findViewById(R.id.mx_btn);
        assertTrue(ticksTab.isEnabled());
        ticksTab.performClick();
        await("the ticks", new Check() {
            public boolean holds() {
                return findText(book.getView(), "15:00") != null;
            }
        });
        shown = texts(book.getView()).toString();
        assertTrue(shown, shown.contains("132.40") && shown.contains("14:59") && shown.contains("132.42"));
    }

    private static ExpandingDataFragment expanding(CollectionDetailActivity detail) {
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MinKFragment) {
                return shownChild(fragment, ExpandingDataFragment.class);
            }
        }
        return null;
    }
}
