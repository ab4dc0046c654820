package com.velnorel.trade.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velnorel.youbiquan.AppRun;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.account.TradeSessionManager;
import app.callback.VolleyClient;
import app.trade.account.AccountDbHelper;
import app.context.ContextHolder;
import app.util.IntentThrottle;
import backend.Backend;
import backend.TradeBook;
import cc.fentefen.youbiquan.R;

/**
 * What the trade tests share: the app's main screen with the backend stand-in, the trade tab's
 * login gate (exchange list, login page), finding and tapping what a user sees, typing, and the
 * texts of the dialogs and toasts the trade screens show. The trade test classes extend it for
 * its fixture: a backend stand-in per class, and no trade login left from one test to the next.
 */
public class TradeRun {
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppRun.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppRun.stopBackend(backend);
    }

    @Before
    public void setUp() {
        reset();
    }

    @After
    public void tearDown() {
        AppRun.settleAnswers(backend);
        reset();
    }

    /**
     * A fresh session: no trade account logged in, no sticky trade events left from a test before,
     * no launch throttled by one of a test before.
     */
    public static void reset() {
        try {
            Field throttle = IntentThrottle.class.getDeclaredField("instance");
            throttle.setAccessible(true);
            throttle.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
        VolleyClient.getInstance().init(RuntimeEnvironment.getApplication());
        // what the app's Application does at start (the test runs under a plain Application)
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
        TradeSessionManager.getInstance().closeAllRefreshTasks();
        TradeSessionManager.getInstance().clearAll();
        EventBus.getDefault().removeAllStickyEvents();
        // the saved accounts live in a database the app keeps open across tests
        AccountDbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("account_new", null, null);
        ShadowToast.reset();
    }

    /** What the app's event subscribers threw: the event bus only logs it. */
    public static String subscriberErrors() {
        String errors = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventBus")) {
            errors += item.msg.startsWith("Could not dispatch") ? item.msg : "";
        }
        return errors;
    }

    /** Taps the row of the list that shows the text. */
    public static void pick(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                AppRun.settle(500);
                return;
            }
        }
        throw new AssertionError("no row \"" + text + "\" in the list");
    }

    /** Searches the stock on an order form's list and picks it. */
    public static void pickStock(View page, String code, String name) {
        awaitText(page, "- -");
        type(page, "search_et", code);
        pick((ListView) awaitView(page, "mListView"), name);
        awaitText(page, name);
    }

    /** Confirms the order form: the confirmation, then the server's answer. */
    public static void confirmOrder(View page, String confirmText) {
        click(page, "confirm_btn");
        awaitDialogText(confirmText);
        tap((Activity) page.getContext(), confirmText);
        awaitDialogText("委托下单成功");
    }

    /** Taps the row showing the text on the list of the dialog shown last (a bottom menu). */
    public static void pickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        ListView list = findList(dialog.getWindow().getDecorView());
        assertNotNull("no list on the dialog", list);
        pick(list, text);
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

    /** Opens the spinner's drop-down (a tap on what it shows) and picks the choice. */
    public static void choose(Activity activity, String spinnerId, String choice) {
        ViewGroup spinner = (ViewGroup) view(activity, spinnerId);
        assertTrue(spinner.getChildAt(0).performClick());
        AppRun.settle(200);
        pick(popupList(), choice);
    }

    /** The list of the drop-down shown last (a spinner's choices). */
    public static ListView popupList() {
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Settles until the view with the given id name shows inside root (at most 10 s). */
    public static View awaitView(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            AppRun.settle(50);
            View found = findShown(root, id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no view " + idName + " shown");
    }

    /** The texts of every row of the list (also those scrolled out of sight). */
    public static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /** Settles until a row of the list shows the text (at most 10 s). */
    public static void awaitRow(ListView list, String text) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            AppRun.settle(50);
            if (rows(list).contains(text)) {
                return;
            }
        }
        throw new AssertionError("no row \"" + text + "\": " + rows(list));
    }

    /** The shown view with the given id name inside root. */
    public static View view(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        View found = findShown(root, id);
        assertNotNull("no view " + idName + " shown", found);
        return found;
    }

    public static void type(View root, String idName, String text) {
        EditText edit = (EditText) view(root, idName);
        edit.requestFocus();
        edit.setText(text);
        AppRun.settle(100);
    }

    public static void click(View root, String idName) {
        View view = view(root, idName);
        // a check box or radio button toggles without a click listener
        assertTrue(idName, view.performClick() || view instanceof CompoundButton);
        AppRun.settle(300);
    }

    public static String text(View root, String idName) {
        return ((TextView) view(root, idName)).getText().toString();
    }

    /** The shown texts inside root. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    /** Taps the shown text inside root (the view that handles the tap: the text or its row). */
    public static void tap(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no \"" + text + "\" shown: " + texts(root), view);
        tapView(view, text);
    }

    private static void tapView(View view, String text) {
        String path = "";
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            path += view.getClass().getSimpleName() + " < ";
            view = (View) view.getParent();
        }
        assertTrue("\"" + text + "\" is not tappable: " + path, view.performClick());
        AppRun.settle(300);
    }

    /** Settles until root shows the text (at most 10 s). */
    public static void awaitText(View root, String text) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            AppRun.settle(50);
            if (texts(root).contains(text)) {
                return;
            }
        }
        throw new AssertionError("\"" + text + "\" not shown: " + texts(root));
    }

    /** The view with the given id name, searched in the screen and in the dialogs shown over it. */
    public static View view(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        for (View root : roots(activity)) {
            View found = findShown(root, id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no view " + idName + " shown");
    }

    private static View findShown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void type(Activity activity, String idName, String text) {
        EditText edit = (EditText) view(activity, idName);
        edit.requestFocus();
        edit.setText(text);
        AppRun.settle(100);
    }

    public static void click(Activity activity, String idName) {
        View view = view(activity, idName);
        assertTrue(idName, view.performClick() || view instanceof CompoundButton);
        AppRun.settle(300);
    }

    public static String text(Activity activity, String idName) {
        return ((TextView) view(activity, idName)).getText().toString();
    }

    /** Taps the shown text (the view that handles the tap: the text or the row holding it). */
    public static void tap(Activity activity, String text) {
        View view = null;
        for (View root : roots(activity)) {
            view = findText(root, text);
            if (view != null) {
                break;
            }
        }
        assertNotNull("no \"" + text + "\" shown: " + texts(activity), view);
        tapView(view, text);
    }

    /** The view showing the text, up to the child of the given kind of parent (e.g. a grid's cell). */
    public static View cellOf(Activity activity, String text, Class<?> parentType) {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" shown: " + texts(activity), view);
        while (!parentType.isInstance(view.getParent())) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static long downTime;

    /** A finger put down on the middle of the view (as the window delivers it). */
    public static void touchDown(Activity activity, View view) {
        downTime = android.os.SystemClock.uptimeMillis();
        touch(activity, view, MotionEvent.ACTION_DOWN);
    }

    /** The finger moved to the middle of the view, or to the top of the screen when view is null. */
    public static void touchMove(Activity activity, View view) {
        touch(activity, view, MotionEvent.ACTION_MOVE);
    }

    public static void touchUp(Activity activity, View view) {
        touch(activity, view, MotionEvent.ACTION_UP);
    }

    /** A short tap with the finger (for views that read touches instead of clicks). */
    public static void touchTap(Activity activity, View view) {
        touchDown(activity, view);
        touchUp(activity, view);
        AppRun.settle(300);
    }

    private static void touch(Activity activity, View view, int action) {
        float x = 10;
        float y = 1;
        if (view != null) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            x = at[0] + view.getWidth() / 2f;
            y = at[1] + view.getHeight() / 2f;
        }
        MotionEvent event = MotionEvent.obtain(downTime, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
        activity.dispatchTouchEvent(event);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the text and builds the screen the tap started. */
    public static Activity tapAndFollow(Activity activity, String text) {
        waitOutIntentThrottle();
        tap(activity, text);
        Activity next = AppRun.follow(activity);
        if (next == null) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("\"" + text + "\" opens no screen", intent);
            next = AppRun.open(intent);
        }
        AppRun.settle(500);
        return next;
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screen's window first, then the dialogs shown over it, latest first. */
    private static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<View>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && dialog.getWindow() != null) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    /** The visible texts of the screen and of every dialog shown over it. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>(AppRun.visibleTexts(activity));
        texts.addAll(dialogTexts());
        return texts;
    }

    public static List<String> dialogTexts() {
        List<String> texts = new ArrayList<String>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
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

    /** The texts of the dialog shown last, if it still shows. */
    public static List<String> latestDialogTexts() {
        List<String> texts = new ArrayList<String>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /** Settles until the dialog shown last shows the text (at most 15 s). */
    public static void awaitDialogText(String text) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            AppRun.settle(50);
            if (latestDialogTexts().contains(text)) {
                return;
            }
        }
        throw new AssertionError("no dialog shows \"" + text + "\": " + latestDialogTexts());
    }

    /** Settles until the screen (or a dialog over it) shows the text (at most 10 s). */
    public static void awaitText(Activity activity, String text) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            AppRun.settle(50);
            if (texts(activity).contains(text)) {
                return;
            }
        }
        throw new AssertionError("\"" + text + "\" not shown: " + texts(activity));
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The server's account (the stand-in's trading state). */
    public static TradeBook.Account serverAccount(String tradeName, String account) {
        return TradeBook.get().deskByName(tradeName).accounts.get(account);
    }

    /** IntentThrottle drops a second start of a screen within 800 ms. */
    public static void waitOutIntentThrottle() {
        try {
            Thread.sleep(900);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
