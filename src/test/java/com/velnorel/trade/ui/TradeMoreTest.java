package com.velnorel.trade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.velnorel.base.common.drag.DragTableLayout;
import com.velnorel.trade.ui.trade.TradeBalanceManageActivity;
import com.velnorel.trade.ui.trade.TradeModifyFundPwdActivity;
import com.velnorel.trade.ui.trade.TradeQueryBalanceHistoryActivity;
import com.velnorel.trade.ui.trade.TradeQueryDealHistoryActivity;
import com.velnorel.trade.ui.trade.TradeQueryTodayDealActivity;
import com.velnorel.trade.ui.trade.TradeQueryTodayEntrustActivity;
import com.velnorel.youbiquan.AppRun;
import com.velnorel.youbiquan.ui.MainActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.account.TradeSessionManager;
import backend.Backend;
import backend.TradeBook;

/**
 * Job 9: the "more" page opens each of its functions (those the exchange's server lists); log out
 * of the current exchange (its saved account can then be deleted), and of all.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeMoreTest {
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppRun.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppRun.stopBackend(backend);
    }

    @Before
    public void setUp() {
        TradeRun.reset();
    }

    @Test
    public void moreGridOpensEachFunction() {
        MainActivity main = TradeTab.main();
        TradeTab.login(main, "东方邮币", "660001", "111111");
        View more = TradeTab.page(main, "更多");
        TradeRun.awaitText(more, "当日委托");
        assertEquals("[查询, 当日委托, 当日成交, 历史成交, 资金, 出入金, 转账流水, 修改资金密码]", TradeRun.texts(more).toString());
        opens(main, "当日委托", TradeQueryTodayEntrustActivity.class);
        opens(main, "当日成交", TradeQueryTodayDealActivity.class);
        opens(main, "历史成交", TradeQueryDealHistoryActivity.class);
        opens(main, "出入金", TradeBalanceManageActivity.class);
        opens(main, "转账流水", TradeQueryBalanceHistoryActivity.class);
        opens(main, "修改资金密码", TradeModifyFundPwdActivity.class);
    }

    private static void opens(MainActivity main, String function, Class<?> screen) {
        Activity opened = TradeRun.tapAndFollow(main, function);
        assertEquals(screen, opened.getClass());
        opened.finish();
    }

    @Test
    public void logoutOfOneExchangeThenOfAll() {
        MainActivity main = TradeTab.main();
        TradeTab.login(main, "东方邮币", "660001", "111111");
        Activity list = TradeRun.tapAndFollow(main, "切换");
        TradeRun.awaitText(list, "华南文交");
        Activity login = TradeRun.tapAndFollow(list, "华南文交");
        TradeRun.type(login, "account_et", "880001");
        TradeRun.type(login, "pwd_et", "111111");
        TradeRun.click(login, "login_btn");
        TradeRun.awaitDialogText("登录成功");
        AppRun.runClock(2000);
        TradeBook.Desk south = TradeBook.get().deskByName("south");
        String token = TradeSessionManager.getInstance().getCurrentUserToken();

        // log out of the current one (the JSON exchange): the server closes its session
        logout(main, "注销当前账号");
        assertFalse(south.sessions.get(token).closed == false);
        assertEquals(1, TradeSessionManager.getInstance().getAccountVos().size());

        // its saved account is no longer logged in and can go to the bin
        list = TradeRun.tapAndFollow(main, "切换");
        TradeRun.awaitText(list, "王小明");
        TradeRun.touchDown(list, TradeRun.cellOf(list, "王小明", DragTableLayout.class));
        AppRun.runClock(700);
        TradeRun.touchMove(list, null);
        TradeRun.touchUp(list, null);
        AppRun.runClock(500);
        assertFalse(TradeRun.texts(list).contains("王小明"));
        assertTrue(TradeRun.texts(list).contains("陈建国"));
        TradeRun.touchTap(list, TradeRun.cellOf(list, "陈建国", DragTableLayout.class));

        // then of all
        logout(main, "注销全部账号");
        assertFalse(TradeSessionManager.getInstance().isLoggedIn());
        assertTrue(TradeSessionManager.getInstance().getAccountVos().isEmpty());
    }

    private static void logout(MainActivity main, String choice) {
        TradeRun.tap(main, "注销");
        TradeRun.pickInDialog(choice);
        TradeRun.awaitDialogText("你确定注销吗?");
        TradeRun.tap(main, "确定");
        TradeRun.awaitDialogText("注销成功");
        AppRun.runClock(500);
    }
}
