/*
 * Runs the TradeApi facade against a local backend started by Backend.start() for each test, with
 * VolleyClient pointed at it through a system property. Each test picks an exchange from the
 * trade-enabled list and logs in through checkUserPasswd and TradeSessionManager. It then makes
 * facade calls through call(), which runs the Robolectric main looper until a response or an error
 * arrives. TradeBook exposes the backend's clock and desks: tests advance the clock to expire
 * sessions and read the desks to check session state.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.velnorel.trade.model.BisAccount;
import com.velnorel.trade.model.BizOpenPositionVo;
import com.velnorel.trade.ui.TradeLoginActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.market.bean.entity.Exchange;
import com.zx.datamodels.trade.common.vo.BankTransferWaterVo;
import com.zx.datamodels.trade.common.vo.CheckUserPasswdVo;
import com.zx.datamodels.trade.common.vo.NormalEntrustVo;
import com.zx.datamodels.trade.common.vo.OrderInfoVo;
import com.zx.datamodels.trade.common.vo.RevocableOrderVo;
import com.zx.datamodels.trade.entity.TradeExchCat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.account.ExpiredLoginCallback;
import app.account.TradeSessionManager;
import app.callback.ResponseCallback;
import app.callback.VolleyClient;
import app.context.ContextHolder;
import app.exchange.ExchangeRegistry;
import app.exchange.TradeSnapshotCache;
import backend.Backend;
import backend.TradeBook;

/**
 * The trade facade against the backend stand-in, for both protocols: a "direct" exchange (JSON
 * to trade-frontend) and a "client" exchange (MEBS XML to the exchange's own URLs). Log in as
 * TradeLoginActivity does, place an order that stays open, find it in the order query, cancel it;
 * a wrong password is refused; an expired token sends the user back to the login page.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeApiTest {
    private Application app;
    /**
     * Started in setUp and stopped in tearDown; its baseUrl is where the client sends this test's
     * requests.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(app);
        backend = Backend.start();
        // Points VolleyClient at this test's backend through a system property, which is set
        // before init is called.
        System.setProperty(VolleyClient.HOST_PROPERTY, backend.baseUrl());
        VolleyClient.getInstance().init(app);
        // TradeSessionManager is a process-wide singleton, so accounts and tokens are cleared here
        // and again in tearDown to keep tests apart.
        TradeSessionManager.getInstance().clearAll();
    }

    @After
    public void tearDown() {
        TradeSessionManager.getInstance().clearAll();
        backend.stop();
    }

    // ------------------------------------------------------------------ JSON ("direct")

    @Test
    public void directExchange_orderIsListedThenCancelled() {
        BisAccount account = login(exchange("direct"), "880001", "111111");

        // 100 at 18.50 is below the best ask (18.89): nothing is dealt, the order stays open
        String entrustNo = entrust(account, "700101", 18.50, 100);
        // The order list and the revocable-order list come from separate queries. An open order
        // must appear in both. After the cancel it stays in the order list with a cancelled status
        // but leaves the revocable list.
        OrderInfoVo order = findOrder(account, entrustNo);
        assertEquals("已委托", order.getEntrustStatusStr());
        assertEquals(100, order.getEntrustAmount());
        assertNotNull(findRevocable(account, entrustNo));

        cancel(account, entrustNo);
        assertEquals("全部撤单", findOrder(account, entrustNo).getEntrustStatusStr());
        assertNull(findRevocable(account, entrustNo));
    }

    @Test
    public void directExchange_wrongPasswordIsRefused() {
        DataResponse<CheckUserPasswdVo> resp = checkUserPasswd(exchange("direct"), "880001", "000000");
        // A wrong password arrives as an unsuccessful DataResponse carrying a message, not as a
        // network error; call() throws only on a VolleyError.
        assertFalse(resp.success());
        assertEquals("账号或交易密码错误", resp.getMsg());
    }

    @Test
    public void directExchange_expiredTokenReopensLogin() {
        Exchange exchange = exchange("direct");
        BisAccount account = login(exchange, "880001", "111111");
        // Advancing the backend clock 31 minutes past login expires the session. The keep-alive
        // test shows that 20 idle minutes do not.
        TradeBook.get().advanceClock(TimeUnit.MINUTES.toMillis(31));
        waitOutIntentThrottle();

        // The account is read from TradeSessionManager at call time. The expired reply is
        // recognised by its error number alone.
        DataResponse<?> resp = (DataResponse<?>) call(new Call() {
            @Override
            public void run(Application app, ExpiredLoginCallback callback) {
                TradeApi.queryOrders(app, TradeSessionManager.getInstance().getCurrentAccount(), callback);
            }
        });
        assertEquals("101", resp.getErrorNo());
        assertSentBackToLogin(exchange, account);
    }

    @Test
    public void directExchange_removingOneOfTwoAccountsKeepsTheOther() {
        Exchange exchange = exchange("direct");
        BisAccount first = login(exchange, "880001", "111111");
        BisAccount second = login(exchange, "880002", "123456");

        // Removing one of two logged-in accounts must leave the other's token and exchange in
        // place. One token remains, and switching to the second account still finds its exchange.
        TradeSessionManager.getInstance().removeAccount(first);
        TradeSessionManager.getInstance().setCurrentAccount(second);
        assertNotNull(TradeSessionManager.getInstance().getCurrentExchange());
        assertEquals(1, TradeSessionManager.getInstance().getTradeTokens().size());
    }

    // ------------------------------------------------------------------ MEBS ("client")

    @Test
    public void clientExchange_orderIsListedThenCancelled() {
        BisAccount account = login(exchange("client"), "660001", "111111");
        // the login chain filled the commodity cache from query_commodity
        assertEquals("生肖猴大版", TradeSnapshotCache.getSnapshots("east").get("600001").getName());

        // 5 at 130.0 is below the best ask (132.5): the order stays open
        String entrustNo = entrust(account, "600001", 130.0, 5);
        OrderInfoVo order = findOrder(account, entrustNo);
        assertEquals("已委托", order.getEntrustStatusStr());
        assertEquals(5, order.getEntrustAmount());
        // The order also carries the commodity name, the same name the snapshot cache holds after
        // login.
        assertEquals("生肖猴大版", order.getOtcName());
        assertNotNull(findRevocable(account, entrustNo));

        cancel(account, entrustNo);
        assertEquals("全部撤单", findOrder(account, entrustNo).getEntrustStatusStr());
        assertNull(findRevocable(account, entrustNo));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void clientExchange_dealMovesHoldingAndTransferIsRecorded() {
        final BisAccount account = login(exchange("client"), "660001", "111111");

        // 60 at 132.6 takes the asks 20 at 132.5 and 30 at 132.6; 10 stay open
        String entrustNo = entrust(account, "600001", 132.6, 60);
        // 50 of the 60 are dealt, so the order shows the partly-dealt status. The 10 that are left
        // remain an open order.
        assertEquals("部分成交", findOrder(account, entrustNo).getEntrustStatusStr());
        DataResponse<List<BizOpenPositionVo>> positions = (DataResponse<List<BizOpenPositionVo>>) call(new Call() {
            @Override
            public void run(Application app, ExpiredLoginCallback callback) {
                TradeApi.queryOpenPositions(app, account, callback);
            }
        });
        // The loop keeps the last row with the code. If no row matches, position stays null and
        // the next line throws NullPointerException.
        BizOpenPositionVo position = null;
        for (BizOpenPositionVo vo : positions.getData()) {
            if ("600001".equals(vo.getOtcCode())) {
                position = vo;
            }
        }
        // 20 at 132.5 plus 30 at 132.6 gives 50. The unfilled 10 do not count toward the holding.
        assertEquals(50, position.getHoldAmount());
        assertEquals("生肖猴大版", position.getOtcName());

        // bank to trading account, then the transfer history
        DataResponse<?> transfer = (DataResponse<?>) call(new Call() {
            @Override
            public void run(Application app, ExpiredLoginCallback callback) {
                // The amount 1000 is the value the transfer history below must report for today.
                TradeApi.inbankOperate(app, account, "222222", "", "03", 1, 1000, callback);
            }
        });
        assertTrue(transfer.getMsg(), transfer.success());
        // Today comes from the backend's clock rather than the device's, so the date range matches
        // the date the backend stamped on the transfer.
        final int today = TradeBook.dateInt(TradeBook.get().now());
        DataResponse<List<BankTransferWaterVo>> water = (DataResponse<List<BankTransferWaterVo>>) call(new Call() {
            @Override
            public void run(Application app, ExpiredLoginCallback callback) {
                TradeApi.queryBankTransferWater(app, account, today, today, callback);
            }
        });
        assertEquals(1, water.getData().size());
        assertEquals("入金", water.getData().get(0).getBusinessName());
        assertEquals(1000, water.getData().get(0).getOccurBalance(), 0.001);
    }

    @Test
    public void clientExchange_wrongPasswordIsRefused() {
        DataResponse<CheckUserPasswdVo> resp = checkUserPasswd(exchange("client"), "660001", "000000");
        assertFalse(resp.success());
        assertEquals("账号或交易密码错误", resp.getMsg());
    }

    @Test
    public void clientExchange_expiredTokenReopensLogin() {
        Exchange exchange = exchange("client");
        BisAccount account = login(exchange, "660001", "111111");
        TradeBook.get().advanceClock(TimeUnit.MINUTES.toMillis(31));
        waitOutIntentThrottle();

        DataResponse<?> resp = (DataResponse<?>) call(new Call() {
            @Override
            public void run(Application app, ExpiredLoginCallback callback) {
                TradeApi.queryOrders(app, TradeSessionManager.getInstance().getCurrentAccount(), callback);
            }
        });
        assertEquals("101", resp.getErrorNo());
        assertSentBackToLogin(exchange, account);
    }

    @Test
    public void clientExchange_expiredTokenFailsTheMaxSellQuery() {
        Exchange exchange = exchange("client");
        final BisAccount account = login(exchange, "660001", "111111");
        TradeBook.get().advanceClock(TimeUnit.MINUTES.toMillis(31));
        waitOutIntentThrottle();

        // type 2: the sellable amount, read from the holdings query
        DataResponse<?> resp = (DataResponse<?>) call(new Call() {
            @Override
            public void run(Application app, ExpiredLoginCallback callback) {
                TradeApi.queryMaximumBuy(app, account, "600001", 132.5, 2, callback);
            }
        });
        // This query takes the sellable amount from the holdings query. It must still pass the
        // expired reply back as a failure and send the user back to login, as the direct query
        // does.
        assertFalse(resp.success());
        assertEquals("101", resp.getErrorNo());
        assertSentBackToLogin(exchange, account);
    }

    @Test
    public void clientExchange_keepAliveHoldsTheSession() {
        BisAccount account = login(exchange("client"), "660001", "111111");
        // The keep-alive runs only as the test advances the main looper below.
        TradeSessionManager.getInstance().startRefreshTask(account);

        // 20 minutes idle, then the 5-second sys_time_query touches the session
        TradeBook.get().advanceClock(TimeUnit.MINUTES.toMillis(20));
        // before is the backend time after 20 idle minutes. The loop advances the main looper in
        // 5-second steps until the backend records a request at or after that time, and it fails
        // after 10 real seconds.
        long before = TradeBook.get().now();
        long end = System.currentTimeMillis() + 10000;
        while (lastSeen(account) < before) {
            shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
            pause(end);
        }
        // another 20 minutes: 40 since login, but only 20 since the keep-alive
        TradeBook.get().advanceClock(TimeUnit.MINUTES.toMillis(20));
        // Refresh tasks are closed before the final query, so only the keep-alive already seen can
        // have held the session.
        TradeSessionManager.getInstance().closeAllRefreshTasks();
        // Success here shows the session outlived 40 backend minutes since login, longer than the
        // 31 that expire it in the other tests.
        assertNotNull(findOrderList(account));
    }

    @Test
    public void clientExchange_logoutAllClosesTheSession() {
        BisAccount account = login(exchange("client"), "660001", "111111");
        String token = TradeSessionManager.getInstance().getUserToken(account);
        assertTrue(((DataResponse<?>) call(new Call() {
            @Override
            public void run(Application app, ExpiredLoginCallback callback) {
                TradeApi.logoutAll(app, TradeSessionManager.getInstance().getTradeTokens(), callback);
            }
        })).success());
        // The third and second parts of the token name the desk and the session. The test uses
        // them to ask TradeBook directly whether logoutAll ended the session.
        TradeBook.Desk desk = TradeBook.get().deskByName(ExchangeRegistry.getThirdPart(token));
        assertFalse(TradeBook.get().isAlive(desk, ExchangeRegistry.getSecondPart(token)));
    }

    @Test
    public void clientExchange_dealHistoryKeepsToTheDates() {
        BisAccount account = login(exchange("client"), "660001", "111111");
        entrust(account, "600001", 132.6, 60);
        int today = TradeBook.dateInt(TradeBook.get().now());
        // The order of 60 at 132.6 deals against two asks, so today holds two delivery records. A
        // range in January 2000 holds none, which shows the query keeps to the dates it is given.
        assertEquals(2, deliveries(account, today, today).size());
        assertEquals(0, deliveries(account, 20000101, 20000131).size());
    }

    // ------------------------------------------------------------------ helpers

    @SuppressWarnings("unchecked")
    private List<?> deliveries(final BisAccount account, final int start, final int end) {
        return ((DataResponse<List<?>>) call(new Call() {
            @Override
            public void run(Application app, ExpiredLoginCallback callback) {
                TradeApi.queryDeliveries(app, account, start, end, callback);
            }
        })).getData();
    }

    /**
     * Lets a test hand one facade call to call(), which supplies the application and the callback.
     */
    private interface Call {
        void run(Application app, ExpiredLoginCallback callback);
    }

    private Object call(Call call) {
        // A one-element array lets the anonymous callback store the result in a final local; null
        // means no answer yet. A null response therefore looks like no answer and ends in the
        // timeout failure.
        final Object[] box = new Object[1];
        call.run(app, new ExpiredLoginCallback(app) {
            @Override
            protected void onSuccess(Object response) {
                // super.onSuccess runs before the response is stored, so ExpiredLoginCallback's
                // handling of an expired reply, such as dropping the account and opening login,
                // has finished when call() returns.
                super.onSuccess(response);
                box[0] = response;
            }

            @Override
            protected void onError(VolleyError error) {
                // Errors are stored too, so the wait ends and the error is rethrown below.
                // super.onError is not called, so the callback's own error handling never runs
                // here.
                box[0] = error;
            }
        });
        // Each pass runs the main looper's pending work, where responses are delivered, then
        // sleeps 10 ms. After 15 real seconds, pause fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (box[0] == null) {
            shadowOf(Looper.getMainLooper()).idle();
            pause(end);
        }
        if (box[0] instanceof VolleyError) {
            throw new AssertionError("network error", (VolleyError) box[0]);
        }
        return box[0];
    }

    /** IntentThrottle drops a second start of a screen within 800 ms; another test may just have opened it. */
    private static void waitOutIntentThrottle() {
        try {
            // 900 ms clears the 800 ms window with 100 ms to spare.
            Thread.sleep(900);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void pause(long end) {
        // The deadline is checked before sleeping, so a wait gives up at most about 10 ms after it
        // passes.
        if (System.currentTimeMillis() > end) {
            fail("no answer from the stand-in");
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The first exchange of the given trade type from trade/pull/trade_enabled. */
    @SuppressWarnings("unchecked")
    private Exchange exchange(String tradeType) {
        final Object[] box = new Object[1];
        // Uses a plain ResponseCallback because no account is involved yet; the arguments 0 and
        // null are passed as given.
        TradeApi.pullTradeEnabledCategories(app, 0, null, new ResponseCallback() {
            @Override
            protected void onSuccess(Object response) {
                box[0] = response;
            }

            @Override
            protected void onError(VolleyError error) {
                box[0] = error;
            }
        });
        long end = System.currentTimeMillis() + 15000;
        while (box[0] == null) {
            shadowOf(Looper.getMainLooper()).idle();
            pause(end);
        }
        DataResponse<List<TradeExchCat>> resp = (DataResponse<List<TradeExchCat>>) box[0];
        // Categories and their exchanges are searched in response order, so the first exchange
        // with the trade type wins.
        for (TradeExchCat cat : resp.getData()) {
            for (Exchange exchange : cat.getExchs()) {
                if (tradeType.equals(exchange.getTradeType())) {
                    return exchange;
                }
            }
        }
        throw new AssertionError("no " + tradeType + " exchange");
    }

    @SuppressWarnings("unchecked")
    private DataResponse<CheckUserPasswdVo> checkUserPasswd(final Exchange exchange, final String account, final String password) {
        // as TradeLoginActivity does before it logs in
        ExchangeRegistry.registerExchange(exchange);
        return (DataResponse<CheckUserPasswdVo>) call(new Call() {
            @Override
            public void run(Application app, ExpiredLoginCallback callback) {
                TradeApi.checkUserPasswd(app, exchange, account, password, callback);
            }
        });
    }

    /** Logs in and keeps the session the way TradeLoginActivity does. */
    private BisAccount login(Exchange exchange, String account, String password) {
        DataResponse<CheckUserPasswdVo> resp = checkUserPasswd(exchange, account, password);
        assertTrue(resp.getMsg(), resp.success());
        // The account is built from the exchange id and the account content returned by the check,
        // not from the account number that was typed.
        BisAccount bisAccount = new BisAccount(exchange.getExchangeId(), resp.getData().getAccountContent());
        // The current account, its details and its exchange are all stored before isLoggedIn is
        // checked. The expiry tests then expect the account to be gone and isLoggedIn to be false.
        TradeSessionManager.getInstance().setCurrentAccount(bisAccount);
        TradeSessionManager.getInstance().putAccountVo(bisAccount, resp.getData());
        TradeSessionManager.getInstance().putExchange(exchange.getExchangeId(), exchange);
        assertTrue(TradeSessionManager.getInstance().isLoggedIn());
        return bisAccount;
    }

    @SuppressWarnings("unchecked")
    private String entrust(final BisAccount account, final String code, final double price, final long amount) {
        DataResponse<NormalEntrustVo> resp = (DataResponse<NormalEntrustVo>) call(new Call() {
            @Override
            public void run(Application app, ExpiredLoginCallback callback) {
                TradeApi.normalEntrust(app, account, code, price, amount, 1, callback);
            }
        });
        assertTrue(resp.getMsg(), resp.success());
        // The returned order number is the key that findOrder and findRevocable match on.
        return resp.getData().getEntrustNo();
    }

    @SuppressWarnings("unchecked")
    private void cancel(final BisAccount account, final String entrustNo) {
        DataResponse<?> resp = (DataResponse<?>) call(new Call() {
            @Override
            public void run(Application app, ExpiredLoginCallback callback) {
                TradeApi.cancelEntrust(app, account, entrustNo, callback);
            }
        });
        assertTrue(resp.getMsg(), resp.success());
    }

    @SuppressWarnings("unchecked")
    private List<OrderInfoVo> findOrderList(final BisAccount account) {
        DataResponse<List<OrderInfoVo>> resp = (DataResponse<List<OrderInfoVo>>) call(new Call() {
            @Override
            public void run(Application app, ExpiredLoginCallback callback) {
                TradeApi.queryOrders(app, account, callback);
            }
        });
        assertTrue(resp.getMsg(), resp.success());
        return resp.getData();
    }

    /**
     * A missing order fails the test here. findRevocable returns null instead, because absence
     * from that list is itself asserted after a cancel.
     */
    private OrderInfoVo findOrder(BisAccount account, String entrustNo) {
        for (OrderInfoVo vo : findOrderList(account)) {
            if (entrustNo.equals(vo.getEntrustNo())) {
                return vo;
            }
        }
        throw new AssertionError("order " + entrustNo + " not in the order query");
    }

    @SuppressWarnings("unchecked")
    private RevocableOrderVo findRevocable(final BisAccount account, String entrustNo) {
        DataResponse<List<RevocableOrderVo>> resp = (DataResponse<List<RevocableOrderVo>>) call(new Call() {
            @Override
            public void run(Application app, ExpiredLoginCallback callback) {
                TradeApi.queryRevocableOrders(app, account, callback);
            }
        });
        assertTrue(resp.getMsg(), resp.success());
        for (RevocableOrderVo vo : resp.getData()) {
            if (entrustNo.equals(vo.getEntrustNo())) {
                return vo;
            }
        }
        return null;
    }

    /** What ExpiredLoginCallback promises: account dropped, a toast, the login page for it. */
    private void assertSentBackToLogin(Exchange exchange, BisAccount account) {
        assertFalse(TradeSessionManager.getInstance().hasAccount(account));
        assertFalse(TradeSessionManager.getInstance().isLoggedIn());
        assertEquals("身份失效，请尝试重新登录", ShadowToast.getTextOfLatestToast());
        // Takes the earliest unread started intent from Robolectric's record, which must be the
        // login page.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(TradeLoginActivity.class.getName(), intent.getComponent().getClassName());
        // The login page is opened for the same account and exchange whose session expired.
        assertEquals(account.getAccount(), intent.getStringExtra("extra_account"));
        assertEquals(exchange.getExchangeId(), ((Exchange) intent.getSerializableExtra("extra_exchange")).getExchangeId());
    }

    /**
     * Reads when the backend last saw this account's session, finding the desk and the session
     * from the parts of the user token.
     */
    private long lastSeen(BisAccount account) {
        String token = TradeSessionManager.getInstance().getUserToken(account);
        TradeBook.Desk desk = TradeBook.get().deskByName(ExchangeRegistry.getThirdPart(token));
        return desk.sessions.get(ExchangeRegistry.getSecondPart(token)).lastSeen;
    }
}
