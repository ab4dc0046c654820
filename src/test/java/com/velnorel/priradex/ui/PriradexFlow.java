package com.velnorel.priradex.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.base.ui.SharedFlow;
import com.velnorel.base.common.drag.DragScrollView;
import com.velnorel.base.ui.photo.PhotoSelectActivity;
import com.velnorel.youbiquan.AppRun;
import com.velnorel.youbiquan.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import app.login.LoginManager;
import app.prefs.UserPrefs;
import backend.StartupRoutes;
import backend.Store;
import backend.StoreRoutes;
import cc.fentefen.youbiquan.R;

/**
 * What the custody market tests share: the shared flow (backend, login, screens) with the custody
 * market's server, the market opened from the home tab's banner, switching the logged-in user, a
 * user's orders from his own page, and what a user does on the screens (tabs, rows, dialogs,
 * pictures from the gallery or the photo picker, SMS codes).
 */
public class PriradexFlow {
    public final SharedFlow flow = new SharedFlow();
    public StoreRoutes store;

    public void start() throws Exception {
        flow.start();
        store = StoreRoutes.of(flow.backend);
    }

    public void stop() {
        flow.stop();
    }

    public Store.Account account(String phone, String name) {
        return flow.account(phone, name);
    }

    /** Logs out whoever is logged in and logs in with the phone on the login screen. */
    public void logInAs(String phone) throws Exception {
        if (UserPrefs.isLoggedIn(flow.app)) {
            LoginManager.getInstance().release(flow.app);
            UserPrefs.clearAll(flow.app);
        }
        flow.resetThrottle();
        flow.logIn(flow.host(), phone, "secret88");
    }

    /** The custody market as the home tab opens it: the banner the server links to it. */
    public PriradexMainActivity market() throws Exception {
        StartupRoutes.of(flow.backend).addHomeTerm("advertisement", "广告",
                StartupRoutes.item(150, "", "包托管", "包托管市场", flow.backend.baseUrl() + "/img/baotuo.png"));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.settle(300);
        main.selectTab("market");
        AppRun.settle(300);
        main.selectTab("main");
        final ViewPager[] banner = new ViewPager[1];
        SharedFlow.waitFor("the home banner", new SharedFlow.Condition() {
            @Override
            public boolean holds() {
                banner[0] = (ViewPager) main.findViewById(R.id.main_ad_viewPager);
                return banner[0] != null && banner[0].getChildCount() > 0;
            }
        });
        flow.resetThrottle();
        SharedFlow.click(banner[0].getChildAt(0));
        PriradexMainActivity market = flow.next(main, PriradexMainActivity.class);
        // the store tab shows once the exchanges are in
        await(market, "我的买卖");
        return market;
    }

    /** The custody market, once the user's approved merchant state is in. */
    public PriradexMainActivity approvedMarket() throws Exception {
        PriradexMainActivity market = market();
        SharedFlow.waitFor("the approved state", new SharedFlow.Condition() {
            @Override
            public boolean holds() {
                return UserPrefs.getInt(flow.app, "pref_priradex_state") == 5;
            }
        });
        return market;
    }

    /**
     * Taps a tab by its title and lets the pager scroll to its page (the scroll runs as the
     * screen is drawn).
     */
    public static void tab(Activity activity, String title) {
        tap(activity, title);
        AppRun.runClock(1000);
        View screen = activity.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(Math.max(1, screen.getWidth()),
                Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888)));
        AppRun.settle(500);
    }

    /**
     * Answers the gallery the screen opened with a picture file, and the cropper it may open
     * next with the same picture, as those apps would.
     */
    public File pickPicture(Activity screen, String name) throws Exception {
        File picture = SharedFlow.picture(flow.app.getCacheDir(), name, 120, 80);
        ShadowActivity.IntentForResult pick = null;
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(screen).getNextStartedActivityForResult()) != null) {
            if (Intent.ACTION_PICK.equals(next.intent.getAction())) {
                pick = next;
            }
        }
        assertNotNull("no gallery opened", pick);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        SharedFlow.idle();
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        if (crop != null) {
            Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Files.copy(picture.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK,
                    new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
            SharedFlow.idle();
        }
        return picture;
    }

    /** Asks for the SMS code on the code view of the screen and types the one sent to the phone. */
    public void smsCode(final Activity screen, final String phone) {
        SharedFlow.click(screen.findViewById(R.id.request_vcode_btn));
        SharedFlow.waitFor("the SMS code", new SharedFlow.Condition() {
            @Override
            public boolean holds() {
                return flow.backend.store().smsCode(phone) != null;
            }
        });
        SharedFlow.type(screen.findViewById(R.id.vcode_et), flow.backend.store().smsCode(phone));
    }

    /** Taps the row of the list that shows the text. */
    public static void row(final ListView list, final String text) {
        SharedFlow.waitFor("a row with " + text, new SharedFlow.Condition() {
            @Override
            public boolean holds() {
                return position(list, text) >= 0;
            }
        });
        int position = position(list, text);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        SharedFlow.idle();
    }

    /**
     * Waits until a list of the screen holds a row with the text, laid out or not: a list in a
     * short page under a tall header lays out the rows the header's scroll leaves in view, which
     * rows those are depends on when the header's and the list's answers came.
     */
    public static void awaitRow(final Activity activity, final String text) {
        SharedFlow.waitFor("a row with " + text, new SharedFlow.Condition() {
            @Override
            public boolean holds() {
                return hasRow(activity.getWindow().getDecorView(), text);
            }
        });
    }

    private static boolean hasRow(View view, String text) {
        if (view instanceof ListView && position((ListView) view, text) >= 0) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasRow(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int position(ListView list, String text) {
        if (list.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row != null && SharedFlow.findText(row, text) != null) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the positive button of the alert dialog shown last. */
    public static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        SharedFlow.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * The order list of the logged-in buyer or seller, from the market's 我的买卖 and the page of
     * his own it opens.
     */
    public PriradexOrderListActivity myOrders() throws Exception {
        PriradexMainActivity market = market();
        tap(market, "我的买卖");
        PriradexMerchantDetailActivity shop = flow.next(market, PriradexMerchantDetailActivity.class);
        AppRun.settle(500);
        SharedFlow.click(shop.findViewById(R.id.see_all_orders_btn));
        return flow.next(shop, PriradexOrderListActivity.class);
    }

    /** Logs in with the phone and opens the order of that product from the order list. */
    public PriradexOrderDetailActivity order(String phone, String product) throws Exception {
        logInAs(phone);
        PriradexOrderListActivity list = myOrders();
        await(list, product);
        tap(list, product);
        PriradexOrderDetailActivity detail = flow.next(list, PriradexOrderDetailActivity.class);
        await(detail, product);
        return detail;
    }

    /**
     * Taps the add tile of the screen's photo grid and answers the photo picker it opens with a
     * picture, as the picker returns the chosen photos. The tap is handed to the grid's click
     * listener at the tile's place on the screen, where the grid looks for the tapped tile.
     */
    public void addPhoto(Activity screen, String name) throws Exception {
        View scroll = screen.findViewById(R.id.dragScrollView);
        ViewGroup grid = (ViewGroup) screen.findViewById(R.id.dragTableLayout);
        View add = grid.getChildAt(grid.getChildCount() - 1);
        int[] tile = new int[2];
        add.getLocationOnScreen(tile);
        float x = tile[0] + add.getWidth() / 2f;
        float y = tile[1] + add.getHeight() / 2f;
        Field listener = DragScrollView.class.getDeclaredField("clickListener");
        listener.setAccessible(true);
        long now = SystemClock.uptimeMillis();
        ((DragScrollView.DragClickListener) listener.get(scroll)).onClick(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        SharedFlow.idle();
        ShadowActivity.IntentForResult pick = startedForResult(screen, PhotoSelectActivity.class.getName());
        File picture = SharedFlow.picture(flow.app.getCacheDir(), name, 120, 80);
        ArrayList<String> photos = new ArrayList<String>();
        photos.add(picture.getAbsolutePath());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("result_photos", photos));
        SharedFlow.idle();
    }

    /** The screen the activity started for a result last with that class, skipping others. */
    private static ShadowActivity.IntentForResult startedForResult(Activity screen, String type) {
        ShadowActivity.IntentForResult found = null;
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(screen).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() != null && type.equals(next.intent.getComponent().getClassName())) {
                found = next;
            }
        }
        assertNotNull("no " + type + " opened", found);
        return found;
    }

    /** Waits until the screen shows the text; fails with what it shows instead. */
    public static void await(Activity activity, String text) {
        assertTrue(text + " not in " + AppRun.visibleTexts(activity), AppRun.awaitText(activity, text));
    }

    /** Taps the shown view with exactly that text (or its clickable parent). */
    public static void tap(Activity activity, String text) {
        TextView view = shown(activity.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in " + AppRun.visibleTexts(activity), view);
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof ViewGroup) {
            target = (View) target.getParent();
        }
        SharedFlow.click(target);
    }

    /** The first view showing exactly the text whose parents are all shown, or null. */
    public static TextView shown(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = shown(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
