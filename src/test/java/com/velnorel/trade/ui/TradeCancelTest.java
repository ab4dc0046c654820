package com.velnorel.trade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.velnorel.youbiquan.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.TradeBook;

/**
 * Job 4: an open order is cancelled on the cancel page; it leaves the revocable list, on the
 * screen and on the server (the JSON exchange and the MEBS one).
 */
@RunWith(RobolectricTestRunner.class)
public class TradeCancelTest extends TradeRun {
    @Test
    public void jsonExchange_openOrderIsCancelled() throws Exception {
        // below the best ask (18.89): nothing is dealt
        cancel("华南文交", "south", "880001", "700101", 18.50, "山水画册");
    }

    @Test
    public void mebsExchange_openOrderIsCancelled() throws Exception {
        // below the best ask (132.5)
        cancel("东方邮币", "east", "660001", "600001", 130.0, "生肖猴大版");
    }

    /** Logs in; an order placed on the server stays open; cancels it on the cancel page. */
    private static void cancel(String exchange, String tradeName, String account, String code, double price,
            String name) throws Exception {
        MainActivity main = TradeTab.main();
        TradeTab.login(main, exchange, account, "111111");
        TradeBook book = TradeBook.get();
        TradeBook.Order order = book.submit(book.deskByName(tradeName), TradeRun.serverAccount(tradeName, account),
                code, TradeBook.BUY, price, 5);

        View page = TradeTab.page(main, "撤单");
        TradeRun.awaitText(page, name);
        assertTrue(TradeRun.texts(page).contains("已委托"));
        TradeRun.pick((ListView) TradeRun.view(page, "listView"), name);
        TradeRun.awaitDialogText("确定撤单");
        TradeRun.tap(main, "确定撤单");
        TradeRun.awaitDialogText("撤单成功");
        assertFalse(TradeRun.texts(page).contains(name));
        assertEquals(TradeBook.ST_CANCELLED, order.status);
        // the list as the server has it, loaded again
        TradeTab.page(main, "持仓");
        page = TradeTab.page(main, "撤单");
        TradeRun.awaitText(page, "名称/时间");
        assertFalse(TradeRun.texts(page).contains(name));
    }
}
