package com.velnorel.priradex.ui.ixdafen;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velnorel.base.ui.BaseActivity;
import com.velnorel.base.ui.SharedFlow;
import com.velnorel.youbiquan.AppRun;
import com.velnorel.youbiquan.ui.MainActivity;
import com.velnorel.youbiquan.ui.user.MineActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.IxdafenRoutes;
import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * What the spot market's job tests share: the shared flow (backend stand-in, login, looper) with
 * the spot market of the stand-in, the home tab and the "mine" screen the market and the shop are opened from,
 * and finding and tapping what a screen (or the dialog over it) shows by its text.
 */
public class SpotFlow extends SharedFlow {
    public IxdafenRoutes spot;

    @Override
    public void start() throws Exception {
        super.start();
        spot = IxdafenRoutes.of(backend);
        forgetSubscribers();
        ShadowToast.reset();
    }

    @Override
    public void stop() {
        forgetSubscribers();
        super.stop();
    }

    /**
     * Empties the process-wide event bus: screens of a test are never destroyed, so they would
     * stay subscribed (and answer the events of later tests) otherwise.
     */
    private static void forgetSubscribers() throws RuntimeException {
        EventBus bus = EventBus.getDefault();
        try {
            for (String name : new String[]{"subscriptionsByEventType", "typesBySubscriber"}) {
                Field field = EventBus.class.getDeclaredField(name);
                field.setAccessible(true);
                ((Map<?, ?>) field.get(bus)).clear();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        bus.removeAllStickyEvents();
    }

    /** A user with both spot permissions, logged in on the device. */
    public Store.Account seller(String phone, String name) {
        Store.Account account = account(phone, name);
        spot.grantPermissions(account.userId);
        return account;
    }

    /** Logs in on the login screen. */
    public void logIn(String phone) {
        logIn(host(), phone, "secret88");
    }

    /** The main screen on its home tab. */
    public MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab("market");
        settle(300);
        main.selectTab("main");
        settle(500);
        return main;
    }

    /** The "mine" screen, opened from the user button of the home tab's title bar. */
    public MineActivity mine(MainActivity main) {
        click(main.findViewById(R.id.user_layout));
        MineActivity mine = next(main, MineActivity.class);
        // the screen reloads the user (with the merchant flags its menu reads) as it shows
        settle(500);
        return mine;
    }

    /** The spot shop of the user logged in, opened from the "现货" item of "mine". */
    public IxdaFenMerchantDetailActivity shop() throws Exception {
        resetThrottle();
        MineActivity mine = mine(main());
        tap(mine, "现货");
        IxdaFenMerchantDetailActivity shop = next(mine, IxdaFenMerchantDetailActivity.class);
        settle(500);
        return shop;
    }

    /** Runs the looper for about ms of wall-clock time (the server answers on other threads). */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        idle();
    }

    /** The visible view showing exactly the text, on the screen or the dialog shown last. */
    public static TextView view(Activity activity, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            TextView found = findText(dialog.getWindow().getDecorView(), text);
            if (found != null) {
                return found;
            }
        }
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** Waits until the screen (or the dialog over it) shows the text. */
    public static TextView await(final Activity activity, final String text) {
        try {
            waitFor("\"" + text + "\" on " + activity.getClass().getSimpleName(), new Condition() {
                @Override
                public boolean holds() {
                    return view(activity, text) != null;
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; it shows " + AppRun.visibleTexts(activity)
                    + ", last toast " + ShadowToast.getTextOfLatestToast());
        }
        return view(activity, text);
    }

    /** Taps what shows the text: the view itself or the nearest ancestor that takes taps. */
    public static void tap(Activity activity, String text) {
        tapView(await(activity, text));
    }

    /** Taps what shows the text inside the view with the id (a drawer, a part of the screen). */
    public static void tapIn(Activity activity, int id, String text) {
        View view = findText(activity.findViewById(id), text);
        assertNotNull("no \"" + text + "\" in " + activity.getResources().getResourceEntryName(id), view);
        tapView(view);
    }

    private static void tapView(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                // a row of a list: the list tells its item listener
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            view = (View) view.getParent();
        }
        click(view);
    }

    /** Taps the toolbar menu item with the title. */
    public static void menu(BaseActivity activity, String title) {
        android.view.Menu items = activity.getToolbar().getMenu();
        for (int i = 0; i < items.size(); i++) {
            if (title.contentEquals(items.getItem(i).getTitle())) {
                items.performIdentifierAction(items.getItem(i).getItemId(), 0);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** The view with the id under the parent that shows the text (a list row). */
    public static View inRow(Activity activity, String text, int id) {
        View view = await(activity, text);
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            View found = ((View) parent).findViewById(id);
            if (found != null) {
                return found;
            }
            parent = parent.getParent();
        }
        throw new AssertionError("no view " + id + " near \"" + text + "\"");
    }

    /** Waits until the screen's tips dialog shows the message. */
    public static void awaitTipShown(final BaseActivity activity, final String message) {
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
            throw new AssertionError(e.getMessage() + ", last tip " + seen[0] + ", toast "
                    + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The screen the activity started last, of any type, built and shown. */
    public Activity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Picks the row with the text in the scrolling list of the dialog shown last. */
    public static void pickInLatestDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = findRecycler(dialog.getWindow().getDecorView());
        assertNotNull("no list in the dialog", list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            settle(30);
            TextView row = findText(list, text);
            if (row != null) {
                View view = row;
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                click(view);
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" in the dialog");
    }

    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown texts of the screen that start with the prefix, in screen order. */
    public static List<String> textsStartingWith(Activity activity, String prefix) {
        List<String> found = new ArrayList<String>();
        for (String text : AppRun.visibleTexts(activity)) {
            if (text.startsWith(prefix)) {
                found.add(text);
            }
        }
        return found;
    }
}
