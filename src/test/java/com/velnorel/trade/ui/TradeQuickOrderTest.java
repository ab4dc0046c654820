package com.velnorel.trade.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velnorel.youbiquan.AppRun;
import com.velnorel.youbiquan.ui.market.StockScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.TradeBook;

/**
 * Job 3: a quick order from a stock's detail page (opened from its market's price list): the
 * trade button's sheet, the login it asks for, the shortcut order form (price from the quote, the
 * maximum from the trade server), the confirmation; then a sell the same way, and the sheet's
 * cancel entry opening the trade tab.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeQuickOrderTest extends StockScreens {

    @Before
    public void setUp() {
        TradeRun.reset();
    }

    /** No trade account stays logged in for the tests after this one. */
    @After
    public void tearDown() {
        TradeRun.reset();
    }

    @Test
    public void jsonExchange_quickBuyAndSellFromTheStockDetail() throws Exception {
        Activity detail = buyForm("华南文交", "山水画册", "880001");
        TradeRun.awaitDialogText("5293");
        assertEquals("18.89", TradeRun.text(detail, "price_et"));
        TradeRun.type(detail, "quantity_et", "9000");
        assertEquals("买入量不能大于最大买入量5293", TradeRun.lastToast());
        TradeRun.type(detail, "quantity_et", "200");
        TradeRun.click(detail, "confirm_btn");
        TradeRun.awaitDialogText("确定买入");
        TradeRun.tap(detail, "确定买入");
        TradeRun.awaitDialogText("委托下单成功");
        TradeBook.Account account = TradeRun.serverAccount("south", "880001");
        assertEquals(200, account.holdings.get("700101").qty);

        // logged in now: the sell form opens at once, with the best bid as the price
        AppRun.runClock(2000);
        TradeRun.tap(detail, "交易");
        TradeRun.tap(detail, "卖出");
        TradeRun.awaitDialogText("200");
        assertEquals("18.87", TradeRun.text(detail, "price_et"));
        TradeRun.type(detail, "quantity_et", "100");
        TradeRun.click(detail, "confirm_btn");
        TradeRun.awaitDialogText("确定卖出");
        TradeRun.tap(detail, "确定卖出");
        TradeRun.awaitDialogText("委托下单成功");
        assertEquals(100, account.holdings.get("700101").qty);

        // the sheet's cancel entry opens the trade tab on its cancel page
        AppRun.runClock(2000);
        TradeRun.tap(detail, "交易");
        TradeRun.tap(detail, "撤单");
        Intent tradeTab = shadowOf(detail).getNextStartedActivity();
        assertEquals("trade", tradeTab.getStringExtra("extra_select_tag"));
        assertEquals(2, tradeTab.getIntExtra("extra_default_page", 0));
    }

    @Test
    public void mebsExchange_quickBuyFromTheStockDetail() throws Exception {
        Activity detail = buyForm("东方邮币", "生肖猴大版", "660001");
        // the price to the exchange's tick (0.1); the maximum from the funds
        TradeRun.awaitDialogText("1509");
        assertEquals("132.5", TradeRun.text(detail, "price_et"));
        TradeRun.type(detail, "quantity_et", "5");
        TradeRun.click(detail, "confirm_btn");
        TradeRun.awaitDialogText("确定买入");
        TradeRun.tap(detail, "确定买入");
        TradeRun.awaitDialogText("委托下单成功");
        TradeBook.Order order = TradeRun.serverAccount("east", "660001").orders.get(0);
        assertEquals(5, order.qty);
        assertEquals(TradeBook.ST_DEALT, order.status);
    }

    /**
     * The stock's detail page, opened from its market's price list; its trade button's sheet,
     * whose buy asks for a login first and then opens the shortcut order form.
     */
    private Activity buyForm(String market, String name, String account) throws Exception {
        Activity detail = openStock(market, name);
        TradeRun.awaitText(detail, "交易");

        TradeRun.tap(detail, "交易");
        TradeRun.tap(detail, "买入");
        Activity login = AppRun.open(shadowOf(detail).getNextStartedActivity());
        TradeRun.type(login, "account_et", account);
        TradeRun.type(login, "pwd_et", "111111");
        TradeRun.click(login, "login_btn");
        return detail;
    }
}
