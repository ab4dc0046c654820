package com.velnorel.youbiquan.ui.trends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velnorel.base.ui.BaseActivity;
import com.velnorel.base.ui.login.LoginActivity;
import com.velnorel.base.widget.toolbar.CustomToolbar;
import com.velnorel.youbiquan.AppRun;
import com.velnorel.youbiquan.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.callback.VolleyClient;
import io.rong.imkit.RongIM;
import app.login.LoginManager;
import app.prefs.UserPrefs;
import app.util.IntentThrottle;
import backend.Backend;
import backend.FeedRoutes;
import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * What the community tests share: the backend stand-in started in-process with the app pointed
 * at it, logging in through the login screen, the trends tab of the main screen, waiting for the
 * server's answers on the main looper, and reading and tapping what the screens show.
 */
public class CommunityFlow {
    public Application app;
    public Backend backend;
    public FeedRoutes feeds;

    public interface Condition {
        boolean holds();
    }

    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = Backend.start();
        feeds = FeedRoutes.of(backend);
        System.setProperty(VolleyClient.HOST_PROPERTY, backend.baseUrl());
        VolleyClient.getInstance().init(app);
        // what the application does at its start
        if (RongIM.getInstance() == null) {
            RongIM.init(app);
        }
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
        // the throttle keeps the time of the last launch across tests
        Field instance = IntentThrottle.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // view animations run as the window draws (see frames)
        ShadowView.setUseRealViewAnimations(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    public void stop() {
        LoginManager.getInstance().release(app);
        UserPrefs.clearAll(app);
        AppRun.settleAnswers(backend);
        System.clearProperty(VolleyClient.HOST_PROPERTY);
        ShadowView.setUseRealViewAnimations(false);
        if (backend != null) {
            backend.stop();
        }
    }

    public Store.Account account(String phone, String name) {
        return backend.store().createAccount(phone, "secret88", name);
    }

    /** A topic the stand-in holds, by name. */
    public JsonObject topic(String name) {
        for (JsonObject topic : feeds.topics()) {
            if (name.equals(topic.get("topicContent").getAsString())) {
                return topic;
            }
        }
        fail("no topic " + name);
        return null;
    }

    public static JsonArray tags(JsonObject... tags) {
        JsonArray array = new JsonArray();
        for (JsonObject tag : tags) {
            array.add(tag);
        }
        return array;
    }

    /** Sends a request to the stand-in as another client of the user would (JSON body plus token). */
    public String call(String path, String token, String json) {
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(
                    backend.baseUrl() + Backend.FRONTEND + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            JsonObject body = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
            body.addProperty("token", token);
            connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
            java.util.Scanner scanner = new java.util.Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            String reply = scanner.hasNext() ? scanner.next() : "";
            assertTrue(reply, reply.contains("\"code\":0"));
            return reply;
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    // ----- logging in

    /** Fills in and sends the login screen the app opened. */
    public void logInOn(LoginActivity login, String phone) {
        ((TextView) login.findViewById(R.id.phone_et)).setText(phone);
        ((TextView) login.findViewById(R.id.pwd_et)).setText("secret88");
        click(login.findViewById(R.id.login_btn));
        try {
            waitFor("the login", new Condition() {
                @Override
                public boolean holds() {
                    return UserPrefs.isLoggedIn(app);
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ": " + texts(root(login)) + " " + tip(login));
        }
        advance(3000);
    }

    /** Logs in as a user would when a screen asks for it. */
    public void logIn(String phone) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(LoginManager.getInstance().login(host));
        logInOn(next(host, LoginActivity.class), phone);
    }

    // ----- the main screen

    public MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);
        return main;
    }

    /** The trends tab of the main screen, opened as the user taps it. */
    public PageHost openTrendsTab(MainActivity main) {
        main.selectTab("trends");
        settle(300);
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("trends");
        assertNotNull("no trends tab", tab);
        return (PageHost) tab;
    }

    // ----- the looper and the network

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs about millis of animation frames, drawing the window each frame as the display would
     * (smooth scrolls advance while the window draws).
     */
    public static void frames(View root, long millis) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (long passed = 0; passed < millis; passed += 16) {
            advance(16);
            setDrawingTime(root, android.os.SystemClock.uptimeMillis());
            root.draw(canvas);
        }
        idle();
    }

    /** The frame time the window's views animate by (the display's traversal would set it). */
    private static void setDrawingTime(View root, long time) {
        try {
            Field attachInfoField = View.class.getDeclaredField("mAttachInfo");
            attachInfoField.setAccessible(true);
            Object attachInfo = attachInfoField.get(root);
            if (attachInfo != null) {
                Field drawingTime = attachInfo.getClass().getDeclaredField("mDrawingTime");
                drawingTime.setAccessible(true);
                drawingTime.setLong(attachInfo, time);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the server answer and the main looper run what it delivers, for about ms. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            idle();
            sleep(10);
        } while (System.currentTimeMillis() < end);
        idle();
    }

    public static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.holds()) {
                return;
            }
            sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the screen shows a text containing part; returns that view. */
    public static TextView awaitText(final View root, final String part) {
        final TextView[] found = new TextView[1];
        waitFor("\"" + part + "\" on screen", new Condition() {
            @Override
            public boolean holds() {
                found[0] = findText(root, part);
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // ----- screens

    /** The screen the activity started last, built and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            // started with the application context (a new task)
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        return open(intent, type);
    }

    public static <T extends Activity> T open(Intent intent, Class<T> type) {
        if (intent.getComponent() != null) {
            assertEquals(type.getName(), intent.getComponent().getClassName());
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(200);
        return activity;
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    public static void click(View view) {
        assertNotNull(view);
        view.performClick();
        idle();
    }

    /** Taps the toolbar menu item with that id, as the bar's item view does. */
    public static void tapMenu(CustomToolbar toolbar, int id) {
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Taps the list row that shows the text. */
    public static void tapRow(View root, String part) {
        View view = awaitText(root, part);
        ViewParent parent = view.getParent();
        while (parent != null && !(parent instanceof AbsListView)) {
            view = (View) parent;
            parent = view.getParent();
        }
        assertNotNull("\"" + part + "\" is not in a list", parent);
        click(view);
    }

    /** Taps the list item that shows the text, as the list reports a tap on an item. */
    public static void tapItem(View root, String part) {
        View view = awaitText(root, part);
        ViewParent parent = view.getParent();
        while (parent != null && !(parent instanceof AbsListView)) {
            view = (View) parent;
            parent = view.getParent();
        }
        assertNotNull("\"" + part + "\" is not in a list", parent);
        AbsListView list = (AbsListView) parent;
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Waits until no shown text contains part. */
    public static void awaitGone(final View root, final String part) {
        waitFor("\"" + part + "\" to go", new Condition() {
            @Override
            public boolean holds() {
                return findText(root, part) == null;
            }
        });
    }

    /** The message of the screen's tips dialog while it shows one. */
    public static String tip(BaseActivity activity) {
        Dialog dialog = activity.getTipDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView text = (TextView) dialog.findViewById(R.id.tips_img_text);
        return text == null ? null : text.getText().toString();
    }

    /** The message of the tips dialog shown last (a screen part may keep its own), or null. */
    public static String latestTip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView text = (TextView) dialog.findViewById(R.id.tips_img_text);
        return text == null ? null : text.getText().toString();
    }

    public static void awaitTip(final BaseActivity activity, final String message) {
        waitFor("tip \"" + message + "\"", new Condition() {
            @Override
            public boolean holds() {
                return message.equals(tip(activity)) || message.equals(latestTip());
            }
        });
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The first shown text view under root whose text contains part, or null. */
    public static TextView findText(View root, String part) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown texts under root, in screen order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (text.length() > 0) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The index in texts of the first text containing part, or -1. */
    public static int indexOf(List<String> texts, String part) {
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i).contains(part)) {
                return i;
            }
        }
        return -1;
    }
}
