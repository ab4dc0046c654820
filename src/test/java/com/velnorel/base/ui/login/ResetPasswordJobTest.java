/*
 * Resets a forgotten password through the same step-one and step-two screens as registration,
 * reached from the log-in screen's reset button. setUp creates an account with a known old
 * password; the tests read the SMS code from the store and type it, and check the password
 * directly on the store's account object. The main test then reopens the log-in screen to show the
 * old password refused and the new one accepted.
 */
package com.velnorel.base.ui.login;

import static com.velnorel.base.ui.login.AccountFlow.advance;
import static com.velnorel.base.ui.login.AccountFlow.awaitTip;
import static com.velnorel.base.ui.login.AccountFlow.click;
import static com.velnorel.base.ui.login.AccountFlow.tapMenu;
import static com.velnorel.base.ui.login.AccountFlow.type;
import static com.velnorel.base.ui.login.AccountFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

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
 * Job 3: a forgotten password is reset with an SMS code from the log-in screen, and the new one
 * logs in while the old one no longer does.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordJobTest {
    private static final String PHONE = "13600000002";
    private final AccountFlow flow = new AccountFlow();
    private Store.Account account;
    /**
     * One plain activity the log-in screen is started from, first through LoginManager and later
     * directly.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        flow.start();
        account = flow.backend.store().createAccount(PHONE, "forgotten1", "健忘的人");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    /**
     * The reset button on the log-in screen opens the same step-one activity that registration
     * uses.
     */
    private RegisterStepOneActivity openReset() {
        assertFalse(LoginManager.getInstance().login(host));
        LoginActivity login = flow.next(host, LoginActivity.class);
        click(login.findViewById(R.id.reset_pwd_btn));
        return flow.next(login, RegisterStepOneActivity.class);
    }

    @Test
    public void resetWithSmsCodeThenLogInWithTheNewPassword() {
        RegisterStepOneActivity stepOne = openReset();
        type(stepOne.findViewById(R.id.phone_et), PHONE);
        // Menu item 1 sends the phone; for a registered phone this leads on to step two.
        tapMenu(stepOne.getToolbar(), 1);
        RegisterStepTwoActivity stepTwo = flow.awaitNext(stepOne, RegisterStepTwoActivity.class);
        // Step two asks for the code on its own shortly after opening, so 1000 ms are advanced
        // before polling the store for it.
        advance(1000);
        waitFor("the SMS code", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return flow.backend.store().smsCode(PHONE) != null;
            }
        });
        type(stepTwo.findViewById(R.id.vcode_et), flow.backend.store().smsCode(PHONE));
        type(stepTwo.findViewById(R.id.pwd_et), "remember2");
        tapMenu(stepTwo.getToolbar(), 1);
        awaitTip(stepTwo, "重置成功");
        // account is the object the store holds, so its password field shows the server-side
        // change at once.
        assertEquals("remember2", account.password);
        // A successful reset also leaves the user logged in, with a token the store maps to this
        // account.
        assertTrue("a reset logs the user in", UserPrefs.isLoggedIn(flow.app));
        assertSame(account, flow.backend.store().accountOfToken(UserPrefs.getToken(flow.app)));
        // After 3000 ms both reset screens are finishing.
        advance(3000);
        assertTrue(stepTwo.isFinishing());
        assertTrue(stepOne.isFinishing());

        // the log-in screen, opened again, refuses the old password and takes the new one
        AccountFlow.later();
        LoginActivity.start(host);
        LoginActivity login = flow.next(host, LoginActivity.class);
        type(login.findViewById(R.id.phone_et), PHONE);
        // The old password must now be refused with the usual tip.
        type(login.findViewById(R.id.pwd_et), "forgotten1");
        click(login.findViewById(R.id.login_btn));
        awaitTip(login, "账号或密码错误");
        // Only the password is retyped; the phone typed earlier stays in its field.
        type(login.findViewById(R.id.pwd_et), "remember2");
        click(login.findViewById(R.id.login_btn));
        awaitTip(login, "登录成功");
        assertSame(account, flow.backend.store().accountOfToken(UserPrefs.getToken(flow.app)));
    }

    @Test
    public void unregisteredPhoneIsOfferedRegistration() {
        RegisterStepOneActivity stepOne = openReset();
        // A phone with no account, so the reset is refused with a notice dialog rather than a
        // code.
        type(stepOne.findViewById(R.id.phone_et), "13600000999");
        tapMenu(stepOne.getToolbar(), 1);
        waitFor("the not-registered notice", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("此手机号未注册，请重新输入。", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(stepOne).getNextStartedActivity());
        // The existing account keeps its old password.
        assertEquals("forgotten1", account.password);
    }

    @Test
    public void shortPasswordIsNotSent() {
        RegisterStepOneActivity stepOne = openReset();
        type(stepOne.findViewById(R.id.phone_et), PHONE);
        tapMenu(stepOne.getToolbar(), 1);
        RegisterStepTwoActivity stepTwo = flow.awaitNext(stepOne, RegisterStepTwoActivity.class);
        advance(1000);
        waitFor("the SMS code", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return flow.backend.store().smsCode(PHONE) != null;
            }
        });
        type(stepTwo.findViewById(R.id.vcode_et), flow.backend.store().smsCode(PHONE));
        // A three-character password is refused on the device: no server tip appears, the password
        // stays and the user is not logged in.
        type(stepTwo.findViewById(R.id.pwd_et), "123");
        tapMenu(stepTwo.getToolbar(), 1);
        // Lets 500 ms of queued work run before those checks.
        advance(500);
        assertNull(AccountFlow.tip(stepTwo));
        assertEquals("forgotten1", account.password);
        assertFalse(UserPrefs.isLoggedIn(flow.app));
    }
}
