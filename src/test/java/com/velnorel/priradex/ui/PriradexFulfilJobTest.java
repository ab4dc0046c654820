/*
 * Carries one order through each of its states against the test backend. setUp approves both
 * parties and creates the seller's sell offer and a buyer's order of 4 on it without logging
 * anyone in, because each PriradexFlow.order call logs in the phone it is given. The test takes
 * the buyer, then the seller, then the buyer again through the order detail screens. After each
 * step it polls the seller's first order in the store until orderStatus reaches the next value: 2
 * after the remark and photo, 3 after the payment is confirmed, 4 after the custody result, 5
 * after the buyer confirms.
 */
package com.velnorel.priradex.ui;

import static com.velnorel.priradex.ui.PriradexFlow.await;
import static com.velnorel.priradex.ui.PriradexFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonObject;
import com.velnorel.base.ui.SharedFlow;
import com.velnorel.youbiquan.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 5: an order carried through: the buyer fills in the custodian with a payment photo, the
 * seller confirms the payment and uploads the custody result with its proof (not without the
 * proof), the buyer confirms; the order's history shows each state.
 */
@RunWith(RobolectricTestRunner.class)
public class PriradexFulfilJobTest {
    private static final String SELLER = "13788000051";
    private static final String BUYER = "13788000052";
    private static final String PRODUCT = "丙申猴年生肖邮票";
    private final PriradexFlow flow = new PriradexFlow();
    /**
     * Kept as a field because order() reads the seller's orders on every poll; the buyer's account
     * is only needed inside setUp.
     */
    private Store.Account seller;

    @Before
    public void setUp() throws Exception {
        flow.start();
        seller = flow.account(SELLER, "包托商壬");
        Store.Account buyer = flow.account(BUYER, "收藏商癸");
        flow.store.approveMerchant(seller.userId);
        flow.store.approveBuyer(buyer.userId);
        long offer = flow.store.addOffer(seller.userId, 7001, true, 16.5, 100);
        // Ordering 4 makes the delivered quantity typed later ("4") equal to the ordered one, and
        // it is the count in the history line "入库4件".
        flow.store.addOrder(buyer.userId, offer, 4);
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    /**
     * setUp creates exactly one order, so index 0 of the seller's list is that order; the JSON is
     * read again on every call, so each check sees the store's latest state.
     */
    private JsonObject order() {
        return flow.store.ordersOf(seller.userId).get(0).getAsJsonObject("order");
    }

    /**
     * The order is read again on every try of the condition, so the wait ends as soon as the
     * backend records the new status.
     */
    private void awaitStatus(final int status) {
        SharedFlow.waitFor("order status " + status, new SharedFlow.Condition() {
            @Override
            public boolean holds() {
                return order().get("orderStatus").getAsInt() == status;
            }
        });
    }

    @Test
    public void carryAnOrderThroughToSuccess() throws Exception {
        // the buyer: custodian and payment photo
        PriradexOrderDetailActivity detail = flow.order(BUYER, PRODUCT);
        await(detail, "填写托管方信息");
        tap(detail, "填写托管方信息");
        PriradexOrderBuyerRemarkingActivity remark = flow.flow.next(detail, PriradexOrderBuyerRemarkingActivity.class);
        AppRun.settle(300);
        SharedFlow.type(remark.findViewById(R.id.priradex_order_refund_reason_tv), "托管账户 8801 张三");
        flow.addPhoto(remark, "payment.jpg");
        SharedFlow.click(remark.findViewById(R.id.priradex_order_detail_pay_button));
        awaitStatus(2);
        // The text typed at the remark screen reaches the store unchanged as buyerRemark.
        assertEquals("托管账户 8801 张三", order().get("buyerRemark").getAsString());
        assertNotNull(order().get("buyerRemarkPictures"));

        // the seller: confirms the payment, uploads the result (not without its proof)
        PriradexOrderDetailActivity sellerDetail = flow.order(SELLER, PRODUCT);
        await(sellerDetail, "确认收款");
        tap(sellerDetail, "确认收款");
        PriradexFlow.confirm();
        awaitStatus(3);
        await(sellerDetail, "上传包托结果");
        tap(sellerDetail, "上传包托结果");
        PriradexOrderTradeResultActivity result = flow.flow.next(sellerDetail, PriradexOrderTradeResultActivity.class);
        await(result, PRODUCT);
        SharedFlow.type(result.findViewById(R.id.priradex_order_delivery_quantity_tv), "4");
        // The first submit has no proof photo: the screen refuses it with a tip, and the order
        // stays at status 3.
        SharedFlow.click(result.findViewById(R.id.priradex_order_refund_apply_button));
        assertEquals("请上传包托管结果凭证图片", SharedFlow.latestTip());
        AppRun.runClock(2000);
        flow.addPhoto(result, "custody.jpg");
        SharedFlow.click(result.findViewById(R.id.priradex_order_refund_apply_button));
        PriradexFlow.confirm();
        awaitStatus(4);
        // The delivered quantity is stored under the key "deliveryQuanlity", spelled as the
        // store's JSON has it.
        assertEquals(4, order().getAsJsonArray("orderProducts").get(0).getAsJsonObject().get("deliveryQuanlity").getAsInt());

        // the buyer confirms; the history shows each state
        PriradexOrderDetailActivity last = flow.order(BUYER, PRODUCT);
        await(last, "确认交易成功");
        tap(last, "确认交易成功");
        // The same result screen class opens here for the buyer, who confirms with a different
        // button.
        PriradexOrderTradeResultActivity confirm = flow.flow.next(last, PriradexOrderTradeResultActivity.class);
        await(confirm, PRODUCT);
        SharedFlow.click(confirm.findViewById(R.id.priradex_order_buyer_confirm));
        PriradexFlow.confirm();
        awaitStatus(5);

        await(last, "查看订单记录");
        tap(last, "查看订单记录");
        PriradexOrderHistoryActivity history = flow.flow.next(last, PriradexOrderHistoryActivity.class);
        // Each of the three lines matches one step of the test, for statuses 2, 4 and 5.
        await(history, "买家已付款并填写托管方信息，等待卖家确认收款");
        await(history, "卖家已上传包托结果，入库4件，等待买家确认");
        await(history, "买家已确认，交易成功");
    }
}
