/*
 * Opens the stock 生肖猴大版 from 东方邮币's price list and checks what its detail screen shows and sends.
 * The first test covers the quote fields, the quote dialog, the 241-point minute chart, the
 * comments, following and unfollowing, and a share to an installed package that earns credit. The
 * second test checks the order book and ticks beside the minute chart, then that a tap on the
 * chart starts the landscape charts with this stock's code and market id. The static helpers
 * search the activity's fragments for the minute fragment and return null until it has a view, so
 * polling checks can call them before the chart exists.
 */
package com.velnorel.youbiquan.ui.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.velnorel.base.ui.login.AccountFlow;
import com.velnorel.trade.ui.market.ExpandingDataFragment;
import com.velnorel.trade.ui.market.KLineLandscapeActivity;
import com.velnorel.trade.ui.market.MinKFragment;
import com.velnorel.trade.utils.kline.StockInfoDialog;
import com.velnorel.trade.widget.kline.MinKLineView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import backend.FeedRoutes;
import backend.SharedRoutes;
import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 3, the stock detail as a market's price list opens it: the quote, the minute chart in the
 * chart area, the comments on the stock, adding it to and removing it from the watch-list, and
 * a share through the share sheet, which brings credit.
 */
@RunWith(RobolectricTestRunner.class)
public class StockDetailTest extends StockScreens {

    @Test
    public void quoteChartCommentsFollowAndShare() throws Exception {
        // A second account posts two comments before the user logs in. "今天涨得好" is posted last, so
        // a newest-first list shows it above "品相不错".
        Store.Account other = backend.store().createAccount("13800000021", "secret88", "老藏家");
        // The key "1-600001" joins market 1 and code 600001, the stock that openStock opens.
        FeedRoutes.of(backend).commentAs(other.userId, 1, "1-600001", "品相不错");
        FeedRoutes.of(backend).commentAs(other.userId, 1, "1-600001", "今天涨得好");
        final Store.Account me = login("13800000022", "新藏友");

        final CollectionDetailActivity detail = openStock("东方邮币", "生肖猴大版");

        // the quote
        await("the quote", new Check() {
            public boolean holds() {
                return "132.40".equals(text(detail, R.id.current_value_tv));
            }
        });
        assertEquals("生肖猴大版", text(detail, R.id.collection_name_tv));
        assertEquals("600001", text(detail, R.id.stock_code_tv));
        // The change and percentage come from the previous close: 132.40 − 128.50 = 3.90, and 3.90
        // / 128.50 ≈ 0.03035, which is shown as +3.04%.
        assertEquals("+3.04%", text(detail, R.id.zdf_tv));
        assertEquals("+3.90", text(detail, R.id.zde_tv));
        assertEquals("129.00", text(detail, R.id.kpj_tv));
        assertEquals("128.50", text(detail, R.id.zsp_tv));
        assertEquals("133.80", text(detail, R.id.zgj_tv));
        assertEquals("127.60", text(detail, R.id.zdj_tv));
        // the title bar with its alert button is shown
        assertTrue(detail.findViewById(R.id.collection_warning_btn).isShown());

        // the quote's details pop up from the quote
        detail.findViewById(R.id.stockInfo_layout).performClick();
        idle(100);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof StockInfoDialog && info.isShowing());
        assertEquals("129.00", ((TextView) info.findViewById(R.id.jkj_tv)).getText().toString());
        // 141.35 equals 128.50 × 1.10.
        assertEquals("141.35", ((TextView) info.findViewById(R.id.ztj_tv)).getText().toString());
        info.dismiss();

        // the chart area: the minute chart with the server's 241 points, the last one the price
        await("the minute chart", new Check() {
            // 241 entries means index 240 is the last point. Below, that point must equal the
            // current price 132.4 and the first point the opening 129.0.
            public boolean holds() {
                LineChart chart = minuteChart(detail);
                return chart != null && chart.getData() != null && chart.getData().getDataSetCount() > 0
                        && chart.getData().getDataSetByIndex(0).getEntryCount() == 241;
            }
        });
        LineChart chart = minuteChart(detail);
        assertEquals(132.4f, chart.getData().getDataSetByIndex(0).getEntryForIndex(240).getVal(), 0.001f);
        assertEquals(129.0f, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getVal(), 0.001f);

        // the comments under the chart, newest first, and their count on the comment button
        detail.pullListView.setSelection(detail.pullListView.getHeaderViewsCount());
        await("the comments", new Check() {
            public boolean holds() {
                return findText(detail.pullListView, "今天涨得好") != null;
            }
        });
        assertEquals(Arrays.asList("今天涨得好", "品相不错"), comments(detail));
        final View actions = detail.findViewById(R.id.actionBtnContainer);
        await("the action buttons", new Check() {
            public boolean holds() {
                return findText(actions, "添加自选") != null;
            }
        });
        // The comment count appears with a leading space, " (2)", matching the two comments posted
        // above.
        assertNotNull(texts(actions).toString(), findText(actions, " (2)"));

        // follow, then unfollow
        tap(findText(actions, "添加自选"));
        await("followed", new Check() {
            public boolean holds() {
                return findText(actions, "已添加") != null;
            }
        });
        // The watch-list key joins market and code with a colon, "1:600001". Unfollowing must
        // leave the list empty again.
        assertEquals(Collections.singletonList("1:600001"), backend.markets().followKeys(me.userId));
        tap(findText(actions, "已添加"));
        await("unfollowed", new Check() {
            public boolean holds() {
                return findText(actions, "添加自选") != null;
            }
        });
        assertTrue(backend.markets().followKeys(me.userId).isEmpty());

        // share through the sheet to WeChat, which is installed (with leave to write the storage):
        // the stock goes to its app and the day's first share of it brings credit
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(findText(actions, "分享"));
        idle(100);
        final Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(sheet);
        assertTrue(sheet.isShowing());
        tap(findText(sheet.getWindow().getDecorView(), "微信"));
        // The credit tip arrives after the backend records the share, so the test waits for it
        // before checking the started intent and the share count.
        await("the share credit", new Check() {
            public boolean holds() {
                return "分享成功，获得2积分".equals(AccountFlow.tip(detail));
            }
        });
        // The intent started for the share must name the installed package and carry the stock's
        // name in EXTRA_TEXT.
        Intent handed = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", handed.getPackage());
        assertTrue(handed.getStringExtra(Intent.EXTRA_TEXT), handed.getStringExtra(Intent.EXTRA_TEXT).contains("生肖猴大版"));
        assertEquals(1, SharedRoutes.of(backend).shares().size());
        // The single recorded share and a credit of 2 both follow from this one share.
        assertEquals(2, me.credit);
    }

    @Test
    public void chartTapOpensTheLandscapeChartsAndBookAndTicksShow() throws Exception {
        final CollectionDetailActivity detail = openStock("东方邮币", "生肖猴大版");
        await("the minute chart", new Check() {
            public boolean holds() {
                LineChart chart = minuteChart(detail);
                return chart != null && chart.getData() != null && chart.getData().getDataSetCount() > 0;
            }
        });

        // the order book and, on its ticks tab, the deals, beside the minute chart
        await("the order book", new Check() {
            // The order book loads after the chart, so the test waits for a book price before
            // reading the ask and bid levels.
            public boolean holds() {
                ExpandingDataFragment book = expanding(detail);
                return book != null && findText(book.getView(), "132.50") != null;
            }
        });
        final ExpandingDataFragment book = expanding(detail);
        String shown = texts(book.getView()).toString();
        assertTrue(shown, shown.contains("卖5") && shown.contains("132.90") && shown.contains("买1") && shown.contains("132.30"));
        View ticksTab = book.getView().findViewById(R.id.mx_btn);
        // The ticks tab is waited on until it is enabled, because a click on a disabled view does
        // nothing.
        await("the ticks tab enabled", new Check() {
            public boolean holds() {
                return book.getView().findViewById(R.id.mx_btn).isEnabled();
            }
        });
        ticksTab.performClick();
        await("the ticks", new Check() {
            public boolean holds() {
                return findText(book.getView(), "15:00") != null;
            }
        });

        // a tap on the chart opens the landscape charts of this stock
        MinKLineView chart = (MinKLineView) minuteFragment(detail).getView().findViewById(R.id.minK_view);
        // Both events share one down time, and the up comes 30 ms later at the same point, so the
        // chart sees a short tap rather than a drag.
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 30, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 30, 30, 0));
        idle(500);
        KLineLandscapeActivity landscape = startNext(detail, KLineLandscapeActivity.class);
        assertEquals("600001", landscape.getIntent().getStringExtra("extra_stock_code"));
        assertEquals(1, landscape.getIntent().getIntExtra("extra_market_id", 0));
    }

    /**
     * Returns the first MinKFragment that already has a view, or null if there is none yet.
     */
    static MinKFragment minuteFragment(CollectionDetailActivity detail) {
        for (android.support.v4.app.Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MinKFragment && fragment.getView() != null) {
                return (MinKFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Null until the minute fragment exists; after that, the result is whatever shownChild finds
     * under it.
     */
    private static ExpandingDataFragment expanding(CollectionDetailActivity detail) {
        MinKFragment minute = minuteFragment(detail);
        return minute == null ? null : shownChild(minute, ExpandingDataFragment.class);
    }

    /**
     * Returns null when the id is not in the activity's views, so checks can poll before the quote
     * layout is filled.
     */
    static String text(CollectionDetailActivity detail, int id) {
        TextView view = (TextView) detail.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /**
     * Same search as minuteFragment, but returns the LineChart inside it, which may itself be
     * null.
     */
    static LineChart minuteChart(CollectionDetailActivity detail) {
        for (android.support.v4.app.Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MinKFragment && fragment.getView() != null) {
                return (LineChart) fragment.getView().findViewById(R.id.line_chart);
            }
        }
        return null;
    }

    /**
     * Keeps only the two known comment texts, in the order texts lists them, so other rows and
     * headers are dropped. Repeated texts are kept.
     */
    private static java.util.List<String> comments(CollectionDetailActivity detail) {
        java.util.List<String> found = new java.util.ArrayList<String>();
        for (String text : texts(detail.pullListView)) {
            if (text.equals("品相不错") || text.equals("今天涨得好")) {
                found.add(text);
            }
        }
        return found;
    }
}
