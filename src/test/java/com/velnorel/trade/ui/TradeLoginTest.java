package com.velnorel.trade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.velnorel.base.common.drag.DragTableLayout;

import com.velnorel.youbiquan.AppRun;
import com.velnorel.youbiquan.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.account.TradeSessionManager;
import app.util.CacheManager;
import backend.TradeBook;
import cc.fentefen.youbiquan.R;

/**
 * Jobs 1 and 9: from the trade tab, choose an exchange (also found by its pinyin) and log in (the
 * JSON exchange and the MEBS one); the account is saved, shown on the exchange list, sorted and
 * picked from there again; log out of the current exchange (its saved account can then be
 * deleted), and of all.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeLoginTest extends TradeRun {
    @Test
    public void bothExchanges_loginsAreSavedSortedPickedAndLoggedOut() {
        MainActivity main = TradeTab.main();
        TradeTab.login(main, "华南文交", "880001", "111111");

        // the trade tab opens on the holdings with the account and its name
        TradeRun.awaitText(main, "880001");
        assertTrue(TradeRun.texts(main).contains("王小明"));

        // "switch": the exchange list shows the saved account, also after Settings' cache clearing;
        // log in to the MEBS exchange too
        CacheManager.clearMemoryCaches(main);
        Activity list = TradeRun.tapAndFollow(main, "切换");
        TradeRun.awaitText(list, "王小明");
        // the exchange is found by the pinyin of its short name
        TradeRun.type(list, "dialog_search_input", "dfyb");
        TradeRun.awaitText(TradeRun.view(list, "search_result_grid_layout"), "东方邮币");
        TradeTab.logIn(list, "东方邮币", "660001", "111111");
        TradeRun.awaitText(main, "660001");
        assertEquals("东方邮币卡交易中心", TradeSessionManager.getInstance().getCurrentExchange().getName());

        // both accounts are saved in the order of their logins; one that is logged in and dragged
        // onto the bin at the top is kept
        list = TradeRun.tapAndFollow(main, "切换");
        TradeRun.awaitText(list, "陈建国");
        assertSaved(list, "王小明", "陈建国");
        dragToBin(list, "王小明");
        assertEquals("请先注销登录后再删除", TradeRun.lastToast());
        assertSaved(list, "王小明", "陈建国");

        // a long press drags the first behind the other; the order is kept
        View first = TradeRun.cellOf(list, "王小明", DragTableLayout.class);
        View second = TradeRun.cellOf(list, "陈建国", DragTableLayout.class);
        TradeRun.touchDown(list, first);
        AppRun.runClock(700);
        TradeRun.touchMove(list, second);
        AppRun.runClock(400);
        TradeRun.touchUp(list, second);
        AppRun.runClock(400);
        list.finish();
        list = TradeRun.tapAndFollow(main, "切换");
        TradeRun.awaitText(list, "陈建国");
        assertSaved(list, "陈建国", "王小明");

        // picking the saved account switches the trade tab back to it
        TradeRun.touchTap(list, TradeRun.cellOf(list, "王小明", DragTableLayout.class));
        assertTrue(list.isFinishing());
        assertEquals("880001", TradeSessionManager.getInstance().getCurrentAccount().getAccount());
        TradeRun.awaitText(main, "880001");

        // log out of the current one (the JSON exchange): the server closes its session
        String token = TradeSessionManager.getInstance().getCurrentUserToken();
        logout(main, "注销当前账号");
        assertTrue(TradeBook.get().deskByName("south").sessions.get(token).closed);
        assertEquals(1, TradeSessionManager.getInstance().getAccountVos().size());

        // its saved account is no longer logged in and can go to the bin
        list = TradeRun.tapAndFollow(main, "切换");
        TradeRun.awaitText(list, "王小明");
        dragToBin(list, "王小明");
        assertSaved(list, "陈建国");
        TradeRun.touchTap(list, TradeRun.cellOf(list, "陈建国", DragTableLayout.class));

        // then of all
        logout(main, "注销全部账号");
        assertFalse(TradeSessionManager.getInstance().isLoggedIn());
        assertTrue(TradeSessionManager.getInstance().getAccountVos().isEmpty());
    }

    /** A long press on the saved account, dragged onto the bin at the top of the screen. */
    private static void dragToBin(Activity list, String name) {
        TradeRun.touchDown(list, TradeRun.cellOf(list, name, DragTableLayout.class));
        AppRun.runClock(700);
        TradeRun.touchMove(list, null);
        TradeRun.touchUp(list, null);
        AppRun.runClock(500);
    }

    private static void logout(MainActivity main, String choice) {
        TradeRun.tap(main, "注销");
        TradeRun.pickInDialog(choice);
        TradeRun.awaitDialogText("你确定注销吗?");
        TradeRun.tap(main, "确定");
        TradeRun.awaitDialogText("注销成功");
        AppRun.runClock(500);
    }

    /** The saved accounts on the exchange list, in their order. */
    private static void assertSaved(Activity list, String... names) {
        DragTableLayout table = (DragTableLayout) TradeRun.view(list, "dragTableLayout");
        assertEquals(names.length, table.getChildCount());
        for (int i = 0; i < names.length; i++) {
            TextView name = (TextView) table.getChildAt(i).findViewById(R.id.account_name_tv);
            assertEquals(names[i], name.getText().toString());
        }
    }

    @Test
    public void mebsExchange_wrongAndEmptyPasswordAreRefused() {
        MainActivity main = TradeTab.main();
        main.selectTab("trade");
        AppRun.settle(300);
        Activity list = AppRun.follow(main);
        TradeRun.awaitText(list, "东方邮币");
        Activity login = TradeRun.tapAndFollow(list, "东方邮币");

        TradeRun.type(login, "account_et", "660001");
        TradeRun.click(login, "login_btn");
        assertEquals("请填写密码", TradeRun.lastToast());

        TradeRun.type(login, "pwd_et", "000000");
        TradeRun.click(login, "login_btn");
        TradeRun.awaitDialogText("账号或交易密码错误");
        assertFalse(TradeSessionManager.getInstance().isLoggedIn());
    }
}
