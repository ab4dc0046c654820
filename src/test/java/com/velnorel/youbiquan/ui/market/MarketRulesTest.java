package com.velnorel.youbiquan.ui.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velnorel.base.ui.login.LoginActivity;
import com.velnorel.trade.ui.market.DayKFragment;
import com.velnorel.trade.ui.market.KLineLandscapeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.prefs.UserPrefs;
import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * The rules the market jobs rest on, one harmless mistake each, as a user would make it: the last
 * followed market cannot be taken out of the tabs; a market held and let go without passing
 * another keeps its place, also after a drag moved another one; a guest's tap on "add to
 * watch-list" asks for a login and sends nothing; an alert's rise or fall of 0 and a buy price
 * not under the current price are refused; the landscape chart's tabs stay locked while the
 * stock has no quote.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketRulesTest extends StockScreens {

    @Test
    public void theLastFollowedMarketStays() throws Exception {
        Store.Account me = login("13800000051", "专一");
        // as the login leaves it: the user follows 华南文交 only
        me.marketFollows = "2";
        UserPrefs.setString(app, "pref_market_ids", "2");
        CollectionsMainFragment tab = tab("market", CollectionsMainFragment.class);
        final View tabs = tab.getView().findViewById(R.id.pagerTabView);
        // the arrow does nothing until the markets have come
        await("the followed market's tab", new Check() {
            public boolean holds() {
                return findText(tabs, "华南文交") != null;
            }
        });
        tab.getView().findViewById(R.id.more_arrow_layout).performClick();
        idle(500);
        EditMarketsFragment panel = tab.getFragmentEditMarkets();
        final View table = panel.getView().findViewById(R.id.dragTableLayout);
        await("the followed market", new Check() {
            public boolean holds() {
                return findText(table, "华南文交") != null;
            }
        });
        panel.getView().findViewById(R.id.market_edit_btn).performClick();
        idle(300);
        tapOnScreen(main, findText(table, "华南文交"));
        idle(1000);
        assertNotNull(findText(table, "华南文交"));
        assertNull(findText(panel.getView().findViewById(R.id.un_added_market_list), "华南文交"));
        // closing the panel keeps the one market
        panel.getView().findViewById(R.id.more_arrow_view).performClick();
        idle(1500);
        assertEquals("2", me.marketFollows);
        assertEquals("2", UserPrefs.getString(app, "pref_market_ids"));
    }

    @Test
    public void aMarketHeldAndLetGoInPlaceStays() throws Exception {
        final Store.Account me = login("13800000053", "排序");
        me.marketFollows = "1,2,3";
        UserPrefs.setString(app, "pref_market_ids", "1,2,3");
        final CollectionsMainFragment tab = tab("market", CollectionsMainFragment.class);
        final View tabs = tab.getView().findViewById(R.id.pagerTabView);
        await("the followed markets' tabs", new Check() {
            public boolean holds() {
                return findText(tabs, "北方钱币") != null;
            }
        });
        tab.getView().findViewById(R.id.more_arrow_layout).performClick();
        idle(500);
        final View table = tab.getFragmentEditMarkets().getView().findViewById(R.id.dragTableLayout);
        await("the followed markets", new Check() {
            public boolean holds() {
                return findText(table, "北方钱币") != null;
            }
        });
        // the prices come (from the cache, then the network) and rebuild the table: a user looks
        // before pressing
        pause();
        idle(300);
        assertTrue(tab.isEditing());
        // 北方钱币 dragged onto 东方邮币 takes its place; then 华南文交 is held and let go where it is
        dragOnScreen(main, findText(table, "北方钱币"), findText(table, "东方邮币"));
        dragOnScreen(main, findText(table, "华南文交"), null);
        tab.getFragmentEditMarkets().getView().findViewById(R.id.more_arrow_view).performClick();
        await("the order saved", new Check() {
            public boolean holds() {
                return !"1,2,3".equals(me.marketFollows);
            }
        });
        assertEquals("3,1,2", me.marketFollows);
    }

    @Test
    public void aGuestsAddAsksForALogin() throws Exception {
        CollectionDetailActivity detail = openStock("东方邮币", "熊猫金卡");
        final View actions = detail.findViewById(R.id.actionBtnContainer);
        await("the add button", new Check() {
            public boolean holds() {
                return findText(actions, "添加自选") != null;
            }
        });
        tap(findText(actions, "添加自选"));
        idle(200);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(findText(actions, "添加自选"));
    }

    @Test
    public void alertValuesOutOfRangeAreRefused() throws Exception {
        final Store.Account me = login("13800000052", "谨慎");
        final CollectionDetailActivity detail = openStock("东方邮币", "生肖猴大版");
        await("the quote and basic info", new Check() {
            public boolean holds() {
                return findText(detail.findViewById(R.id.actionBtnContainer), "分享") != null
                        && "132.40".equals(StockDetailTest.text(detail, R.id.current_value_tv));
            }
        });
        detail.findViewById(R.id.collection_warning_btn).performClick();
        SetEarlyWarningActivity form = startNext(detail, SetEarlyWarningActivity.class);
        EditText rise = (EditText) form.findViewById(R.id.rise_range_et);
        EditText fall = (EditText) form.findViewById(R.id.fall_range_et);
        EditText buy = (EditText) form.findViewById(R.id.buy_in_target_price_et);

        rise.setText("0");
        form.findViewById(R.id.sure_btn).performClick();
        assertEquals("涨幅必须大于0", ShadowToast.getTextOfLatestToast());
        rise.setText("");
        fall.setText("0");
        form.findViewById(R.id.sure_btn).performClick();
        assertEquals("跌幅必须大于0", ShadowToast.getTextOfLatestToast());
        fall.setText("");
        // a buy price is to be under the current price: typing 140 is taken back
        buy.setText("140");
        assertEquals("买入目标价不能高于当前价格132.4", ShadowToast.getTextOfLatestToast());
        assertEquals("", buy.getText().toString());
        // a rise over 10% is taken back too
        rise.setText("12");
        assertEquals("涨幅不能大于10%", ShadowToast.getTextOfLatestToast());
        assertEquals("", rise.getText().toString());
        idle(1000);
        assertTrue(backend.markets().alerts(me.userId).isEmpty());
        assertFalse(form.isFinishing());
    }

    @Test
    public void theLandscapeTabsWaitForAQuote() throws Exception {
        // a stock the server does not know: no quote comes
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        KLineLandscapeActivity.start(from, KLineLandscapeActivity.PAGE_MINUTE, "999999", 1);
        KLineLandscapeActivity screen = startNext(from, KLineLandscapeActivity.class);
        idle(1500);
        tap(findText(screen.findViewById(R.id.tabsContainerView), "日K"));
        idle(500);
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof DayKFragment);
        }
        assertEquals("", ((TextView) screen.findViewById(R.id.stock_name_tv)).getText().toString());
    }
}
