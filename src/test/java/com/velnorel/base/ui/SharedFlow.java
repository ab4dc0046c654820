package com.velnorel.base.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velnorel.base.ui.login.AccountFlow;

import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import app.login.LoginManager;
import app.prefs.UserPrefs;
import app.util.IntentThrottle;
import backend.SharedRoutes;
import backend.Store;

/**
 * What the tests of the shared screens (web pages, photos, props, share, text edit, search) share
 * on top of {@link AccountFlow} (the backend stand-in, logging in, waiting for the server's answers
 * on the main looper, reading and tapping what the screens show): the shared routes of the
 * stand-in, a screen of the app to start the others from, and picture files.
 */
public class SharedFlow extends AccountFlow {
    public SharedRoutes shared;

    /** A screen of the app with nothing on it, to start the others from as the app's screens do. */
    public static class Host extends BaseActivity {
        @Override
        protected int getLayoutId() {
            return 0;
        }
    }

    @Override
    public void start() throws Exception {
        // a fresh image loader for this application: loads queued by earlier tests must not hold
        // up this test's
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        super.start();
        shared = SharedRoutes.of(backend);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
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

    @Override
    public void stop() {
        LoginManager.getInstance().release(app);
        UserPrefs.clearAll(app);
        super.stop();
    }

    public Host host() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        idle();
        return host;
    }

    public Store.Account account(String phone, String name) {
        return backend.store().createAccount(phone, "secret88", name);
    }

    /** Logs in with an account made by {@link #account} on the login screen. */
    public void logIn(String phone) {
        logIn(host(), phone, "secret88");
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
