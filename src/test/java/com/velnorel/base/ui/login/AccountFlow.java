package com.velnorel.base.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velnorel.base.ui.BaseActivity;
import com.velnorel.base.widget.toolbar.CustomToolbar;
import com.velnorel.youbiquan.AppRun;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.callback.VolleyClient;
import app.context.ContextHolder;
import backend.Backend;
import cc.fentefen.youbiquan.R;

/**
 * What the account tests share: the backend stand-in started in-process with the app pointed at
 * it, waiting for replies on the main looper, following the screens the app starts, and reading
 * what the screens show.
 */
public class AccountFlow {
    public Application app;
    public Backend backend;

    public interface Condition {
        boolean holds();
    }

    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the application's own start-up keeps the context here for the caches
        ContextHolder.setContext(app);
        backend = Backend.start();
        System.setProperty(VolleyClient.HOST_PROPERTY, backend.baseUrl());
        VolleyClient.getInstance().init(app);
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
        // the launch throttle and the other singletons of the app outlive a test: a launch in an
        // earlier test must not swallow one in this test
        AppRun.resetShared();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    public void stop() {
        AppRun.settleAnswers(backend);
        System.clearProperty(VolleyClient.HOST_PROPERTY);
        if (backend != null) {
            backend.stop();
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper (delayed posts, count-downs). */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets real time pass before a screen is opened a second time: the app drops a launch of the
     * same screen within 800 ms of the last one (on the wall clock).
     */
    public static void later() {
        try {
            Thread.sleep(900);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the condition holds (the network answers on other threads). */
    public static void waitFor(String what, Condition condition) {
        long end = System.nanoTime() + 20000L * 1000 * 1000;
        while (System.nanoTime() < end) {
            idle();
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

    /** The screen the activity started last, created and resumed. */
    public <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        return open(intent, type);
    }

    /** The screen started last through the application (non-activity contexts). */
    public <T extends Activity> T nextFromApp(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return open(intent, type);
    }

    /** Waits until the activity has started another screen, then opens it. */
    public <T extends Activity> T awaitNext(final Activity from, Class<T> type) {
        final Intent[] started = new Intent[1];
        waitFor(type.getSimpleName() + " to start", new Condition() {
            @Override
            public boolean holds() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return open(started[0], type);
    }

    public <T extends Activity> T open(Intent intent, Class<T> type) {
        if (intent.getComponent() != null) {
            assertEquals(type.getName(), intent.getComponent().getClassName());
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Taps the toolbar menu item with that id, as the bar's own item view does. */
    public static void tapMenu(CustomToolbar toolbar, int id) {
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    public static void type(View editText, String text) {
        ((TextView) editText).setText(text);
        idle();
    }

    public static void click(View view) {
        view.performClick();
        idle();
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

    /** The message of the tips dialog shown last on any screen (fragments keep their own). */
    public static String latestTip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView text = (TextView) dialog.findViewById(R.id.tips_img_text);
        return text == null ? null : text.getText().toString();
    }

    /** Waits until the tips dialog shown last shows the message. */
    public static void awaitLatestTip(final String message) {
        waitFor("tip \"" + message + "\"", new Condition() {
            @Override
            public boolean holds() {
                return message.equals(latestTip());
            }
        });
        advance(1500);
    }

    /** Logs in through the log-in screen as the user would. */
    public void logIn(Activity host, String phone, String password) {
        Intent intent = new Intent(host, LoginActivity.class);
        LoginActivity login = open(intent, LoginActivity.class);
        type(login.findViewById(R.id.phone_et), phone);
        type(login.findViewById(R.id.pwd_et), password);
        click(login.findViewById(R.id.login_btn));
        awaitTip(login, "登录成功");
    }

    /** Waits until the tips dialog shows the message, then until it has gone again. */
    public static void awaitTip(final BaseActivity activity, final String message) {
        final String[] seen = new String[1];
        try {
            waitFor("tip \"" + message + "\"", new Condition() {
                @Override
                public boolean holds() {
                    String shown = tip(activity);
                    if (shown != null) {
                        seen[0] = shown;
                    }
                    return message.equals(shown);
                }
            });
        } catch (AssertionError e) {
            Dialog dialog = activity.getTipDialog();
            TextView text = (TextView) dialog.findViewById(R.id.tips_img_text);
            throw new AssertionError(e.getMessage() + ", last tip shown: " + seen[0]
                    + ", last toast: " + ShadowToast.getTextOfLatestToast()
                    + ", tips dialog showing: " + dialog.isShowing() + " with \"" + text.getText() + "\"");
        }
        // the tip goes away by itself; the next step starts without it
        advance(1500);
    }

    /**
     * A picture file as the user's wallpaper would be: the screens that show a wallpaper blur a
     * strip of it, which needs real pixels (tests using it run in native graphics mode).
     */
    public String wallpaperFile() throws Exception {
        java.io.File file = new java.io.File(app.getCacheDir(), "wallpaper.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(108, 80, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return "file://" + file.getAbsolutePath();
    }

    /** Picks the button with that text in the dialog shown last (a bottom sheet list). */
    public static void chooseInLatestDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        ListView list = findList(dialog.getWindow().getDecorView());
        assertNotNull("no list in the dialog", list);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (findText(row, text) != null) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        fail("no \"" + text + "\" in the dialog");
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view under root showing exactly this text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && root.getVisibility() == View.VISIBLE) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
