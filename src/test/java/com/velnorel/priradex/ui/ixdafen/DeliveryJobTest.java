/*
 * Drives the spot-order delivery flow through real screens against the test backend held by
 * SpotFlow, switching the logged-in party with flow.logIn before that party's steps. Each step
 * opens a fresh screen, taps by visible text, and then checks the order's state code on the
 * backend through status rather than trusting the screen alone. The helpers detail, ship and
 * clearing each open a screen and wait for it, so a step always sees whatever state the backend
 * holds at that moment. showLabel feeds a made-up camera frame so the scan screen decodes a
 * tracking number, and get fetches the tracking page directly to check its text.
 */
package com.velnorel.priradex.ui.ixdafen;

import static com.velnorel.base.ui.SharedFlow.click;
import static com.velnorel.base.ui.SharedFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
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
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import camera.CameraManager;

import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 5: the seller ships paid orders with tracking numbers (one typed, one scanned from the
 * label), the parcel is tracked, the agent inspects it and the buyer confirms the delivery; on an
 * order without an agent the buyer inspects, the seller rejects the result, the buyer inspects
 * again and the seller accepts. The seller's clearing statement shows the finished orders to
 * clear, and cleared once the platform has cleared them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DeliveryJobTest {
    /**
     * One SpotFlow per test instance, started in setUp and stopped in tearDown; every helper that
     * opens a screen goes through it, so those helpers only work between those two calls.
     */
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
        // Called before every open from the host in this file, including the agent's own detail
        // below.
        flow.resetThrottle();
        SharedFlow.Host host = flow.host();
        // open only starts the screen; next then waits for the started activity of that class on
        // the host and returns it, so these two calls must stay in this order.
        IxdaFenOrderDetailActivity.open(host, orderId);
        IxdaFenOrderDetailActivity detail = flow.next(host, IxdaFenOrderDetailActivity.class);
        // Gives the detail time to load the buttons that callers then tap by their text.
        SpotFlow.settle(500);
        return detail;
    }

    private int status(long orderId) throws Exception {
        // orderState returns an array whose first element is the state code, the value compared
        // with the IxdaFenOrderStateFSM codes throughout.
        return flow.spot.orderState(orderId)[0];
    }

    /**
     * Opens the detail afresh, types the number into the delivery dialog and confirms, then waits
     * for the success tip so the backend state is checked only after the request has answered.
     */
    private void ship(long orderId, String trackingNumber) throws Exception {
        IxdaFenOrderDetailActivity detail = detail(orderId);
        SpotFlow.tap(detail, "发货");
        // The delivery dialog is taken as the most recent dialog, so nothing else may open a
        // dialog between the tap and this line.
        Dialog delivery = ShadowDialog.getLatestDialog();
        type(delivery.findViewById(R.id.delivery_code_et), trackingNumber);
        click(delivery.findViewById(R.id.confirm_btn));
        SpotFlow.awaitLatestTip("发货成功");
        assertEquals(IxdaFenOrderStateFSM.DELIVERED_STATE.getStateCode(), status(orderId));
    }

    /**
     * The camera's next preview frame (NV21, the camera held sideways as the screen shows it)
     * sees a label with the number as a Code 128 bar code across the screen's scan window.
     */
    private static void showLabel(ScanExpressCodeActivity scan, String number) throws Exception {
        // The Camera sits in CameraManager's private field camera and is read by reflection,
        // because its Robolectric shadow is what pushes a frame.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scan.getCameraManager());
        // The resolution is in sensor orientation: width runs along the frame's rows and height
        // across them.
        Point size = scan.getCameraManager().getCameraResolution();
        int width = size.x;
        int height = size.y;
        // upright, the frame is height wide: the code spans the scan window's columns
        Rect window = scan.getCropRect();
        // An absent or empty scan window falls back to the whole upright width, 0 to height;
        // otherwise the window is clipped to it. For height 480 and a window from 40 to 440, the
        // code is encoded 400 columns wide.
        int left = window == null || window.isEmpty() ? 0 : Math.max(0, window.left);
        int right = window == null || window.isEmpty() ? height : Math.min(height, window.right);
        // Asks for a one-row matrix exactly right - left wide; only row 0 is read, and the
        // getWidth check below keeps reads in range whatever width the writer returns.
        BitMatrix code = new Code128Writer().encode(number, BarcodeFormat.CODE_128, right - left, 1);
        // NV21 holds the full-size luma plane first and a half-size chroma plane after it, hence
        // width*height*3/2 bytes; filling with 128 leaves the chroma neutral, a grey picture.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        // Each sensor row y becomes upright column height-1-y because the camera is held sideways,
        // and subtracting left puts the code's column 0 at the window's left edge. With height 480
        // and left 40, row 439 shows column 0, and rows 440 to 479 fall outside the code and stay
        // white.
        for (int y = 0; y < height; y++) {
            int column = height - 1 - y - left;
            boolean bar = column >= 0 && column < code.getWidth() && code.get(column, 0);
            for (int x = 0; x < width; x++) {
                // Only luma is written: a whole row is black for a bar and white otherwise, so the
                // bars run along the sensor rows and across the screen once it is turned upright.
                frame[x + y * width] = bar ? (byte) 0 : (byte) 255;
            }
        }
        // Hands the frame to the preview callback registered on the camera, which is what lets the
        // scanner decode it.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /**
     * Reads the whole response as one string: the \A delimiter matches only at the input's start,
     * so the first token is the entire stream, and an empty body makes next throw. The stream is
     * closed in finally whether or not reading succeeds.
     */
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
        // Both parties come from the same seller helper; the buyer is told apart only by the phone
        // it logs in with.
        Store.Account seller = flow.seller("13800005001", "邮商");
        Store.Account buyer = flow.seller("13800005002", "藏友");
        // The agent is an account the backend already holds under this phone, not one made here.
        Store.Account agent = flow.backend.store().accountOfPhone("13900000001");
        long listing = flow.spot.publishListing(seller.userId, 9001, true, 100, 5, 1011L, null);
        // Two orders on one listing: 2 units with the agent and 1 without. Together they make the
        // 300.00 the clearing statement expects at the end.
        long withAgent = flow.spot.placeOrder(buyer.userId, listing, 2, agent.userId, true);
        long direct = flow.spot.placeOrder(buyer.userId, listing, 1, null, true);

        // the seller ships both; an empty number is refused
        flow.logIn("13800005001");
        IxdaFenOrderDetailActivity detail = detail(withAgent);
        SpotFlow.tap(detail, "发货");
        // Confirming with the number field still empty must leave the order paid, not delivered.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
        assertEquals(IxdaFenOrderStateFSM.PAIED_STATE.getStateCode(), status(withAgent));
        // The refused dialog is dismissed before ship opens a fresh detail and dialog of its own.
        ShadowDialog.getLatestDialog().dismiss();
        ship(withAgent, "SF1001");

        // the other one's number is scanned from the parcel's label
        detail = detail(direct);
        SpotFlow.tap(detail, "发货");
        Dialog delivery = ShadowDialog.getLatestDialog();
        // The scan button starts ScanExpressCodeActivity from the detail activity, not from the
        // dialog.
        click(delivery.findViewById(R.id.scan_express_code_btn));
        ScanExpressCodeActivity scan = flow.next(detail, ScanExpressCodeActivity.class);
        SurfaceView surface = (SurfaceView) scan.findViewById(R.id.surfaceView);
        // Robolectric's fake surface holder does not call its callbacks by itself, so the test
        // calls surfaceCreated on each one. The list is copied first so that a callback which adds
        // or removes callbacks cannot break the loop.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // Lets the scan screen finish starting before a frame is pushed to it.
        SpotFlow.settle(300);
        showLabel(scan, "SF1002");
        // The scanned number reaches the dialog's field asynchronously, so the latest dialog's
        // field is polled rather than read once.
        SpotFlow.waitFor("the scanned number", new SpotFlow.Condition() {
            @Override
            public boolean holds() {
                return "SF1002".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.delivery_code_et)).getText().toString());
            }
        });
        // The same delivery dialog, now holding the scanned number, is confirmed just as ship
        // confirms a typed one.
        click(delivery.findViewById(R.id.confirm_btn));
        SpotFlow.awaitLatestTip("发货成功");
        assertEquals(IxdaFenOrderStateFSM.DELIVERED_STATE.getStateCode(), status(direct));

        // the parcel is tracked on the tracking page
        detail = detail(withAgent);
        // The detail must show the typed number before the query button is pressed.
        SpotFlow.await(detail, "SF1001");
        click(detail.findViewById(R.id.seller_sending_code_express_query_btn));
        // The query starts a browser activity; its extras, flattened with toString, must name this
        // number's tracking page path.
        Intent browser = shadowOf(detail).getNextStartedActivity();
        String page = browser.getExtras().toString();
        assertTrue(page, page.contains("delivery/pages/SF1001"));
        // The same page, fetched from the backend directly, must say the seller shipped to the
        // agent, since this order goes through an agent.
        assertTrue(get(flow.backend.baseUrl() + "/store-frontend/delivery/pages/SF1001").contains("卖家已发货给代理"));

        // the agent inspects: all qualified, sent on to the buyer
        flow.logIn(flow.host(), "13900000001", "agent001");
        flow.resetThrottle();
        SharedFlow.Host host = flow.host();
        // The agent's detail opens the way detail() opens the parties' one, but through the agent
        // screen's own start method.
        IxdaFenAgentOrderDetailActivity.start(host, withAgent);
        IxdaFenAgentOrderDetailActivity agentDetail = flow.next(host, IxdaFenAgentOrderDetailActivity.class);
        SpotFlow.tap(agentDetail, "验货");
        IxdaFenCheckGoodsActivity check = flow.next(agentDetail, IxdaFenCheckGoodsActivity.class);
        click(check.findViewById(R.id.all_qualified_radioButton));
        // The first submit, made without the number for the buyer, is refused with a toast; the
        // second, after the number is typed, goes through.
        SpotFlow.menu(check, "提交");
        assertEquals("请输入发给买方的快递单号", ShadowToast.getTextOfLatestToast());
        type(check.findViewById(R.id.buyer_delivery_code_et), "SF2001");
        SpotFlow.menu(check, "提交");
        SharedFlow.awaitTip(check, "提交完毕");
        // All-qualified inspection by the agent leaves the order at the agent-checked state.
        assertEquals(IxdaFenOrderStateFSM.AGENT_CHECKED_DELIVERY_STATE.getStateCode(), status(withAgent));

        // the buyer confirms the delivery of the one and inspects the other
        flow.logIn("13800005002");
        detail = detail(withAgent);
        // Confirming receipt opens the inspection result screen, and its confirm button finishes
        // the agent's order.
        SpotFlow.tap(detail, "确认收货");
        IxdaFenCheckGoodsResultActivity result = flow.next(detail, IxdaFenCheckGoodsResultActivity.class);
        SpotFlow.settle(500);
        click(result.findViewById(R.id.confirm_check_goods_btn));
        SharedFlow.awaitTip(result, "已确认");
        assertEquals(IxdaFenOrderStateFSM.SUCCESS_STATE.getStateCode(), status(withAgent));

        detail = detail(direct);
        // On the order without an agent, the buyer inspects and the order waits for the seller at
        // the buyer-checked state instead of finishing.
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
        // Rejecting needs a reason, typed on the shared text screen and sent from its toolbar; the
        // tip then shows on the result screen, not on the text screen.
        click(result.findViewById(R.id.reject_btn));
        UpdateTextContentActivity reason = flow.next(result, UpdateTextContentActivity.class);
        type(reason.findViewById(R.id.update_text), "邮票有折痕，与描述不符");
        SharedFlow.tapMenu(reason.getToolbar(), R.id.menu_ok_btn);
        SharedFlow.awaitTip(result, "已驳回");
        assertEquals(IxdaFenOrderStateFSM.CHECK_RESULT_REJECT_BY_SELLER_STATE.getStateCode(), status(direct));

        // the buyer inspects again, the seller accepts
        flow.logIn("13800005002");
        // A second all-qualified inspection after the rejection. No state is checked here; the
        // seller's accept below depends on it having arrived.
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
        // Accepting finishes the order without an agent at the same success state as the agent's
        // order.
        click(result.findViewById(R.id.agree_btn));
        SharedFlow.awaitTip(result, "已确认");
        assertEquals(IxdaFenOrderStateFSM.SUCCESS_STATE.getStateCode(), status(direct));

        // the seller's clearing statement, from the shop of "mine": the finished orders wait,
        // then the platform clears them
        IxdaFenMerchantClearingActivity clearing = clearing();
        // Before clearing, the 300.00 of both finished orders shows as not cleared, and the
        // cleared amount is 0.00.
        assertEquals("300.00", text(clearing, R.id.ixdafen_merchant_un_clearing_tv));
        assertEquals("0.00", text(clearing, R.id.ixdafen_merchant_turn_over_tv));
        // The backend clears the seller's orders directly and must report 2, the two finished
        // orders.
        assertEquals(2, flow.spot.clearOrders(seller.userId));
        // A new statement is opened to read the amounts after clearing: the whole sum moves from
        // not cleared to cleared.
        clearing = clearing();
        assertEquals("0.00", text(clearing, R.id.ixdafen_merchant_un_clearing_tv));
        assertEquals("300.00", text(clearing, R.id.ixdafen_merchant_turn_over_tv));
    }

    /**
     * Opens the clearing statement from the seller's shop in "mine", with no throttle reset,
     * unlike the detail helper.
     */
    private IxdaFenMerchantClearingActivity clearing() throws Exception {
        IxdaFenMerchantDetailActivity shop = flow.shop();
        click(shop.findViewById(R.id.priradex_clearing_summary));
        IxdaFenMerchantClearingActivity clearing = flow.next(shop, IxdaFenMerchantClearingActivity.class);
        // The header label is fixed text, so seeing it only shows the screen is up; the settle
        // after it gives the amounts time to load before text reads them.
        SpotFlow.await(clearing, "已清算金额(元)");
        SpotFlow.settle(500);
        return clearing;
    }

    /**
     * Returns an amount exactly as shown, with two decimals, such as 300.00.
     */
    private static String text(IxdaFenMerchantClearingActivity clearing, int id) {
        return ((TextView) clearing.findViewById(id)).getText().toString();
    }
}
