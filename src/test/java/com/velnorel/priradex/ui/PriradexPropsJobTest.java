/*
 * Drives a seller through the market app under Robolectric. The seller is an approved merchant
 * with an approved margin of 5000 and 40 credits. He goes from his shop to the permissions and
 * props page, then buys the recommended-slot prop on its detail page. The run is checked on two
 * sides: on screen by awaited texts, and on the backend through SharedRoutes, by reading the
 * seller's holdings and credits once the purchase tip has shown.
 */
package com.velnorel.priradex.ui;

import static com.velnorel.priradex.ui.PriradexFlow.await;
import static com.velnorel.priradex.ui.PriradexFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.velnorel.base.ui.SharedFlow;
import com.velnorel.base.ui.props.PropsDetailActivity;
import com.velnorel.youbiquan.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.List;

import backend.SharedRoutes;
import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 58: the seller's margin, approved by the platform's staff, shows on his shop and on its
 * permissions and props page, and a prop of that page's grid (a recommended shop slot) is bought
 * with his credits.
 */
@RunWith(RobolectricTestRunner.class)
public class PriradexPropsJobTest {
    /**
     * The same phone number creates the account in setUp and logs in in the test, so the two must
     * stay equal.
     */
    private static final String SELLER = "13788000071";
    private final PriradexFlow flow = new PriradexFlow();
    private Store.Account seller;
    private SharedRoutes shared;

    @Before
    public void setUp() throws Exception {
        flow.start();
        // SharedRoutes wraps the backend that start() brings up, so this line has to come after
        // flow.start().
        shared = SharedRoutes.of(flow.flow.backend);
        seller = flow.account(SELLER, "包托商寅");
        flow.store.approveMerchant(seller.userId);
        flow.store.approveMargin(seller.userId, new BigDecimal("5000"));
        shared.grantCredits(seller.userId, 40);
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    @Test
    public void marginShownAndAPropBoughtWithCredits() throws Exception {
        flow.logInAs(SELLER);
        PriradexMainActivity market = flow.approvedMarket();
        tap(market, "我的买卖");
        PriradexMerchantDetailActivity shop = flow.flow.next(market, PriradexMerchantDetailActivity.class);
        // The amount follows from the margin approved in setUp: 5000 is shown with two decimals as
        // 5000.00.
        await(shop, "保证金：5000.00元");

        // the margin is paid and approved: a top-up or a refund is offered
        SharedFlow.click(shop.findViewById(R.id.permission_props_tv));
        PriradexPropsAndPermissionActivity props = flow.flow.next(shop, PriradexPropsAndPermissionActivity.class);
        await(props, "申请补缴");
        assertTrue(AppRun.visibleTexts(props).contains("申请退保证金"));

        // the props grid: the shop's props; one bought with credits
        await(props, "推荐位");
        tap(props, "推荐位");
        PropsDetailActivity detail = flow.flow.next(props, PropsDetailActivity.class);
        await(detail, "店铺展示在推荐列表中");
        SharedFlow.click(detail.findViewById(R.id.buy_btn));
        // The buy button opens its order dialog asynchronously. The test polls until the latest
        // dialog is the one holding confirm_btn, because an earlier dialog may still be the latest
        // one.
        SharedFlow.waitFor("the order", new SharedFlow.Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() != null
                        && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn) != null;
            }
        });
        Dialog confirm = ShadowDialog.getLatestDialog();
        SharedFlow.click(confirm.findViewById(R.id.confirm_btn));
        SharedFlow.awaitTip(detail, "购买成功");
        // Exactly one holding is expected. Its target is the seller's own user id, written as a
        // string.
        List<SharedRoutes.Holding> held = shared.holdings(seller.userId);
        assertEquals(1, held.size());
        assertEquals(1L, held.get(0).groupId);
        assertEquals(150, held.get(0).targetType);
        assertEquals(String.valueOf(seller.userId), held.get(0).targetId);
        // The seller starts with 40 credits and ends with 10, so the prop cost 40 − 10 = 30
        // credits.
        assertEquals(10, shared.credits(seller.userId));
    }
}
