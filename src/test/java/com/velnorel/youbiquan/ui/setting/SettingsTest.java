/*
 * Robolectric tests that drive the settings screen against a backend that AppRun starts once for
 * the class, settles after each test and stops at the end. Some tests build SettingActivity
 * directly. The logout test instead reaches it from the main screen through mine. A test appears
 * logged in by creating an account in the backend's store and saving its token in UserPrefs. Each
 * check then compares what the screen shows with what the store, the prefs or the chat client hold
 * afterwards. Confirmation dialogs are answered through confirm, which taps the positive button of
 * the dialog shown last.
 */
package com.velnorel.youbiquan.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velnorel.base.ui.login.AccountFlow;
import com.velnorel.base.ui.login.RegisterStepOneActivity;
import com.velnorel.base.ui.login.RegisterStepTwoActivity;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.youbiquan.AppRun;
import com.velnorel.youbiquan.ui.MainActivity;
import com.velnorel.youbiquan.ui.user.MineFragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.prefs.CommonPrefs;
import app.prefs.UserPrefs;
import backend.Backend;
import backend.Store;
import cc.fentefen.youbiquan.R;
import io.rong.imlib.RongIMClient;

/**
 * Settings: a push switch is kept, the cache is cleared, a phone is bound with its SMS code, and
 * logging out (settings opened from mine) ends the session on the server and leaves the app
 * logged out, the main screen out of the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppRun.startBackend();
    }

    /**
     * Called after every test with the shared backend, which itself stays up until stopBackend
     * runs after the last test.
     */
    @After
    public void settleAnswers() {
        AppRun.settleAnswers(backend);
    }

    @AfterClass
    public static void stopBackend() {
        AppRun.stopBackend(backend);
    }

    /**
     * setup() takes the activity through its whole start, and the 300 ms settle gives it time
     * before the caller reads its views.
     */
    private static SettingActivity openSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AppRun.settle(300);
        return settings;
    }

    /**
     * The dialog shown last must be a support AlertDialog: a null from getLatestDialog or a dialog
     * of another class makes this throw instead of confirming.
     */
    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aPushSwitchIsKept() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_push_notify_model_btn).performClick();
        // AppRun.follow gives the screen that the settings screen started, so the instanceof check
        // proves the button leads to the voice settings.
        Activity voice = AppRun.follow(settings);
        assertTrue(voice instanceof PushVoiceSettingActivity);

        ToggleButton sound = (ToggleButton) voice.findViewById(R.id.setting_voice_push);
        // The switch's starting state is read rather than assumed, so the test holds whichever
        // default the prefs start from; it expects the opposite afterwards.
        boolean before = sound.isChecked();
        sound.performClick();
        // A fresh instance built after this one finishes can only show the new state if it was
        // stored, not merely held by the old view.
        voice.finish();

        // opened again, the screen shows the switch as it was left
        PushVoiceSettingActivity again = Robolectric.buildActivity(PushVoiceSettingActivity.class).setup().get();
        assertEquals(!before, ((ToggleButton) again.findViewById(R.id.setting_voice_push)).isChecked());
        assertEquals(!before, CommonPrefs.getPushVoiceModel(again));
    }

    @Test
    public void clearingTheCacheShowsItEmpty() {
        SettingActivity settings = openSettings();
        TextView size = (TextView) settings.findViewById(R.id.cahce_clear_tv);
        // The assertion message is the shown size, so a failure reports what the screen showed
        // instead of "MB".
        assertTrue(size.getText().toString(), size.getText().toString().endsWith("MB"));

        settings.findViewById(R.id.setting_clear_cache_btn).performClick();
        // Clearing only proceeds after the dialog's positive button.
        confirm();
        AppRun.settle(500);
        // The same TextView is read again: the screen is expected to update it in place to zero.
        assertEquals("0.00MB", size.getText().toString());
    }

    @Test
    public void logoutEndsTheSessionOnTheServer() {
        Application app = RuntimeEnvironment.getApplication();
        // The account and its token come straight from the store, so no login screen is involved;
        // the second value saved is the user id followed by ":chat".
        Store.Account account = backend.store().createAccount("13800000077", "secret77", "设置用户");
        String token = backend.store().issueToken(account);
        UserPrefs.saveToken(app, token, account.userId + ":chat");

        // the main screen: the home tab's user button with his look, the chat connected; settings
        // are opened from mine
        MainActivity main = AppRun.launch(MainActivity.class, null);
        main.selectTab("main");
        AppRun.settle(300);
        View avatar = main.findViewById(R.id.user_head_img);
        // Widths go through DensityUtils.dpToPx, so the 35 dp here and the 23 dp after logout
        // match at any screen density.
        assertEquals(DensityUtils.dpToPx(main, 35), avatar.getLayoutParams().width);
        // Connected before logout, so the DISCONNECTED check at the end shows that logging out
        // left the chat.
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED,
                RongIMClient.getInstance().getCurrentConnectionStatus());
        main.findViewById(R.id.user_layout).performClick();
        Activity mine = AppRun.follow(main);
        // The settings entry of mine is found by its tag, MineFragment.MENU_SETTING, anywhere in
        // the screen's view tree.
        mine.getWindow().getDecorView().findViewWithTag(MineFragment.MENU_SETTING).performClick();
        SettingActivity settings = (SettingActivity) AppRun.follow(mine);
        AppRun.settle(300);
        TextView logout = (TextView) settings.findViewById(R.id.setting_logout_btn);
        assertEquals(View.VISIBLE, logout.getVisibility());
        assertEquals("退出登录", logout.getText().toString());

        logout.performClick();
        // Logging out only happens after the confirmation dialog is answered.
        confirm();
        assertTrue(AppRun.awaitText(settings, "成功退出登录"));
        // The store no longer maps the token to an account, which shows that the session ended on
        // the server and not only in the app.
        assertNull(backend.store().accountOfToken(token));
        assertFalse(UserPrefs.isLoggedIn(app));
        assertEquals(View.GONE, logout.getVisibility());
        // the main screen shows the logged-out user button and leaves the chat
        AppRun.settle(300);
        // The avatar is the view captured before logout, so this checks that the main screen,
        // still alive, shrank it.
        assertEquals(DensityUtils.dpToPx(main, 23), avatar.getLayoutParams().width);
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED,
                RongIMClient.getInstance().getCurrentConnectionStatus());
    }

    @Test
    public void aPhoneIsBoundWithItsSmsCodeAndShown() {
        Application app = RuntimeEnvironment.getApplication();
        final Store.Account account = backend.store().createAccount("13800000078", "secret78", "绑定用户");
        // The saved chat value is empty here, unlike the logout test.
        UserPrefs.saveToken(app, backend.store().issueToken(account), "");

        SettingActivity settings = openSettings();
        TextView status = (TextView) settings.findViewById(R.id.bind_phone_status);
        settings.findViewById(R.id.setting_bind_phone_btn).performClick();
        final RegisterStepOneActivity stepOne = (RegisterStepOneActivity) AppRun.follow(settings);
        AccountFlow.type(stepOne.findViewById(R.id.phone_et), "13800000079");
        // Menu item 1 of the step-one toolbar sends the number.
        AccountFlow.tapMenu(stepOne.getToolbar(), 1);
        // the number is checked as not bound yet, then the code is sent to it
        final Intent[] next = new Intent[1];
        AccountFlow.waitFor("the code screen", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                // getNextStartedActivity removes the intent it returns, so the intent is kept here
                // and not read a second time after the wait.
                next[0] = shadowOf(stepOne).getNextStartedActivity();
                return next[0] != null;
            }
        });
        RegisterStepTwoActivity stepTwo = (RegisterStepTwoActivity) AppRun.open(next[0]);
        // Moves the main looper's clock on by a second before polling the store for the code.
        AccountFlow.advance(1000);
        AccountFlow.waitFor("the SMS code", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return backend.store().smsCode("13800000079") != null;
            }
        });
        // Typing the code the store holds for the number keeps the test free of any fixed code.
        AccountFlow.type(stepTwo.findViewById(R.id.vcode_et), backend.store().smsCode("13800000079"));
        AccountFlow.type(stepTwo.findViewById(R.id.pwd_et), "bound079");
        AccountFlow.tapMenu(stepTwo.getToolbar(), 1);
        AccountFlow.awaitTip(stepTwo, "绑定成功");
        // The account object is the store's own, so its phone shows the binding on the server
        // side.
        assertEquals("13800000079", account.phone);
        // The settings screen stays open behind the register screens and is expected to show the
        // new number in its status.
        assertEquals("13800000079", status.getText().toString());
    }

    @Test
    public void loggedOutSettingsOfferNoLogout() {
        SettingActivity settings = openSettings();
        // The button exists in the layout and is hidden as GONE, not INVISIBLE.
        assertNotNull(settings.findViewById(R.id.setting_logout_btn));
        assertEquals(View.GONE, settings.findViewById(R.id.setting_logout_btn).getVisibility());
    }
}
