/*
 * Drives the spot market screens under Robolectric against the flow's backend routes, and after
 * each user step checks what the server store holds for the listing. Each test gets a fresh
 * SpotFlow, started in setUp and stopped in tearDown, so event bus subscribers and toasts from one
 * test do not reach the next. The first test is one long sequence in which later steps depend on
 * earlier ones: the listing id, the login and the rival listing made at the start. The second test
 * rewrites one category route's answer before opening the move screen, then expects the move to
 * report success.
 */
package com.velnorel.priradex.ui.ixdafen;

import static com.velnorel.base.ui.SharedFlow.chooseInLatestDialog;
import static com.velnorel.base.ui.SharedFlow.click;
import static com.velnorel.base.ui.SharedFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.velnorel.base.ui.SearchDialogActivity;
import com.velnorel.base.ui.SharedFlow;
import com.velnorel.base.ui.photo.PhotoSelectActivity;
import com.velnorel.youbiquan.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Call;
import backend.Codec;
import backend.Refusal;
import backend.Route;
import backend.StartupRoutes;
import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 2: a seller publishes a listing with a photo from the stamp category (a missing price is
 * refused), edits its price and deletes it; the plate owner of stamps locks and pins another one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PublishJobTest {
    private final SpotFlow flow = new SpotFlow();

    @Before
    public void setUp() throws Exception {
        // start must run first: it fills flow.spot, which is null until then, clears the event bus
        // subscribers and resets the toast record.
        flow.start();
    }

    @After
    public void tearDown() {
        // Clears the bus subscribers again before the shared flow stops, because the screens of a
        // test are never destroyed.
        flow.stop();
    }

    /**
     * Throws a ClassCastException if the latest dialog is not a support AlertDialog. Idling
     * afterwards lets the work posted by the button's listener run before the caller checks
     * anything.
     */
    private static void confirmLatestAlert() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SpotFlow.idle();
    }

    /**
     * A finger's tap on the photo table's tile, as the screen receives it, until the photo picker
     * opens: the table takes a tap only when the finger is up within 200 ms of wall-clock time, and
     * the first touch of a run can take about that long, so the user taps again.
     */
    private static ShadowActivity.IntentForResult openPicker(Activity activity, View view) {
        // Takes the centre of the view in window coordinates, because that is where events
        // dispatched through the activity hit it. For example, a tile at (20, 300) that is 200 by
        // 100 gives (120, 350).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // At most three taps, with down and up 60 ms apart on the uptime clock. After each tap the
        // next started activity is only peeked, so an activity of another type stays queued and is
        // not consumed.
        for (int tap = 0; tap < 3; tap++) {
            long down = SystemClock.uptimeMillis();
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x, y, 0));
            SpotFlow.idle();
            ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
            if (started != null && PhotoSelectActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                // Takes the picker's intent off the queue so the caller can answer it with
                // receiveResult.
                return shadowOf(activity).getNextStartedActivityForResult();
            }
        }
        // Reached only when three taps never started the picker; the caller asserts that the
        // result is not null.
        return null;
    }

    /**
     * Resets the flow's throttle before launching, because this test opens the detail screen
     * several times in a row. It then lets half a second of looper time pass so the listing's data
     * can arrive.
     */
    private IxdaFenProductDetailActivity detail(long productId) throws Exception {
        flow.resetThrottle();
        SharedFlow.Host host = flow.host();
        IxdaFenProductDetailActivity.launch(host, productId);
        IxdaFenProductDetailActivity detail = flow.next(host, IxdaFenProductDetailActivity.class);
        SpotFlow.settle(500);
        return detail;
    }

    @Test
    public void publishEditDeleteAndModerate() throws Exception {
        Store.Account seller = flow.seller("13800002101", "邮商");
        // the seller's payout account and address, and a listing of another seller
        flow.spot.publishListing(seller.userId, 9004, true, 50, 2, null, null);
        Store.Account rival = flow.seller("13800002102", "同行");
        // The rival listing's id is kept for the end of the test, where the plate owner locks and
        // pins it.
        final long rivals = flow.spot.publishListing(rival.userId, 9002, true, 70, 4, 1012L, null);
        // Adds a home term so the home tab shows "邮票" leading to the stamp category; the tap on
        // "邮票" below depends on it.
        StartupRoutes.of(flow.backend).addHomeTerm("hot_category_stamp", "邮票",
                StartupRoutes.item(0, "1_101_1011", "全品", "", null));

        flow.logIn("13800002101");
        MainActivity main = flow.main();
        SpotFlow.tap(main, "邮票");
        // follow builds whatever screen the tap started, without checking its type.
        Activity category = flow.follow(main);
        SpotFlow.tap(category, "我要出售");
        IxdaFenPublishActivity publish = flow.next(category, IxdaFenPublishActivity.class);
        SpotFlow.settle(500);

        // the stamp, from the search
        click(publish.findViewById(R.id.meta_name_tv));
        // The name field starts the search screen for a result. The test builds that screen, picks
        // a row, then passes the search screen's result code and intent back to the publish screen
        // by hand.
        ShadowActivity.IntentForResult searching = shadowOf(publish).getNextStartedActivityForResult();
        SearchDialogActivity search = flow.open(searching.intent, SearchDialogActivity.class);
        type(search.findViewById(R.id.dialog_search_input), "丙申");
        SpotFlow.tap(search, "丙申猴年生肖邮票");
        // Gives the search screen time to set its result before that result is read.
        SpotFlow.settle(300);
        shadowOf(publish).receiveResult(searching.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        SpotFlow.await(publish, "丙申猴年生肖邮票");

        // its options (they come with a later answer), and a photo from the picker
        SpotFlow.await(publish, "单枚");
        // The spinner opens a dialog, and chooseInLatestDialog picks "全品" from it.
        click(publish.findViewById(R.id.category_spinner));
        chooseInLatestDialog("全品");
        // Looks for the option text only inside category_layout.
        SpotFlow.tapIn(publish, R.id.category_layout, "单枚");
        ShadowActivity.IntentForResult picking = openPicker(publish, publish.findViewById(R.id.photo_iv));
        assertNotNull("the photo picker", picking);
        // Writes a 400 by 300 picture under the app's DCIM directory, so the picker result points
        // to a real file.
        File photo = SharedFlow.picture(new File(flow.app.getFilesDir(), "DCIM"), "stamp.jpg", 400, 300);
        ArrayList<String> photos = new ArrayList<String>();
        photos.add(photo.getAbsolutePath());
        // the picker hands back what the user ticked
        shadowOf(publish).receiveResult(picking.intent, Activity.RESULT_OK,
                new Intent().putExtra("result_photos", photos));
        SpotFlow.idle();

        // a missing price is refused
        type(publish.findViewById(R.id.quantity_et), "3");
        click(publish.findViewById(R.id.publish_btn));
        assertEquals("请填写正确的价格", ShadowToast.getTextOfLatestToast());
        type(publish.findViewById(R.id.price_et), "150");
        click(publish.findViewById(R.id.publish_btn));
        SpotFlow.awaitLatestTip("发布成功");
        List<Long> mine = flow.spot.listingIds(seller.userId);
        assertEquals(2, mine.size());
        // Takes index 1 as the new listing and index 0 as the one published at the start. This
        // relies on listingIds returning listings in publish order.
        final long listing = mine.get(1);
        // Index 0 of listingState is compared with the price here and after the edit; indexes 2
        // and 1 are checked after the lock and the pin.
        assertEquals(150.0, flow.spot.listingState(listing)[0], 0.001);
        assertEquals(3, flow.spot.listingQuantity(listing));
        // The stored picture is a URL starting with "http", not the local file path.
        assertTrue(flow.spot.listingPictures(listing).startsWith("http"));

        // edit its price
        IxdaFenProductDetailActivity detail = detail(listing);
        click(detail.findViewById(R.id.edit_btn));
        IxdaFenPublishActivity edit = flow.next(detail, IxdaFenPublishActivity.class);
        SpotFlow.settle(500);
        type(edit.findViewById(R.id.price_et), "140");
        click(edit.findViewById(R.id.publish_btn));
        SpotFlow.awaitLatestTip("发布成功");
        assertEquals(140.0, flow.spot.listingState(listing)[0], 0.001);

        // delete it
        detail = detail(listing);
        click(detail.findViewById(R.id.ordering_btn));
        confirmLatestAlert();
        // waitFor polls until listingQuantity reports -1 for the deleted listing.
        SpotFlow.waitFor("the listing deleted", new SpotFlow.Condition() {
            @Override
            public boolean holds() {
                return flow.spot.listingQuantity(listing) == -1;
            }
        });

        // the plate owner of stamps locks another seller's listing, then pins it to the category
        flow.logIn(flow.host(), "13900000011", "owner011");
        detail = detail(rivals);
        click(detail.findViewById(R.id.manage_btn));
        IxdaFenManageActivity manage = flow.next(detail, IxdaFenManageActivity.class);
        click(manage.findViewById(R.id.tv_lock));
        SpotFlow.waitFor("the lock", new SpotFlow.Condition() {
            @Override
            public boolean holds() {
                return "已锁定".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the lock toast, index 2 of the rival listing's state is 1.0.
        assertEquals(1.0, flow.spot.listingState(rivals)[2], 0.001);

        // A fresh detail screen and manage screen are opened for the pin.
        detail = detail(rivals);
        click(detail.findViewById(R.id.manage_btn));
        manage = flow.next(detail, IxdaFenManageActivity.class);
        click(manage.findViewById(R.id.tv_top));
        IxdaFenManageTopActivity top = flow.next(manage, IxdaFenManageTopActivity.class);
        click(top.findViewById(R.id.tv_sort));
        click(top.findViewById(R.id.tv_done));
        SpotFlow.waitFor("the pin", new SpotFlow.Condition() {
            @Override
            public boolean holds() {
                // the screen says so half a second after the answer
                SpotFlow.advance(100);
                return "置顶成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the pin, index 1 of the rival listing's state is 2.0.
        assertEquals(2.0, flow.spot.listingState(rivals)[1], 0.001);
    }

    @Test
    public void moveSkipsACategoryWithNothingToPick() throws Exception {
        // the coins' options are none the sidebar filters by: no sub-category to move to there
        final Route full = flow.backend.route(Backend.STORE + "spot_goods/category/full");
        flow.backend.json(Backend.STORE + "spot_goods/category/full", new Route() {
            @Override
            public Object answer(Call call) throws Refusal {
                // Converts the original answer to JSON and sets filterableInSidebar to false on
                // each option of element 1's cateOptions.
                JsonArray all = Codec.toJson(full.answer(call)).getAsJsonArray();
                for (JsonElement option : all.get(1).getAsJsonObject().getAsJsonArray("cateOptions")) {
                    option.getAsJsonObject().addProperty("filterableInSidebar", false);
                }
                return all;
            }
        });
        long listing = flow.spot.publishListing(flow.seller("13800002102", "同行").userId, 9002, true, 70, 4, 1012L, null);
        flow.logIn(flow.host(), "13900000011", "owner011");
        IxdaFenProductDetailActivity detail = detail(listing);
        click(detail.findViewById(R.id.manage_btn));
        IxdaFenManageActivity manage = flow.next(detail, IxdaFenManageActivity.class);
        click(manage.findViewById(R.id.tv_move));
        IxdaFenManageMoveActivity move = flow.next(manage, IxdaFenManageMoveActivity.class);
        // Waits for "电话卡" before tapping done, so the move screen has loaded its categories.
        SpotFlow.await(move, "电话卡");
        click(move.findViewById(R.id.tv_done));
        SpotFlow.waitFor("the move", new SpotFlow.Condition() {
            @Override
            public boolean holds() {
                // Moves the clock on by 100 ms on each poll, so the delayed success toast falls
                // due.
                SpotFlow.advance(100);
                return "移动成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
