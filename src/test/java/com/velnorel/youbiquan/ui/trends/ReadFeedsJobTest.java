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

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.JsonObject;
import com.velnorel.base.ui.login.LoginActivity;
import com.velnorel.youbiquan.ui.CommonSchemeActivity;
import com.velnorel.youbiquan.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import api.ApiEndpoints;
import app.callback.ResponseCallback;
import backend.FeedRoutes;
import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 2: read the feeds: the all feed with the hot topics above it (newest first, and the hot
 * list of a period), the topic-type page, the followed users' page (which asks for a login
 * first) and the forum and complaint lists opened from their links.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadFeedsJobTest {
    private final CommunityFlow flow = new CommunityFlow();
    private Store.Account me;
    private Store.Account friend;
    private Store.Account stranger;

    @Before
    public void setUp() throws Exception {
        flow.start();
        me = flow.account("13900000001", "读者");
        friend = flow.account("13900000002", "老朋友");
        stranger = flow.account("13900000003", "路人甲");
        JsonObject stamps = flow.topic("邮票行情");
        flow.feeds.postAs(stranger.userId, "路人的旧动态", null, null, 0, 600);
        flow.feeds.postAs(friend.userId, "朋友说邮票涨了", null,
                CommunityFlow.tags(FeedRoutes.topicTag(stamps)), 0, 30);
        flow.feeds.postAs(stranger.userId, "论坛里的讨论", null, null, 1, 20);
        flow.feeds.postAs(stranger.userId, "我要投诉某平台", null, null, 2, 10);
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

        // the topic page: only trends that name a topic
        ViewPager pager = (ViewPager) tab.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        settle(500);
        View topicPage = host.getChildFragmentManager().getFragments().size() > 1
                ? pageView(host, TrendsListFragment2.class) : null;
        assertNotNull(topicPage);
        awaitText(topicPage, "朋友说邮票涨了");
        assertNull(findText(topicPage, "路人的新动态"));

        // the followed page asks for a login first
        pager.setCurrentItem(2);
        settle(300);
        assertEquals(1, pager.getCurrentItem());
        LoginActivity login = CommunityFlow.next(main, LoginActivity.class);
        flow.logInOn(login, "13900000001");
        ApiEndpoints.follow(flow.app, friend.userId, new ResponseCallback() {
        });
        CommunityFlow.waitFor("the follow", new CommunityFlow.Condition() {
            @Override
            public boolean holds() {
                return flow.backend.users().followingIds(me.userId).contains(friend.userId);
            }
        });
        pager.setCurrentItem(2);
        settle(500);
        assertEquals(2, pager.getCurrentItem());
        View followedPage = pageView(host, TrendsListFragment.class);
        awaitText(followedPage, "朋友说邮票涨了");
        assertNull(findText(followedPage, "路人的新动态"));
    }

    @Test
    public void forumAndComplaintListsFromTheirLinks() {
        CommonSchemeActivity forumLink = Robolectric.buildActivity(CommonSchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("youbiquan://51/1"))).setup().get();
        settle(200);
        StampOrComplainTrendListActivity forum = CommunityFlow.next(forumLink, StampOrComplainTrendListActivity.class);
        awaitText(root(forum), "论坛里的讨论");
        assertNotNull(findText(root(forum), "邮币卡论坛"));
        assertNull(findText(root(forum), "我要投诉某平台"));
        assertNull(findText(root(forum), "路人的新动态"));

        CommonSchemeActivity complaintLink = Robolectric.buildActivity(CommonSchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("youbiquan://51/2"))).setup().get();
        settle(200);
        StampOrComplainTrendListActivity complaints = CommunityFlow.next(complaintLink, StampOrComplainTrendListActivity.class);
        awaitText(root(complaints), "我要投诉某平台");
        assertNotNull(findText(root(complaints), "投诉处理"));
        assertNull(findText(root(complaints), "论坛里的讨论"));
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
