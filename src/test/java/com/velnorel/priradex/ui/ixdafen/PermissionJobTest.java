package com.velnorel.priradex.ui.ixdafen;

import static com.velnorel.base.ui.SharedFlow.click;
import static com.velnorel.base.ui.SharedFlow.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.velnorel.base.ui.SharedFlow;
import com.velnorel.youbiquan.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.StartupRoutes;
import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 8: spot permissions, asked for when a user without them wants to sell: a member of a partner
 * platform verifies that account (by its phone and an SMS code) and gets both permissions; another
 * user applies as a buyer, then as an advanced seller naming the first as inviter, who approves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PermissionJobTest {
    private static final byte APPROVED = 5;
    private static final byte REVIEWING = 2;

    private final SpotFlow flow = new SpotFlow();

    @Before
    public void setUp() throws Exception {
        flow.start();
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    /** Taps "我要出售" in the stamp category, which asks for the permission first. */
    private IxdaFenAuthAgreementActivity askToSell() throws Exception {
        flow.resetThrottle();
        MainActivity main = flow.main();
        SpotFlow.tap(main, "邮票");
        Activity category = flow.follow(main);
        SpotFlow.tap(category, "我要出售");
        IxdaFenAuthAgreementActivity agreement = flow.next(category, IxdaFenAuthAgreementActivity.class);
        SpotFlow.await(agreement, "申请现货交易权限");
        return agreement;
    }

    /** Picks the way, types the phone and the SMS code sent to it, and goes on to the identity. */
    private IxdaFenAuthFillInfoActivity verify(IxdaFenAuthAgreementActivity agreement, int way, final String phone) {
        click(agreement.findViewById(way));
        type(agreement.findViewById(R.id.phone_et), phone);
        click(agreement.findViewById(R.id.request_vcode_btn));
        SpotFlow.waitFor("the SMS code", new SpotFlow.Condition() {
            @Override
            public boolean holds() {
                return flow.backend.store().smsCode(phone) != null;
            }
        });
        type(agreement.findViewById(R.id.vcode_et), flow.backend.store().smsCode(phone));
        click(agreement.findViewById(R.id.next_btn));
        return flow.awaitNext(agreement, IxdaFenAuthFillInfoActivity.class);
    }

    @Test
    public void verifyPartnerAccountApplyAsSellerAndApprove() throws Exception {
        Store.Account collector = flow.account("13800008001", "收藏家");
        Store.Account newcomer = flow.account("13800008002", "新人");
        StartupRoutes.of(flow.backend).addHomeTerm("hot_category_stamp", "邮票",
                StartupRoutes.item(0, "1_101_1011", "全品", "", null));

        // the partner platform's member: its real name comes with the verified account
        flow.logIn("13800008001");
        IxdaFenAuthAgreementActivity agreement = askToSell();
        click(agreement.findViewById(R.id.next_btn));
        assertEquals("请选择一种申请方式", ShadowToast.getTextOfLatestToast());
        IxdaFenAuthFillInfoActivity fill = verify(agreement, R.id.yichen_radioButton, "13800000101");
        SpotFlow.await(fill, "张收藏");
        SpotFlow.menu(fill, "下一步");
        SpotFlow.awaitTipShown(fill, "已开通现货交易权限");
        // then the address to trade with is asked for
        flow.awaitNext(fill, EditAddressActivity.class);
        assertArrayEquals(new byte[]{APPROVED, APPROVED}, flow.spot.permissions(collector.userId));

        // a buyer, who then asks to become an advanced seller with the collector as inviter
        flow.logIn("13800008002");
        agreement = askToSell();
        fill = verify(agreement, R.id.buyer_radioButton, "13800008002");
        SpotFlow.menu(fill, "下一步");
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        type(fill.findViewById(R.id.name_et), "李新人");
        SpotFlow.menu(fill, "下一步");
        SpotFlow.awaitTipShown(fill, "已开通现货买家权限");
        flow.awaitNext(fill, EditAddressActivity.class);
        assertEquals(APPROVED, flow.spot.permissions(newcomer.userId)[0]);

        flow.resetThrottle();
        SharedFlow.Host host = flow.host();
        IxdaFenAuthSellerActivity.start(host);
        IxdaFenAuthSellerActivity seller = flow.next(host, IxdaFenAuthSellerActivity.class);
        type(seller.findViewById(R.id.inviter_phone_et), "13800008001");
        click(seller.findViewById(R.id.apply_btn));
        SpotFlow.awaitTipShown(seller, "已提交申请，等待推荐人收藏家同意");
        assertEquals(REVIEWING, flow.spot.permissions(newcomer.userId)[1]);

        // the inviter approves, from the link the application sends
        flow.logIn("13800008001");
        flow.resetThrottle();
        host = flow.host();
        IxdaFenCheckSellerApplicationActivity.start(host, newcomer.userId);
        IxdaFenCheckSellerApplicationActivity check = flow.next(host, IxdaFenCheckSellerApplicationActivity.class);
        SpotFlow.await(check, "李新人");
        click(check.findViewById(R.id.confirm_btn));
        SpotFlow.awaitTipShown(check, "已推荐");
        assertEquals(APPROVED, flow.spot.permissions(newcomer.userId)[1]);
    }
}
