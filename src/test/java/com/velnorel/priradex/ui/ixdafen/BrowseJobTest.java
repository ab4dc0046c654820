package com.velnorel.priradex.ui.ixdafen;

import static com.velnorel.base.ui.SharedFlow.click;
import static com.velnorel.base.ui.SharedFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import com.velnorel.youbiquan.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

import backend.StartupRoutes;
import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 1: browsing the spot market from the home tab's stamp section: a category's listings, one
 * value of an option, searching the metas of the category, the listings of a meta sorted by price
 * and filtered in the side drawer, and the metas issued in a year.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class BrowseJobTest {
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
    public void browseFilterSortSearchAndListByYear() throws Exception {
        Store.Account seller = flow.seller("13800003001", "邮商");
        Store.Account buyer = flow.seller("13800003002", "藏友");
        flow.spot.publishListing(seller.userId, 9001, true, 120, 5, 1011L, null);
        flow.spot.publishListing(seller.userId, 9001, true, 80, 3, 1012L, null);
        flow.spot.publishListing(seller.userId, 9004, true, 50, 2, null, null);
        flow.spot.publishListing(buyer.userId, 9002, false, 60, 1, 1011L, null);
        // the home tab's stamp section: category 1, its items are values of option 101
        StartupRoutes.of(flow.backend).addHomeTerm("hot_category_stamp", "邮票",
                StartupRoutes.item(0, "1_101_1011", "全品", "", null),
                StartupRoutes.item(0, "1_101_1012", "上品", "", null));

        MainActivity main = flow.main();
        SpotFlow.tap(main, "邮票");
        Activity category = flow.follow(main);
        assertEquals(IxdaFenProductPagerByCategoryActivity.class, category.getClass());
        SpotFlow.await(category, "丁酉鸡年生肖邮票");
        SpotFlow.await(category, "挂牌价(元)：120.00");
        SpotFlow.await(category, "挂牌价(元)：80.00");
        assertNull("a coin is not a stamp", SpotFlow.view(category, "航天纪念币"));

        // one value of the option
        flow.resetThrottle();
        SpotFlow.tap(main, "全品");
        Activity perfect = flow.follow(main);
        SpotFlow.await(perfect, "挂牌价(元)：120.00");
        SpotFlow.await(perfect, "丁酉鸡年生肖邮票");
        assertNull(SpotFlow.view(perfect, "挂牌价(元)：80.00"));

        // search the category's metas
        click((View) category.findViewById(R.id.dialog_search_input).getParent());
        IxdaFenSearchActivity search = flow.next(category, IxdaFenSearchActivity.class);
        type(search.findViewById(R.id.dialog_search_input), "生肖");
        SpotFlow.await(search, "丁酉鸡年生肖邮票");
        assertNull("the search keeps to the category", SpotFlow.view(search, "生肖猴纪念币"));
        SpotFlow.tap(search, "丙申猴年生肖邮票");
        SpotFlow.await(search, "挂牌价(元)：80.00");
        SpotFlow.tap(search, "价格");
        SpotFlow.settle(1500);
        assertEquals(Arrays.asList("挂牌价(元)：80.00", "挂牌价(元)：120.00"), SpotFlow.textsStartingWith(search, "挂牌价"));

        // the side drawer's filter
        SpotFlow.menu(search, "筛选");
        SpotFlow.tapIn(search, R.id.right_menu_layout, "上品");
        SpotFlow.tapIn(search, R.id.right_menu_layout, "确定");
        SpotFlow.settle(1500);
        // (the pager keeps its next page, the offers to sell, beside the shown one)
        assertEquals(new HashSet<String>(Arrays.asList("挂牌价(元)：80.00")),
                new HashSet<String>(SpotFlow.textsStartingWith(search, "挂牌价")));

        // the metas of a year
        type(search.findViewById(R.id.dialog_search_input), "");
        click(search.findViewById(R.id.filter_by_year_btn));
        SpotFlow.pickInLatestDialog("2016");
        IxdaFenMetaListByYearActivity byYear = flow.next(search, IxdaFenMetaListByYearActivity.class);
        SpotFlow.await(byYear, "2016年发行藏品");
        SpotFlow.await(byYear, "丙申猴年生肖邮票");
        SpotFlow.await(byYear, "生肖猴纪念币");
        SpotFlow.await(byYear, "熊猫电话卡");
        assertNull(SpotFlow.view(byYear, "丁酉鸡年生肖邮票"));
    }
}
