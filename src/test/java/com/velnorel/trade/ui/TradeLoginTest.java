package com.velnorel.trade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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

/**
 * Job 1: from the trade tab, choose an exchange and log in (the JSON exchange and the MEBS one);
 * the account is saved, shown on the exchange list and picked from there again.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeLoginTest {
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
    public void jsonExchange_loginIsSavedAndPickedAgain() {
        MainActivity main = TradeRun.main();
        TradeRun.login(main, "华南文交", "880001", "111111");

        // the trade tab opens on the holdings with the account and its name
        TradeRun.awaitText(main, "880001");
        assertTrue(TradeRun.texts(main).contains("王小明"));
        assertTrue(TradeSessionManager.getInstance().isLoggedIn());

        // "switch": the exchange list shows the saved account, a tap on it goes back to the tab
        Activity list = TradeRun.tapAndFollow(main, "切换");
        TradeRun.awaitText(list, "王小明");
        TradeRun.tap(list, "王小明");
        assertTrue(list.isFinishing());
    }

    @Test
    public void mebsExchange_wrongAndEmptyPasswordAreRefused() {
        MainActivity main = TradeRun.main();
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
        assertTrue(!TradeSessionManager.getInstance().isLoggedIn());

        TradeRun.type(login, "pwd_et", "111111");
        TradeRun.click(login, "login_btn");
        TradeRun.awaitDialogText("登录成功");
        assertTrue(TradeSessionManager.getInstance().isLoggedIn());
        assertEquals("660001", TradeSessionManager.getInstance().getCurrentAccount().getAccount());
    }
}
