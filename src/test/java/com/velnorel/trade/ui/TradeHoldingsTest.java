package com.velnorel.trade.ui;

import static org.junit.Assert.assertEquals;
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

/**
 * Job 5: after a deal, the holdings page shows the new position and the assets (total, market
 * value, available cash) as the server computes them.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeHoldingsTest {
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
    public void jsonExchange_dealShowsInHoldingsAndAssets() {
        MainActivity main = TradeTab.main();
        TradeTab.login(main, "华南文交", "880001", "111111");
        // 100 at the best ask: 1889.00 leave the cash, the last price becomes 18.89
        TradeTab.buy(main, "700101", "山水画册", "18.89", "100");

        View holdings = TradeTab.page(main, "持仓");
        ListView list = (ListView) TradeRun.view(holdings, "listView");
        TradeRun.awaitRow(list, "山水画册");
        assertEquals("98111.00", TradeRun.text(holdings, "usable_tv"));
        // 2000 x 9.42 + 100 x 18.89
        assertEquals("20729.00", TradeRun.text(holdings, "amount_market_value_tv"));
        assertEquals("118840.00", TradeRun.text(holdings, "amount_money_tv"));
        assertTrue(TradeRun.rows(list).contains("1889.00"));
    }

    @Test
    public void mebsExchange_dealShowsInHoldingsAndAssets() {
        MainActivity main = TradeTab.main();
        TradeTab.login(main, "东方邮币", "660001", "111111");
        // 60 at 132.6 takes 20 at 132.5 and 30 at 132.6 (6628.00); 10 stay open (1326.00 frozen)
        TradeTab.buy(main, "600001", "生肖猴大版", "132.6", "60");

        View holdings = TradeTab.page(main, "持仓");
        ListView list = (ListView) TradeRun.view(holdings, "listView");
        TradeRun.awaitRow(list, "生肖猴大版");
        assertEquals("192046.00", TradeRun.text(holdings, "usable_tv"));
        // 50 x 214.10 + 50 x 132.60
        assertEquals("17335.00", TradeRun.text(holdings, "amount_market_value_tv"));
        assertEquals("210707.00", TradeRun.text(holdings, "amount_money_tv"));
        assertTrue(TradeRun.rows(list).contains("6630.00"));
    }
}
