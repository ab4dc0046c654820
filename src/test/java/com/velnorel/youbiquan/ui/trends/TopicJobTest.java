/*
 * Checks the topic screens against the in-process backend that CommunityFlow runs for each test.
 * setUp creates two topics and three trends by one writer: one tagged with each topic and one with
 * no topic. One test reaches a topic screen through a link URI and switches topics with the topic
 * list, passing the pick back as an activity result. The other reaches a topic from a hot-topic
 * cell of the trends tab and opens "more topics". In both, a topic screen must list only the
 * trends that carry its tag. setUp's flow.start and tearDown's flow.stop bracket every test.
 */
package com.velnorel.youbiquan.ui.trends;

import static com.velnorel.youbiquan.ui.trends.CommunityFlow.awaitGone;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.awaitText;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.click;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.findText;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.root;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.tapItem;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.gson.JsonObject;
import com.velnorel.base.widget.toolbar.CustomToolbar;
import com.velnorel.youbiquan.ui.CommonSchemeActivity;
import com.velnorel.youbiquan.ui.MainActivity;
import com.velnorel.youbiquan.ui.topic.TopicDetailActivity;
import com.velnorel.youbiquan.ui.topic.TopicListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import backend.FeedRoutes;
import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 4: topics: open a topic from a link and from the hot topics of the feed, list its trends,
 * pick another topic with the switch button; "more topics" lists them all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class TopicJobTest {
    /**
     * Each test instance gets its own flow, so no backend or app state carries over between tests.
     */
    private final CommunityFlow flow = new CommunityFlow();
    /**
     * The topic JSON that flow.topic returns. Its "topicId" builds the link URI, and
     * FeedRoutes.topicTag turns it into the tag a trend is posted with.
     */
    private JsonObject stamps;
    private JsonObject coins;

    @Before
    public void setUp() throws Exception {
        flow.start();
        Store.Account writer = flow.account("13600080031", "藏友");
        stamps = flow.topic("邮票行情");
        coins = flow.topic("钱币收藏");
        // Only this trend carries the stamps tag, so the stamps screen must count exactly one
        // discussion. The untagged trend below appears on no topic screen, but it does show in the
        // all feed, which the second test waits on.
        flow.feeds.postAs(writer.userId, "猴票又涨了 #邮票行情#", null,
                CommunityFlow.tags(FeedRoutes.topicTag(stamps)), 0, 20);
        flow.feeds.postAs(writer.userId, "收了一张第三套人民币 #钱币收藏#", null,
                CommunityFlow.tags(FeedRoutes.topicTag(coins)), 0, 10);
        flow.feeds.postAs(writer.userId, "没有话题的动态", null, null, 0, 5);
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    @Test
    public void openFromLinkListItsTrendsAndSwitchToAnother() {
        // The link is opened by building CommonSchemeActivity with a VIEW intent, so link routing
        // is exercised rather than starting the topic screen directly. setup() takes the activity
        // through resume so that it can launch the next screen.
        CommonSchemeActivity link = Robolectric.buildActivity(CommonSchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("youbiquan://120/" + stamps.get("topicId").getAsString())))
                .setup().get();
        TopicDetailActivity topic = CommunityFlow.next(link, TopicDetailActivity.class);
        View screen = root(topic);
        awaitText(screen, "猴票又涨了");
        // The count covers only trends tagged with this topic: one here, while the coins trend and
        // the untagged trend stay off the screen.
        assertNotNull(findText(screen, "全部讨论 (1)"));
        assertNotNull(findText(screen, "#邮票行情#"));
        assertNotNull(findText(screen, "聊聊邮票的涨跌"));
        assertNull(findText(screen, "第三套人民币"));
        assertNull(findText(screen, "没有话题的动态"));

        // switch to another topic of the same kind
        tapMenu((CustomToolbar) screen.findViewById(R.id.navigationBar), 1);
        // The toolbar item starts the topic list for a result, so the test reads the recorded
        // intent from the shadow and builds the list activity from that intent itself.
        ShadowActivity.IntentForResult asked = shadowOf(topic).getNextStartedActivityForResult();
        assertNotNull("the topic list opened", asked);
        TopicListActivity list = CommunityFlow.open(asked.intent, TopicListActivity.class);
        awaitText(root(list), "钱币收藏");
        assertNotNull(findText(root(list), "请选择一个话题"));
        tapItem(root(list), "钱币收藏");
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Robolectric does not deliver the result by itself. Handing the list's result code and
        // intent back to the detail screen is what makes it reload with the coins topic.
        shadowOf(topic).receiveResult(asked.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        awaitText(screen, "第三套人民币");
        // awaitGone makes sure the old topic's trend has been replaced, not just joined by the new
        // one.
        awaitGone(screen, "猴票又涨了");
        awaitText(screen, "#钱币收藏#");
    }

    @Test
    public void openFromTheHotTopicsOfTheFeedAndListAllTopics() {
        MainActivity main = flow.openMain();
        View tab = flow.openTrendsTab(main).getView();
        awaitText(tab, "没有话题的动态");

        // PostTrendJobTest.hotTopicCell finds the cell in the hot-topic row above the feed by its
        // text.
        click(PostTrendJobTest.hotTopicCell(tab, "#钱币收藏#"));
        TopicDetailActivity topic = CommunityFlow.next(main, TopicDetailActivity.class);
        awaitText(root(topic), "第三套人民币");
        assertNull(findText(root(topic), "猴票又涨了"));
        topic.finish();

        // "more topics" lists every topic
        CommunityFlow.advance(1000);
        // The one-second advance just before this click clears the 800 ms window in which, as the
        // other job tests note, the app drops a second launch of a screen.
        click(PostTrendJobTest.hotTopicCell(tab, "更多话题"));
        TopicListActivity all = CommunityFlow.next(main, TopicListActivity.class);
        awaitText(root(all), "邮票行情");
        // setUp never creates these two topics, so the full list also holds topics that the
        // backend has without this test.
        assertNotNull(findText(root(all), "现货交流"));
        assertNotNull(findText(root(all), "藏品问答"));
    }
}
