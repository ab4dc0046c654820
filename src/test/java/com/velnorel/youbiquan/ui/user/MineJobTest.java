/*
 * Checks my centre, MineActivity, for a logged-in account. setUp creates the account and logs in
 * from a bare host Activity, and openMine then launches the centre from that host. The single test
 * reads the name, the fan count and the level badge, then signs in. It checks the button and the
 * account's signedInDay and credit, and reopens the centre the same day. It then moves the
 * server's last sign-in back and backdates the stored info refresh time so the centre refetches.
 * Reopens are separated by AccountFlow.later so that a second launch is not dropped.
 */
package com.velnorel.youbiquan.ui.user;

import static com.velnorel.base.ui.login.AccountFlow.advance;
import static com.velnorel.base.ui.login.AccountFlow.awaitLatestTip;
import static com.velnorel.base.ui.login.AccountFlow.click;
import static com.velnorel.base.ui.login.AccountFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.base.ui.login.AccountFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.prefs.UserPrefs;
import backend.Store;
import backend.UserRoutes;
import cc.fentefen.youbiquan.R;

/**
 * Job 4: my centre shows the logged-in user, and the daily sign-in counts once a day.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineJobTest {
    private static final String PHONE = "13400000004";
    private final AccountFlow flow = new AccountFlow();
    private Store.Account account;
    /**
     * The host only launches the centre. It shows no screen of the app.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        flow.start();
        account = flow.backend.store().createAccount(PHONE, "secret88", "泉友");
        account.homePic = flow.wallpaperFile();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        flow.logIn(host, PHONE, "secret88");
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    /**
     * The 100 ms advance lets the centre fill its views from the logged-in user's info before the
     * test reads them.
     */
    private MineActivity openMine() {
        MineActivity.start(host);
        MineActivity mine = flow.next(host, MineActivity.class);
        advance(100);
        return mine;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The device's current date, in the same year-month-day form the test compares with the
     * account's signedInDay.
     */
    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    @Test
    public void showsTheUserAndSignsInOnceADay() {
        MineActivity mine = openMine();
        assertEquals("泉友", text(mine, R.id.uname_tv));
        // A new account has no fans, so the count reads "0".
        assertEquals("0", text(mine, R.id.fans_count_tv));
        // a new user's grade 0: one digit on the badge
        ViewGroup digits = (ViewGroup) mine.findViewById(R.id.level_digit_container);
        assertEquals(1, digits.getChildCount());
        assertNotNull(((ImageView) digits.getChildAt(0)).getDrawable());
        final TextView signIn = (TextView) mine.findViewById(R.id.sign_in_btn);
        assertEquals("未签到", signIn.getText().toString());

        click(signIn);
        awaitLatestTip("签到成功");
        assertEquals("已签到", signIn.getText().toString());
        // After a sign-in the button is no longer clickable, which blocks a second sign-in the
        // same day.
        assertFalse(signIn.isClickable());
        assertEquals(today(), account.signedInDay);
        // The account starts with no credit, so one sign-in leaves exactly SIGN_IN_CREDIT, and the
        // server's coin count agrees.
        assertEquals(UserRoutes.SIGN_IN_CREDIT, account.credit);
        assertEquals(UserRoutes.SIGN_IN_CREDIT, flow.backend.users().coins(account.userId));

        // my centre opened again the same day still shows it signed in
        mine.finish();
        AccountFlow.later();
        MineActivity again = openMine();
        assertEquals("已签到", text(again, R.id.sign_in_btn));

        // the next day (the server's last sign-in is a day behind), after the info refresh
        // interval, the centre offers the sign-in again and it counts a second time
        account.signedInDay = "2000-01-01";
        // An older signedInDay makes the server treat today as not yet signed in.
        again.finish();
        // Backdating the stored info update time by three minutes counts the refresh interval as
        // passed. Without it, the centre keeps its cached "已签到" state and the wait below times
        // out.
        UserPrefs.setLong(flow.app, "user_info_update_time", System.currentTimeMillis() - 3 * 60 * 1000);
        AccountFlow.later();
        final MineActivity nextDay = openMine();
        waitFor("the refreshed sign-in state", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return "未签到".equals(text(nextDay, R.id.sign_in_btn));
            }
        });
        click(nextDay.findViewById(R.id.sign_in_btn));
        awaitLatestTip("签到成功");
        // Two sign-ins on different days give twice the credit.
        assertEquals(2 * UserRoutes.SIGN_IN_CREDIT, account.credit);
        assertEquals(today(), account.signedInDay);
    }
}
