package com.velnorel.youbiquan.ui.notice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velnorel.base.widget.toolbar.CustomToolbar;
import com.velnorel.youbiquan.AppRun;
import com.velnorel.youbiquan.ui.MainActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.user.bean.BizUser;
import com.zx.datamodels.user.bean.LoginResult;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import api.ApiEndpoints;
import app.callback.ResponseCallback;
import app.callback.VolleyClient;
import app.prefs.UserPrefs;
import app.util.IntentThrottle;
import backend.Backend;
import backend.StartupRoutes;
import backend.Store;
import io.rong.imlib.RongIMClient;

/**
 * What the information tests share (notices, news, encyclopedia, funds, subscriptions): the
 * backend stand-in the app is pointed at, logging in as the login screen does, waiting for the
 * server's answers on the main looper, following the screens the app starts, and reading and
 * tapping what a screen shows.
 */
public class InfoFlow {
    private static ActivityController<MainActivity> home;

    public interface Condition {
        boolean holds();
    }

    /**
     * Starts the stand-in and points the app at it; call it from a @BeforeClass method. The entries
     * (StartupRoutes.item: a link type, an id or none, a name) make a menu section of the home tab.
     */
    public static Backend startBackend(JsonObject... homeEntries) throws Exception {
        Backend backend = AppRun.startBackend();
        if (homeEntries.length > 0) {
            StartupRoutes.of(backend).addHomeTerm("dashboard_goods", "资讯工具", homeEntries);
        }
        return backend;
    }

    /** Starts the app's main screen, taps the entry on its home tab and gives the screen it opens. */
    public static Activity fromHome(String entry) {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        idle();
        // no tab is current until one is chosen
        main.selectTab("market");
        idle();
        main.selectTab("main");
        awaitText(main, entry);
        tap(main, entry);
        return next(main);
    }

    public static void stopBackend(Backend backend) {
        AppRun.stopBackend(backend);
    }

    /**
     * Per test, after it: closes the main screen and the chat connection it made. The app's
     * broadcast manager outlives the test; a main screen left open would still answer a later
     * test's login (and connect the chat as this test's user).
     */
    public static void tearDown(Backend backend) {
        AppRun.settleAnswers(backend);
        if (home != null) {
            home.pause().stop().destroy();
            home = null;
        }
        RongIMClient.getInstance().disconnect();
    }

    /** Per test: the network client, the image loader and a fresh launch throttle. */
    public static Application setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VolleyClient.getInstance().init(app);
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
        // the throttle remembers launches across tests; a launch in an earlier test must not
        // swallow one in this test
        Field instance = IntentThrottle.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return app;
    }

    /** Registers an account on the stand-in and logs in with it, saving what the login screen saves. */
    public static Store.Account login(Backend backend, final Application app, String phone, String name) {
        Store.Account account = backend.store().createAccount(phone, "pass" + phone.substring(7), name);
        final boolean[] done = new boolean[1];
        ApiEndpoints.loginByPhone(app, phone, "pass" + phone.substring(7), new ResponseCallback() {
            @Override
            protected void onSuccess(Object response) {
                DataResponse<LoginResult> reply = (DataResponse<LoginResult>) response;
                BizUser bizUser = reply.getData().getBizUser();
                UserPrefs.saveToken(app, reply.getData().getToken(), bizUser.getUser().getRongtoken());
                UserPrefs.setString(app, "pref_exchange_ids", bizUser.getExchangeFollows());
                UserPrefs.saveUser(app, bizUser.getUser());
                done[0] = true;
            }
        });
        waitFor("login", new Condition() {
            @Override
            public boolean holds() {
                return done[0];
            }
        });
        return account;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** While waiting for the server, the app's clock runs on too (frames, animations). */
    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
    }

    /** Lets the app's clock run on (animations, delayed posts), then runs what is due. */
    public static void runClock(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        idle();
    }

    /** Like waitFor; a failure names the texts the view shows then. */
    public static void waitFor(String what, View shown, Condition condition) {
        try {
            waitFor(what, condition);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; shown: " + texts(shown));
        }
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    public static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            tick();
            if (condition.holds()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the view tree shows the text. */
    public static void awaitText(final View root, final String text) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            tick();
            if (texts(root).contains(text)) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for \"" + text + "\"; shown: " + texts(root));
    }

    public static void awaitText(Activity activity, String text) {
        awaitText(activity.getWindow().getDecorView(), text);
    }

    /** Builds and shows the screen an intent names, as the system starts it. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        assertNotNull("no screen was started", intent);
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The screen the activity started last. */
    public static Activity next(Activity from) {
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** The screen started last through the application (as the link router does). */
    public static Activity nextFromApp(Application app) {
        return open(shadowOf(app).getNextStartedActivity());
    }

    /** The shown texts of the view tree, in order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The shown text view with exactly this text. */
    public static View find(View root, String text) {
        List<View> found = new ArrayList<View>();
        findAll(root, text, found);
        assertTrue("\"" + text + "\" is not shown", !found.isEmpty());
        return found.get(0);
    }

    private static void findAll(View view, String text, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText() != null
                && text.equals(((TextView) view).getText().toString().trim())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findAll(group.getChildAt(i), text, found);
            }
        }
    }

    /** Taps the shown text: the view itself, or the nearest view around it that takes taps. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        assertTrue("nothing takes a tap on \"" + text + "\"", view.performClick());
        idle();
    }

    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    public static void click(View view) {
        assertTrue(view.performClick());
        idle();
    }

    /** Taps the toolbar menu item with that id. */
    public static void tapMenu(CustomToolbar toolbar, int id) {
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    public static void type(View editText, String text) {
        ((TextView) editText).setText(text);
    }

    /** The page of the pager on screen. */
    public static View currentPage(final ViewPager pager) {
        final View[] page = new View[1];
        waitFor("the current page", new Condition() {
            @Override
            public boolean holds() {
                for (int i = 0; i < pager.getChildCount(); i++) {
                    View child = pager.getChildAt(i);
                    if (pager.getWidth() > 0 && child.getLeft() == pager.getScrollX()) {
                        page[0] = child;
                        return true;
                    }
                }
                return false;
            }
        });
        return page[0];
    }
    /** The toolbar of the screen whose menu has the item. */
    public static CustomToolbar toolbarWithItem(Activity activity, int id) {
        List<CustomToolbar> bars = new ArrayList<CustomToolbar>();
        toolbars(activity.getWindow().getDecorView(), bars);
        for (CustomToolbar bar : bars) {
            if (bar.getMenu().findItem(id) != null) {
                return bar;
            }
        }
        fail("no toolbar has menu item " + id);
        return null;
    }

    private static void toolbars(View view, List<CustomToolbar> found) {
        if (view instanceof CustomToolbar) {
            found.add((CustomToolbar) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                toolbars(group.getChildAt(i), found);
            }
        }
    }

    /** The first web view in the view tree. */
    public static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = webView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Asks the stand-in directly (not through the app) and gives its reply. */
    public static JsonObject ask(Backend backend, String path, JsonObject body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + Backend.FRONTEND + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String text = scanner.hasNext() ? scanner.next() : "";
            in.close();
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The texts of the comments the server holds on an object, newest first. */
    public static List<String> commentsHeld(Backend backend, int objType, String objId) {
        JsonObject body = new JsonObject();
        body.addProperty("type", objType);
        body.addProperty("idText", objId);
        List<String> texts = new ArrayList<String>();
        for (JsonElement item : ask(backend, "comment/pull", body).getAsJsonArray("data")) {
            texts.add(item.getAsJsonObject().getAsJsonObject("comment").get("postContent").getAsString());
        }
        return texts;
    }
    /** Taps the row of the list that shows the text, as the list passes a tap on a row on. */
    public static void tapRow(AbsListView list, String text) {
        View shown = find(list, text);
        View row = shown;
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int position = list.getPositionForView(row);
        assertTrue(list.performItemClick(row, position, list.getItemIdAtPosition(position)));
        idle();
    }

    /** Resolves an intent without a class as the system does, through the manifest's filters. */
    public static Intent resolve(Application app, Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no screen takes " + intent.getAction(), info);
        Intent resolved = new Intent(intent);
        resolved.setClassName(app, info.activityInfo.name);
        return resolved;
    }
    /** The shown texts of the dialog shown last (tips, confirmations), or none. */
    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.getWindow() == null) {
            return new ArrayList<String>();
        }
        return texts(dialog.getWindow().getDecorView());
    }
    /**
     * Lets the time pass frame by frame, asking the view to go on with its scrolling on each frame
     * as drawing does (a drawer sliding in).
     */
    public static void drawFrames(View view, long ms) {
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            view.computeScroll();
        }
        idle();
    }
}
