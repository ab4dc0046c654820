package com.velnorel.trade.ui.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.velnorel.base.widget.pullToRefresh.PullRefreshListView;
import com.velnorel.trade.model.eventBus.QuoteAllEvent;
import com.velnorel.trade.model.eventBus.TradeCodeInfoEvent;
import com.velnorel.trade.ui.trade.MinKTradeFragment;
import com.velnorel.trade.widget.kline.MinKLineView;
import com.velnorel.youbiquan.ui.market.MarketScreens;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.quote.entity.MinK;
import com.zx.datamodels.quote.entity.QuoteAll;
import com.zx.datamodels.trade.common.vo.TradeSnapVo;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.api.QuoteApi;
import app.callback.ResponseCallback;
import app.util.NumberFormatter;
import cc.fentefen.youbiquan.R;

/**
 * Job 5, the chart screens: the landscape charts (as a tap on the stock detail's chart opens
 * them) draw in each of their eight tabs the points the server sends for that period, and a long
 * press shows the touched point's values; under a trade page (the minute chart and the order
 * book / ticks panel as the buy page lays them out) a picked stock shows its minute line, its
 * order book and, on the ticks tab, its deals.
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
        // what the stock detail's chart does when tapped
        FragmentActivity detail = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        KLineLandscapeActivity.start(detail, KLineLandscapeActivity.PAGE_MINUTE, "600001", 1);
        final KLineLandscapeActivity screen = startNext(detail, KLineLandscapeActivity.class);
        await("the landscape header", new Check() {
            public boolean holds() {
                return "生肖猴大版".equals(((TextView) screen.findViewById(R.id.stock_name_tv)).getText().toString());
            }
        });
        assertEquals("东方邮币卡交易中心", ((TextView) screen.findViewById(R.id.market_name_tv)).getText().toString());

        // every tab draws what the server sends for its period: 241 minutes; 5 days of 49
        // points; 7 daily bars, 2 weeks, 1 month; the last 30 and 180 days (7 in the data); all
        // of it as weeks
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

        // the daily bars are the server's: the last one opens at 129.00 and closes at the price
        showTab(screen, "日K", 7, true);
        CombinedChart candles = (CombinedChart) shownPage(screen).getView().findViewById(R.id.candle_chart);
        CandleEntry last = (CandleEntry) candles.getCandleData().getDataSetByIndex(0).getEntryForIndex(6);
        assertEquals(129.0f, last.getOpen(), 0.001f);
        assertEquals(132.4f, last.getClose(), 0.001f);
        assertEquals(133.8f, last.getHigh(), 0.001f);

        // a long press on the minute chart shows the values of the point under the finger
        showTab(screen, "分时", 241, false);
        MinKLineView minute = (MinKLineView) shownPage(screen).getView().findViewById(R.id.minK_view);
        LineChart line = (LineChart) minute.findViewById(R.id.line_chart);
        float x = line.getWidth() * 0.4f;
        float y = line.getHeight() * 0.5f;
        long now = SystemClock.uptimeMillis();
        minute.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(1000);
        // while the finger is down the chart selects the point under it
        Entry touched = line.getEntryByTouchPoint(x, y);
        assertNotNull(touched);
        MinK point = (MinK) touched.getData();
        View selected = screen.findViewById(R.id.selected_value_layout);
        assertEquals(View.VISIBLE, selected.getVisibility());
        assertEquals(NumberFormatter.formatTwoDecimals(point.getCurrentPrice()),
                ((TextView) screen.findViewById(R.id.selected_cur_price_tv)).getText().toString());
        assertEquals(NumberFormatter.formatPercent(point.getWaveRate()),
                ((TextView) screen.findViewById(R.id.selected_zdf_tv)).getText().toString());
        // letting go ends the highlight a moment later and the tabs come back
        minute.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(2000);
        assertEquals(View.GONE, selected.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tabsContainerView).getVisibility());
    }

    @Test
    public void orderBookAndTicksUnderATradePage() throws Exception {
        // the buy page's layout: the minute chart beside the order book / ticks panel
        final FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout content = new LinearLayout(page);
        FrameLayout chartSlot = new FrameLayout(page);
        chartSlot.setId(View.generateViewId());
        FrameLayout panelSlot = new FrameLayout(page);
        panelSlot.setId(View.generateViewId());
        content.addView(chartSlot, new LinearLayout.LayoutParams(0, 600, 1));
        content.addView(panelSlot, new LinearLayout.LayoutParams(0, 600, 1));
        page.setContentView(content);
        final MinKTradeFragment chart = MinKTradeFragment.newInstance(3);
        final ExpandingDataFragment panel = ExpandingDataFragment.newInstance(3);
        page.getSupportFragmentManager().beginTransaction()
                .add(chartSlot.getId(), chart).add(panelSlot.getId(), panel).commitNow();
        idle(100);

        // the user picks 生肖猴大版 on the page; the page loads its quote and hands it on
        TradeSnapVo picked = new TradeSnapVo();
        picked.setMarketId(1);
        picked.setCode("600001");
        picked.setName("生肖猴大版");
        picked.setFloatnum(0.01);
        EventBus.getDefault().postSticky(new TradeCodeInfoEvent(3, picked));
        final List<QuoteAll> quote = new ArrayList<QuoteAll>();
        QuoteApi.getStockAll(page, 1, "600001", null, new ResponseCallback() {
            @Override
            protected void onSuccess(Object response) {
                quote.add(((DataResponse<QuoteAll>) response).getData());
            }
        });
        await("the quote", new Check() {
            public boolean holds() {
                return !quote.isEmpty();
            }
        });
        EventBus.getDefault().postSticky(new QuoteAllEvent(3, page.hashCode(), quote.get(0)));

        // the order book: five sell levels over five buy levels around 132.40
        await("the order book", new Check() {
            public boolean holds() {
                return findText(panel.getView(), "75") != null;
            }
        });
        // prices are shown with the stock's decimals (the exchange's tick, 0.01)
        String shown = texts(panel.getView()).toString();
        assertTrue(shown, shown.contains("卖5") && shown.contains("卖1") && shown.contains("买1") && shown.contains("买5"));
        assertTrue(shown, shown.contains(NumberFormatter.formatWithDecimalsOf(132.9, 0.01))
                && shown.contains(NumberFormatter.formatWithDecimalsOf(132.3, 0.01)));
        // the amounts waiting at the levels: a fifth of a minute's volume per level, more nearer the price
        assertTrue(shown, shown.contains("15") && shown.contains("75"));

        // the minute chart draws the server's minute line
        await("the minute line", new Check() {
            public boolean holds() {
                LineChart line = (LineChart) chart.getView().findViewById(R.id.line_chart);
                return line.getData() != null && line.getData().getDataSetCount() > 0
                        && line.getData().getDataSetByIndex(0).getEntryCount() == 241;
            }
        });
        assertEquals("生肖猴大版", ((TextView) chart.getView().findViewById(R.id.stock_name_tv)).getText().toString());

        // the ticks: the newest deal first
        View ticksTab = panel.getView().findViewById(R.id.mx_btn);
        assertTrue(ticksTab.isEnabled());
        ticksTab.performClick();
        await("the ticks", new Check() {
            public boolean holds() {
                return findText(panel.getView(), "15:00") != null;
            }
        });
        shown = texts(panel.getView()).toString();
        assertTrue(shown, shown.contains("132.40") && shown.contains("14:59") && shown.contains("132.42"));

        // at rest on the last tick the next 15 load, also when the finger moves on at once
        PullRefreshListView list = (PullRefreshListView) panel.getView().findViewById(R.id.listView);
        list.setSelection(list.getCount() - 1);
        idle(100);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        await("the next ticks", new Check() {
            public boolean holds() {
                return shownChild(panel, DealDetailFragment.class).adapter.getCount() == 30;
            }
        });
    }
}
