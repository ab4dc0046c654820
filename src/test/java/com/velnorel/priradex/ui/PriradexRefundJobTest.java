/*
 * Walks one order through a refund dispute between its buyer and its seller. The buyer applies,
 * the seller rejects (first without a reason, which is refused), the buyer applies again and
 * withdraws, and after a third application the seller agrees. After each step the order's
 * cancelStatus is read straight from the backend store and compared with the code the step should
 * leave. Each side reopens the order by logging in through flow.order, so the steps must run in
 * this order.
 */
package com.velnorel.priradex.ui;

import static com.velnorel.priradex.ui.PriradexFlow.await;
import static com.velnorel.priradex.ui.PriradexFlow.tap;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.velnorel.base.ui.SharedFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 6: the buyer of an order applies for a refund; the seller rejects it with a reason (none
 * is refused); the buyer applies again and withdraws; applied once more, the seller agrees and
 * the order is refunded.
 */
@RunWith(RobolectricTestRunner.class)
public class PriradexRefundJobTest {
    private static final String SELLER = "13788000041";
    private static final String BUYER = "13788000042";
    private static final String PRODUCT = "丙申猴年生肖邮票";
    private final PriradexFlow flow = new PriradexFlow();

    @Before
    public void setUp() throws Exception {
        flow.start();
        Store.Account seller = flow.account(SELLER, "包托商庚");
        Store.Account buyer = flow.account(BUYER, "收藏商辛");
        flow.store.approveMerchant(seller.userId);
        flow.store.approveBuyer(buyer.userId);
        // One offer of the seller's at 16.5 and one order of 3 by the buyer. Every status read
        // below takes the first order, which is this one.
        long offer = flow.store.addOffer(seller.userId, 7001, true, 16.5, 100);
        flow.store.addOrder(buyer.userId, offer, 3);
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    /**
     * Reads the buyer's first order from the store. A missing cancelStatus key counts as 0, so an
     * order with no application yet reads 0 rather than failing. If the buyer had no orders,
     * get(0) would throw.
     */
    private int cancelStatus() {
        JsonObject order = flow.store.ordersOf(flow.flow.backend.store().accountOfPhone(BUYER).userId).get(0).getAsJsonObject("order");
        return order.has("cancelStatus") ? order.get("cancelStatus").getAsInt() : 0;
    }

    /**
     * Called three times. Each call reopens the order as the buyer, so it works whoever was logged
     * in before, and it returns only once the backend shows cancelStatus 1000.
     */
    private void applyForRefund() throws Exception {
        PriradexOrderDetailActivity detail = flow.order(BUYER, PRODUCT);
        await(detail, "申请退款");
        tap(detail, "申请退款");
        PriradexOrderRefundActivity refund = flow.flow.next(detail, PriradexOrderRefundActivity.class);
        await(refund, "卖家未按约定完成包托");
        SharedFlow.type(refund.findViewById(R.id.priradex_order_refund_reason_tv), "卖家迟迟未包托");
        SharedFlow.click(refund.findViewById(R.id.priradex_order_detail_pay_button));
        // The submit tap returns before the backend has stored the application, so the status is
        // polled instead of being read at once.
        SharedFlow.waitFor("the refund", new SharedFlow.Condition() {
            @Override
            public boolean holds() {
                return cancelStatus() == 1000;
            }
        });
    }

    @Test
    public void rejectWithdrawAndAgreeARefund() throws Exception {
        applyForRefund();

        // the seller rejects: not without a reason
        PriradexOrderDetailActivity detail = flow.order(SELLER, PRODUCT);
        await(detail, "拒绝退款");
        tap(detail, "拒绝退款");
        PriradexOrderBuyerRejectReasonActivity reject = flow.flow.next(detail, PriradexOrderBuyerRejectReasonActivity.class);
        // The first submit has an empty reason. The screen answers with a prompt that has to be
        // confirmed before typing.
        SharedFlow.click(reject.findViewById(R.id.priradex_order_detail_pay_button));
        await(reject, "请填写拒绝原因");
        PriradexFlow.confirm();
        SharedFlow.type(reject.findViewById(R.id.priradex_order_refund_reason_tv), "已在办理包托");
        SharedFlow.click(reject.findViewById(R.id.priradex_order_detail_pay_button));
        await(reject, "保存成功");
        PriradexFlow.confirm();
        // After the rejection the status is 3000, read synchronously because "保存成功" has already
        // been awaited.
        assertEquals(3000, cancelStatus());

        // the buyer applies again, then withdraws
        applyForRefund();
        PriradexOrderDetailActivity again = flow.order(BUYER, PRODUCT);
        await(again, "撤销退款");
        tap(again, "撤销退款");
        PriradexOrderRefundCancelActivity cancel = flow.flow.next(again, PriradexOrderRefundCancelActivity.class);
        await(cancel, PRODUCT);
        SharedFlow.click(cancel.findViewById(R.id.priradex_order_detail_pay_button));
        PriradexFlow.confirm();
        // The withdrawal is confirmed in a dialog and is stored asynchronously, so the status is
        // polled until it reaches 2000.
        SharedFlow.waitFor("the withdrawal", new SharedFlow.Condition() {
            @Override
            public boolean holds() {
                return cancelStatus() == 2000;
            }
        });

        // applied once more, the seller agrees: the order is refunded
        applyForRefund();
        PriradexOrderDetailActivity last = flow.order(SELLER, PRODUCT);
        await(last, "同意退款");
        tap(last, "同意退款");
        PriradexOrderRefundViewActivity view = flow.flow.next(last, PriradexOrderRefundViewActivity.class);
        await(view, "卖家迟迟未包托");
        SharedFlow.click(view.findViewById(R.id.priradex_order_refund_agree_button));
        await(view, "操作成功");
        // The order is read through the seller's list this time. Since only one order exists, it
        // is the same order as in cancelStatus.
        JsonObject refunded = flow.store.ordersOf(flow.flow.backend.store().accountOfPhone(SELLER).userId).get(0).getAsJsonObject("order");
        assertEquals(6, refunded.get("orderStatus").getAsInt());
        assertEquals(4000, refunded.get("cancelStatus").getAsInt());
    }
}
