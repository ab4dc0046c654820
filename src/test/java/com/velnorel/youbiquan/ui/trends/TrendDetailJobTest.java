/*
 * Runs the life of one's own trend on the detail screen against CommunityFlow's backend. setUp
 * posts a friend's trend and the user's own, adds one comment by the friend, and logs the user in.
 * The single test opens the own trend from the all feed, then replies to the comment through
 * SendActivity, likes and unlikes, and deletes with a confirmation. After each step it checks both
 * the server data in flow.feeds and the labels on the screen. Because server calls and reloads
 * finish later, the test polls with waitFor and awaitText rather than asserting at once.
 */
package com.velnorel.youbiquan.ui.trends;

import static com.velnorel.youbiquan.ui.trends.CommunityFlow.awaitGone;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.awaitText;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.awaitTip;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.click;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.frames;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.root;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.tapMenu;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.tapRow;
import static com.velnorel.youbiquan.ui.trends.CommunityFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velnorel.base.widget.toolbar.CustomToolbar;
import com.velnorel.youbiquan.ui.MainActivity;
import com.velnorel.youbiquan.ui.common.SendActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 3: open one's trend from the all feed: its comments; reply to a comment; like and unlike
 * it; delete it (it leaves the server and the feed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class TrendDetailJobTest {
    /**
     * A fresh flow per test instance keeps the backend and the login state apart between tests.
     */
    private final CommunityFlow flow = new CommunityFlow();
    private Store.Account me;
    private Store.Account friend;
    private long trendId;

    @Before
    public void setUp() throws Exception {
        flow.start();
        me = flow.account("13600080021", "楼主");
        friend = flow.account("13600080022", "老朋友");
        flow.feeds.postAs(friend.userId, "朋友的一条动态", null, null, 0, 30);
        // postAs returns the server id of the trend under test. The comment and like lookups use
        // it, as a string for comments and as a number for likers.
        trendId = flow.feeds.postAs(me.userId, "我的第一条动态", null, null, 0, 10);
        flow.feeds.commentAs(friend.userId, 99, String.valueOf(trendId), "说得好");
        // The login comes before any screen opens, so the reply, like and delete calls are all
        // made as this account.
        flow.logIn("13600080021");
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    @Test
    public void commentsReplyLikeUnlikeAndDeleteOwnTrend() {
        MainActivity main = flow.openMain();
        final View tab = flow.openTrendsTab(main).getView();
        tapRow(tab, "我的第一条动态");
        final TrendsDetailActivity detail = CommunityFlow.next(main, TrendsDetailActivity.class);
        final View screen = root(detail);

        // the trend and its comments
        awaitText(screen, "我的第一条动态");
        awaitText(screen, "说得好");
        assertNotNull(CommunityFlow.findText(screen, "老朋友"));
        View actions = screen.findViewById(R.id.actionBtnContainer);
        // The action with tag 1 shows the comment count as " (n)". Here n is the single comment
        // added in setUp.
        assertEquals(" (1)", actionText(actions, 1));

        // reply to the comment
        click(screen.findViewById(R.id.reply_btn));
        SendActivity send = CommunityFlow.next(detail, SendActivity.class);
        // SendActivity holds its form in its first fragment, so the input and toolbar are looked
        // up in that fragment's view.
        View sendScreen = send.getSupportFragmentManager().getFragments().get(0).getView();
        EditText input = (EditText) sendScreen.findViewById(R.id.input_et);
        // The hint names the comment's author, which shows the screen is replying to that comment
        // rather than commenting on the trend.
        assertEquals("回复@老朋友", input.getHint().toString());
        input.setText("谢谢支持");
        tapMenu((CustomToolbar) sendScreen.findViewById(R.id.navigationBar), 1);
        awaitTip(send, "发送成功");
        List<JsonObject> comments = flow.feeds.comments(99, String.valueOf(trendId));
        assertEquals(2, comments.size());
        // The reply comes back at index 0, ahead of the older comment. Its content starts with the
        // hint text, and the first resourceList entry carries the id of the user being replied to.
        assertEquals("回复@老朋友: 谢谢支持", comments.get(0).get("postContent").getAsString());
        assertEquals(me.userId, comments.get(0).getAsJsonObject("user").get("userId").getAsLong());
        assertEquals(String.valueOf(friend.userId),
                comments.get(0).getAsJsonArray("resourceList").get(0).getAsJsonObject().get("objId").getAsString());
        // the detail screen reloads its comments
        awaitText(screen, "回复@老朋友: 谢谢支持");
        // The count label changes only after the detail screen has reloaded, so it is polled, not
        // read once.
        waitFor("the comment count", new CommunityFlow.Condition() {
            @Override
            public boolean holds() {
                return " (2)".equals(actionText(screen.findViewById(R.id.actionBtnContainer), 1));
            }
        });

        // like, then unlike (once the screen has its data)
        CommunityFlow.settle(1000);
        // The settle before this gives the screen its loaded trend, so the tap on tag 3 toggles
        // the like. frames runs 700 ms of UI frames, and then the server is polled until the like
        // lands.
        click(actions.findViewWithTag(3));
        frames(screen, 700);
        waitFor("the like", new CommunityFlow.Condition() {
            @Override
            public boolean holds() {
                return flow.feeds.likers(trendId).contains(me.userId);
            }
        });
        // While liked, the label shows the like count. After the unlike below, it falls back to
        // the plain "赞" label.
        assertEquals("1", actionText(actions, 3));
        click(actions.findViewWithTag(3));
        frames(screen, 700);
        waitFor("the unlike", new CommunityFlow.Condition() {
            @Override
            public boolean holds() {
                return flow.feeds.likers(trendId).isEmpty();
            }
        });
        assertEquals("赞", actionText(actions, 3));

        // delete it
        click(actions.findViewWithTag(4));
        // The delete action, tag 4, only opens a confirmation dialog. Pressing its positive button
        // is what sends the delete.
        AlertDialog confirm = (AlertDialog) CommunityFlow.latestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitTip(detail, "删除成功");
        // After the delete, only the friend's trend remains on the server.
        assertEquals(1, flow.feeds.feeds().size());
        assertEquals("朋友的一条动态", flow.feeds.feeds().get(0).get("feedcontent").getAsString());
        // Advancing three seconds lets the detail screen close itself after the tip.
        CommunityFlow.advance(3000);
        assertTrue(detail.isFinishing());
        // the all feed drops it
        awaitGone(tab, "我的第一条动态");
        // Waiting for the friend's trend as well shows the feed reloaded rather than emptied.
        awaitText(tab, "朋友的一条动态");
    }

    /**
     * Finds an action in the container by its integer view tag and returns the text of its label.
     * It fails with the tag in the message when no view has that tag.
     */
    private static String actionText(View actions, int id) {
        View action = actions.findViewWithTag(id);
        assertNotNull("no action " + id, action);
        return ((TextView) action.findViewById(R.id.action_tv)).getText().toString();
    }
}
