package com.velnorel.trade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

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
 * Job 2: buy a stock picked on the buy page (price from the quote, the maximum quantity from the
 * trade server), confirm, and find the order in today's orders; sell from the holdings likewise.
 * A quantity above the maximum and an empty price are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeOrderTest {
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
    public void jsonExchange_buyThenSellFromHoldings() {
        MainActivity main = TradeTab.main();
        TradeTab.login(main, "华南文交", "880001", "111111");

        // buy: pick 700101; the best ask comes in as the price, the maximum from the cash
        View buy = TradeTab.page(main, "买入");
        TradeRun.pickStock(buy, "700101", "山水画册");
        TradeRun.awaitText(buy, "5293");
        assertEquals("18.89", TradeRun.text(buy, "price_et"));

        TradeRun.type(buy, "quantity_et", "6000");
        assertEquals("买入量不能大于最大买入量5293", TradeRun.lastToast());
        assertEquals("", TradeRun.text(buy, "quantity_et"));
        TradeRun.type(buy, "price_et", "");
        TradeRun.type(buy, "quantity_et", "100");
        TradeRun.click(buy, "confirm_btn");
        assertEquals("请输入大于0的正确价格", TradeRun.lastToast());

        TradeRun.type(buy, "price_et", "18.89");
        TradeRun.awaitText(buy, "5293");
        TradeRun.type(buy, "quantity_et", "100");
        TradeRun.confirmOrder(buy, "确定买入");
        assertEquals(1, account().orders.size());
        assertEquals(100, account().holdings.get("700101").qty);

        // sell: a tap on a holding picks it; the best bid comes in as the price
        View sell = TradeTab.page(main, "卖出");
        TradeRun.awaitText(sell, "青瓷小品");
        TradeRun.tap(sell, "青瓷小品");
        TradeRun.awaitText(sell, "2000");
        assertEquals("9.41", TradeRun.text(sell, "price_et"));
        TradeRun.type(sell, "quantity_et", "500");
        TradeRun.confirmOrder(sell, "确定卖出");
        assertEquals(1500, account().holdings.get("700102").qty);

        // both orders in today's orders
        View more = TradeTab.page(main, "更多");
        TradeRun.awaitText(more, "当日委托");
        Activity orders = TradeRun.tapAndFollow(main, "当日委托");
        TradeRun.awaitText(orders, "山水画册");
        assertTrue(TradeRun.texts(orders).contains("青瓷小品"));
        assertTrue(TradeRun.texts(orders).contains("全部成交"));
    }

    @Test
    public void mebsExchange_buyStaysOpenAndSellIsPartlyDealt() {
        MainActivity main = TradeTab.main();
        TradeTab.login(main, "东方邮币", "660001", "111111");

        View buy = TradeTab.page(main, "买入");
        TradeRun.pickStock(buy, "600001", "生肖猴大版");
        TradeRun.awaitText(buy, "1510");
        assertEquals("132.4", TradeRun.text(buy, "price_et"));
        TradeRun.type(buy, "quantity_et", "5");
        TradeRun.confirmOrder(buy, "确定买入");
        TradeBook.Order order = TradeBook.get().deskByName("east").accounts.get("660001").orders.get(0);
        assertEquals(TradeBook.ST_ENTRUSTED, order.status);

        View sell = TradeTab.page(main, "卖出");
        TradeRun.awaitText(sell, "熊猫金卡");
        TradeRun.tap(sell, "熊猫金卡");
        TradeRun.awaitText(sell, "50");
        TradeRun.type(sell, "quantity_et", "60");
        assertEquals("卖出量不能大于最大卖出量50", TradeRun.lastToast());
        TradeRun.type(sell, "quantity_et", "30");
        TradeRun.confirmOrder(sell, "确定卖出");

        // 30 at the best bid (214.1) takes the 20 bid there; 10 stay open
        View more = TradeTab.page(main, "更多");
        TradeRun.awaitText(more, "当日委托");
        Activity orders = TradeRun.tapAndFollow(main, "当日委托");
        TradeRun.awaitText(orders, "熊猫金卡");
        assertTrue(TradeRun.texts(orders).contains("生肖猴大版"));
        assertTrue(TradeRun.texts(orders).contains("已委托"));
        assertTrue(TradeRun.texts(orders).contains("部分成交"));
    }

    private static TradeBook.Account account() {
        return TradeRun.serverAccount("south", "880001");
    }
}
