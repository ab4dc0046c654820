/*
 * Tests the my-groups page from its entry points: the group list with created and joined sections,
 * the start of a group chat, the chat picker's choosing mode and the empty page. A group message
 * is sent over RongIMClient under the other user's own connection, then that connection is dropped
 * before the app logs in, so the app's login holds the only open chat connection. List rows are
 * read through GroupFlow's helpers on the ListView that the sticky-header list wraps. awaitRows is
 * package-visible because the create test waits on the same page with it.
 */
package com.velnorel.youbiquan.ui.group;

import static com.velnorel.base.ui.login.AccountFlow.click;
import static com.velnorel.base.ui.login.AccountFlow.type;
import static com.velnorel.base.ui.login.AccountFlow.waitFor;
import static com.velnorel.youbiquan.ui.group.GroupFlow.rowWith;
import static com.velnorel.youbiquan.ui.group.GroupFlow.rows;
import static com.velnorel.youbiquan.ui.group.GroupFlow.tapRow;
import static com.velnorel.youbiquan.ui.group.GroupFlow.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnorel.base.ui.login.AccountFlow;
import com.velnorel.youbiquan.AppRun;
import com.velnorel.youbiquan.ui.MainActivity;
import com.velnorel.youbiquan.ui.im.ConversationActivity;
import com.velnorel.youbiquan.ui.im.ImActivity;
import com.velnorel.youbiquan.ui.im.PrivateChatJobTest;
import com.velnorel.youbiquan.ui.im.StartAChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Store;
import cc.fentefen.youbiquan.R;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Groups job 3: my groups (as the my-centre menu opens them) show the groups I created and the
 * groups I joined; a message to a group I joined waits unread in my conversation list before I
 * open it; a tap starts the group chat, where a message goes out. The chat picker offers
 * the same list to choose a group chat; with no groups the page says so.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGroupsJobTest {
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
     * The sticky-header list wraps a plain ListView, and GroupFlow's row helpers need that
     * AdapterView.
     */
    private static ListView list(MyGroupMainActivity groups) {
        return ((StickyListHeadersListView) groups.findViewById(R.id.groups_listView)).getWrappedList();
    }

    /**
     * Waits until the adapter is set and every given name has a row; extra rows do not make it
     * fail.
     */
    static void awaitRows(final MyGroupMainActivity groups, final String... names) {
        waitFor("my groups", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                if (list(groups).getAdapter() == null) {
                    return false;
                }
                for (String name : names) {
                    if (rowWith(list(groups), name) < 0) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    @Test
    public void myGroupsStartAGroupChat() throws Exception {
        Store.Account me = g.account("老周");
        Store.Account other = g.account("阿梅");
        // Three groups are seeded: one created by the user, one he joins and one he neither
        // created nor joined, which must not be listed.
        g.createGroup(me, "我的邮社", "自家的圈子");
        long joined = g.createGroup(other, "外地票友", "天南海北");
        g.join(me, joined);
        g.createGroup(other, "别人的圈子", "没加入");
        // the creator greets the group from his device before I have opened it
        RongIMClient.connect(other.userId + ":other-device", null);
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.GROUP, String.valueOf(joined),
                TextMessage.obtain("欢迎"));
        RongIMClient.getInstance().disconnect();
        // logging in on the main screen connects the chat
        MainActivity main = AppRun.launch(MainActivity.class, null);
        g.logIn(me);

        // the message waits, unread, in my conversation list (the home tab's message icon)
        click(main.findViewById(R.id.message_layout));
        final ImActivity messages = g.flow.next(main, ImActivity.class);
        waitFor("the group's conversation", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                ListView conversations = PrivateChatJobTest.conversationList(messages);
                // The row text joins the group name with the unread count, so "外地票友 (1)" shows
                // that one message is waiting unread.
                return conversations != null && rowWith(conversations, "外地票友 (1)") >= 0;
            }
        });
        ListView conversations = PrivateChatJobTest.conversationList(messages);
        assertTrue(texts(rows(conversations).get(rowWith(conversations, "外地票友 (1)"))).contains("欢迎"));

        MyGroupMainActivity.start(g.host);
        MyGroupMainActivity groups = g.flow.next(g.host, MyGroupMainActivity.class);
        awaitRows(groups, "我的邮社", "外地票友");
        assertEquals(-1, rowWith(list(groups), "别人的圈子"));
        StickyListHeadersListView sticky = (StickyListHeadersListView) groups.findViewById(R.id.groups_listView);
        // getHeaderView, given a row position, returns that row's section header, which names
        // whether the group was created or joined.
        assertTrue(texts(sticky.getAdapter().getHeaderView(rowWith(list(groups), "我的邮社"), null, sticky)).contains("我创建的圈子"));
        assertTrue(texts(sticky.getAdapter().getHeaderView(rowWith(list(groups), "外地票友"), null, sticky)).contains("我加入的圈子"));

        tapRow(list(groups), rowWith(list(groups), "外地票友"));
        ConversationActivity chat = g.awaitConversation(groups);
        assertTrue(texts(chat.getWindow().getDecorView()).contains("外地票友"));

        // a message to the group
        final View root = chat.getWindow().getDecorView();
        EditText input = findInput(root);
        type(input, "大家好");
        click(AccountFlow.findText(root, "发送"));
        List<Message> sent = RongIM.getInstance().getRongIMClient().getHistoryMessages(Conversation.ConversationType.GROUP, String.valueOf(joined));
        // The history holds the welcome message first and the user's own message second, so index
        // 1 is the one just sent.
        assertEquals(2, sent.size());
        assertEquals("大家好", ((TextMessage) sent.get(1).getContent()).getContent());
        // The sender id is the user's numeric id as a string.
        assertEquals(String.valueOf(me.userId), sent.get(1).getSenderUserId());

        // the chat's menu leads to the group's page, whose chat button leads back
        AccountFlow.tapMenu(chat.getToolbar(), R.id.menu_group_chat_info);
        // The chat's info menu opens as a popup window, read from the application's shadow.
        PopupWindow menu = shadowOf(g.flow.app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // the title is not clickable: the tap lands on its item
        click((View) AccountFlow.findText(menu.getContentView(), "圈子信息").getParent());
        // Tapping an item closes the popup before the group page opens.
        assertFalse(menu.isShowing());
        final GroupDetailActivity detail = g.flow.next(chat, GroupDetailActivity.class);
        waitFor("the group page", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                // The member label shows once the group's data has loaded, which confirms the user
                // is seen as a member.
                return "删除并退出".equals(((TextView) detail.findViewById(R.id.join_group_tv)).getText().toString());
            }
        });
        assertEquals("外地票友", ((TextView) detail.findViewById(R.id.group_name_tv)).getText().toString());
        click(detail.findViewById(R.id.group_chat_btn));
        // The chat button returns to the chat by closing the group page.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theChatPickerOffersMyGroups() throws Exception {
        Store.Account me = g.account("老周");
        g.createGroup(me, "我的邮社", "自家的圈子");
        g.logIn(me);

        StartAChatActivity.start(g.host);
        StartAChatActivity picker = g.flow.next(g.host, StartAChatActivity.class);
        click(picker.findViewById(R.id.choose_group_chat_btn));
        MyGroupMainActivity groups = g.flow.next(picker, MyGroupMainActivity.class);
        // choosing only: no create item
        assertNull(groups.getToolbar().getMenu().findItem(R.id.menu_create_group));
        awaitRows(groups, "我的邮社");
        tapRow(list(groups), rowWith(list(groups), "我的邮社"));
        // Only the opening of a chat matters here; the returned screen is not checked.
        g.awaitConversation(groups);
        // entering the chat closes the picker and the list
        assertTrue(groups.isFinishing());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void withNoGroupsThePageSaysSo() throws Exception {
        // A fresh account belongs to no group.
        g.logIn(g.account("新人"));
        MyGroupMainActivity.start(g.host);
        final MyGroupMainActivity groups = g.flow.next(g.host, MyGroupMainActivity.class);
        waitFor("the empty notice", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return texts(groups.findViewById(R.id.alert)).contains("没有圈子");
            }
        });
        // With no groups the page stays open and shows its notice.
        assertFalse(groups.isFinishing());
    }

    /** The chat screen's text input. */
    static EditText findInput(View root) {
        // Searches depth-first in child order and returns the first EditText under the root, or
        // null if there is none.
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findInput(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
