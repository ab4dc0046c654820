package com.velnorel.base.ui;

import static com.velnorel.base.ui.login.AccountFlow.advance;
import static com.velnorel.base.ui.login.AccountFlow.awaitTip;
import static com.velnorel.base.ui.login.AccountFlow.click;
import static com.velnorel.base.ui.login.AccountFlow.idle;
import static com.velnorel.base.ui.login.AccountFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.base.ui.login.AccountFlow;
import com.velnorel.base.ui.props.PropsDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.SharedRoutes;
import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 4: buy a prop (the pin card of a trend) with credits: the credits go down and the prop is
 * held; a price that needs money goes to Alipay, which ends unpaid, and nothing is held.
 */
@RunWith(RobolectricTestRunner.class)
public class PropsJobTest {
    private static final long PIN_CARD = 2L;
    private static final int TREND = 99;
    private static final long FEED_ID = 4242L;
    private final SharedFlow flow = new SharedFlow();
    private Store.Account account;
    private SharedFlow.Host host;

    @Before
    public void setUp() throws Exception {
        flow.start();
        account = flow.account("13766000004", "置顶用户");
        host = flow.host();
        flow.logIn(host, "13766000004", "secret88");
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    /** The prop screen, opened as a trend's pin button opens it, with the prop group shown. */
    private PropsDetailActivity openPinCard() {
        PropsDetailActivity.start(host, PIN_CARD, TREND, FEED_ID);
        final PropsDetailActivity props = flow.next(host, PropsDetailActivity.class);
        final TextView name = (TextView) props.findViewById(R.id.props_group_name_tv);
        waitFor("the prop group", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return "置顶卡".equals(name.getText().toString());
            }
        });
        return props;
    }

    private static String gold(PropsDetailActivity props) {
        return ((TextView) props.findViewById(R.id.bottom_btn_layout).findViewById(R.id.gold_tv)).getText().toString();
    }

    /** Taps the price row (0 first) in the list below the header. */
    private static void choosePrice(PropsDetailActivity props, int index) {
        ListView list = (ListView) props.findViewById(R.id.listView);
        int position = list.getHeaderViewsCount() + index;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Taps buy and waits for the order's confirmation dialog. */
    private Dialog buy(PropsDetailActivity props) {
        assertTrue(props.findViewById(R.id.buy_btn).isEnabled());
        final int ordersBefore = flow.shared.orders().size();
        click(props.findViewById(R.id.buy_btn));
        waitFor("the order", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return flow.shared.orders().size() > ordersBefore && ShadowDialog.getLatestDialog() != null
                        && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn) != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void propBoughtWithCreditsIsHeldAndTheCreditsGoDown() throws Exception {
        flow.shared.grantCredits(account.userId, 120);
        PropsDetailActivity props = openPinCard();
        assertEquals("让您的动态置顶显示", ((TextView) props.findViewById(R.id.props_group_intr_tv)).getText().toString());
        // one prop: its first price is chosen at once
        assertEquals("50", gold(props));

        Dialog confirm = buy(props);
        assertEquals("50", ((TextView) confirm.findViewById(R.id.needed_gold_tv)).getText().toString());
        click(AccountFlow.findText(confirm.getWindow().getDecorView(), "确认支付"));
        awaitTip(props, "购买成功");

        assertEquals(70, flow.shared.credits(account.userId));
        List<SharedRoutes.Holding> held = flow.shared.holdings(account.userId);
        assertEquals(1, held.size());
        assertEquals(PIN_CARD, held.get(0).groupId);
        assertEquals(TREND, held.get(0).targetType);
        assertEquals(String.valueOf(FEED_ID), held.get(0).targetId);
        SharedRoutes.Order order = flow.shared.orders().get(0);
        assertEquals("paid", order.state);
        advance(1000);
        assertTrue("the screen closes after the purchase", props.isFinishing());

        // the prop is held now: the screen says so and offers no second one
        flow.resetThrottle();
        PropsDetailActivity again = openPinCard();
        assertFalse(again.findViewById(R.id.buy_btn).isEnabled());
    }

    @Test
    public void priceWithMoneyGoesToAlipayAndEndsUnpaid() {
        flow.shared.grantCredits(account.userId, 200);
        PropsDetailActivity props = openPinCard();
        choosePrice(props, 1);
        assertEquals("100", gold(props));

        Dialog confirm = buy(props);
        String money = ((TextView) confirm.findViewById(R.id.needed_money_tv)).getText().toString();
        assertTrue(money, money.startsWith("￥ 5"));
        click(confirm.findViewById(R.id.confirm_btn));

        // Alipay is not set up in the app: it says so, and nothing is paid
        Dialog alipay = ShadowDialog.getLatestDialog();
        assertNotNull(alipay);
        assertTrue(alipay.isShowing());
        TextView message = (TextView) alipay.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("PARTNER"));
        SharedRoutes.Order order = flow.shared.orders().get(0);
        assertEquals(0, order.payMethod);
        assertEquals("unpaid", order.state);
        assertTrue(flow.shared.holdings(account.userId).isEmpty());
        assertEquals(200, flow.shared.credits(account.userId));
    }

    @Test
    public void tooFewCreditsIsRefusedAndTheOrderCancelled() {
        flow.shared.grantCredits(account.userId, 30);
        final PropsDetailActivity props = openPinCard();
        Dialog confirm = buy(props);
        click(confirm.findViewById(R.id.confirm_btn));
        awaitTip(props, "邮币不足");
        waitFor("the cancelled order", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return "cancelled".equals(flow.shared.orders().get(0).state);
            }
        });
        assertTrue(flow.shared.holdings(account.userId).isEmpty());
        assertEquals(30, flow.shared.credits(account.userId));
        assertFalse(props.isFinishing());
    }

    @Test
    public void closingTheConfirmationCancelsTheOrder() {
        flow.shared.grantCredits(account.userId, 100);
        PropsDetailActivity props = openPinCard();
        Dialog confirm = buy(props);
        click(AccountFlow.findText(confirm.getWindow().getDecorView(), "取消"));
        waitFor("the cancelled order", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return "cancelled".equals(flow.shared.orders().get(0).state);
            }
        });
        assertEquals(100, flow.shared.credits(account.userId));
        assertTrue(flow.shared.holdings(account.userId).isEmpty());
    }
}
