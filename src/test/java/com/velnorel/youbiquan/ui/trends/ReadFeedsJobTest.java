package com.velnorel.youbiquan.ui.trends;

import static com.velnorel.youbiquan.ui.trends.CommunityFlow.awaitText;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.click;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.findText;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.indexOf;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.root;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.settle;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.JsonObject;
import com.velnorel.base.ui.login.LoginActivity;
import com.velnorel.youbiquan.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import app.support.DeepLinkRouter;
import backend.FeedRoutes;
import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 2: read the feeds: the all feed with the hot topics above it (newest first, and the hot
 * list of a period), the topic-type page, the followed users' page (which asks for a login
 * first) and the forum and complaint lists opened from their links.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class ReadFeedsJobTest {
    private final CommunityFlow flow = new CommunityFlow();
    private Store.Account me;
    private Store.Account friend;
    private Store.Account stranger;

    @Before
    public void setUp() throws Exception {
        flow.start();
        me = flow.account("13600080001", "读者");
        friend = flow.account("13600080002", "老朋友");
        stranger = flow.account("13600080003", "路人甲");
        JsonObject stamps = flow.topic("邮票行情");
        flow.feeds.postAs(stranger.userId, "路人的旧动态", null, null, 0, 3 * 24 * 60);
        flow.feeds.postAs(friend.userId, "朋友说邮票涨了", null,
                CommunityFlow.tags(FeedRoutes.topicTag(stamps)), 0, 30);
        flow.feeds.postAs(stranger.userId, "论坛里的讨论", null, null, 1, 20);
        flow.feeds.postAs(stranger.userId, "我要投诉某平台", null, null, 2, 10);
        // the reader follows the friend (from another device)
        flow.call("follow", flow.backend.store().issueToken(me), "{\"idText\":\"" + friend.userId + "\"}");
        long liked = flow.feeds.postAs(stranger.userId, "路人的新动态", null, null, 0, 5);
        flow.feeds.commentAs(friend.userId, 99, String.valueOf(liked), "顶");
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    @Test
    public void allFeedWithHotTopicsThenTopicTypeThenFollowedAfterLogin() {
        MainActivity main = flow.openMain();
        PageHost host = flow.openTrendsTab(main);
        View tab = host.getView();

        // the all feed: newest first, with the hot topics above it
        awaitText(tab, "路人的新动态");
        List<String> shown = texts(tab);
        assertTrue(shown.toString(), indexOf(shown, "邮票行情") >= 0);
        assertTrue(shown.toString(), indexOf(shown, "路人的新动态") < indexOf(shown, "朋友说邮票涨了"));
        assertTrue(shown.toString(), indexOf(shown, "朋友说邮票涨了") < indexOf(shown, "路人的旧动态"));

        // the 24-hour hot list leaves out what is older than a day and puts the commented first
        click(tab.findViewById(R.id.trends_day_btn));
        settle(500);
        awaitText(tab, "路人的新动态");
        assertNull(findText(tab, "路人的旧动态"));
        shown = texts(tab);
        assertTrue(shown.toString(), indexOf(shown, "路人的新动态") < indexOf(shown, "我要投诉某平台"));

        // the topic page: only trends that name a topic
        ViewPager pager = (ViewPager) tab.findViewById(R.id.viewpager);
        tapTab(tab, "话题");
        assertEquals(1, pager.getCurrentItem());
        View topicPage = pageView(host, TrendsListFragment2.class);
        assertNotNull(topicPage);
        awaitText(topicPage, "朋友说邮票涨了");
        assertNull(findText(topicPage, "路人的新动态"));

        // the followed page asks for a login first
        tapTab(tab, "关注");
        assertEquals(1, pager.getCurrentItem());
        LoginActivity login = CommunityFlow.next(main, LoginActivity.class);
        flow.logInOn(login, "13600080001");
        // after the login the page it asked for opens
        CommunityFlow.frames(tab.getRootView(), 800);
        settle(300);
        assertEquals(2, pager.getCurrentItem());
        View followedPage = pageView(host, TrendsListFragment.class);
        awaitText(followedPage, "朋友说邮票涨了");
        assertNull(findText(followedPage, "路人的新动态"));
        assertNull(findText(followedPage, "我要投诉某平台"));
    }

    @Test
    public void forumAndComplaintListsFromTheirLinks() {
        // the forum and complaint lists are opened by in-app links (link type 51)
        MainActivity main = flow.openMain();
        DeepLinkRouter.dispatchSimple(main, 51, "1");
        StampOrComplainTrendListActivity forum = CommunityFlow.next(main, StampOrComplainTrendListActivity.class);
        awaitText(root(forum), "论坛里的讨论");
        assertNotNull(findText(root(forum), "邮币卡论坛"));
        assertNull(findText(root(forum), "我要投诉某平台"));
        assertNull(findText(root(forum), "路人的新动态"));

        // the app drops a second launch of the same screen within 800 ms (wall clock)
        settle(800);
        DeepLinkRouter.dispatchSimple(main, 51, "2");
        StampOrComplainTrendListActivity complaints = CommunityFlow.next(main, StampOrComplainTrendListActivity.class);
        awaitText(root(complaints), "我要投诉某平台");
        assertNotNull(findText(root(complaints), "投诉处理"));
        assertNull(findText(root(complaints), "论坛里的讨论"));
    }

    /** Taps the title of a page in the tab's title bar and lets the pager settle. */
    private static void tapTab(View tab, String title) {
        View titleBar = tab.findViewById(R.id.navigationBar);
        click(findText(titleBar, title));
        CommunityFlow.frames(tab.getRootView(), 800);
        settle(300);
    }

    private static View pageView(PageHost host, Class<?> type) {
        for (android.support.v4.app.Fragment fragment : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }
}
