package com.velnorel.priradex.ui;

import static com.velnorel.priradex.ui.PriradexFlow.await;
import static com.velnorel.priradex.ui.PriradexFlow.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.base.ui.SharedFlow;
import com.velnorel.youbiquan.AppRun;
import com.zx.datamodels.store.entity.Product;
import com.zx.datamodels.store.entity.ProductDescription;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import priradex.adapter.StoreProductAdapter;
import cc.fentefen.youbiquan.R;

/**
 * Job 1: browse the custody market from the home tab: recommended merchants, offers to buy and to
 * sell, recent deals, the host-stock products with their alerts, listing records, search.
 */
@RunWith(RobolectricTestRunner.class)
public class PriradexBrowseJobTest {
    private final PriradexFlow flow = new PriradexFlow();
    private Store.Account seller;
    private Store.Account buyer;

    @Before
    public void setUp() throws Exception {
        flow.start();
        seller = flow.account("13788000001", "包托商甲");
        buyer = flow.account("13788000002", "藏家乙");
        flow.store.approveMerchant(seller.userId);
        flow.store.approveBuyer(buyer.userId);
        long sell = flow.store.addOffer(seller.userId, 7001, true, 16.5, 100);
        flow.store.addOffer(buyer.userId, 7002, false, 9.8, 50);
        flow.store.completeOrder(flow.store.addOrder(buyer.userId, sell, 10));
        flow.logInAs("13788000002");
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    @Test
    public void browseTheMarketFromTheHomeTab() throws Exception {
        PriradexMainActivity market = flow.market();
        // the store: the recommended merchant with his offer, and all offers
        await(market, "推荐包托商");
        await(market, "包托商甲");
        await(market, "当前包托: 丙申猴年生肖邮票");
        PriradexFlow.awaitRow(market, "挂牌价(元)：16.50");
        PriradexFlow.awaitRow(market, "挂牌价(元)：9.80");
        // an offer that comes without its merchant and availability still gets its row
        Product bare = new Product();
        bare.setProductDesc(new ProductDescription());
        StoreProductAdapter rows = new StoreProductAdapter(market, 1, 1);
        rows.addItem(bare);
        assertNotNull(rows.getView(0, null, new ListView(market)));
        PriradexFlow.tab(market, "成交");
        await(market, "买方:");
        assertTrue(AppRun.visibleTexts(market).contains("藏家乙"));

        // the host-stock products of the notices; the alert of the notice that has one
        PriradexFlow.tab(market, "包托信息");
        await(market, "生肖猴大版");
        // the list sits scrolled to its end: the user scrolls up to the first notice
        ((StickyListHeadersListView) market.findViewById(R.id.priradex_listView)).setSelection(0);
        AppRun.settle(200);
        await(market, "丙申猴年生肖邮票");
        tap(market, "预约提醒");
        SharedFlow.waitFor("the alert", new SharedFlow.Condition() {
            @Override
            public boolean holds() {
                return flow.store.alertOpen(buyer.userId, 501);
            }
        });

        // listing records: the opened products
        PriradexFlow.tab(market, "包托记录");
        PriradexFlow.tab(market, "已上市已开板");
        await(market, "长城纪念卡");

        // search by part of a name
        SharedFlow.click((View) market.findViewById(R.id.dialog_search_input).getParent());
        Activity search = AppRun.follow(market);
        TextView input = (TextView) search.findViewById(R.id.dialog_search_input);
        SharedFlow.type(input, "纪念");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(search, "古代文学家纪念张");
        assertTrue(AppRun.visibleTexts(search).contains("长城纪念卡"));
        assertFalse(AppRun.visibleTexts(search).contains("生肖猴大版"));

        // a search that matches nothing shows the empty list's text
        SharedFlow.type(input, "青铜器");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(search, "暂无数据");
        assertFalse(AppRun.visibleTexts(search).contains("长城纪念卡"));
    }
}
