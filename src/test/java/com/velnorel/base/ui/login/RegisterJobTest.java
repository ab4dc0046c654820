/*
 * Walks through registration screen by screen: LoginActivity's toolbar leads to step one (phone),
 * step one leads to step two (SMS code and password), and step two leads to FillUserInfoActivity
 * (name, avatar, markets). toCodeScreen carries out the first part and waits until the store holds
 * a code for the phone, which the tests read back from the store and type as the user would. The
 * main test then checks the saved account, the uploaded avatar and the logged-in state, and
 * follows the implicit intent to the recommended users. The other tests each break one step and
 * check that nothing further happens on the server or on screen.
 */
package com.velnorel.base.ui.login;

import static com.velnorel.base.ui.login.AccountFlow.advance;
import static com.velnorel.base.ui.login.AccountFlow.awaitTip;
import static com.velnorel.base.ui.login.AccountFlow.chooseInLatestDialog;
import static com.velnorel.base.ui.login.AccountFlow.click;
import static com.velnorel.base.ui.login.AccountFlow.tapMenu;
import static com.velnorel.base.ui.login.AccountFlow.type;
import static com.velnorel.base.ui.login.AccountFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.velnorel.base.widget.FlowLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import app.login.LoginManager;
import app.prefs.UserPrefs;
import backend.Store;
import backend.UserRoutes;
import cc.fentefen.youbiquan.R;

/**
 * Job 1: a new phone number registers with the SMS code the server sent, fills in a name and an
 * avatar, and lands logged in on the recommended users; then the mistakes the flow checks for.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {
    /**
     * A phone with no account at the start of each test; setUp creates none.
     */
    private static final String PHONE = "13912345678";
    private final AccountFlow flow = new AccountFlow();

    @Before
    public void setUp() throws Exception {
        flow.start();
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    /** The log-in screen, opened the way every screen needing an account opens it. */
    private LoginActivity openLogin() {
        Activity host = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(LoginManager.getInstance().login(host));
        return flow.next(host, LoginActivity.class);
    }

    /** Log in -> 注册 -> phone -> 下一步: the code screen, with the code sent by itself. */
    private RegisterStepTwoActivity toCodeScreen(LoginActivity login, final String phone) {
        // Menu item 1 on the log-in toolbar opens registration step one.
        tapMenu(login.getToolbar(), 1);
        RegisterStepOneActivity stepOne = flow.next(login, RegisterStepOneActivity.class);
        type(stepOne.findViewById(R.id.phone_et), phone);
        tapMenu(stepOne.getToolbar(), 1);
        // Step two must name the phone the code went to, as the assertion below checks.
        RegisterStepTwoActivity stepTwo = flow.awaitNext(stepOne, RegisterStepTwoActivity.class);
        assertEquals("验证码已发送到手机号码" + phone,
                ((TextView) stepTwo.findViewById(R.id.register_phone)).getText().toString());
        // the screen asks for the code on its own shortly after it opens
        advance(1000);
        // Requesting the code is asynchronous, so this polls the store until a code for the phone
        // exists; the callers then read it back from the store.
        waitFor("the SMS code", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return flow.backend.store().smsCode(phone) != null;
            }
        });
        return stepTwo;
    }

    /**
     * Writes a 2048-byte file into the app cache. Each byte is i*31 cut to 8 bits, e.g. i=9 gives
     * 279, stored as 23. The main test copies these same bytes back as the crop result, so any
     * non-empty content serves.
     */
    private File picture(String name) throws Exception {
        File file = new File(flow.app.getCacheDir(), name);
        byte[] bytes = new byte[2048];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31);
        }
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    @Test
    public void newPhoneRegistersWithItsCodeAndLandsLoggedIn() throws Exception {
        LoginActivity login = openLogin();
        RegisterStepTwoActivity stepTwo = toCodeScreen(login, PHONE);
        String code = flow.backend.store().smsCode(PHONE);
        type(stepTwo.findViewById(R.id.vcode_et), code);
        type(stepTwo.findViewById(R.id.pwd_et), "secret88");
        // Menu item 1 on step two sends the code and password, which leads on to filling in the
        // user info.
        tapMenu(stepTwo.getToolbar(), 1);

        final FillUserInfoActivity fill = flow.awaitNext(stepTwo, FillUserInfoActivity.class);
        final FlowLayout markets = (FlowLayout) fill.findViewById(R.id.markets_container);
        // Waits until the markets view has one child per market in the store, so the market data
        // has arrived before the form is sent.
        waitFor("the markets", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return markets.getChildCount() == flow.backend.store().market.markets().size();
            }
        });

        // avatar: 相册导入, pick a picture, crop it
        click(fill.findViewById(R.id.filluser_head));
        chooseInLatestDialog("相册导入");
        ShadowActivity shadowFill = shadowOf(fill);
        // Choosing the album option must start a pick-for-result with ACTION_PICK, which the test
        // answers itself.
        ShadowActivity.IntentForResult pick = shadowFill.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = picture("picked.jpg");
        // Answers the pick with a file Uri, so the screen can resolve it to a path and go on to
        // cropping.
        shadowFill.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Runs the work the result queued, which starts the crop request asserted next.
        AccountFlow.idle();
        ShadowActivity.IntentForResult crop = shadowFill.getNextStartedActivityForResult();
        assertNotNull("crop screen", crop);
        // The crop request carries the Uri it wants the image written to in EXTRA_OUTPUT.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Plays the crop screen: writes the picked bytes to that output file and returns it with
        // RESULT_OK, so the screen receives a finished avatar file.
        byte[] cropped = Files.readAllBytes(picked.toPath());
        FileOutputStream out = new FileOutputStream(new File(output.getPath()));
        out.write(cropped);
        out.close();
        shadowFill.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        AccountFlow.idle();
        // The camera icon is hidden once an avatar has been set.
        assertEquals(View.GONE, fill.findViewById(R.id.camera_icon).getVisibility());

        type(fill.findViewById(R.id.filluser_nick_tv), "集邮新人");
        tapMenu(fill.getToolbar(), 1);
        // Menu item 1 on this screen submits the name, avatar and markets.
        awaitTip(fill, "注册成功");

        // the server holds the account with the name, the uploaded avatar and the chosen markets
        final Store.Account account = flow.backend.store().accountOfPhone(PHONE);
        assertNotNull(account);
        assertEquals("集邮新人", account.userName);
        assertEquals("secret88", account.password);
        // The expected value is a comma-joined list of market ids, "1,2", even though the test
        // taps no market itself.
        assertEquals("1,2", account.marketFollows);
        UserRoutes users = flow.backend.users();
        // Exactly one file reached the upload route, and its key sits under avatar/.
        assertEquals(1, users.fileKeys().size());
        String key = users.fileKeys().get(0);
        assertTrue(key, key.startsWith("avatar/"));
        // The account's avatar URL ends with "/" plus that key, so it points at the uploaded file.
        assertTrue(account.avatar, account.avatar.endsWith("/" + key));
        assertNotNull(users.file(key));
        // After registration the store no longer holds a code for the phone, so the code cannot be
        // used twice.
        assertNull("the code is used up", flow.backend.store().smsCode(PHONE));

        // logged in as the new account, then on to the recommended users
        assertTrue(UserPrefs.isLoggedIn(flow.app));
        assertEquals(account.userId, UserPrefs.getUserId(flow.app));
        assertEquals("集邮新人", UserPrefs.loadUser(flow.app).getUserName());
        assertEquals(account, flow.backend.store().accountOfToken(UserPrefs.getToken(flow.app)));
        // Advancing 3000 ms lets the delayed move to the next screen happen.
        advance(3000);
        Intent next = shadowOf(fill).getNextStartedActivity();
        assertNotNull(next);
        // The next screen is started with an action string from resources rather than a class.
        assertEquals(fill.getString(R.string.base_action_RecommendedUserActivity), next.getAction());
        assertTrue(fill.isFinishing());
        // the implicit action resolves to the recommended users screen
        assertEquals("com.velnorel.youbiquan.ui.user.RecommendedUserActivity",
                flow.app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        // Each earlier screen in the chain, step two and the log-in screen, is finishing too, so
        // back does not return into registration.
        assertTrue(stepTwo.isFinishing());
        assertTrue(login.isFinishing());
    }

    /**
     * Reaches the fill screen as above, but answers the album pick with a content Uri under a
     * photos-app authority that the resolver cannot query.
     */
    @Test
    public void pictureFromAnUnqueryableProviderStillGoesToCrop() {
        RegisterStepTwoActivity stepTwo = toCodeScreen(openLogin(), PHONE);
        type(stepTwo.findViewById(R.id.vcode_et), flow.backend.store().smsCode(PHONE));
        type(stepTwo.findViewById(R.id.pwd_et), "secret88");
        tapMenu(stepTwo.getToolbar(), 1);
        FillUserInfoActivity fill = flow.awaitNext(stepTwo, FillUserInfoActivity.class);

        // 相册导入 from a photos app whose content:// Uri the resolver cannot query
        click(fill.findViewById(R.id.filluser_head));
        chooseInLatestDialog("相册导入");
        ShadowActivity shadowFill = shadowOf(fill);
        ShadowActivity.IntentForResult pick = shadowFill.getNextStartedActivityForResult();
        shadowFill.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(
                Uri.parse("content://com.google.android.apps.photos.contentprovider/0/1/mediakey/7")));
        AccountFlow.idle();
        // Even without a queryable path, the flow still starts a crop request.
        assertNotNull("crop screen", shadowFill.getNextStartedActivityForResult());
    }

    @Test
    public void wrongCodeIsRefusedWithTheServersMessage() {
        RegisterStepTwoActivity stepTwo = toCodeScreen(openLogin(), PHONE);
        String code = flow.backend.store().smsCode(PHONE);
        // Chooses a code that differs from the real one: 111111, unless the real code is 111111,
        // in which case 222222; a real code 583920 gives 111111.
        String wrong = code.equals("111111") ? "222222" : "111111";
        type(stepTwo.findViewById(R.id.vcode_et), wrong);
        type(stepTwo.findViewById(R.id.pwd_et), "secret88");
        tapMenu(stepTwo.getToolbar(), 1);
        // The refusal text comes from the server's answer, and no next screen is started and no
        // account is made.
        awaitTip(stepTwo, "验证码错误");
        assertNull(shadowOf(stepTwo).getNextStartedActivity());
        assertNull(flow.backend.store().accountOfPhone(PHONE));
    }

    @Test
    public void registeredPhoneIsSentToLogIn() {
        // Creates the account first, so step one finds the phone already registered.
        flow.backend.store().createAccount(PHONE, "secret88", "老用户");
        LoginActivity login = openLogin();
        tapMenu(login.getToolbar(), 1);
        final RegisterStepOneActivity stepOne = flow.next(login, RegisterStepOneActivity.class);
        type(stepOne.findViewById(R.id.phone_et), PHONE);
        tapMenu(stepOne.getToolbar(), 1);
        // The notice is an AlertDialog shown after the server answers, so this polls until one is
        // showing.
        waitFor("the already-registered notice", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("你已经注册过"));
        assertNull(shadowOf(stepOne).getNextStartedActivity());
        // A registered phone gets no SMS code; the store holds none for it.
        assertNull("no code is sent for a registered phone", flow.backend.store().smsCode(PHONE));
    }

    @Test
    public void shortPhoneIsNotSent() {
        LoginActivity login = openLogin();
        tapMenu(login.getToolbar(), 1);
        RegisterStepOneActivity stepOne = flow.next(login, RegisterStepOneActivity.class);
        // Five digits, too short for a phone, so step one refuses it without any server call.
        type(stepOne.findViewById(R.id.phone_et), "13912");
        tapMenu(stepOne.getToolbar(), 1);
        // Lets 500 ms of queued work run before checking that no screen, code or account followed.
        advance(500);
        assertNull(shadowOf(stepOne).getNextStartedActivity());
        assertNull(flow.backend.store().smsCode("13912"));
        assertNull(flow.backend.store().accountOfPhone("13912"));
    }
}
