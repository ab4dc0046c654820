/*
 * Runs a bank transfer round trip on the trade tab for two exchanges whose cases differ only in
 * names, account, labels and expected balances. transfer logs in, keeps the backend's account,
 * opens the transfer screen from the "more" page, checks that a missing and a wrong fund password
 * are refused, then moves 1000 in and 500 out, checking both the shown balance and the account's
 * bank balance.
 */
package com.velnorel.trade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velnorel.youbiquan.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.TradeBook;

/**
 * Jobs 7 and 6: bank transfer in and out on the transfer screen of the "more" page, with the fund
 * password; the available balance follows; an empty and a wrong fund password are refused; the
 * transfer history shows both transfers.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeTransferTest extends TradeRun {
    @Test
    public void jsonExchange_transferInAndOut() {
        // The balance strings follow the amounts: 100000.00 + 1000 = 101000.00 after the transfer
        // in, then - 500 = 100500.00 after the transfer out.
        transfer("华南文交", "880001", "south", "银行转账", "100000.00", "101000.00", "100500.00");
    }

    @Test
    public void mebsExchange_transferInAndOut() {
        transfer("东方邮币", "660001", "east", "出入金", "200000.00", "201000.00", "200500.00");
    }

    private static void transfer(String exchange, String account, String tradeName, String function,
            String before, String afterIn, String afterOut) {
        MainActivity main = TradeTab.main();
        TradeTab.login(main, exchange, account, "111111");
        TradeBook.Account server = TradeRun.serverAccount(tradeName, account);
        // The bank balance before any transfer; the later asserts read bankBalance on the same
        // account object after each step.
        double bank = server.bankBalance;

        TradeRun.awaitText(TradeTab.page(main, "更多"), function);
        Activity screen = TradeRun.tapAndFollow(main, function);
        TradeRun.awaitText(screen, before);
        TradeRun.choose(screen, "spinner", server.bankName);

        // The first submit has no fund password and gets a toast, the second a wrong one and gets
        // a dialog.
        TradeRun.type(screen, "money_et", "1000");
        TradeRun.click(screen, "submit_btn");
        assertEquals("请输入资金密码", TradeRun.lastToast());
        TradeRun.type(screen, "fund_pwd_et", "000000");
        TradeRun.click(screen, "submit_btn");
        TradeRun.awaitDialogText("资金密码错误");

        TradeRun.type(screen, "fund_pwd_et", "222222");
        TradeRun.type(screen, "money_et", "1000");
        TradeRun.click(screen, "submit_btn");
        TradeRun.awaitDialogText("入金成功");
        TradeRun.awaitText(screen, afterIn);
        assertEquals(bank - 1000, server.bankBalance, 0.001);

        TradeRun.click(screen, "out_btn");
        TradeRun.type(screen, "fund_pwd_et", "222222");
        TradeRun.type(screen, "money_et", "500");
        TradeRun.click(screen, "submit_btn");
        TradeRun.awaitDialogText("出金成功");
        TradeRun.awaitText(screen, afterOut);
        // In takes 1000 from the bank and out returns 500, so the bank holds bank - 1000 + 500.
        assertEquals(bank - 500, server.bankBalance, 0.001);
        screen.finish();

        Activity history = TradeRun.tapAndFollow(main, "转账流水");
        TradeRun.awaitText(history, "1000.00");
        // Both amounts must be in the history; the message lists every text on it.
        assertTrue(TradeRun.texts(history).toString(), TradeRun.texts(history).contains("500.00"));
    }
}
