package com.velnorel.youbiquan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.cache2.GroupCacheManager;
import app.cache2.GroupDbHelper;
import app.cache2.UserCacheManager;
import app.cache2.UserDbHelper;
import app.callback.VolleyClient;
import app.login.LoginManager;
import app.util.IntentThrottle;
import app.util.ToastUtil;
import backend.Backend;
import io.rong.imkit.RongIM;

/**
 * What the start-up tests and the start command share: the backend stand-in the app is pointed
 * at, waiting for its answers on the main looper, following the screens the app starts, and the
 * texts a user sees on a screen.
 */
public class AppRun {
    private static final Map<Activity, ActivityController<?>> CONTROLLERS =
            new WeakHashMap<Activity, ActivityController<?>>();

    /**
     * Starts the backend stand-in and points the app at it. Call it before the application is
     * created (from a @BeforeClass method), since the application already asks the server.
     */
    public static Backend startBackend() throws IOException {
        resetShared();
        Backend backend = Backend.start();
        System.setProperty(VolleyClient.HOST_PROPERTY, backend.baseUrl());
        return backend;
    }

    /**
     * Forgets what the app keeps in static fields from an earlier test of this JVM: the launch
     * throttle (it drops a launch of a screen within 800 ms of wall-clock time of the last one),
     * the login manager's listener and receiver, the reused toast, the user and group caches with
     * their databases (every backend hands out the same ids again), the fragment stack, and the
     * local broadcast manager with the receivers of the screens earlier tests left open (a main
     * screen of an earlier test would otherwise answer this test's log-in by connecting the chat
     * with its own user's token), and the chat kit's unread listeners of earlier home screens.
     */
    public static void resetShared() {
        try {
            // the fragment stack's class is not public
            Class<?>[] singletons = {IntentThrottle.class, LoginManager.class, UserCacheManager.class,
                    UserDbHelper.class, GroupCacheManager.class, GroupDbHelper.class, ToastUtil.class,
                    Class.forName("com.velnorel.base.ui.FragmentStack")};
            for (Class<?> type : singletons) {
                Field field = type.getDeclaredField(type == ToastUtil.class ? "toast" : "instance");
                field.setAccessible(true);
                field.set(null, null);
            }
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
            if (RongIM.getInstance() != null) {
                Field unread = RongIM.class.getDeclaredField("unreadRegistrations");
                unread.setAccessible(true);
                ((Map<?, ?>) unread.get(RongIM.getInstance())).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static void stopBackend(Backend backend) {
        settleAnswers(backend);
        System.clearProperty(VolleyClient.HOST_PROPERTY);
        if (backend != null) {
            backend.stop();
        }
    }

    /**
     * Ends a test: runs the main looper until the answers to what the app has sent have come, that
     * is until the backend stand-in handles no request, no chat connect waits to answer, and nothing
     * has reached the main looper for 200 ms (at most 10 s). An answer that came later would run in
     * the next test's set-up, before its application exists.
     */
    public static void settleAnswers(Backend backend) {
        long end = System.currentTimeMillis() + 10000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= 200 && !answering(backend)) {
                return;
            }
            sleep(10);
        }
    }

    private static boolean answering(Backend backend) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("chat-connect".equals(thread.getName()) && thread.isAlive()) {
                return true;
            }
        }
        if (backend == null) {
            return false;
        }
        try {
            Field executor = Backend.class.getDeclaredField("executor");
            executor.setAccessible(true);
            return ((ThreadPoolExecutor) executor.get(backend)).getActiveCount() > 0;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the server answer and the main looper run what it delivers, for about ms. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles until the screen shows the text (at most 10 s); true when it does. */
    public static boolean awaitText(Activity activity, String text) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            settle(50);
            if (visibleTexts(activity).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Lets the app's clock run on by ms (timers and delayed posts), then settles. */
    public static void runClock(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
        settle(100);
    }

    /** The screen the activity started last, built and shown, or null if it started none. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        return open(next);
    }

    /** Builds and shows the screen an intent names, as the system would start it. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            return launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Builds and shows a screen with the intent (null: a plain one) and settles. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        T activity = controller.get();
        CONTROLLERS.put(activity, controller);
        settle(200);
        return activity;
    }

    /** Closes a screen that finished, as the system then does: paused, stopped and destroyed. */
    public static void close(Activity activity) {
        CONTROLLERS.remove(activity).pause().stop().destroy();
        settle(200);
    }

    /** The texts of the shown text views of the screen (and of a dialog shown over it). */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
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

    /** Prints the screen's class and its visible texts, one screen a line. */
    public static void print(String step, Activity activity) {
        System.out.println("[" + step + "] " + activity.getClass().getName() + " " + visibleTexts(activity));
    }
}
