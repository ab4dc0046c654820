/*
 * Logs an account in through LoginManager and the log-in screen, then logs out from
 * SettingActivity by confirming its dialog and logs in again. The token saved by the first log-in
 * is kept so the test can check that the server drops it on logout. logIn is called twice, and
 * each call starts again from LoginManager.login on the same host activity and a fresh
 * LoginActivity.
 */
package com.velnorel.base.ui.login;

import static com.velnorel.base.ui.login.AccountFlow.awaitTip;
import static com.velnorel.base.ui.login.AccountFlow.click;
import static com.velnorel.base.ui.login.AccountFlow.type;
import static com.velnorel.base.ui.login.AccountFlow.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.velnorel.youbiquan.ui.setting.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.login.LoginManager;
import app.prefs.UserPrefs;
import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 2, second half: a logged-in user logs out from the settings, which ends the server
 * session, and logs in again.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {
    private static final String PHONE = "13800000001";
    private final AccountFlow flow = new AccountFlow();
    private Store.Account account;
    /**
     * One plain activity, built in setUp, that both log-ins and the settings screen are started
     * from.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        flow.start();
        account = flow.backend.store().createAccount(PHONE, "secret88", "老藏家");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    private void logIn() {
        // The test requires false here before it expects LoginActivity to be started from host.
        assertFalse(LoginManager.getInstance().login(host));
        LoginActivity login = flow.next(host, LoginActivity.class);
        type(login.findViewById(R.id.phone_et), PHONE);
        type(login.findViewById(R.id.pwd_et), "secret88");
        click(login.findViewById(R.id.login_btn));
        awaitTip(login, "登录成功");
    }

    @Test
    public void logOutFromTheSettingsAndLogInAgain() {
        logIn();
        // Read before logout so the old session can be looked up in the store after UserPrefs has
        // been cleared.
        final String token = UserPrefs.getToken(flow.app);
        assertSame(account, flow.backend.store().accountOfToken(token));

        SettingActivity.start(host);
        SettingActivity settings = flow.next(host, SettingActivity.class);
        click(settings.findViewById(R.id.setting_logout_btn));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The logout button only opens a confirmation; the positive button is what starts the
        // logout.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout finishes asynchronously, so waitFor polls until UserPrefs no longer reports a
        // logged-in user.
        waitFor("the logout", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return !UserPrefs.isLoggedIn(flow.app);
            }
        });
        // The old token no longer maps to any account, so the session was ended on the server, not
        // only in local prefs.
        assertNull("the server ended the session", flow.backend.store().accountOfToken(token));

        // Called between the logout and the second log-in; ResetPasswordJobTest calls it in the
        // same place, before it opens the log-in screen a second time.
        AccountFlow.later();
        logIn();
        assertTrue(UserPrefs.isLoggedIn(flow.app));
        // The new token again maps to the same account object, so logging in again does not create
        // a second account.
        assertSame(account, flow.backend.store().accountOfToken(UserPrefs.getToken(flow.app)));
    }
}
