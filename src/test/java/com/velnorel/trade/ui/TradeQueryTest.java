package com.velnorel.trade.ui;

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
 * Job 6: the query screens of the "more" page: today's orders, today's deals, deal history and
 * transfer history, each with what the server holds (a deal and a bank transfer made there).
 */
@RunWith(RobolectricTestRunner.class)
public class TradeQueryTest {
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
    public void jsonExchange_queriesShowTheDealAndTheTransfer() throws Exception {
        queries("华南文交", "880001", "south", "700101", 18.89, "山水画册", "银行转证券");
    }

    @Test
    public void mebsExchange_queriesShowTheDealAndTheTransfer() throws Exception {
        queries("东方邮币", "660001", "east", "600001", 132.5, "生肖猴大版", "银行转入");
    }

    private static void queries(String exchange, String account, String tradeName, String code, double price,
            String name, String transferNote) throws Exception {
        MainActivity main = TradeTab.main();
        TradeTab.login(main, exchange, account, "111111");
        TradeBook book = TradeBook.get();
        TradeBook.Desk desk = book.deskByName(tradeName);
        TradeBook.Account acct = desk.accounts.get(account);
        synchronized (book) {
            book.submit(desk, acct, code, TradeBook.BUY, price, 10);
            book.transfer(acct, 0, acct.bankNo, 1234, acct.fundPassword);
        }

        View more = TradeTab.page(main, "更多");
        TradeRun.awaitText(more, "当日委托");
        Activity orders = TradeRun.tapAndFollow(main, "当日委托");
        TradeRun.awaitText(orders, name);
        assertTrue(TradeRun.texts(orders).contains("全部成交"));
        orders.finish();

        Activity deals = TradeRun.tapAndFollow(main, "当日成交");
        TradeRun.awaitText(deals, name);
        assertTrue(TradeRun.texts(deals).toString(), TradeRun.texts(deals).contains("买"));
        deals.finish();

        Activity history = TradeRun.tapAndFollow(main, "历史成交");
        TradeRun.awaitText(history, name);
        history.finish();

        Activity transfers = TradeRun.tapAndFollow(main, "转账流水");
        TradeRun.awaitText(transfers, "1234.00");
        assertTrue(TradeRun.texts(transfers).toString(), TradeRun.texts(transfers).contains(transferNote)
                || TradeRun.texts(transfers).contains("入金"));
    }
}
