/*
 * Checks that a buyer can order from a seller's sell offer. setUp gives the seller one sell offer
 * of 50 at 9.8 and logs in the buyer. The test opens that offer from the market: 60 is refused and
 * 5 is ordered. It then finds the order in the store, on the screen that opens and in both
 * parties' order lists.
 */
package com.velnorel.priradex.ui;

import static com.velnorel.priradex.ui.PriradexFlow.await;
import static com.velnorel.priradex.ui.PriradexFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.velnorel.base.ui.SharedFlow;
import com.velnorel.youbiquan.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 4: an approved buyer opens a sell offer from the market and orders it (more than it offers
 * is refused); the order opens and is in the order lists of both parties.
 */
@RunWith(RobolectricTestRunner.class)
public class PriradexOrderJobTest {
    private static final String SELLER = "13788000031";
    private static final String BUYER = "13788000032";
    private final PriradexFlow flow = new PriradexFlow();
    private Store.Account seller;
    private Store.Account buyer;

    @Before
    public void setUp() throws Exception {
        flow.start();
        seller = flow.account(SELLER, "包托商戊");
        buyer = flow.account(BUYER, "收藏商己");
        flow.store.approveMerchant(seller.userId);
        flow.store.approveBuyer(buyer.userId);
        // 50 is the most the offer allows, so the 60 typed later exceeds it and is refused.
        flow.store.addOffer(seller.userId, 7002, true, 9.8, 50);
        flow.logInAs(BUYER);
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    @Test
    public void orderASellOfferAndFindItInBothOrderLists() throws Exception {
        PriradexMainActivity market = flow.market();
        await(market, "挂牌价(元)：9.80");
        tap(market, "古代文学家纪念张");
        PriradexProductDetailWithPutOrderActivity detail = flow.flow.next(market, PriradexProductDetailWithPutOrderActivity.class);
        await(detail, "我的求购量:");

        SharedFlow.type(detail.findViewById(R.id.priradex_order_buy_quantity), "60");
        SharedFlow.click(detail.findViewById(R.id.priradex_product_detail_put_order));
        assertEquals("填写的数量不能大于最大量", ShadowToast.getTextOfLatestToast());

        SharedFlow.type(detail.findViewById(R.id.priradex_order_buy_quantity), "5");
        // The total shown is 5 × 9.8 = 49.00.
        assertTrue(AppRun.visibleTexts(detail).contains("49.00"));
        SharedFlow.click(detail.findViewById(R.id.priradex_product_detail_put_order));
        PriradexFlow.confirm();
        SharedFlow.awaitTip(detail, "订单提交成功");
        List<JsonObject> orders = flow.store.ordersOf(buyer.userId);
        assertEquals(1, orders.size());
        JsonObject order = orders.get(0).getAsJsonObject("order");
        assertEquals(buyer.userId, order.get("userId").getAsLong());
        assertEquals(5, order.getAsJsonArray("orderProducts").get(0).getAsJsonObject().get("productQuantity").getAsInt());
        // Ordering takes the quantity off the offer: 50 − 5 = 45.
        assertEquals(45, flow.store.offersOf(seller.userId).get(0).get("quantity").getAsInt());

        // the screen closes and the order opens
        AppRun.runClock(3000);
        // After the 3000 ms clock advance, the detail screen has started the new order's page,
        // which shows the unpaid state 待付款.
        PriradexOrderDetailActivity opened = flow.flow.next(detail, PriradexOrderDetailActivity.class);
        await(opened, "待付款");

        PriradexOrderListActivity buyerList = flow.myOrders();
        await(buyerList, "古代文学家纪念张");

        // myOrders opens the market again through market(), so after the switch the seller's own
        // list is loaded fresh.
        flow.logInAs(SELLER);
        PriradexOrderListActivity sellerList = flow.myOrders();
        await(sellerList, "古代文学家纪念张");
        assertEquals(1, flow.store.ordersOf(seller.userId).size());
    }
}
