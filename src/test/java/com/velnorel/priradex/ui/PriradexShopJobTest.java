/*
 * Covers both sides of a finished order. The buyer rates the seller, and the rating screen rejects
 * first a missing star score and then empty text. The seller then sees the rating, the badges and
 * the clearing figures in his shop, and submits a margin payment, which needs a transfer
 * screenshot. setUp builds the backend state directly in the store (approvals, one offer, one
 * completed order of 4 finished a day ago), and the UI steps only read it. Checks mix awaited
 * screen texts with direct store reads such as reviewsReceived and states.
 */
package com.velnorel.priradex.ui;

import static com.velnorel.priradex.ui.PriradexFlow.await;
import static com.velnorel.priradex.ui.PriradexFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RatingBar;
import android.widget.TextView;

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
 * Job 7: the buyer rates the seller of a finished order (no stars or no words are refused); the
 * seller reads the rating in his shop, whose badges and clearing statement follow the orders, and
 * pays a margin by the transfer's screenshot (not without it).
 */
@RunWith(RobolectricTestRunner.class)
public class PriradexShopJobTest {
    private static final String SELLER = "13788000061";
    private static final String BUYER = "13788000062";
    private static final String PRODUCT = "丙申猴年生肖邮票";
    private final PriradexFlow flow = new PriradexFlow();
    /**
     * Kept as a field because the test reads the seller's ratings and states by his user id after
     * setUp.
     */
    private Store.Account seller;

    @Before
    public void setUp() throws Exception {
        flow.start();
        seller = flow.account(SELLER, "包托商子");
        Store.Account buyer = flow.account(BUYER, "收藏商丑");
        flow.store.approveMerchant(seller.userId);
        // The buyer is approved both as a merchant and as a buyer.
        flow.store.approveMerchant(buyer.userId);
        flow.store.approveBuyer(buyer.userId);
        long offer = flow.store.addOffer(seller.userId, 7001, true, 16.5, 100);
        // 4 units at 16.5 give the 66.00 that the shop and the clearing history show.
        long order = flow.store.addOrder(buyer.userId, offer, 4);
        flow.store.completeOrder(order);
        // The order is completed and then marked as finished one day ago, so it counts in the
        // seller's clearing figures.
        flow.store.finishedDaysAgo(order, 1);
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    @Test
    public void rateReadRatingsClearingAndPayAMargin() throws Exception {
        // the buyer rates the seller
        PriradexOrderDetailActivity detail = flow.order(BUYER, PRODUCT);
        await(detail, "评价");
        tap(detail, "评价");
        PriradexOrderCommentActivity comment = flow.flow.next(detail, PriradexOrderCommentActivity.class);
        // The empty form is submitted twice. The first answer is the star tip, because the score
        // is checked before the text, and only after a rating is set does the text tip appear.
        SharedFlow.click(comment.findViewById(R.id.priradex_order_comment_confirm));
        SharedFlow.awaitTip(comment, "评价分数不能少于半颗星哦");
        ((RatingBar) comment.findViewById(R.id.priradex_order_comment_star)).setRating(4.5f);
        SharedFlow.click(comment.findViewById(R.id.priradex_order_comment_confirm));
        SharedFlow.awaitTip(comment, "评价内容不能为空哦");
        SharedFlow.type(comment.findViewById(R.id.priradex_order_comment_content_tv), "包托及时，沟通顺畅");
        SharedFlow.click(comment.findViewById(R.id.priradex_order_comment_confirm));
        SharedFlow.awaitTip(comment, "评价成功");
        List<JsonObject> ratings = flow.store.reviewsReceived(seller.userId, true);
        assertEquals(1, ratings.size());
        // The stored rating is compared as a double with a tolerance of 0.01.
        assertEquals(4.5, ratings.get(0).get("reviewsRating").getAsDouble(), 0.01);

        // the seller's shop: the order waits for his rating; his rating and the statement
        flow.logInAs(SELLER);
        PriradexMainActivity market = flow.approvedMarket();
        tap(market, "我的买卖");
        PriradexMerchantDetailActivity shop = flow.flow.next(market, PriradexMerchantDetailActivity.class);
        await(shop, "66.00");
        // The badge counts the one finished order that still waits for the seller's own rating.
        assertEquals("1", ((TextView) shop.findViewById(R.id.badge_to_comment)).getText().toString());
        assertEquals("4.5", ((TextView) shop.findViewById(R.id.priradex_seller_rating_stars_text)).getText().toString());

        SharedFlow.click(shop.findViewById(R.id.priradex_comment_summary));
        PriradexCommentListActivity ratingsList = flow.flow.next(shop, PriradexCommentListActivity.class);
        PriradexFlow.tab(ratingsList, "出售信誉");
        await(ratingsList, "包托及时，沟通顺畅");
        assertTrue(AppRun.visibleTexts(ratingsList).contains("1人评价"));

        // The throttle is reset before a second navigation from the same shop screen.
        flow.flow.resetThrottle();
        SharedFlow.click(shop.findViewById(R.id.priradex_clearing_summary));
        PriradexMerchantClearingActivity clearing = flow.flow.next(shop, PriradexMerchantClearingActivity.class);
        await(clearing, PRODUCT);
        assertTrue(AppRun.visibleTexts(clearing).contains("100.00%"));
        assertTrue(AppRun.visibleTexts(clearing).contains("65.67"));
        SharedFlow.click(clearing.findViewById(R.id.priradex_clearing_history));
        PriradexClearingHistoryActivity history = flow.flow.next(clearing, PriradexClearingHistoryActivity.class);
        await(history, "成交笔数：");
        assertTrue(AppRun.visibleTexts(history).contains("66.00"));

        // the margin: not without the screenshot
        flow.flow.resetThrottle();
        SharedFlow.click(shop.findViewById(R.id.permission_props_tv));
        PriradexPropsAndPermissionActivity props = flow.flow.next(shop, PriradexPropsAndPermissionActivity.class);
        await(props, "缴纳保证金");
        tap(props, "缴纳保证金");
        PriradexApplyMarginsActivity margins = flow.flow.next(props, PriradexApplyMarginsActivity.class);
        // Without a screenshot the submit only shows a toast, and the second entry of the seller's
        // states stays 0.
        SharedFlow.click(margins.findViewById(R.id.sure_btn));
        assertEquals("请上传截图", ShadowToast.getTextOfLatestToast());
        assertEquals(0, flow.store.states(seller.userId)[1]);
        SharedFlow.click(margins.findViewById(R.id.upload_img_btn));
        // The upload button offers a choice dialog. "相册导入" is picked, and pickPicture then hands
        // transfer.jpg back to the screen.
        SharedFlow.chooseInLatestDialog("相册导入");
        flow.pickPicture(margins, "transfer.jpg");
        SharedFlow.click(margins.findViewById(R.id.sure_btn));
        SharedFlow.awaitTip(margins, "提交成功");
        // After a successful submission the second entry of the seller's states is 2.
        assertEquals(2, flow.store.states(seller.userId)[1]);
    }
}
