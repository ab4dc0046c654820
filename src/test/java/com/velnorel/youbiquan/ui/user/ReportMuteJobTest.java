/*
 * Tests menu item 1 on another user's home screen, whose title and action depend on the account
 * that is logged in. setUp creates the account that is reported or muted, plus a bare host
 * activity, but logs no one in. Each test then creates its own account, logs in with flow.logIn
 * and opens the other profile. Results are read from the backend's users() records and from the
 * other account's fields.
 */
package com.velnorel.youbiquan.ui.user;

import static com.velnorel.base.ui.login.AccountFlow.awaitTip;
import static com.velnorel.base.ui.login.AccountFlow.chooseInLatestDialog;
import static com.velnorel.base.ui.login.AccountFlow.tapMenu;
import static com.velnorel.base.ui.login.AccountFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.MenuItemCompat;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velnorel.base.ui.login.AccountFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 7: from another user's home a user reports the other (once), and an administrator mutes and
 * unmutes the other.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportMuteJobTest {
    private final AccountFlow flow = new AccountFlow();
    /**
     * The account that every test reports or mutes; its fields are read after each action.
     */
    private Store.Account other;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        flow.start();
        other = flow.backend.store().createAccount("13200000009", "secret88", "广告号");
        other.homePic = flow.wallpaperFile();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    /**
     * Waits until the toolbar menu has an item with id 1, because the tests read and tap that
     * item.
     */
    private UserProfilesActivity openOther() {
        UserProfilesActivity.start(host, other.userId);
        final UserProfilesActivity profile = flow.next(host, UserProfilesActivity.class);
        waitFor("the profile menu", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return profile.getToolbar().getMenu().findItem(1) != null;
            }
        });
        return profile;
    }

    @Test
    public void aUserReportsAnotherOnce() {
        // An account without userFunction set, for which the menu item reads 举报.
        Store.Account me = flow.backend.store().createAccount("13200000010", "secret88", "热心人");
        flow.logIn(host, "13200000010", "secret88");
        UserProfilesActivity profile = openOther();
        assertEquals("举报", profile.getToolbar().getMenu().findItem(1).getTitle().toString());
        // The report item's action view is a ViewGroup whose first child is the TextView; the test
        // checks only that this TextView has a background.
        TextView reportText = (TextView) ((ViewGroup) MenuItemCompat.getActionView(profile.getToolbar().getMenu().findItem(1))).getChildAt(0);
        assertTrue(reportText.getBackground() != null);

        tapMenu(profile.getToolbar(), 1);
        // The reason is picked in the dialog that the menu item opens.
        chooseInLatestDialog("广告骚扰");
        awaitTip(profile, "举报成功");
        List<JsonObject> reports = flow.backend.users().reports();
        // Exactly one record must exist, with objType 40, the other user's id as a string objId,
        // type 1 and the reporter's numeric id.
        assertEquals(1, reports.size());
        assertEquals(40, reports.get(0).get("objType").getAsInt());
        assertEquals(String.valueOf(other.userId), reports.get(0).get("objId").getAsString());
        assertEquals(1, reports.get(0).get("type").getAsInt());
        assertEquals(me.userId, reports.get(0).get("userId").getAsLong());

        // a second report of the same user is refused with the server's message
        tapMenu(profile.getToolbar(), 1);
        chooseInLatestDialog("其他");
        awaitTip(profile, "你已经举报过了");
        // The refused second report adds no record.
        assertEquals(1, flow.backend.users().reports().size());
    }

    @Test
    public void anAdministratorMutesAndUnmutes() {
        Store.Account admin = flow.backend.store().createAccount("13200000011", "secret88", "管理员");
        // With this userFunction value, the menu item reads 禁言 instead of 举报.
        admin.userFunction = "1000,1001";
        flow.logIn(host, "13200000011", "secret88");
        UserProfilesActivity profile = openOther();
        assertEquals("禁言", profile.getToolbar().getMenu().findItem(1).getTitle().toString());

        // The menu item of the first load is kept so that the wait below can detect a rebuilt menu
        // by object identity.
        final android.view.MenuItem before = profile.getToolbar().getMenu().findItem(1);
        tapMenu(profile.getToolbar(), 1);
        chooseInLatestDialog("禁言7天");
        awaitTip(profile, "禁言成功");
        // Muting is recorded by the backend and removes "1000" from the other account's
        // userFunction; unmuting below puts it back.
        assertTrue(flow.backend.users().isMuted(other.userId));
        assertFalse(other.userFunction.contains("1000"));
        // the profile reloads the muted user (and builds its menu anew) before the next tap
        final UserProfilesActivity shown = profile;
        waitFor("the reloaded profile", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                // A different MenuItem object under id 1 shows that the menu was built anew.
                return shown.getToolbar().getMenu().findItem(1) != before;
            }
        });
        assertEquals("解除禁言", profile.getToolbar().getMenu().findItem(1).getTitle().toString());

        tapMenu(profile.getToolbar(), 1);
        awaitTip(profile, "解除禁言成功");
        assertFalse(flow.backend.users().isMuted(other.userId));
        assertTrue(other.userFunction.contains("1000"));
        // After unmuting, the title is back to 禁言 without any wait for a reload here.
        assertEquals("禁言", profile.getToolbar().getMenu().findItem(1).getTitle().toString());
        assertTrue(profile.findViewById(R.id.following_tv) instanceof TextView);
    }
}
