/*
 * Runs one listing's orders through the complaint paths. An unpaid order is cancelled, a refund of
 * a paid order is granted, and another refund is rejected and then settled by arbitration on the
 * platform's side. The backend keeps three state codes per order, read through state(), and the
 * test compares them with the codes of the order, cancel and arbitration state machines. It also
 * follows the listing's remaining quantity as orders are cancelled or refunded. Buyer and seller
 * take turns by logging in on the same flow, and every order detail screen is opened afresh with
 * detail().
 */
package com.velnorel.priradex.ui.ixdafen;

import static com.velnorel.base.ui.SharedFlow.click;
import static com.velnorel.base.ui.SharedFlow.type;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.velnorel.base.ui.SharedFlow;
import com.velnorel.base.ui.UpdateTextContentActivity;
import com.velnorel.priradex.ui.ixdafen.order.IxdaFenComplainActivity;
import com.velnorel.priradex.ui.ixdafen.order.IxdaFenComplaintDetailActivity;
import com.velnorel.priradex.ui.ixdafen.order.IxdaFenOrderArbitrateActivity;
import com.velnorel.priradex.ui.ixdafen.order.IxdaFenOrderDetailActivity;
import com.zx.datamodels.store.entity.status.ArbitrationStateFSM;
import com.zx.datamodels.store.entity.status.CancelStateFSM;
import com.zx.datamodels.store.entity.status.IxdaFenOrderStateFSM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 6: complaints. The buyer cancels an unpaid order; asks a refund of a paid one, which the
 * seller grants; asks a refund of another, which the seller rejects with a reason, and then asks
 * for arbitration, which the platform decides for the buyer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ComplaintJobTest {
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
     * Opens an order's detail straight from the flow's host instead of from a list. The throttle
     * is reset first so that repeated openings are not skipped, and settle(500) lets the screen
     * load before its texts are tapped.
     */
    private IxdaFenOrderDetailActivity detail(long orderId) throws Exception {
        flow.resetThrottle();
        SharedFlow.Host host = flow.host();
        IxdaFenOrderDetailActivity.open(host, orderId);
        IxdaFenOrderDetailActivity detail = flow.next(host, IxdaFenOrderDetailActivity.class);
        SpotFlow.settle(500);
        return detail;
    }

    /**
     * Index 0 is compared with order states, 1 with cancel states and 2 with arbitration states.
     */
    private int[] state(long orderId) throws Exception {
        return flow.spot.orderState(orderId);
    }

    /**
     * Accepts the latest dialog as a support AlertDialog and then idles, so the backend call that
     * the button starts has run before the next check.
     */
    private static void confirmLatestAlert() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SpotFlow.idle();
    }

    /**
     * The refund amount is typed as given. The buyer must be logged in, and the call checks that
     * the cancel state has become the buyer-applied state.
     */
    private void askRefund(long orderId, String amount) throws Exception {
        IxdaFenOrderDetailActivity detail = detail(orderId);
        SpotFlow.tap(detail, "退款");
        IxdaFenComplainActivity complain = flow.next(detail, IxdaFenComplainActivity.class);
        type(complain.findViewById(R.id.refund_explain_et), "卖家迟迟不发货");
        type(complain.findViewById(R.id.amount_refunded_et), amount);
        click(complain.findViewById(R.id.apply_btn));
        SharedFlow.awaitTip(complain, "申请成功");
        assertEquals(CancelStateFSM.BUYER_APPLIED_STATE.getStateCode(), state(orderId)[1]);
    }

    /**
     * The seller's view of a pending refund. It waits for "退款中" so that the agree and reject
     * buttons are in place before they are tapped.
     */
    private IxdaFenComplaintDetailActivity refundRequest(long orderId) throws Exception {
        IxdaFenOrderDetailActivity detail = detail(orderId);
        SpotFlow.tap(detail, "处理退款申请");
        IxdaFenComplaintDetailActivity complaint = flow.next(detail, IxdaFenComplaintDetailActivity.class);
        SpotFlow.await(complaint, "退款中");
        return complaint;
    }

    @Test
    public void cancelRefundRejectAndArbitrate() throws Exception {
        Store.Account seller = flow.seller("13800006001", "邮商");
        Store.Account buyer = flow.seller("13800006002", "藏友");
        // Six units at 100. The orders take 1 + 2 + 3 = 6, so the listing is left at 0. Only the
        // first order is placed with false, and it is the one treated as unpaid.
        long listing = flow.spot.publishListing(seller.userId, 9001, true, 100, 6, 1011L, null);
        long unpaid = flow.spot.placeOrder(buyer.userId, listing, 1, null, false);
        long refunded = flow.spot.placeOrder(buyer.userId, listing, 2, null, true);
        long disputed = flow.spot.placeOrder(buyer.userId, listing, 3, null, true);
        assertEquals(0, flow.spot.listingQuantity(listing));

        // the buyer cancels the unpaid order: a reason is required
        flow.logIn("13800006002");
        IxdaFenOrderDetailActivity detail = detail(unpaid);
        SpotFlow.tap(detail, "撤单");
        IxdaFenComplainActivity cancel = flow.next(detail, IxdaFenComplainActivity.class);
        // Submitting without a reason is refused with a toast, and nothing is cancelled.
        click(cancel.findViewById(R.id.apply_btn));
        assertEquals("请填写撤单说明", ShadowToast.getTextOfLatestToast());
        type(cancel.findViewById(R.id.refund_explain_et), "拍错了");
        click(cancel.findViewById(R.id.apply_btn));
        SharedFlow.awaitTip(cancel, "撤单成功");
        assertEquals(IxdaFenOrderStateFSM.FAILED_DUE_BUYER_CANCEL_STATE.getStateCode(), state(unpaid)[0]);
        // Cancelling returns the order's single unit, so the listing goes from 0 to 1.
        assertEquals(1, flow.spot.listingQuantity(listing));

        // refunds of the two paid orders
        askRefund(refunded, "200");
        askRefund(disputed, "300");

        // the seller grants the one and rejects the other with a reason
        flow.logIn("13800006001");
        IxdaFenComplaintDetailActivity complaint = refundRequest(refunded);
        click(complaint.findViewById(R.id.agree_btn));
        confirmLatestAlert();
        SpotFlow.awaitTipShown(complaint, "已退款");
        assertEquals(IxdaFenOrderStateFSM.FAIL_DUE_TO_BUYER_CANCEL_STATE.getStateCode(), state(refunded)[0]);
        // Granting the refund returns 2 units, so the listing goes from 1 to 3.
        assertEquals(3, flow.spot.listingQuantity(listing));

        complaint = refundRequest(disputed);
        click(complaint.findViewById(R.id.reject_btn));
        // Rejecting asks for confirmation first and then opens a text screen for the reason, which
        // is saved with the toolbar's ok item.
        confirmLatestAlert();
        UpdateTextContentActivity reason = flow.next(complaint, UpdateTextContentActivity.class);
        type(reason.findViewById(R.id.update_text), "货已发出，不同意退款");
        SharedFlow.tapMenu(reason.getToolbar(), R.id.menu_ok_btn);
        SpotFlow.awaitTipShown(complaint, "已驳回");
        assertEquals(CancelStateFSM.SELLER_REJECT_STATE.getStateCode(), state(disputed)[1]);

        // the buyer asks for arbitration; the platform decides for the buyer
        flow.logIn("13800006002");
        detail = detail(disputed);
        SpotFlow.tap(detail, "申请仲裁");
        // Arbitration is confirmed in a dialog before its form opens, and that form again refuses
        // an empty reason.
        confirmLatestAlert();
        IxdaFenOrderArbitrateActivity arbitrate = flow.next(detail, IxdaFenOrderArbitrateActivity.class);
        click(arbitrate.findViewById(R.id.arbitrate_submit_btn));
        assertEquals("请填写仲裁原因", ShadowToast.getTextOfLatestToast());
        type(arbitrate.findViewById(R.id.arbitrate_reason_et), "卖家未发货却拒绝退款");
        click(arbitrate.findViewById(R.id.arbitrate_submit_btn));
        SpotFlow.awaitLatestTip("已申请仲裁");
        assertEquals(ArbitrationStateFSM.BUYER_APPLIED_ARBITRATION_STATE.getStateCode(), state(disputed)[2]);

        // The platform's decision is made directly in the backend, so the detail is reopened to
        // show the result.
        flow.spot.decideArbitration(disputed, true, "卖家未能证明已发货，支持买家");
        detail = detail(disputed);
        SpotFlow.tap(detail, "查看仲裁结果");
        IxdaFenComplaintDetailActivity result = flow.next(detail, IxdaFenComplaintDetailActivity.class);
        SpotFlow.await(result, "卖家未能证明已发货，支持买家");
        // Deciding for the buyer leaves the order in the same state as the granted refund.
        assertEquals(IxdaFenOrderStateFSM.FAIL_DUE_TO_BUYER_CANCEL_STATE.getStateCode(), state(disputed)[0]);
    }
}
