/*
 * Robolectric tests that drive the community screens through CommunityFlow against an in-process
 * backend Store, then check the latest toast, whether a screen is finishing and what the server's
 * feed holds. Each test gets a started flow with two accounts and one trend posted by the other
 * user, and tearDown stops the flow afterwards. The send tests reach SendActivity from the trends
 * tab of MainActivity, and the deleted-content tests enter through a scheme link handled by
 * CommonSchemeActivity.
 */
package com.velnorel.youbiquan.ui.trends;

import static com.velnorel.youbiquan.ui.trends.CommunityFlow.awaitText;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.awaitTip;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.click;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.root;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.settle;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.tapMenu;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.velnorel.base.ui.login.LoginActivity;
import com.velnorel.base.widget.toolbar.CustomToolbar;
import com.velnorel.youbiquan.ui.CommonSchemeActivity;
import com.velnorel.youbiquan.ui.MainActivity;
import com.velnorel.youbiquan.ui.common.SendActivity;
import com.velnorel.youbiquan.ui.topic.TopicDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 5 (an empty post is refused as the code says) and the rules the jobs rest on: a muted user
 * cannot post, a deleted trend or topic cannot be opened, liking asks for a login, and only the
 * author sees the delete button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class CommunityRulesTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own flow and its own
     * backend state.
     */
    private final CommunityFlow flow = new CommunityFlow();
    private Store.Account me;
    private Store.Account other;

    @Before
    public void setUp() throws Exception {
        flow.start();
        me = flow.account("13600080041", "新人");
        other = flow.account("13600080042", "别人");
        // The feed starts with exactly this one trend, so a feed size of 1 after a refused post
        // proves nothing reached the server; its text is also what the tab is awaited on.
        flow.feeds.postAs(other.userId, "别人的动态", null, null, 0, 10);
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    /**
     * Waits for the seeded trend before tapping the post button, so the tab's title bar is shown;
     * the started SendActivity is then taken as the next activity launched from main.
     */
    private SendActivity openSend(MainActivity main) {
        View tab = flow.openTrendsTab(main).getView();
        awaitText(tab, "别人的动态");
        tapMenu((CustomToolbar) tab.findViewById(R.id.navigationBar), R.id.menu_post_trends);
        return CommunityFlow.next(main, SendActivity.class);
    }

    private static View sendScreen(SendActivity send) {
        // Reads the first fragment of the activity, which is taken to be the send screen.
        return send.getSupportFragmentManager().getFragments().get(0).getView();
    }

    @Test
    public void anEmptyPostIsRefused() {
        flow.logIn("13600080041");
        SendActivity send = openSend(flow.openMain());
        // The input is left empty and menu item 1 of the send screen's bar is tapped as the send
        // action.
        tapMenu((CustomToolbar) sendScreen(send).findViewById(R.id.navigationBar), 1);
        settle(300);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
        // Still only the seeded trend, so the empty post was refused before anything was sent.
        assertEquals(1, flow.feeds.feeds().size());
    }

    @Test
    public void aMutedUserCannotPost() {
        Store.Account admin = flow.account("13600080049", "管理员");
        admin.userFunction = "1000,1001";
        // The token comes straight from the store, so the admin never logs in through the UI; type
        // 1 with the newcomer's id is the silence request.
        flow.call("admin/user/silence", flow.backend.store().issueToken(admin),
                "{\"idText\":\"" + me.userId + "\",\"type\":1}");
        // Confirms on the backend that the mute took effect before the UI part starts.
        assertTrue(flow.backend.users().isMuted(me.userId));
        flow.logIn("13600080041");
        SendActivity send = openSend(flow.openMain());
        ((EditText) sendScreen(send).findViewById(R.id.input_et)).setText("我想说两句");
        tapMenu((CustomToolbar) sendScreen(send).findViewById(R.id.navigationBar), 1);
        // The refusal comes back as a tip on the send screen, which stays open while the feed
        // keeps one entry.
        awaitTip(send, "您已被禁言");
        assertFalse(send.isFinishing());
        assertEquals(1, flow.feeds.feeds().size());
    }

    @Test
    public void aDeletedTrendCannotBeOpened() {
        MainActivity main = flow.openMain();
        // The link names an id that no trend in the store has, and CommonSchemeActivity forwards
        // it to TrendsDetailActivity.
        CommonSchemeActivity link = Robolectric.buildActivity(CommonSchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("youbiquan://99/987654"))).setup().get();
        TrendsDetailActivity detail = CommunityFlow.next(link, TrendsDetailActivity.class);
        CommunityFlow.waitFor("the refusal", new CommunityFlow.Condition() {
            @Override
            public boolean holds() {
                return "该动态已删除".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The detail screen is expected to close only once the clock moves on after the toast, so
        // isFinishing is checked after advancing.
        CommunityFlow.advance(3000);
        assertTrue(detail.isFinishing());
        main.finish();
    }

    @Test
    public void aTopicThatIsGoneCannotBeOpened() {
        CommonSchemeActivity link = Robolectric.buildActivity(CommonSchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("youbiquan://120/987654"))).setup().get();
        TopicDetailActivity topic = CommunityFlow.next(link, TopicDetailActivity.class);
        CommunityFlow.waitFor("the refusal", new CommunityFlow.Condition() {
            @Override
            public boolean holds() {
                return "话题不存在或者已被删除".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        CommunityFlow.advance(3000);
        assertTrue(topic.isFinishing());
    }

    @Test
    public void likingAsksForALoginAndOnlyTheAuthorMayDelete() {
        MainActivity main = flow.openMain();
        View tab = flow.openTrendsTab(main).getView();
        tapRow(tab, "别人的动态");
        TrendsDetailActivity detail = CommunityFlow.next(main, TrendsDetailActivity.class);
        awaitText(root(detail), "别人的动态");
        View actions = root(detail).findViewById(R.id.actionBtnContainer);
        // Children of the action container are found by tag: 4 is taken as delete and 3, tapped
        // next, as like.
        assertNull("no delete for a guest", actions.findViewWithTag(4));

        click(actions.findViewWithTag(3));
        LoginActivity login = CommunityFlow.next(detail, LoginActivity.class);
        // The like tapped as a guest must not reach the server, so the trend has no likers before
        // login.
        assertTrue(flow.feeds.likers(flow.feeds.feeds().get(0).get("feedId").getAsLong()).isEmpty());
        flow.logInOn(login, "13600080041");

        // logged in, but not the author: still no delete button (the app drops a second launch
        // of the same screen within 800 ms, wall clock)
        settle(800);
        tapRow(tab, "别人的动态");
        TrendsDetailActivity again = CommunityFlow.next(main, TrendsDetailActivity.class);
        awaitText(root(again), "别人的动态");
        settle(300);
        // Even when logged in, the newcomer is not the author, so the reopened detail screen still
        // has no view tagged 4.
        assertNull(root(again).findViewById(R.id.actionBtnContainer).findViewWithTag(4));
    }
}
