/*
 * Applies for the buyer and seller permissions from the market screen, with PriradexFlow wrapping
 * a shared flow whose backend and store answer the requests. setUp creates an account and logs it
 * in. The first test goes buyer then seller, checking the application states the store keeps per
 * user, then approves the seller on the store and reopens the market. The second test wraps the
 * merchant apply route to record the payment accounts each application sends, and applies twice.
 */
package com.velnorel.priradex.ui;

import static com.velnorel.priradex.ui.PriradexFlow.await;
import static com.velnorel.priradex.ui.PriradexFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.velnorel.base.ui.SharedFlow;
import com.velnorel.youbiquan.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Call;
import backend.Refusal;
import backend.Route;
import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 2: apply for the custody permissions from the market: as buyer with an SMS code (a wrong
 * code is refused), as seller with the ID photo (refused without it); the seller's gate opens
 * once the server approved him.
 */
@RunWith(RobolectricTestRunner.class)
public class PriradexAuthJobTest {
    private static final String PHONE = "13788000011";
    private final PriradexFlow flow = new PriradexFlow();
    /**
     * The account created in setUp; its userId is the key for the application states.
     */
    private Store.Account user;

    @Before
    public void setUp() throws Exception {
        flow.start();
        user = flow.account(PHONE, "申请人丙");
        flow.logInAs(PHONE);
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    @Test
    public void applyAsBuyerAndSellerAndSellOnceApproved() throws Exception {
        PriradexMainActivity market = flow.market();
        await(market, "我要出售");
        tap(market, "我要出售");
        // "我要出售" on the market leads to the agreement screen, which holds both the buyer and the
        // seller buttons.
        PriradexAuthAgreementActivity agreement = flow.flow.next(market, PriradexAuthAgreementActivity.class);

        // buyer: phone and SMS code; a wrong code is refused
        SharedFlow.click(agreement.findViewById(R.id.buyer_auth_btn));
        BuyerAuthActivity buyer = flow.flow.next(agreement, BuyerAuthActivity.class);
        SharedFlow.type(buyer.findViewById(R.id.phone_et), PHONE);
        flow.smsCode(buyer, PHONE);
        String code = flow.flow.backend.store().smsCode(PHONE);
        // Types a code other than the real one: 111111 if the real code is 000000, otherwise
        // 000000.
        SharedFlow.type(buyer.findViewById(R.id.vcode_et), code.equals("000000") ? "111111" : "000000");
        SharedFlow.click(buyer.findViewById(R.id.sure_btn));
        SharedFlow.awaitTip(buyer, "验证码错误");
        SharedFlow.type(buyer.findViewById(R.id.vcode_et), code);
        SharedFlow.click(buyer.findViewById(R.id.sure_btn));
        SharedFlow.awaitTip(buyer, "提交成功");
        // The test reads the buyer state at index 2 of states; it must be 2 after a successful
        // submit.
        assertEquals(2, flow.store.states(user.userId)[2]);

        // seller: without the ID photo the form is not sent; with it the application waits
        flow.flow.resetThrottle();
        SharedFlow.click(agreement.findViewById(R.id.saler_auth_btn));
        PriradexMerchantAuthActivity seller = flow.flow.next(agreement, PriradexMerchantAuthActivity.class);
        // Waits until the screen shows its full explanatory text, so the seller form has loaded
        // before it is filled.
        await(seller, "申请出售方权限需实名认证：填写手机号并验证，上传身份证正面照片，并至少填写一个收款账户（支付宝或银行卡）。提交后由平台审核，审核通过即可发布出售报价。");
        SharedFlow.type(seller.findViewById(R.id.phone_et), PHONE);
        flow.smsCode(seller, PHONE);
        SharedFlow.type(seller.findViewById(R.id.id_no_et), "110101198001010011");
        SharedFlow.type(seller.findViewById(R.id.zfb_account_et), "seller@alipay.example");
        SharedFlow.type(seller.findViewById(R.id.zfb_nickname_et), "申请人丙");
        SharedFlow.click(seller.findViewById(R.id.sure_btn));
        // Without the ID photo the form is refused with a toast, and index 0, read as the seller
        // state, stays 0.
        assertEquals("请上传身份证正面照片", ShadowToast.getTextOfLatestToast());
        assertEquals(0, flow.store.states(user.userId)[0]);

        SharedFlow.click(seller.findViewById(R.id.upload_id_photo_btn));
        SharedFlow.chooseInLatestDialog("相册导入");
        // Answers the album pick with a picture file named for the ID card.
        flow.pickPicture(seller, "idcard.jpg");
        SharedFlow.click(seller.findViewById(R.id.sure_btn));
        SharedFlow.awaitTip(seller, "提交申请成功");
        // After a successful seller submit, index 0 becomes 2.
        assertEquals(2, flow.store.states(user.userId)[0]);

        // approved by the server: the market's sell button leads to choosing the products
        flow.store.approveMerchant(user.userId);
        PriradexMainActivity again = flow.approvedMarket();
        await(again, "我要出售");
        tap(again, "我要出售");
        // The sell button now leads to choosing products instead of to the agreement.
        flow.flow.next(again, PriradexChooseStockActivity.class);
    }

    @Test
    public void applyingAgainSendsTheAlipayAccountOnce() throws Exception {
        // the payment accounts each seller application brings to the server
        final List<JsonArray> sent = new ArrayList<JsonArray>();
        // Keeps the route already registered, so the wrapper below can record each call's payments
        // array and then hand the call to it unchanged.
        final Route apply = flow.flow.backend.route(Backend.STORE + "merchant/apply");
        flow.flow.backend.json(Backend.STORE + "merchant/apply", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                sent.add(call.array("payments"));
                return apply.answer(call);
            }
        });

        // an earlier application leaves the merchant record with an Alipay account
        SharedFlow.Host host = flow.flow.host();
        // The seller form is opened straight from a host, without the market and agreement
        // screens.
        PriradexMerchantAuthActivity.start(host);
        PriradexMerchantAuthActivity first = flow.flow.next(host, PriradexMerchantAuthActivity.class);
        AppRun.settleAnswers(flow.flow.backend);
        SharedFlow.type(first.findViewById(R.id.phone_et), PHONE);
        flow.smsCode(first, PHONE);
        SharedFlow.type(first.findViewById(R.id.id_no_et), "110101198001010011");
        SharedFlow.type(first.findViewById(R.id.zfb_account_et), "seller@alipay.example");
        SharedFlow.type(first.findViewById(R.id.zfb_nickname_et), "申请人丙");
        SharedFlow.click(first.findViewById(R.id.upload_id_photo_btn));
        SharedFlow.chooseInLatestDialog("相册导入");
        flow.pickPicture(first, "idcard.jpg");
        SharedFlow.click(first.findViewById(R.id.sure_btn));
        SharedFlow.awaitTip(first, "提交申请成功");

        // applying again: the form comes filled from that record, and its Alipay account is sent once
        flow.flow.resetThrottle();
        PriradexMerchantAuthActivity.start(host);
        PriradexMerchantAuthActivity again = flow.flow.next(host, PriradexMerchantAuthActivity.class);
        // The second form must show the Alipay account from the first application before anything
        // is sent.
        await(again, "seller@alipay.example");
        flow.smsCode(again, PHONE);
        // Only the SMS code is redone; every other field comes prefilled.
        SharedFlow.click(again.findViewById(R.id.sure_btn));
        SharedFlow.awaitTip(again, "提交申请成功");
        // One recorded payments array per application, so the second is at index 1.
        assertEquals(2, sent.size());
        int alipays = 0;
        // Counts entries with paymentChannel 1, which the assertion message names Alipay; a second
        // array holding two such entries would give 2 and fail.
        for (JsonElement payment : sent.get(1)) {
            alipays += payment.getAsJsonObject().get("paymentChannel").getAsInt() == 1 ? 1 : 0;
        }
        assertEquals("Alipay accounts sent", 1, alipays);
    }
}
