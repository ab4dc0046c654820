/*
 * Tests the hot group list and the group page against the server: the order of the list by member
 * count, joining and quitting a group, and the creator dismissing his group. Groups and
 * memberships are seeded over HTTP through GroupFlow before the app logs in, so the screens read
 * them as data already on the server. Each test gets a fresh server and its own id range from
 * setUp. Both tests seed "钱币圈", and openHotList waits for that row, so its presence marks a loaded
 * list.
 */
package com.velnorel.youbiquan.ui.group;

import static com.velnorel.base.ui.login.AccountFlow.advance;
import static com.velnorel.base.ui.login.AccountFlow.awaitTip;
import static com.velnorel.base.ui.login.AccountFlow.click;
import static com.velnorel.base.ui.login.AccountFlow.waitFor;
import static com.velnorel.youbiquan.ui.group.GroupFlow.rowWith;
import static com.velnorel.youbiquan.ui.group.GroupFlow.tapRow;
import static com.velnorel.youbiquan.ui.group.GroupFlow.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.base.ui.login.AccountFlow;
import com.velnorel.youbiquan.ui.im.ConversationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Groups job 1: the hot group list (as the home bar and the group link open it) puts the groups
 * with the most members first; the user opens a group, joins it (the group chat opens) and quits
 * it; the creator dismisses his group, after which the group is gone from the server, the list and
 * its link.
 */
@RunWith(RobolectricTestRunner.class)
public class HotGroupsJobTest {
    private final GroupFlow g = new GroupFlow();

    @Before
    public void setUp() throws Exception {
        g.start();
    }

    @After
    public void tearDown() {
        g.stop();
    }

    /**
     * Launches the list and waits until the adapter is set and "钱币圈" is listed; both tests create
     * that group, so finding it means the server reply has been drawn.
     */
    private GroupListActivity openHotList() {
        GroupListActivity.launch(g.host);
        final GroupListActivity list = g.flow.next(g.host, GroupListActivity.class);
        waitFor("the hot groups", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return listView(list).getAdapter() != null && rowWith(listView(list), "钱币圈") >= 0;
            }
        });
        return list;
    }

    private static ListView listView(GroupListActivity list) {
        return (ListView) list.findViewById(R.id.listView);
    }

    /**
     * Polls until the view's whole text equals the given text, because the page fills it after its
     * request returns.
     */
    private static void awaitText(final View view, final String text) {
        waitFor("\"" + text + "\"", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return text.equals(((TextView) view).getText().toString());
            }
        });
    }

    @Test
    public void openJoinAndQuitAGroupFromTheHotList() throws Exception {
        Store.Account owner = g.account("老周");
        Store.Account other = g.account("阿梅");
        Store.Account member = g.account("小林");
        Store.Account me = g.account("票友甲");
        // The small group has one member, its owner; the big one gets two once the extra member
        // joins below, so the big group must come first.
        long small = g.createGroup(owner, "生肖票", "只聊生肖票");
        long big = g.createGroup(other, "钱币圈", "纸币硬币");
        g.join(member, big);
        g.logIn(me);

        GroupListActivity list = openHotList();
        int bigRow = rowWith(listView(list), "钱币圈");
        int smallRow = rowWith(listView(list), "生肖票");
        assertTrue("the group with more members comes first", bigRow >= 0 && bigRow < smallRow);
        // A group the user is not in shows the join label in its row.
        assertTrue(texts(GroupFlow.rows(listView(list)).get(smallRow)).contains("加入"));

        // tapRow fires the row's own click listener when it has one, otherwise the list's item
        // click.
        tapRow(listView(list), smallRow);
        GroupDetailActivity detail = g.flow.next(list, GroupDetailActivity.class);
        awaitText(detail.findViewById(R.id.group_name_tv), "生肖票");
        assertEquals("加入圈子", ((TextView) detail.findViewById(R.id.join_group_tv)).getText().toString());
        // The member count is shown before the join as "1/100" and after it as "2/100", so the
        // join is checked on the page as well.
        assertEquals("1/100", ((TextView) detail.findViewById(R.id.group_member_num_tv)).getText().toString());
        // The chat button stays hidden until the user is a member.
        assertEquals(View.GONE, detail.findViewById(R.id.group_chat_btn).getVisibility());

        // One button both joins and quits; its label below tells which action the next tap takes.
        click(detail.findViewById(R.id.join_group_btn));
        awaitTip(detail, "加入成功");
        // Members are listed in the order they joined, the owner first.
        assertEquals(Arrays.asList(owner.userId, me.userId), g.groups().memberIds(small));
        awaitText(detail.findViewById(R.id.join_group_tv), "删除并退出");
        assertEquals("2/100", ((TextView) detail.findViewById(R.id.group_member_num_tv)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.group_chat_btn).getVisibility());

        // the group chat opens after the join
        advance(300);
        ConversationActivity chat = g.conversation(shadowOf(detail).getNextStartedActivity());
        assertTrue(texts(chat.getWindow().getDecorView()).contains("生肖票"));

        // The label now reads "删除并退出", so this second tap quits the group.
        click(detail.findViewById(R.id.join_group_btn));
        awaitTip(detail, "退出成功");
        assertEquals(Arrays.asList(owner.userId), g.groups().memberIds(small));
        awaitText(detail.findViewById(R.id.join_group_tv), "加入圈子");
        assertEquals(View.GONE, detail.findViewById(R.id.group_chat_btn).getVisibility());
    }

    @Test
    public void theCreatorDismissesHisGroup() throws Exception {
        Store.Account me = g.account("老周");
        Store.Account member = g.account("小林");
        // A second group keeps the list non-empty after the dismissal, which lets the later wait
        // tell a refreshed list from an empty one.
        g.createGroup(g.account("阿梅"), "钱币圈", "纸币硬币");
        long mine = g.createGroup(me, "生肖票", "只聊生肖票");
        g.join(member, mine);
        g.logIn(me);
        GroupListActivity list = openHotList();
        assertTrue(rowWith(listView(list), "生肖票") >= 0);

        // the group's link opens its page
        GroupDetailActivity.launch(g.host, mine);
        GroupDetailActivity detail = g.flow.next(g.host, GroupDetailActivity.class);
        // For the creator, the same button reads "删除并解散" and dismisses the group.
        awaitText(detail.findViewById(R.id.join_group_tv), "删除并解散");
        assertTrue(detail.getToolbar().getMenu().findItem(R.id.menu_edit_group).isVisible());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.invite_fans_btn).getVisibility());

        click(detail.findViewById(R.id.join_group_btn));
        awaitTip(detail, "解散成功");
        // find returns null once the group is deleted from the server.
        assertNull(g.groups().find(mine));
        // The page closes itself some time after the tip, so the clock is advanced before
        // isFinishing is checked.
        advance(2000);
        assertTrue(detail.isFinishing());

        // the hot list drops it
        final GroupListActivity shown = list;
        // The list opened earlier must refresh by itself; requiring "钱币圈" to remain keeps an empty
        // or unloaded adapter from passing.
        waitFor("the list without the group", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return rowWith(listView(shown), "生肖票") < 0 && rowWith(listView(shown), "钱币圈") >= 0;
            }
        });

        // its link now tells that the group is gone and closes
        GroupFlow.pause();
        // The pause above keeps this second start of GroupDetailActivity from being dropped by the
        // app's 800 ms guard.
        GroupDetailActivity.launch(g.host, mine);
        final GroupDetailActivity gone = g.flow.next(g.host, GroupDetailActivity.class);
        waitFor("the gone notice", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                // String.valueOf turns a missing toast into "null", so the comparison cannot throw
                // before a toast has been shown.
                return "群组已解散".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        });
        advance(2000);
        assertTrue(gone.isFinishing());
        // Dismissing the group also removed its other member.
        assertFalse(g.groups().memberIds(mine).contains(member.userId));
    }
}
