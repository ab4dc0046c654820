package com.velnorel.trade.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;

import com.velnorel.trade.ui.trade.TradeTabFragment;
import com.velnorel.youbiquan.AppRun;
import com.velnorel.youbiquan.ui.MainActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import app.list.TabFragment;
import cc.fentefen.youbiquan.R;

/**
 * The trade tab of the app's main screen as the trade tests use it: its login gate (exchange list,
 * login page) and its pages.
 */
public class TradeTab {

    /** The main screen, on its market tab. */
    public static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.settle(300);
        main.selectTab("market");
        AppRun.settle(300);
        return main;
    }

    /**
     * Taps the trade tab, which asks for a login: picks the exchange by its short name on the
     * exchange list, logs in on the login page, and comes back to the trade tab.
     */
    public static TradeTabFragment login(MainActivity main, String exchange, String account, String password) {
        main.selectTab("trade");
        AppRun.settle(300);
        Intent gate = shadowOf(main).getNextStartedActivity();
        assertNotNull("the trade tab asks for a login", gate);
        logIn(AppRun.open(gate), exchange, account, password);
        // the system hands the main screen the exchange list's result
        shadowOf(main).receiveResult(gate, Activity.RESULT_CANCELED, null);
        AppRun.settle(500);
        return tradeTab(main);
    }

    /** Picks the exchange by its short name on the exchange list and logs in on the login page. */
    public static void logIn(Activity list, String exchange, String account, String password) {
        assertTrue(AppRun.awaitText(list, exchange));
        Activity login = TradeRun.tapAndFollow(list, exchange);
        TradeRun.type(login, "account_et", account);
        TradeRun.type(login, "pwd_et", password);
        TradeRun.click(login, "login_btn");
        TradeRun.awaitDialogText("登录成功");
        AppRun.runClock(2000);
        assertTrue("the exchange list closes after the login", list.isFinishing());
    }

    public static TradeTabFragment tradeTab(MainActivity main) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("trade");
        assertNotNull("the trade tab is shown", fragment);
        return (TradeTabFragment) fragment;
    }

    /**
     * Taps the tab of a trade tab page ("买入", "卖出", "撤单", "持仓", "更多") and gives the
     * page's view.
     */
    public static View page(MainActivity main, String title) {
        TradeTabFragment tab = tradeTab(main);
        TradeRun.tap(tab.getView().findViewById(R.id.tab_container), title);
        // the pager scrolls to the page: its scroll runs as the screen is drawn
        AppRun.runClock(1000);
        View screen = main.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888)));
        AppRun.settle(500);
        try {
            Field pages = TabFragment.class.getDeclaredField("fragments");
            pages.setAccessible(true);
            return ((Fragment[]) pages.get(tab))[tab.getCurrentIndex()].getView();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
