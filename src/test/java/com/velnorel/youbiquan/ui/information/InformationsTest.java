package com.velnorel.youbiquan.ui.information;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.velnorel.youbiquan.ui.notice.InfoFlow;
import com.velnorel.youbiquan.ui.notice.WebInfoDetailActivity;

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
 * News, from the home tab's entries (news links): the categories from the server's dictionary, a
 * category's articles under its top article, switching categories from the category panel, and an
 * article; a category without articles says so.
 */
@RunWith(RobolectricTestRunner.class)
// a tall phone, so that a list shows all its rows at once
@Config(qualifiers = "w360dp-h1600dp")
public class InformationsTest {
    private static Backend backend;
    private Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = InfoFlow.startBackend(StartupRoutes.item(4, "", "资讯", "", ""),
                StartupRoutes.item(44, "9", "专题资讯", "", ""));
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

    private static List<String> awaitPage(final Activity news, final String shown) {
        final ViewPager pager = (ViewPager) news.findViewById(R.id.viewpager);
        InfoFlow.waitFor("the page to show \"" + shown + "\"", pager, new InfoFlow.Condition() {
            @Override
            public boolean holds() {
                return InfoFlow.texts(InfoFlow.currentPage(pager)).contains(shown);
            }
        });
        return InfoFlow.texts(InfoFlow.currentPage(pager));
    }

    @Test
    public void categoriesThenACategoryWithItsTopArticleThenAnArticle() {
        InfoFlow.login(backend, app, "13800000201", "看资讯的人");
        Activity news = InfoFlow.fromHome("资讯");
        assertTrue(news instanceof InformationsMainActivity);

        // the recommended tab first, then the server's categories
        InfoFlow.awaitText(news, "收藏知识");
        List<String> tabs = InfoFlow.texts(news);
        assertTrue(tabs.contains("推荐"));
        assertTrue(tabs.contains("行业动态"));
        assertTrue(tabs.contains("市场分析"));

        // recommended articles, the newest top one above them
        List<String> recommended = awaitPage(news, "生肖板块本周走势分析");
        assertTrue(recommended.contains("邮币卡市场周报：成交额环比上升"));
        assertTrue(recommended.contains("如何辨别生肖邮票的品相"));
        assertFalse(recommended.contains("纪念币收藏入门"));

        // one category: its articles and its own top article
        InfoFlow.tap(news, "收藏知识");
        List<String> knowledge = awaitPage(news, "纪念币收藏入门");
        assertTrue(knowledge.contains("如何辨别生肖邮票的品相"));
        assertFalse(knowledge.contains("生肖板块本周走势分析"));

        // another category from the category panel
        InfoFlow.click(news.findViewById(R.id.more_arrow_layout));
        InfoFlow.runClock(400);
        InfoFlow.tap(news.findViewById(R.id.topic_category_layout), "市场分析");
        List<String> analysis = awaitPage(news, "生肖板块本周走势分析");
        assertFalse(analysis.contains("纪念币收藏入门"));

        // an article: its page, and the author's account opening entry
        InfoFlow.tap(news, "行业动态");
        awaitPage(news, "多家交易所发布春节休市安排");
        InfoFlow.tap(InfoFlow.currentPage((ViewPager) news.findViewById(R.id.viewpager)), "邮币卡市场周报：成交额环比上升");
        Activity article = InfoFlow.next(news);
        assertTrue(article instanceof WebInfoDetailActivity);
        WebView page = InfoFlow.webView(article.getWindow().getDecorView());
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.contains("/frontend/blog/pages/4001?updateTime="));
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        InfoFlow.awaitText(article, "开户");
        assertTrue(InfoFlow.texts(article).contains("资讯"));
    }

    @Test
    public void aCategoryWithoutArticlesSaysSo() {
        // a news category link (type 44): the entry's name is the title
        Activity list = InfoFlow.fromHome("专题资讯");
        assertTrue(list instanceof InformationListActivity);
        InfoFlow.awaitText(list, "还没有资讯");
        assertTrue(InfoFlow.texts(list).contains("专题资讯"));
        assertFalse(InfoFlow.texts(list).contains("邮币卡市场周报：成交额环比上升"));
    }
}
