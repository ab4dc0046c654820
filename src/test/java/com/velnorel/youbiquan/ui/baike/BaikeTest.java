package com.velnorel.youbiquan.ui.baike;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.support.v4.view.ViewPager;

import com.velnorel.youbiquan.ui.notice.InfoFlow;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.Backend;
import backend.StartupRoutes;
import cc.fentefen.youbiquan.R;

/**
 * The stamp and coin encyclopedia, from the home tab's entry (an encyclopedia link without an id): the categories
 * as tabs, the recommended goods, a category's goods and the filter by sub-category and region; a
 * filter no goods match says so.
 */
@RunWith(RobolectricTestRunner.class)
// a tall phone, so that a list shows all its rows at once
@Config(qualifiers = "w360dp-h1600dp")
public class BaikeTest {
    private static Backend backend;
    private Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = InfoFlow.startBackend(StartupRoutes.item(140, "", "百科", "", ""));
    }

    @AfterClass
    public static void stopBackend() {
        InfoFlow.stopBackend(backend);
    }

    @Before
    public void setUp() throws Exception {
        app = InfoFlow.setUp();
    }

    @After
    public void tearDown() {
        InfoFlow.tearDown(backend);
    }

    private Activity openBaike() {
        Activity baike = InfoFlow.fromHome("百科");
        assertTrue(baike instanceof BaikeActivity);
        return baike;
    }

    private static List<String> awaitPage(final Activity baike, final String shown, final String notShown) {
        final ViewPager pager = (ViewPager) baike.findViewById(R.id.viewpager);
        InfoFlow.waitFor("the page to show \"" + shown + "\"", pager, new InfoFlow.Condition() {
            @Override
            public boolean holds() {
                List<String> page = InfoFlow.texts(InfoFlow.currentPage(pager));
                return page.contains(shown) && (notShown == null || !page.contains(notShown));
            }
        });
        return InfoFlow.texts(InfoFlow.currentPage(pager));
    }

    /** Picks the categories in the filter drawer and confirms; the list reloads with the filter. */
    private static void filter(Activity baike, String... categories) {
        InfoFlow.tapMenu(InfoFlow.toolbarWithItem(baike, 1), 1);
        // the drawer slides in
        InfoFlow.drawFrames(baike.findViewById(R.id.drawerLayout), 500);
        for (String category : categories) {
            InfoFlow.tap(baike.findViewById(R.id.right_menu_layout), category);
        }
        InfoFlow.click(baike.findViewById(R.id.sure_btn));
        // the drawer slides out; the list goes back to its top and pulls a refresh
        InfoFlow.drawFrames(baike.findViewById(R.id.drawerLayout), 600);
    }

    @Test
    public void categoriesRecommendedGoodsAndAFilteredList() {
        Activity baike = openBaike();

        // categories as tabs after the recommended one
        InfoFlow.awaitText(baike, "钱币");
        List<String> tabs = InfoFlow.texts(baike);
        assertTrue(tabs.contains("推荐"));
        assertTrue(tabs.contains("邮票"));
        assertTrue(tabs.contains("地方"));

        // the recommended goods by group
        List<String> recommended = awaitPage(baike, "热门钱币", null);
        assertTrue(recommended.contains("新品推荐"));
        assertTrue(recommended.contains("丁酉鸡年生肖邮票"));
        assertTrue(recommended.contains("航天纪念币"));

        // a category's goods
        InfoFlow.tap(baike, "钱币");
        List<String> coins = awaitPage(baike, "第五套人民币壹佰元", null);
        assertTrue(coins.contains("航天纪念币"));
        assertTrue(coins.contains("生肖猴纪念币"));
        assertFalse(coins.contains("丙申猴年生肖邮票"));

        // filtered by a sub-category
        filter(baike, "纸币");
        List<String> notes = awaitPage(baike, "第五套人民币壹佰元", "航天纪念币");
        assertFalse(notes.contains("生肖猴纪念币"));

        // the region category: one region's sub-category
        InfoFlow.tap(baike, "地方");
        List<String> regions = awaitPage(baike, "北京风光邮资片", null);
        assertTrue(regions.contains("上海外滩邮资片"));
        filter(baike, "华东", "上海");
        awaitPage(baike, "上海外滩邮资片", "北京风光邮资片");
    }

    @Test
    public void aFilterNoGoodsMatchSaysSo() {
        Activity baike = openBaike();
        InfoFlow.awaitText(baike, "地方");
        InfoFlow.tap(baike, "地方");
        awaitPage(baike, "北京风光邮资片", null);

        filter(baike, "华东", "江苏");
        awaitPage(baike, "没有相关内容", "上海外滩邮资片");
    }
}
