package com.velnorel.priradex.ui.ixdafen;

import static com.velnorel.base.ui.SharedFlow.click;
import static com.velnorel.base.ui.SharedFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.velnorel.base.ui.SharedFlow;
import com.velnorel.base.ui.UpdateTextContentActivity;
import com.velnorel.priradex.ui.ixdafen.order.IxdaFenAgentOrderDetailActivity;
import com.velnorel.priradex.ui.ixdafen.order.IxdaFenCheckGoodsActivity;
import com.velnorel.priradex.ui.ixdafen.order.IxdaFenCheckGoodsResultActivity;
import com.velnorel.priradex.ui.ixdafen.order.IxdaFenOrderDetailActivity;
import com.zx.datamodels.store.entity.status.IxdaFenOrderStateFSM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 5: the seller ships a paid order with a tracking number, the parcel is tracked, the agent
 * inspects it and the buyer confirms the delivery; on an order without an agent the buyer
 * inspects, the seller rejects the result, the buyer inspects again and the seller accepts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DeliveryJobTest {
    private final SpotFlow flow = new SpotFlow();

    @Before
    public void setUp() throws Exception {
        flow.start();
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    /** The order's detail as the party logged in sees it, opened as its order list opens it. */
    private IxdaFenOrderDetailActivity detail(long orderId) throws Exception {
        flow.resetThrottle();
        SharedFlow.Host host = flow.host();
        IxdaFenOrderDetailActivity.open(host, orderId);
        IxdaFenOrderDetailActivity detail = flow.next(host, IxdaFenOrderDetailActivity.class);
        SpotFlow.settle(500);
        return detail;
    }

    private int status(long orderId) throws Exception {
        return flow.spot.orderState(orderId)[0];
    }

    private void ship(long orderId, String trackingNumber) throws Exception {
        IxdaFenOrderDetailActivity detail = detail(orderId);
        SpotFlow.tap(detail, "发货");
        Dialog delivery = ShadowDialog.getLatestDialog();
        type(delivery.findViewById(R.id.delivery_code_et), trackingNumber);
        click(delivery.findViewById(R.id.confirm_btn));
        SpotFlow.awaitLatestTip("发货成功");
        assertEquals(IxdaFenOrderStateFSM.DELIVERED_STATE.getStateCode(), status(orderId));
    }

    private static String get(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    @Test
    public void shipTrackInspectAndConfirm() throws Exception {
        Store.Account seller = flow.seller("13800005001", "邮商");
        Store.Account buyer = flow.seller("13800005002", "藏友");
        Store.Account agent = flow.backend.store().accountOfPhone("13900000001");
        long listing = flow.spot.publishListing(seller.userId, 9001, true, 100, 5, 1011L, null);
        long withAgent = flow.spot.placeOrder(buyer.userId, listing, 2, agent.userId, true);
        long direct = flow.spot.placeOrder(buyer.userId, listing, 1, null, true);

        // the seller ships both; an empty number is refused
        flow.logIn("13800005001");
        IxdaFenOrderDetailActivity detail = detail(withAgent);
        SpotFlow.tap(detail, "发货");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
        assertEquals(IxdaFenOrderStateFSM.PAIED_STATE.getStateCode(), status(withAgent));
        ShadowDialog.getLatestDialog().dismiss();
        ship(withAgent, "SF1001");
        ship(direct, "SF1002");

        // the parcel is tracked on the tracking page
        detail = detail(withAgent);
        click(detail.findViewById(R.id.seller_sending_code_express_query_btn));
        Intent browser = shadowOf(detail).getNextStartedActivity();
        String page = browser.getExtras().toString();
        assertTrue(page, page.contains("delivery/pages/SF1001"));
        assertTrue(get(flow.backend.baseUrl() + "/store-frontend/delivery/pages/SF1001").contains("卖家已发货给代理"));

        // the agent inspects: all qualified, sent on to the buyer
        flow.logIn(flow.host(), "13900000001", "agent001");
        flow.resetThrottle();
        SharedFlow.Host host = flow.host();
        IxdaFenAgentOrderDetailActivity.start(host, withAgent);
        IxdaFenAgentOrderDetailActivity agentDetail = flow.next(host, IxdaFenAgentOrderDetailActivity.class);
        SpotFlow.tap(agentDetail, "验货");
        IxdaFenCheckGoodsActivity check = flow.next(agentDetail, IxdaFenCheckGoodsActivity.class);
        click(check.findViewById(R.id.all_qualified_radioButton));
        SpotFlow.menu(check, "提交");
        assertEquals("请输入发给买方的快递单号", ShadowToast.getTextOfLatestToast());
        type(check.findViewById(R.id.buyer_delivery_code_et), "SF2001");
        SpotFlow.menu(check, "提交");
        SharedFlow.awaitTip(check, "提交完毕");
        assertEquals(IxdaFenOrderStateFSM.AGENT_CHECKED_DELIVERY_STATE.getStateCode(), status(withAgent));

        // the buyer confirms the delivery of the one and inspects the other
        flow.logIn("13800005002");
        detail = detail(withAgent);
        SpotFlow.tap(detail, "确认收货");
        IxdaFenCheckGoodsResultActivity result = flow.next(detail, IxdaFenCheckGoodsResultActivity.class);
        SpotFlow.settle(500);
        click(result.findViewById(R.id.confirm_check_goods_btn));
        SharedFlow.awaitTip(result, "已确认");
        assertEquals(IxdaFenOrderStateFSM.SUCCESS_STATE.getStateCode(), status(withAgent));

        detail = detail(direct);
        SpotFlow.tap(detail, "验货");
        check = flow.next(detail, IxdaFenCheckGoodsActivity.class);
        click(check.findViewById(R.id.all_qualified_radioButton));
        SpotFlow.menu(check, "提交");
        SharedFlow.awaitTip(check, "提交完毕");
        assertEquals(IxdaFenOrderStateFSM.BUYER_CHECKED_STATE.getStateCode(), status(direct));

        // the seller rejects the result with a reason
        flow.logIn("13800005001");
        detail = detail(direct);
        SpotFlow.tap(detail, "处理验货结果");
        result = flow.next(detail, IxdaFenCheckGoodsResultActivity.class);
        SpotFlow.settle(500);
        click(result.findViewById(R.id.reject_btn));
        UpdateTextContentActivity reason = flow.next(result, UpdateTextContentActivity.class);
        type(reason.findViewById(R.id.update_text), "邮票有折痕，与描述不符");
        SharedFlow.tapMenu(reason.getToolbar(), R.id.menu_ok_btn);
        SharedFlow.awaitTip(result, "已驳回");
        assertEquals(IxdaFenOrderStateFSM.CHECK_RESULT_REJECT_BY_SELLER_STATE.getStateCode(), status(direct));

        // the buyer inspects again, the seller accepts
        flow.logIn("13800005002");
        detail = detail(direct);
        SpotFlow.tap(detail, "验货");
        check = flow.next(detail, IxdaFenCheckGoodsActivity.class);
        click(check.findViewById(R.id.all_qualified_radioButton));
        SpotFlow.menu(check, "提交");
        SharedFlow.awaitTip(check, "提交完毕");
        flow.logIn("13800005001");
        detail = detail(direct);
        SpotFlow.tap(detail, "处理验货结果");
        result = flow.next(detail, IxdaFenCheckGoodsResultActivity.class);
        SpotFlow.settle(500);
        click(result.findViewById(R.id.agree_btn));
        SharedFlow.awaitTip(result, "已确认");
        assertEquals(IxdaFenOrderStateFSM.SUCCESS_STATE.getStateCode(), status(direct));
    }
}
