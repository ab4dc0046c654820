/*
 * Robolectric tests of private chat, built on a GroupFlow fixture that setUp starts and tearDown
 * stops around each test. Each test creates accounts, may send messages from another device, logs
 * in, then moves from screen to screen with g.flow.next. The tests poll with waitFor until rows or
 * texts appear, because lists and details fill in after the screen opens. Views are found by
 * walking a view tree depth-first. The badge test instead starts the app from its launcher entry
 * with a saved token, and does it twice.
 */
package com.velnorel.youbiquan.ui.im;

import static com.velnorel.base.ui.login.AccountFlow.click;
import static com.velnorel.base.ui.login.AccountFlow.findText;
import static com.velnorel.base.ui.login.AccountFlow.tapMenu;
import static com.velnorel.base.ui.login.AccountFlow.type;
import static com.velnorel.base.ui.login.AccountFlow.waitFor;
import static com.velnorel.youbiquan.ui.group.GroupFlow.rowWith;
import static com.velnorel.youbiquan.ui.group.GroupFlow.rows;
import static com.velnorel.youbiquan.ui.group.GroupFlow.tapRow;
import static com.velnorel.youbiquan.ui.group.GroupFlow.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.base.ui.login.AccountFlow;
import com.velnorel.base.widget.toolbar.CustomToolbar;
import com.velnorel.youbiquan.AppRun;
import com.velnorel.youbiquan.ui.MainActivity;
import com.velnorel.youbiquan.ui.StartPageActivity;
import com.velnorel.youbiquan.ui.group.GroupFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import app.prefs.UserPrefs;
import backend.Store;
import cc.fentefen.youbiquan.R;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

/**
 * Chat job 4: from the message centre the user picks a followed user and chats with him: a text
 * and a picture go out, and the other side holds them unread; the conversation list shows each
 * conversation with its newest message and the unread count of messages that came while the user
 * was away; the chat details of the private chat open. With no one followed, the picker says so.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatJobTest {
    /**
     * One fixture for this test instance; every helper below reaches the host activity, the flow
     * and the backend through it.
     */
    private final GroupFlow g = new GroupFlow();

    @Before
    public void setUp() throws Exception {
        g.start();
    }

    @After
    public void tearDown() {
        g.stop();
    }

    /** The message centre, as the home page's message icon opens it. */
    private ImActivity openMessages() {
        // Starts the message centre from the fixture's host, then takes the activity of that class
        // that the host launched.
        ImActivity.start(g.host);
        return g.flow.next(g.host, ImActivity.class);
    }

    private static View fragmentView(ImActivity messages) {
        // The conversation list and the toolbar live in the fragment held in R.id.container, so
        // searches start from the fragment's view, not the activity's.
        Fragment fragment = messages.getSupportFragmentManager().findFragmentById(R.id.container);
        return fragment.getView();
    }

    public static ListView conversationList(ImActivity messages) {
        // Returns null while the fragment shows no ListView, which is why the conversation check
        // tests for null before reading rows.
        return findList(fragmentView(messages));
    }

    /**
     * Depth-first in child order, returning the first ListView met; a ListView's own children are
     * not searched.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Same walk as findList but for EditText; in the chat window the first one found is taken as
     * the message input.
     */
    private static EditText findInput(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findInput(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private StartAChatActivity openPicker(ImActivity messages) {
        // The start-a-chat item is in the fragment's CustomToolbar, so the menu tap goes to that
        // toolbar.
        CustomToolbar toolbar = (CustomToolbar) fragmentView(messages).findViewById(R.id.navigationBar);
        tapMenu(toolbar, R.id.menu_start_a_chat);
        return g.flow.next(messages, StartAChatActivity.class);
    }

    @Test
    public void chatWithAFollowedUser() throws Exception {
        Store.Account me = g.account("老周");
        Store.Account friend = g.account("阿德");
        Store.Account stranger = g.account("老陈");
        g.follow(me, friend);
        // a message that comes while I am away
        g.sendFromOtherDevice(stranger, me, TextMessage.obtain("在吗"));
        g.logIn(me);

        final ImActivity messages = openMessages();
        final StartAChatActivity picker = openPicker(messages);
        final ListView follows = (ListView) picker.findViewById(R.id.listView);
        waitFor("the users I follow", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                // The follows load after the picker opens, so the adapter may still be null when
                // the check first runs.
                return follows.getAdapter() != null && rowWith(follows, "阿德") >= 0;
            }
        });
        tapRow(follows, rowWith(follows, "阿德"));
        // Picking a row opens the conversation and the picker finishes itself.
        ConversationActivity chat = g.awaitConversation(picker);
        assertTrue(picker.isFinishing());
        View root = chat.getWindow().getDecorView();
        assertTrue(texts(root).contains("阿德"));

        // a text
        type(findInput(root), "你好，阿德");
        click(findText(root, "发送"));
        // A sent text clears the input and shows up in the chat.
        assertEquals("", findInput(root).getText().toString());
        assertTrue(texts(root).contains("你好，阿德"));

        // a picture from the device
        click(findText(root, "图片"));
        // Tapping the picture button starts a get-content request for a result, which the test
        // answers as a gallery would, with a file URI.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertNotNull(pick);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri picture = Uri.parse("file:///sdcard/DCIM/stamp.jpg");
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // Lets the posted result run so the image message appears as "[图片]".
        AccountFlow.idle();
        assertTrue(texts(root).contains("[图片]"));

        // the list: the new conversation with its newest message, and the one that came unread
        waitFor("the conversations", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                ListView list = conversationList(messages);
                // The stranger's row reads "老陈 (1)": the name plus the count of the one message
                // sent before the login.
                return list != null && rowWith(list, "阿德") >= 0 && rowWith(list, "老陈 (1)") >= 0;
            }
        });
        ListView list = conversationList(messages);
        assertTrue(texts(rows(list).get(rowWith(list, "阿德"))).contains("[图片]"));
        assertTrue(texts(rows(list).get(rowWith(list, "老陈 (1)"))).contains("在吗"));

        // the chat details
        tapMenu(chat.getToolbar(), R.id.menu_chat_info);
        final ChatDetailActivity detail = g.flow.next(chat, ChatDetailActivity.class);
        waitFor("the chat details", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return "阿德".equals(((TextView) detail.findViewById(R.id.user_name_tv)).getText().toString());
            }
        });
        assertEquals(View.VISIBLE, detail.findViewById(R.id.addToBlackListBtn).getVisibility());

        // the other side holds both, unread
        RongIMClient.connect(friend.userId + ":other-device", null);
        List<Conversation> theirs = RongIMClient.getInstance().getConversationList();
        assertEquals(1, theirs.size());
        Conversation conversation = theirs.get(0);
        assertEquals(String.valueOf(me.userId), conversation.getTargetId());
        // Both messages are unread: the text, then the picture. The picture is the latest message
        // and keeps the picked URI.
        assertEquals(2, conversation.getUnreadMessageCount());
        assertEquals("你好，阿德", ((TextMessage) conversation.getMessages().get(0).getContent()).getContent());
        assertEquals(picture, ((ImageMessage) conversation.getLatestMessage().getContent()).getLocalUri());
        RongIMClient.getInstance().disconnect();
    }

    @Test
    public void thePickerAsksToFollowSomeoneFirst() throws Exception {
        // A new account follows no one, so the picker shows its empty notice.
        g.logIn(g.account("新人"));
        final StartAChatActivity picker = openPicker(openMessages());
        waitFor("the empty notice", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return texts(picker.findViewById(R.id.alert)).contains("赶快去关注圈友吧");
            }
        });
        // The group-chat button stays visible even with no follows.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.choose_group_chat_btn).getVisibility());
    }

    /** The app, started from its launcher entry by a user who logged in on an earlier run. */
    private MainActivity startTheApp() {
        // A launcher intent aimed at the start page, as the home screen would send it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(g.flow.app, StartPageActivity.class);
        StartPageActivity start = AppRun.launch(StartPageActivity.class, launcher);
        // Runs the clock past the start page's wait so it moves on to the main screen, which
        // follow then returns.
        AppRun.runClock(8000);
        MainActivity main = (MainActivity) AppRun.follow(start);
        AppRun.settle(500);
        return main;
    }

    private static String badge(MainActivity main) {
        TextView badge = (TextView) main.findViewById(R.id.message_badge);
        // A hidden badge reads as "", so a count that is not shown fails the equality check.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void theHomeBadgeCountsTheUnreadMessagesEachTimeTheAppStarts() throws Exception {
        Store.Account me = g.account("老周");
        Store.Account stranger = g.account("过客");
        g.sendFromOtherDevice(stranger, me, TextMessage.obtain("在吗"));
        g.sendFromOtherDevice(stranger, me, TextMessage.obtain("看看这枚"));
        // The token is saved as if from an earlier login, so the start page goes to the main
        // screen without asking for a login.
        UserPrefs.saveToken(g.flow.app, g.flow.backend.store().issueToken(me), me.userId + ":chat");

        MainActivity main = startTheApp();
        assertEquals("2", badge(main));

        // back twice leaves the app; opened again while its process still runs
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        AppRun.close(main);
        AccountFlow.later();
        // The second start must count the same 2 unread messages again.
        MainActivity again = startTheApp();
        assertEquals("2", badge(again));
        again.onBackPressed();
        again.onBackPressed();
        AppRun.close(again);
    }
}
