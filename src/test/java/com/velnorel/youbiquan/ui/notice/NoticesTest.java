package com.velnorel.youbiquan.ui.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.velnorel.youbiquan.ui.common.SendActivity;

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
import backend.InfoRoutes;
import backend.StartupRoutes;
import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Exchange notices, from the home tab's entry (a notice link without an id): the list by type, the
 * exchanges shown (kept on the server), one exchange's notices, a notice with its comments, and a
 * comment on it; an exchange without notices of the chosen type says so.
 */
@RunWith(RobolectricTestRunner.class)
// a tall phone, so that a list shows all its rows at once
@Config(qualifiers = "w360dp-h1600dp")
public class NoticesTest {
    private static Backend backend;
    private Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = InfoFlow.startBackend(StartupRoutes.item(2, "", "公告", "", ""));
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

    /** The notices screen, from the home tab's entry. */
    private Activity openNotices() {
        Activity notices = InfoFlow.fromHome("公告");
        assertTrue(notices instanceof NoticesActivity);
        return notices;
    }

    private static ViewPager pager(Activity notices) {
        return (ViewPager) notices.findViewById(R.id.viewpager);
    }

    /** Waits until the page on screen shows the one text and not the other, then gives its texts. */
    private static List<String> awaitPage(final Activity notices, final String shown, final String notShown) {
        InfoFlow.waitFor("the page to show \"" + shown + "\"", pager(notices), new InfoFlow.Condition() {
            @Override
            public boolean holds() {
                List<String> page = InfoFlow.texts(InfoFlow.currentPage(pager(notices)));
                return page.contains(shown) && (notShown == null || !page.contains(notShown));
            }
        });
        return InfoFlow.texts(InfoFlow.currentPage(pager(notices)));
    }

    @Test
    public void noticesByTypeAndExchangeThenOneWithItsCommentsAndANewComment() {
        final Store.Account me = InfoFlow.login(backend, app, "13800000101", "看公告的人");
        final Activity notices = openNotices();

        // every exchange and every type, newest first; the exchanges as tabs
        List<String> all = awaitPage(notices, "[申购]东方邮币关于戊戌狗年生肖邮票等藏品申购的公告", null);
        assertTrue(all.contains("[其他]北方钱币关于春节休市安排的通知"));
        assertTrue(all.contains("[托管]东方邮币关于丙申猴年生肖邮票等藏品托管的公告"));
        List<String> screen = InfoFlow.texts(notices);
        assertTrue(screen.contains("全部"));
        assertTrue(screen.contains("东方邮币"));
        assertTrue(screen.contains("华南文交"));
        assertFalse(screen.contains("北方钱币"));

        // the exchanges shown: 北方钱币 added on the edit panel; the server keeps the choice
        InfoFlow.click(notices.findViewById(R.id.more_arrow_layout));
        InfoFlow.runClock(400);
        View panel = notices.findViewById(R.id.edit_market_container);
        InfoFlow.tap(panel, "北方钱币");
        InfoFlow.runClock(400);
        InfoFlow.click(panel.findViewById(R.id.more_arrow_view));
        InfoFlow.runClock(400);
        InfoFlow.waitFor("the server to keep the exchanges", new InfoFlow.Condition() {
            @Override
            public boolean holds() {
                return "1,2,3".equals(me.exchangeFollows);
            }
        });
        InfoFlow.waitFor("the tab of 北方钱币", notices.getWindow().getDecorView(), new InfoFlow.Condition() {
            @Override
            public boolean holds() {
                return InfoFlow.texts(notices.findViewById(R.id.pagerTabView)).contains("北方钱币");
            }
        });

        // subscription notices only
        InfoFlow.click(notices.findViewById(R.id.notice_filter_shengou_btn));
        List<String> subscriptions = awaitPage(notices, "[申购]华南文交关于山水画份额申购的公告", "[其他]北方钱币关于春节休市安排的通知");
        assertTrue(subscriptions.contains("[申购]东方邮币关于戊戌狗年生肖邮票等藏品申购的公告"));

        // one exchange's subscription notices
        InfoFlow.tap(notices, "华南文交");
        assertEquals(2, pager(notices).getCurrentItem());
        awaitPage(notices, "[申购]华南文交关于山水画份额申购的公告", "[申购]东方邮币关于戊戌狗年生肖邮票等藏品申购的公告");

        // all of its notices
        InfoFlow.click(notices.findViewById(R.id.notice_filter_all_btn));
        awaitPage(notices, "[其他]华南文交交易系统升级通知", null);

        // a notice, its page and its comments (none yet)
        InfoFlow.tap(InfoFlow.currentPage(pager(notices)), "[申购]华南文交关于山水画份额申购的公告");
        Activity detail = InfoFlow.next(notices);
        assertTrue(detail instanceof WebInfoDetailActivity);
        WebView page = InfoFlow.webView(detail.getWindow().getDecorView());
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.contains("/frontend/notice/pages/3102?updateTime="));
        // the page has loaded
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        InfoFlow.awaitText(detail, "申购计算器");
        assertTrue(InfoFlow.texts(detail).contains("通知公告"));
        assertTrue(InfoRoutes.of(backend).readCount(3102) > 0);
        assertTrue(InfoFlow.commentsHeld(backend, 2, "3102").isEmpty());

        // a comment
        InfoFlow.tap(detail, "评论");
        Activity send = InfoFlow.next(detail);
        assertTrue(send instanceof SendActivity);
        InfoFlow.type(send.findViewById(R.id.input_et), "请问山水画份额什么时候公布中签结果？");
        InfoFlow.tapMenu(InfoFlow.toolbarWithItem(send, 1), 1);
        InfoFlow.awaitText(detail, "请问山水画份额什么时候公布中签结果？");
        assertTrue(InfoFlow.texts(detail).contains("看公告的人"));
        // the server holds it under the notice
        List<String> held = InfoFlow.commentsHeld(backend, 2, "3102");
        assertEquals(1, held.size());
        assertEquals("请问山水画份额什么时候公布中签结果？", held.get(0));
    }

    @Test
    public void anExchangeWithoutNoticesOfTheTypeSaysSo() {
        Activity notices = openNotices();
        awaitPage(notices, "[申购]东方邮币关于戊戌狗年生肖邮票等藏品申购的公告", null);
        InfoFlow.tap(notices, "华南文交");
        awaitPage(notices, "[其他]华南文交交易系统升级通知", null);

        // 华南文交 has no custody notices
        InfoFlow.click(notices.findViewById(R.id.notice_filter_tuoguan_btn));
        List<String> page = awaitPage(notices, "没有发布公告", "[其他]华南文交交易系统升级通知");
        assertFalse(page.contains("[申购]华南文交关于山水画份额申购的公告"));
    }
}
