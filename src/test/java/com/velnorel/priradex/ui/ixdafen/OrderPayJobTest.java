/*
 * Drives a buyer's order and payment through real screens against the backend held by SpotFlow,
 * from the home tab's stamp entry to the product detail and its ordering dialog. The first test
 * refuses a quantity of 0, orders 2 with an agent, passes the trading rules, tries Alipay with no
 * effect on payment, and pays by bank transfer with a picked and cropped picture. The second test
 * wraps the product detail route so the minimum quantity is 0 and checks that the order still goes
 * through. Each step is checked on the backend through flow.spot as well as on screen.
 */
package com.velnorel.priradex.ui.ixdafen;

import static com.velnorel.base.ui.SharedFlow.awaitTip;
import static com.velnorel.base.ui.SharedFlow.chooseInLatestDialog;
import static com.velnorel.base.ui.SharedFlow.click;
import static com.velnorel.base.ui.SharedFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.google.gson.JsonObject;
import com.velnorel.base.ui.CommonAgreementActivity;
import com.velnorel.base.ui.SharedFlow;
import com.velnorel.priradex.ui.ixdafen.order.IxdaFenChoosePaymentActivity;
import com.velnorel.priradex.ui.ixdafen.order.IxdaFenOrderDetailActivity;
import com.velnorel.priradex.ui.ixdafen.order.IxdaFenUnionPayToPayActivity;
import com.velnorel.youbiquan.ui.MainActivity;
import com.zx.datamodels.store.entity.status.IxdaFenOrderStateFSM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import backend.Backend;
import backend.Call;
import backend.Codec;
import backend.Refusal;
import backend.Route;
import backend.StartupRoutes;
import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 4: a buyer orders a listing from the stamp section of the home tab (quantity, an agent to
 * inspect, the default address), reads the trading rules once, then pays: Alipay leaves the order
 * unpaid, a bank transfer with its proof picture pays it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OrderPayJobTest {
    private final SpotFlow flow = new SpotFlow();

    @Before
    public void setUp() throws Exception {
        flow.start();
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    @Test
    public void orderWithAgentThenPayByBankTransfer() throws Exception {
        Store.Account seller = flow.seller("13800004001", "邮商");
        Store.Account buyer = flow.seller("13800004002", "藏友");
        long listing = flow.spot.publishListing(seller.userId, 9001, true, 100, 5, 1011L, null);
        flow.spot.ensureAddress(buyer.userId);
        // The home tab gets a stamp entry whose item id ends in the same 1011 passed to
        // publishListing; the tap on 邮票 below needs this entry.
        StartupRoutes.of(flow.backend).addHomeTerm("hot_category_stamp", "邮票",
                StartupRoutes.item(0, "1_101_1011", "全品", "", null));

        flow.logIn("13800004002");
        MainActivity main = flow.main();
        SpotFlow.tap(main, "邮票");
        Activity category = flow.follow(main);
        SpotFlow.tap(category, "丙申猴年生肖邮票");
        IxdaFenProductDetailActivity detail = flow.next(category, IxdaFenProductDetailActivity.class);
        SpotFlow.await(detail, "丙申猴年生肖邮票");
        SpotFlow.settle(500);

        // the order: quantity, an agent, the default address
        click(detail.findViewById(R.id.ordering_btn));
        Dialog ordering = ShadowDialog.getLatestDialog();
        // A quantity of 0 is refused with a toast, and the dialog stays open for the corrected
        // quantity.
        type(ordering.findViewById(R.id.quantity_et), "0");
        click(ordering.findViewById(R.id.ordering_btn));
        assertEquals("请正确输入数量", ShadowToast.getTextOfLatestToast());
        type(ordering.findViewById(R.id.quantity_et), "2");
        // The agent is chosen from the spinner's list dialog after the box is ticked.
        click(ordering.findViewById(R.id.agent_checkbox));
        click(ordering.findViewById(R.id.agent_spinner));
        chooseInLatestDialog("王代理");
        // For a first order this shows a dialog before the rules; its positive button is pressed
        // next and leads to the rules screen.
        click(ordering.findViewById(R.id.ordering_btn));
        // the first order goes through the trading rules
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SpotFlow.idle();
        CommonAgreementActivity rules = flow.next(detail, CommonAgreementActivity.class);
        SpotFlow.tap(rules, "已阅读，去下单");
        // awaitNext waits for the order detail, which opens only after the rules are accepted and
        // the order is made.
        IxdaFenOrderDetailActivity order = flow.awaitNext(detail, IxdaFenOrderDetailActivity.class);
        // The new order is the first id, unpaid, and ordering 2 leaves the listing at 3; in the
        // second test, an order of 3 leaves 2.
        long orderId = flow.spot.orderIds().get(0);
        assertEquals(IxdaFenOrderStateFSM.NOT_PAIED_STATE.getStateCode(), flow.spot.orderState(orderId)[0]);
        assertEquals(3, flow.spot.listingQuantity(listing));

        // Alipay: without a partner account and key the payer only says so, and nothing is paid
        SpotFlow.tap(order, "付款");
        // The pay button is in the dialog that 付款 opens, and it leads to the payment choice.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.pay_btn));
        IxdaFenChoosePaymentActivity choose = flow.next(order, IxdaFenChoosePaymentActivity.class);
        SpotFlow.settle(500);
        click(choose.findViewById(R.id.zfb_btn));
        // Alipay only shows an alert; dismissing it and settling must leave the order unpaid.
        Dialog alipay = ShadowDialog.getLatestDialog();
        assertTrue(alipay instanceof AlertDialog && alipay.isShowing());
        alipay.dismiss();
        SpotFlow.settle(300);
        assertEquals(IxdaFenOrderStateFSM.NOT_PAIED_STATE.getStateCode(), flow.spot.orderState(orderId)[0]);

        // a bank transfer: the proof picture is required
        click(choose.findViewById(R.id.yl_btn));
        IxdaFenUnionPayToPayActivity transfer = flow.next(choose, IxdaFenUnionPayToPayActivity.class);
        // Submitting the transfer before any picture is refused with a toast.
        click(transfer.findViewById(R.id.sure_btn));
        assertEquals("请上传截图", ShadowToast.getTextOfLatestToast());
        click(transfer.findViewById(R.id.upload_img_btn));
        chooseInLatestDialog("相册导入");
        // Writes a 320 by 480 picture under the app's files directory for the album pick to
        // return.
        File picked = SharedFlow.picture(new File(flow.app.getFilesDir(), "DCIM"), "transfer.jpg", 320, 480);
        ShadowActivity shadow = shadowOf(transfer);
        // The album pick must be an ACTION_PICK request for a result; the test answers it with the
        // picture's file URI as the chosen data.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        SpotFlow.idle();
        // The pick result starts a crop request, and the file it should fill is named by its
        // EXTRA_OUTPUT URI.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertNotNull("crop screen", crop);
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test takes the crop screen's part by writing the picked bytes into that output file,
        // then returns RESULT_OK with the same URI.
        FileOutputStream out = new FileOutputStream(new File(output.getPath()));
        out.write(Files.readAllBytes(picked.toPath()));
        out.close();
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        SpotFlow.idle();
        // With the proof in place the submit succeeds: the order is paid on the backend and the
        // detail shows 待发货.
        click(transfer.findViewById(R.id.sure_btn));
        awaitTip(transfer, "提交成功");
        assertEquals(IxdaFenOrderStateFSM.PAIED_STATE.getStateCode(), flow.spot.orderState(orderId)[0]);
        SpotFlow.await(order, "待发货");
    }

    @Test
    public void orderAListingWhoseMinimumQuantityIsZero() throws Exception {
        Store.Account seller = flow.seller("13800004011", "邮商");
        Store.Account buyer = flow.seller("13800004012", "藏友");
        long listing = flow.spot.publishListing(seller.userId, 9001, true, 100, 5, 1011L, null);
        flow.spot.ensureAddress(buyer.userId);
        StartupRoutes.of(flow.backend).addHomeTerm("hot_category_stamp", "邮票",
                StartupRoutes.item(0, "1_101_1011", "全品", "", null));
        // the server answers the separable listing with a minimum quantity of 0
        final Route detailRoute = flow.backend.route(Backend.STORE + "spot_goods/product/pull/detail");
        flow.backend.json(Backend.STORE + "spot_goods/product/pull/detail", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                // The original answer is turned into JSON, and only
                // product.productAvailability.minQuantity is set to 0; everything else passes
                // through unchanged.
                JsonObject bo = Codec.toJson(detailRoute.answer(call)).getAsJsonObject();
                bo.getAsJsonObject("product").getAsJsonObject("productAvailability").addProperty("minQuantity", 0);
                return bo;
            }
        });

        flow.logIn("13800004012");
        MainActivity main = flow.main();
        SpotFlow.tap(main, "邮票");
        Activity category = flow.follow(main);
        SpotFlow.tap(category, "丙申猴年生肖邮票");
        IxdaFenProductDetailActivity detail = flow.next(category, IxdaFenProductDetailActivity.class);
        SpotFlow.await(detail, "丙申猴年生肖邮票");
        SpotFlow.settle(500);

        // any quantity passes the checks, and the order goes on through the trading rules
        click(detail.findViewById(R.id.ordering_btn));
        Dialog ordering = ShadowDialog.getLatestDialog();
        // A quantity of 3 passes the checks when the minimum is 0.
        type(ordering.findViewById(R.id.quantity_et), "3");
        click(ordering.findViewById(R.id.ordering_btn));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SpotFlow.idle();
        CommonAgreementActivity rules = flow.next(detail, CommonAgreementActivity.class);
        SpotFlow.tap(rules, "已阅读，去下单");
        flow.awaitNext(detail, IxdaFenOrderDetailActivity.class);
        // The order takes 3 from the listing, leaving 2.
        assertEquals(2, flow.spot.listingQuantity(listing));
    }
}
