package com.velnorel.trade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.velnorel.youbiquan.AppRun;
import com.velnorel.youbiquan.ui.MainActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.TradeBook;

/**
 * Job 4: an open order is cancelled on the cancel page; it leaves the revocable list, on the
 * screen and on the server (the JSON exchange and the MEBS one).
 */
@RunWith(RobolectricTestRunner.class)
public class TradeCancelTest {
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
    public void jsonExchange_openOrderIsCancelled() {
        MainActivity main = TradeTab.main();
        TradeTab.login(main, "华南文交", "880001", "111111");
        // below the best ask (18.89): nothing is dealt
        TradeTab.buy(main, "700101", "山水画册", "18.50", "100");
        cancel(main, "山水画册", "south", "880001");
    }

    @Test
    public void mebsExchange_openOrderIsCancelled() {
        MainActivity main = TradeTab.main();
        TradeTab.login(main, "东方邮币", "660001", "111111");
        // below the best ask (132.5)
        TradeTab.buy(main, "600001", "生肖猴大版", "130.0", "5");
        cancel(main, "生肖猴大版", "east", "660001");
    }

    private static void cancel(MainActivity main, String name, String tradeName, String account) {
        View page = TradeTab.page(main, "撤单");
        TradeRun.awaitText(page, name);
        assertTrue(TradeRun.texts(page).contains("已委托"));
        TradeRun.pick((ListView) TradeRun.view(page, "listView"), name);
        TradeRun.awaitDialogText("确定撤单");
        TradeRun.tap(main, "确定撤单");
        TradeRun.awaitDialogText("撤单成功");
        assertFalse(TradeRun.texts(page).contains(name));
        TradeBook.Order order = TradeRun.serverAccount(tradeName, account).orders.get(0);
        assertEquals(TradeBook.ST_CANCELLED, order.status);
        // the list as the server has it, loaded again
        TradeTab.page(main, "持仓");
        page = TradeTab.page(main, "撤单");
        TradeRun.awaitText(page, "名称/时间");
        assertFalse(TradeRun.texts(page).contains(name));
    }
}
