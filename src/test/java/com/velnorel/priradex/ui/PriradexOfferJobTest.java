/*
 * Takes one sell offer through its life: published, edited and removed by an approved seller.
 * After each step the test checks both the screen and the store's offers of the seller. On both
 * the publish and the edit screen, the toolbar's menu item at index 1 submits.
 */
package com.velnorel.priradex.ui;

import static com.velnorel.priradex.ui.PriradexFlow.await;
import static com.velnorel.priradex.ui.PriradexFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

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
 * Job 3: an approved seller publishes a sell offer from the market (picks the product, types
 * price and quantities; an empty price is refused), edits its price and removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PriradexOfferJobTest {
    private static final String PHONE = "13788000021";
    private final PriradexFlow flow = new PriradexFlow();
    private Store.Account seller;

    @Before
    public void setUp() throws Exception {
        flow.start();
        seller = flow.account(PHONE, "包托商丁");
        flow.store.approveMerchant(seller.userId);
        flow.logInAs(PHONE);
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    @Test
    public void publishEditAndRemoveAnOffer() throws Exception {
        // approvedMarket waits until the stored pref_priradex_state is 5 before returning, so the
        // seller's approved state is in place before 我要出售 is tapped.
        PriradexMainActivity market = flow.approvedMarket();
        tap(market, "我要出售");
        PriradexChooseStockActivity choose = flow.flow.next(market, PriradexChooseStockActivity.class);
        // a trailing space typed while the search is on its way: that search's rows still come
        await(choose, "古代文学家纪念张");
        EditText search = (EditText) choose.findViewById(R.id.search_et);
        // The second setText arrives while the search for "丙申" is still on its way.
        search.setText("丙申");
        search.setText("丙申 ");
        // Passes once the unfiltered row 古代文学家纪念张 is gone, that is, once a search's rows have
        // replaced the starting list despite the trailing space.
        SharedFlow.waitFor("the search's rows", new SharedFlow.Condition() {
            @Override
            public boolean holds() {
                return !AppRun.visibleTexts(choose).contains("古代文学家纪念张");
            }
        });
        PriradexFlow.row((ListView) choose.findViewById(R.id.listView), "丙申猴年生肖邮票");
        PriradexPublishOfferActivity publish = flow.flow.next(choose, PriradexPublishOfferActivity.class);
        await(publish, "丙申猴年生肖邮票");

        // no price: refused on the screen, nothing sent
        SharedFlow.type(publish.findViewById(R.id.input_quantity_et), "20");
        SharedFlow.type(publish.findViewById(R.id.input_min_quantity_et), "2");
        // With the price empty, the toast names the product and the store stays empty.
        SharedFlow.tapMenu(publish.getToolbar(), 1);
        assertEquals("请填写丙申猴年生肖邮票的报价", ShadowToast.getTextOfLatestToast());
        assertTrue(flow.store.offersOf(seller.userId).isEmpty());

        SharedFlow.type(publish.findViewById(R.id.input_offer_et), "18.8");
        SharedFlow.tapMenu(publish.getToolbar(), 1);
        SharedFlow.awaitTip(publish, "发布成功");
        List<JsonObject> offers = flow.store.offersOf(seller.userId);
        assertEquals(1, offers.size());
        // The price is compared with a tolerance of 0.001 because it is a double; saleBuyFlag true
        // marks a sell offer, like the true passed to addOffer in the other jobs.
        assertEquals(18.8, offers.get(0).get("price").getAsDouble(), 0.001);
        assertEquals(20, offers.get(0).get("quantity").getAsInt());
        assertTrue(offers.get(0).get("saleBuyFlag").getAsBoolean());

        // the market lists it; its page offers the owner edit and remove
        await(market, "挂牌价(元)：18.80");
        // Clears the flow's throttle, as market() does before its banner click, before this tap
        // opens a new screen.
        flow.flow.resetThrottle();
        tap(market, "丙申猴年生肖邮票");
        PriradexProductDetailWithPutOrderActivity detail = flow.flow.next(market, PriradexProductDetailWithPutOrderActivity.class);
        await(detail, "18.8");
        SharedFlow.click(detail.findViewById(R.id.edit_btn));
        PriradexEditOfferActivity edit = flow.flow.next(detail, PriradexEditOfferActivity.class);
        // The edit screen shows the price with two decimals (18.80), while the detail screen shows
        // 18.8.
        await(edit, "18.80");
        SharedFlow.type(edit.findViewById(R.id.input_offer_et), "19.5");
        SharedFlow.tapMenu(edit.getToolbar(), 1);
        SharedFlow.awaitTip(edit, "修改成功");
        assertEquals(19.5, flow.store.offersOf(seller.userId).get(0).get("price").getAsDouble(), 0.001);
        // The detail screen, still open under the edit screen, shows the new price.
        await(detail, "19.5");

        SharedFlow.click(detail.findViewById(R.id.delete_btn));
        PriradexFlow.confirm();
        SharedFlow.awaitTip(detail, "删除成功");
        assertTrue(flow.store.offersOf(seller.userId).isEmpty());
    }
}
