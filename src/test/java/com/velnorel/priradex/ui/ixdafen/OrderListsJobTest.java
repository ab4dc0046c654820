/*
 * Runs the buyer's and the agent's order lists against the backend through SpotFlow. The buyer
 * deletes a closed order to the recycle bin and restores it, and the agent's order pager must list
 * only the order that names the agent. Screen changes are waited on by visible text, and each list
 * action is checked again on the backend through deletedBy.
 */
package com.velnorel.priradex.ui.ixdafen;

import static com.velnorel.base.ui.SharedFlow.click;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.velnorel.priradex.ui.ixdafen.order.IxdaFenAgentOrderPagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 7: the spot shop of "mine": its orders, deleting a closed order to the recycle bin and
 * recovering it, and the agent's order pager (the clearing statement ends DeliveryJobTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OrderListsJobTest {
    private final SpotFlow flow = new SpotFlow();

    @Before
    public void setUp() throws Exception {
        flow.start();
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    /**
     * Presses the positive button of the latest dialog, which must be an AlertDialog or the cast
     * fails, then idles so that the request the confirmation starts can run before the list is
     * polled.
     */
    private static void confirmLatestAlert() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SpotFlow.idle();
    }

    @Test
    public void ordersRecycleBinAndAgentOrders() throws Exception {
        Store.Account seller = flow.seller("13800007001", "邮商");
        Store.Account buyer = flow.seller("13800007002", "藏友");
        Store.Account agent = flow.backend.store().accountOfPhone("13900000001");
        long listing = flow.spot.publishListing(seller.userId, 9001, true, 100, 5, 1011L, null);
        // The order placed with false is then closed by the backend, giving the buyer a failed
        // trade beside the open agent order.
        final long closed = flow.spot.placeOrder(buyer.userId, listing, 1, null, false);
        long open = flow.spot.placeOrder(buyer.userId, listing, 2, agent.userId, true);
        flow.spot.closeUnpaid(closed);

        // the buyer's orders; the closed one goes to the recycle bin and comes back
        flow.logIn("13800007002");
        IxdaFenMerchantDetailActivity shop = flow.shop();
        click(shop.findViewById(R.id.see_all_orders_btn));
        // The order list's class is not fixed here, so follow takes whatever screen the shop
        // started.
        final Activity orders = flow.follow(shop);
        SpotFlow.await(orders, "等待对方发货");
        SpotFlow.await(orders, "交易失败");
        // The delete button is looked up only inside the failed order's row, so the open order's
        // row is never touched.
        click(SpotFlow.findText(SpotFlow.inRow(orders, "交易失败", R.id.action_btn_container), "删除"));
        confirmLatestAlert();
        // The row vanishes only once the delete has answered, so the list is polled.
        SpotFlow.waitFor("the order deleted", new SpotFlow.Condition() {
            @Override
            public boolean holds() {
                return SpotFlow.view(orders, "交易失败") == null;
            }
        });
        assertTrue(flow.spot.deletedBy(closed, buyer.userId));

        flow.resetThrottle();
        click(shop.findViewById(R.id.ixdafen_order_deleted_list));
        // The bin must list the deleted order and must not list the open order.
        final IxdaFenDeletedOrderActivity bin = flow.next(shop, IxdaFenDeletedOrderActivity.class);
        SpotFlow.await(bin, "交易失败");
        assertNull(SpotFlow.view(bin, "等待对方发货"));
        SpotFlow.tap(bin, "还原订单");
        confirmLatestAlert();
        // Recovering takes the order out of the bin, and the backend's deleted flag must clear
        // with it.
        SpotFlow.waitFor("the order recovered", new SpotFlow.Condition() {
            @Override
            public boolean holds() {
                return SpotFlow.view(bin, "交易失败") == null;
            }
        });
        assertFalse(flow.spot.deletedBy(closed, buyer.userId));

        // the agent's orders
        flow.logIn(flow.host(), "13900000001", "agent001");
        shop = flow.shop();
        click(shop.findViewById(R.id.see_all_agent_orders_btn));
        IxdaFenAgentOrderPagerActivity agentOrders = flow.next(shop, IxdaFenAgentOrderPagerActivity.class);
        // The agent's pager shows the agent's order under its listing title.
        SpotFlow.await(agentOrders, "丙申猴年生肖邮票");
        assertNull("the order without an agent is not the agent's", SpotFlow.view(agentOrders, "交易失败"));
    }
}
