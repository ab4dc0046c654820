package com.velnorel.youbiquan.ui.group;

import static com.velnorel.base.ui.login.AccountFlow.awaitTip;
import static com.velnorel.base.ui.login.AccountFlow.click;
import static com.velnorel.base.ui.login.AccountFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velnorel.base.ui.login.AccountFlow;
import com.velnorel.base.ui.login.LoginActivity;
import com.velnorel.youbiquan.ui.im.ConversationActivity;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.login.LoginManager;
import backend.Backend;
import backend.GroupRoutes;
import backend.Store;
import cc.fentefen.youbiquan.R;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

/**
 * What the group and chat tests share, on top of {@link AccountFlow}: accounts made on the server,
 * what other users do there (on their own devices), logging in through the log-in screen, the chat
 * screens the app opens through rong:// links, and reading list rows.
 * <p>
 * The chat stand-in keeps its data for the whole test run, keyed by user id, while every test
 * starts a new server whose ids start over: each test therefore moves the server's ids on to a
 * range no other test uses.
 */
public class GroupFlow {
    private static long nextRange = 50000000L;

    public final AccountFlow flow = new AccountFlow();
    public Activity host;
    private int phones;

    public void start() throws Exception {
        flow.start();
        long from;
        synchronized (GroupFlow.class) {
            nextRange += 1000000L;
            from = nextRange;
        }
        while (flow.backend.store().nextId() < from) {
            // ids of this test start at the range
        }
        // the app starts without a chat connection; one left by an earlier test is dropped
        RongIMClient.getInstance().disconnect();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    public void stop() {
        RongIMClient.getInstance().disconnect();
        flow.stop();
    }

    public Backend backend() {
        return flow.backend;
    }

    public GroupRoutes groups() {
        return GroupRoutes.of(flow.backend);
    }

    /** A registered account with that name; its password is "secret88". */
    public Store.Account account(String name) {
        phones++;
        long stamp = flow.backend.store().nextId() % 100000000L;
        return flow.backend.store().createAccount(String.format("13%09d", stamp * 10 + phones % 10), "secret88", name);
    }

    /** Logs in through the log-in screen, as the app asks the user to. */
    public void logIn(Store.Account account) {
        assertFalse(LoginManager.getInstance().login(host));
        LoginActivity login = flow.next(host, LoginActivity.class);
        type(login.findViewById(R.id.phone_et), account.phone);
        type(login.findViewById(R.id.pwd_et), "secret88");
        click(login.findViewById(R.id.login_btn));
        awaitTip(login, "登录成功");
    }

    /** What another user does on the server from his own device: a request with his token. */
    public JsonObject post(Store.Account who, String path, JsonObject body) throws Exception {
        body.addProperty("token", flow.backend.store().issueToken(who));
        HttpURLConnection connection = (HttpURLConnection) new URL(flow.backend.baseUrl() + Backend.FRONTEND + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        JsonObject reply = JsonParser.parseString(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(path + ": " + reply, 0, reply.get("code").getAsInt());
        return reply;
    }

    /** The user creates a group on his device; its id. */
    public long createGroup(Store.Account creator, String name, String intro) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("groupName", name);
        body.addProperty("groupDesc", intro);
        body.addProperty("inviteFans", false);
        return post(creator, "group/create", body).getAsJsonObject("data").get("usergroupid").getAsLong();
    }

    public void join(Store.Account who, long groupId) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("idText", String.valueOf(groupId));
        post(who, "group/join", body);
    }

    public void follow(Store.Account who, Store.Account whom) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("idText", String.valueOf(whom.userId));
        post(who, "follow", body);
    }

    /** Another user, on his own device, sends a private chat message, then goes off line. */
    public void sendFromOtherDevice(Store.Account from, Store.Account to, MessageContent content) {
        RongIMClient.connect(from.userId + ":other-device", null);
        assertNotNull(RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,
                String.valueOf(to.userId), content));
        RongIMClient.getInstance().disconnect();
    }

    /**
     * The chat screen the activity opened through a rong:// link, which the system hands to the
     * screen whose intent filter takes it.
     */
    public ConversationActivity awaitConversation(final Activity from) {
        final Intent[] started = new Intent[1];
        AccountFlow.waitFor("a chat to open", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                started[0] = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return conversation(started[0]);
    }

    public ConversationActivity conversation(Intent intent) {
        assertEquals("rong", intent.getData().getScheme());
        ResolveInfo info = flow.app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no screen takes " + intent.getData(), info);
        assertEquals(ConversationActivity.class.getName(), info.activityInfo.name);
        intent.setClassName(flow.app, info.activityInfo.name);
        return flow.open(intent, ConversationActivity.class);
    }

    /** The texts of the shown text views under the view. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The rows of a list as its adapter draws them, with their texts. */
    public static List<View> rows(AdapterView<?> list) {
        List<View> rows = new ArrayList<View>();
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    /** The position of the first row showing the text, or -1. */
    public static int rowWith(AdapterView<?> list, String text) {
        List<View> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (texts(rows.get(i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the row: its click listener if it (or the item view a wrapper holds) has one, else the list's item click. */
    public static View tapRow(AdapterView<?> list, int position) {
        View row = ((ListAdapter) list.getAdapter()).getView(position, null, list);
        View clickable = clickable(row);
        if (clickable != null) {
            clickable.performClick();
        } else {
            list.performItemClick(row, position, list.getAdapter().getItemId(position));
        }
        AccountFlow.idle();
        return row;
    }

    private static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Lets a moment pass, as between two taps of a user: the app drops a second start of the same
     * screen within 800 ms.
     */
    public static void pause() throws InterruptedException {
        Thread.sleep(850);
    }
}
