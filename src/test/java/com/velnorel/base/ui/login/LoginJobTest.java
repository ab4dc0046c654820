/*
 * Drives the log-in screen through Robolectric against the in-process backend that AccountFlow
 * starts, with one account created before each test. openLogin asks LoginManager for a log-in from
 * a plain host activity, registers a success listener and returns the LoginActivity that gets
 * started. logIn types the shared phone and a given password and taps the button. The tests then
 * check the tip the screen shows, the saved UserPrefs state, the token the store maps back to the
 * account, and whether the screen finishes.
 */
package com.velnorel.base.ui.login;

import static com.velnorel.base.ui.login.AccountFlow.awaitTip;
import static com.velnorel.base.ui.login.AccountFlow.click;
import static com.velnorel.base.ui.login.AccountFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.login.LoginManager;
import app.prefs.UserPrefs;
import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 2, first half: log in with phone and password; a wrong password is refused with the
 * server's message. The second half, log out and in again, is in LogoutJobTest.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    /**
     * The phone the account in setUp is created with, which logIn always types.
     */
    private static final String PHONE = "13800000001";
    private final AccountFlow flow = new AccountFlow();
    private Store.Account account;
    /**
     * Flag set by the listener in openLogin, which clears it before each opening, so heard[0] is
     * true only if onLoginSuccess ran after that opening.
     */
    private final boolean[] heard = new boolean[1];

    @Before
    public void setUp() throws Exception {
        flow.start();
        // The returned Store.Account is the store's own object, so later checks compare against it
        // with assertSame.
        account = flow.backend.store().createAccount(PHONE, "secret88", "老藏家");
    }

    @After
    public void tearDown() {
        // LoginManager comes from getInstance and so is shared across tests; release runs against
        // the app before flow.stop, while the app still exists.
        LoginManager.getInstance().release(flow.app);
        flow.stop();
    }

    private LoginActivity openLogin(Activity host) {
        heard[0] = false;
        // The test requires false from loginWithListener before it expects the log-in screen to
        // have been started from host.
        assertFalse(LoginManager.getInstance().loginWithListener(host, new LoginManager.LoginListener() {
            @Override
            public void onLoginSuccess(boolean isNewUser) {
                heard[0] = true;
            }
        }));
        return flow.next(host, LoginActivity.class);
    }

    private void logIn(LoginActivity login, String password) {
        type(login.findViewById(R.id.phone_et), PHONE);
        type(login.findViewById(R.id.pwd_et), password);
        click(login.findViewById(R.id.login_btn));
    }

    @Test
    public void wrongPasswordIsRefusedThenTheRightOneLogsIn() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginActivity login = openLogin(host);

        // A wrong password must come back as the refusal tip, leave the user logged out and keep
        // the screen open so the right password can be tried on the same screen.
        logIn(login, "wrong999");
        awaitTip(login, "账号或密码错误");
        assertFalse(UserPrefs.isLoggedIn(flow.app));
        assertFalse(login.isFinishing());

        logIn(login, "secret88");
        awaitTip(login, "登录成功");
        assertTrue(UserPrefs.isLoggedIn(flow.app));
        // The listener was registered before the first, refused attempt, so this shows it still
        // fires on the later success.
        assertTrue("the login broadcast reached the waiting screen", heard[0]);
        assertEquals(account.userId, UserPrefs.getUserId(flow.app));
        assertEquals("老藏家", UserPrefs.loadUser(flow.app).getUserName());
        // The saved token must resolve in the store to the very account made in setUp, not just to
        // one with equal fields.
        assertSame(account, flow.backend.store().accountOfToken(UserPrefs.getToken(flow.app)));
        // The screen does not finish at once on success; 3000 ms of clock are advanced before the
        // check.
        AccountFlow.advance(3000);
        assertTrue(login.isFinishing());

    }

    @Test
    public void emptyPasswordIsNotSent() {
        LoginActivity login = openLogin(Robolectric.buildActivity(Activity.class).setup().get());
        // With an empty password the refusal is a toast, and no server tip appears, so the check
        // happens before anything is sent.
        logIn(login, "");
        // Lets 500 ms of queued work run, so a request, had one been made, would have had time to
        // show a tip.
        AccountFlow.advance(500);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertNull(AccountFlow.tip(login));
        assertFalse(UserPrefs.isLoggedIn(flow.app));
    }

    @Test
    public void unknownPhoneIsRefused() {
        LoginActivity login = openLogin(Robolectric.buildActivity(Activity.class).setup().get());
        // A phone with no account, paired with the account's real password, gets the same refusal
        // tip as a wrong password.
        type(login.findViewById(R.id.phone_et), "13700000009");
        type(login.findViewById(R.id.pwd_et), "secret88");
        click(login.findViewById(R.id.login_btn));
        awaitTip(login, "账号或密码错误");
        assertFalse(UserPrefs.isLoggedIn(flow.app));
        // No other screen is started after the refusal.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
