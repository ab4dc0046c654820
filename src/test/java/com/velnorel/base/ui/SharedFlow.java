package com.velnorel.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.velnorel.base.ui.login.LoginActivity;
import com.velnorel.base.widget.toolbar.CustomToolbar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.imageio.ImageIO;

import app.callback.VolleyClient;
import app.login.LoginManager;
import app.prefs.UserPrefs;
import app.util.IntentThrottle;
import backend.Backend;
import backend.SharedRoutes;
import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * What the tests of the shared screens (web pages, photos, props, share, text edit, search) share:
 * the backend stand-in started in-process with the app pointed at it, a screen of the app to start
 * them from, logging in through the login screen, waiting for the server's answers on the main
 * looper, and reading and tapping what the screens show.
 */
public class SharedFlow {
    public Application app;
    public Backend backend;
    public SharedRoutes shared;

    public interface Condition {
        boolean holds();
    }

    /** A screen of the app with nothing on it, to start the others from as the app's screens do. */
    public static class Host extends BaseActivity {
        @Override
        protected int getLayoutId() {
            return 0;
        }
    }

    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = Backend.start();
        shared = SharedRoutes.of(backend);
        System.setProperty(VolleyClient.HOST_PROPERTY, backend.baseUrl());
        VolleyClient.getInstance().init(app);
        // a fresh image loader for this application: loads queued by earlier tests must not hold
        // up this test's
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        resetThrottle();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * Forgets the launches so far: the throttle drops a second launch of a screen within 0.8 s of
     * wall-clock time, a pause a user makes between two visits anyway.
     */
    public void resetThrottle() throws Exception {
        Field instance = IntentThrottle.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public void stop() {
        LoginManager.getInstance().release(app);
        UserPrefs.clearAll(app);
        System.clearProperty(VolleyClient.HOST_PROPERTY);
        if (backend != null) {
            backend.stop();
        }
    }

    public Host host() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        idle();
        return host;
    }

    public Store.Account account(String phone, String name) {
        return backend.store().createAccount(phone, "secret88", name);
    }

    /** Logs in on the login screen the app opens when a screen asks for it. */
    public void logIn(String phone) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(LoginManager.getInstance().login(host));
        LoginActivity login = next(host, LoginActivity.class);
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
            throw new AssertionError(e.getMessage() + ": the login screen shows " + tip(login)
                    + ", last toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        assertEquals("登录成功", tip(login));
        advance(3000);
    }

    /** A real picture file of the given size. */
    public static File picture(File dir, String name, int width, int height) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8 | 0x40);
            }
        }
        dir.mkdirs();
        File file = new File(dir, name);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    // ----- the looper

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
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

    // ----- screens

    /** The screen the activity started last, created and resumed. */
    public <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        return open(intent, type);
    }

    public <T extends Activity> T open(Intent intent, Class<T> type) {
        if (intent.getComponent() != null) {
            assertEquals(type.getName(), intent.getComponent().getClassName());
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    // ----- user actions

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

    public static void awaitTip(final BaseActivity activity, final String message) {
        waitFor("tip \"" + message + "\"", new Condition() {
            @Override
            public boolean holds() {
                return message.equals(tip(activity));
            }
        });
    }

    /** Picks the button with that text in the bottom sheet shown last. */
    public static void chooseInLatestDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        ListView list = findList(dialog.getWindow().getDecorView());
        assertNotNull("no list in the dialog", list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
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

    /** The first visible view under root showing exactly this text, or null. */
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

    /** Whether a visible view under root shows text containing the part. */
    public static boolean showsTextContaining(View root, String part) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsTextContaining(group.getChildAt(i), part)) {
                    return true;
                }
            }
        }
        return false;
    }
}
