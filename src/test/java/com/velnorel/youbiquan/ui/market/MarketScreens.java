package com.velnorel.youbiquan.ui.market;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velnorel.youbiquan.AppRun;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.callback.VolleyClient;
import app.context.ContextHolder;
import app.prefs.UserPrefs;
import backend.Backend;
import backend.Store;

/**
 * What the market screens' tests share: the backend stand-in started in-process with the app
 * pointed at it, a logged-in account, running the main looper until the screen shows what is
 * awaited, and reading and touching views as a user would.
 */
public abstract class MarketScreens {
    protected Application app;
    protected Backend backend;

    public interface Check {
        boolean holds();
    }

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // (it also forgets the launch throttle, login manager and caches an earlier test left)
        backend = AppRun.startBackend();
        VolleyClient.getInstance().init(app);
        // what the app's Application does at start (the tests run under a plain Application)
        ContextHolder.setContext(app);
        // a fresh image loader for this application: loads queued by earlier tests must not hold
        // up this test's
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        // sticky events of a test before stay in the bus otherwise
        EventBus.getDefault().removeAllStickyEvents();
    }

    @After
    public void stopBackend() {
        AppRun.stopBackend(backend);
    }

    /** An account the stand-in knows, logged in on the device (its token and id saved). */
    protected Store.Account login(String phone, String name) {
        Store.Account account = backend.store().createAccount(phone, "secret88", name);
        UserPrefs.saveToken(app, backend.store().issueToken(account), null);
        UserPrefs.setLong(app, UserPrefs.userId, account.userId);
        return account;
    }

    /** The tab fragment as MainActivity hosts it: in a started, visible activity. */
    protected FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        idle(50);
        return activity;
    }

    /** Starts the activity the last one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail("no activity was started from " + from.getClass().getSimpleName());
        }
        if (intent.getComponent() == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent + ", expected " + expected.getSimpleName());
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        idle(50);
        return controller.get();
    }

    /** Runs the main looper (and its clock) for the given time. */
    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the check holds, the network replies arriving meanwhile. */
    protected void await(String what, Check check) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (check.holds()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for: " + what + "; shown: " + describe());
    }

    /** What the screen shows, for a failure's message. */
    protected String describe() {
        return "";
    }

    /** The texts of the shown text views under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The shown text view with exactly this text under the view, or null. */
    protected static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tap at the middle of the view, sent through the window as the touch screen would. */
    protected void tapOnScreen(Activity activity, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = location[0] + view.getWidth() / 2f;
        float y = location[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View decor = activity.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * A long press at the middle of the view, sent through the window, then the finger moved to
     * the middle of the other view (none: kept where it is) and lifted.
     */
    protected void dragOnScreen(Activity activity, View from, View to) throws InterruptedException {
        int[] start = new int[2];
        from.getLocationOnScreen(start);
        float x = start[0] + from.getWidth() / 2f;
        float y = start[1] + from.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        View decor = activity.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(700);
        if (to != null) {
            int[] end = new int[2];
            to.getLocationOnScreen(end);
            x = end[0] + to.getWidth() / 2f;
            y = end[1] + to.getHeight() / 2f;
            decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            idle(500);
        }
        // held longer than a tap (the app reads a tap's time on the wall clock)
        Thread.sleep(250);
        decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    /** A tap on the view: the nearest view up from it that handles clicks gets the click. */
    protected static void tap(View view) {
        View target = view;
        while (target != null && !target.hasOnClickListeners()) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        if (target == null) {
            fail("nothing to tap at " + view);
        }
        target.performClick();
    }

    /** A tap on the list row showing the text. */
    protected static void tapRow(android.widget.ListView list, String text) {
        TextView shown = findText(list, text);
        if (shown == null) {
            fail(text + " not in the list: " + texts(list));
        }
        View row = shown;
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        // a row that handles its own taps gets them; otherwise the list does
        if (row.hasOnClickListeners()) {
            row.performClick();
            return;
        }
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The app drops a second start of one screen within 800 ms (IntentThrottle); a user is slower. */
    protected static void pause() throws InterruptedException {
        Thread.sleep(850);
    }

    /** A child fragment of the type that is shown, or null. */
    protected static <T extends Fragment> T shownChild(Fragment parent, Class<T> type) {
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded() && !fragment.isDetached()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

}
