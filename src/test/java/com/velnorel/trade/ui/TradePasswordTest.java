/*
 * Changes the trade password on two exchanges through the screens, and on the MEBS exchange also
 * the fund password. tradePassword does the shared part: it logs in, opens the password form from
 * the holdings page, and checks that a mismatched confirmation is refused by a toast. It then
 * saves the new password, sees the session dropped, and logs in again on the login page that
 * opens. The MEBS test continues on the returned main screen with the "more" page. TradeRun
 * provides the backend per class and the reset between tests.
 */
package com.velnorel.trade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velnorel.youbiquan.AppRun;
import com.velnorel.youbiquan.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.TradeSessionManager;
import backend.TradeBook;

/**
 * Job 8: the trade password is changed from the holdings page (the login page then asks for the
 * new one, the old one is refused); the fund password is changed from the "more" page of the
 * MEBS exchange (a transfer then needs the new one).
 */
@RunWith(RobolectricTestRunner.class)
public class TradePasswordTest extends TradeRun {
    @Test
    public void jsonExchange_tradePasswordChanges() {
        tradePassword("华南文交", "880001");
    }

    @Test
    public void mebsExchange_tradeAndFundPasswordsChange() {
        // The trade password is changed first, so the fund form below still takes the account's
        // first fund password, 222222.
        MainActivity main = tradePassword("东方邮币", "660001");

        TradeRun.awaitText(TradeTab.page(main, "更多"), "修改资金密码");
        Activity fund = TradeRun.tapAndFollow(main, "修改资金密码");
        TradeRun.type(fund, "origin_pwd_et", "222222");
        TradeRun.type(fund, "new_pwd_et", "777777");
        TradeRun.type(fund, "repeat_pwd_et", "777777");
        TradeRun.click(fund, "confirm_btn");
        TradeRun.awaitDialogText("修改密码成功");
        // Checked on the server's account in TradeBook, not only by the dialog.
        assertEquals("777777", TradeRun.serverAccount("east", "660001").fundPassword);

        Activity transfer = TradeRun.tapAndFollow(main, "出入金");
        // The transfer screen shows the funds once loaded; typing before that could be
        // overwritten.
        TradeRun.awaitText(transfer, "200000.00");
        TradeRun.choose(transfer, "spinner", "中国农业银行");
        TradeRun.type(transfer, "fund_pwd_et", "222222");
        TradeRun.type(transfer, "money_et", "100");
        TradeRun.click(transfer, "submit_btn");
        // The old fund password is refused after the change.
        TradeRun.awaitDialogText("资金密码错误");
        TradeRun.type(transfer, "fund_pwd_et", "777777");
        TradeRun.type(transfer, "money_et", "100");
        TradeRun.click(transfer, "submit_btn");
        TradeRun.awaitDialogText("入金成功");
    }

    /**
     * Returns the main screen still logged in, now with password 654321.
     */
    private static MainActivity tradePassword(String exchange, String account) {
        MainActivity main = TradeTab.main();
        TradeTab.login(main, exchange, account, "111111");

        TradeRun.awaitText(TradeTab.page(main, "持仓"), "修改密码");
        Activity change = TradeRun.tapAndFollow(main, "修改密码");
        TradeRun.type(change, "origin_pwd_et", "111111");
        TradeRun.type(change, "new_pwd_et", "654321");
        TradeRun.type(change, "repeat_pwd_et", "654320");
        TradeRun.click(change, "confirm_btn");
        assertEquals("新密码和确认密码输入的不一致", TradeRun.lastToast());
        TradeRun.type(change, "repeat_pwd_et", "654321");
        TradeRun.click(change, "confirm_btn");
        TradeRun.awaitDialogText("修改密码成功，请重新登录");
        // Advances the clock so that the success dialog's follow-up, dropping the session and
        // starting the login page, has run before the checks below.
        AppRun.runClock(500);

        // the session is dropped and the login page asks again, for the same account
        assertTrue(!TradeSessionManager.getInstance().isLoggedIn());
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity login = AppRun.open(again);
        assertEquals(account, TradeRun.text(login, "account_et"));
        TradeRun.type(login, "pwd_et", "111111");
        TradeRun.click(login, "login_btn");
        TradeRun.awaitDialogText("账号或交易密码错误");
        TradeRun.type(login, "pwd_et", "654321");
        TradeRun.click(login, "login_btn");
        TradeRun.awaitDialogText("登录成功");
        // Gives the login's success its time before the password form is checked as finishing.
        AppRun.runClock(2000);
        assertTrue(change.isFinishing());
        assertTrue(TradeSessionManager.getInstance().isLoggedIn());
        return main;
    }
}
