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
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.base.ui.login.AccountFlow;
import com.velnorel.base.ui.props.PropsDetailActivity;
import com.velnorel.youbiquan.ui.MainActivity;
import com.velnorel.youbiquan.ui.trends.CommunityFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.FeedRoutes;
import backend.SharedRoutes;
import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 4: buy a prop (the pin card of one's trend, from its pin button in the trends tab) with
 * credits: the credits shown and held go down, the prop is held and the trend shows pinned, first
 * in the feed; a price that needs money goes to Alipay, which ends unpaid, and nothing is held.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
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
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    /** Logs in, the stand-in holding the credits for the user. */
    private void logInWith(int credits) {
        flow.shared.grantCredits(account.userId, credits);
        flow.logIn(host, "13766000004", "secret88");
    }

    /** The prop screen, opened as a trend's pin button opens it, with the prop group shown. */
    private PropsDetailActivity openPinCard() {
        PropsDetailActivity.start(host, PIN_CARD, TREND, FEED_ID);
        return shown(flow.next(host, PropsDetailActivity.class));
    }

    private PropsDetailActivity shown(final PropsDetailActivity props) {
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

    /** The credits the screen says the user has, above the prices. */
    private static String coins(PropsDetailActivity props) {
        return ((TextView) props.findViewById(R.id.listView).findViewById(R.id.gold_tv)).getText().toString();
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

    /** The row of the list that shows the text. */
    private static View row(View tab, String text) {
        View row = CommunityFlow.awaitText(tab, text);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void propBoughtWithCreditsIsHeldAndTheCreditsGoDown() throws Exception {
        FeedRoutes feeds = FeedRoutes.of(flow.backend);
        long trend = feeds.postAs(account.userId, "我要置顶的动态", null, null, 0, 30);
        feeds.postAs(flow.account("13766000014", "路人").userId, "别人的新动态", null, null, 0, 5);
        logInWith(120);
        // the pin button of his trend in the trends tab
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab("trends");
        CommunityFlow.settle(300);
        final View tab = main.getSupportFragmentManager().findFragmentByTag("trends").getView();
        click(row(tab, "我要置顶的动态").findViewById(R.id.sticky_btn));
        PropsDetailActivity props = shown(flow.next(main, PropsDetailActivity.class));
        assertEquals("让您的动态置顶显示", ((TextView) props.findViewById(R.id.props_group_intr_tv)).getText().toString());
        // the credits the stand-in holds; one prop: its first price is chosen at once
        assertEquals("(可用邮币120)", coins(props));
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
        assertEquals(String.valueOf(trend), held.get(0).targetId);
        SharedRoutes.Order order = flow.shared.orders().get(0);
        assertEquals("paid", order.state);
        advance(1000);
        assertTrue("the screen closes after the purchase", props.isFinishing());

        // the feed shows the trend pinned, first
        waitFor("the pinned trend", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                List<String> shown = CommunityFlow.texts(tab);
                return shown.contains("我要置顶的动态") && shown.indexOf("我要置顶的动态") < shown.indexOf("别人的新动态");
            }
        });
        assertTrue(row(tab, "我要置顶的动态").findViewById(R.id.isSticky_iv).isShown());

        // the prop is held now: the screen says so, shows the credits left and offers no second one
        flow.resetThrottle();
        PropsDetailActivity again = openPinCard();
        assertEquals("(可用邮币70)", coins(again));
        assertFalse(again.findViewById(R.id.buy_btn).isEnabled());
    }

    @Test
    public void priceWithMoneyGoesToAlipayAndEndsUnpaid() {
        logInWith(200);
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
        logInWith(30);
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
        logInWith(100);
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
