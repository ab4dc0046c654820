/*
 * Drives the text editing screen end to end on the main looper: setUp seeds an account with an old
 * signature and a wallpaper and logs it in. Two tests then open the user's profile and its
 * signature editor, and one starts the editor directly as a reject-reason form. Results are read
 * from three places: the account record the save should change, the stored preference and profile
 * label, and the toast or sticky event the editor leaves behind. tearDown clears sticky events
 * before stopping the flow, so a reason posted in one test cannot be read in the next.
 */
package com.velnorel.base.ui;

import static com.velnorel.base.ui.login.AccountFlow.awaitTip;
import static com.velnorel.base.ui.login.AccountFlow.click;
import static com.velnorel.base.ui.login.AccountFlow.tapMenu;
import static com.velnorel.base.ui.login.AccountFlow.type;
import static com.velnorel.base.ui.login.AccountFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velnorel.base.model.eventBus.IxdaFenCheckGoodsRejectReasonEvent;
import com.velnorel.base.ui.login.AccountFlow;
import com.velnorel.youbiquan.ui.user.ProfilesDetailActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.prefs.UserPrefs;
import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 6: a text field (the signature) edited through the text editing screen, opened from the
 * profile, is saved on the server and shown; a text the screen's rules refuse is not sent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateTextJobTest {
    private final SharedFlow flow = new SharedFlow();
    /**
     * The tests read its signiture field to see whether a save reached the account, and that a
     * refused edit left it alone.
     */
    private Store.Account account;
    private SharedFlow.Host host;

    @Before
    public void setUp() throws Exception {
        flow.start();
        account = flow.account("13766000006", "签名用户");
        // A known old signature, so the editor's prefilled text and the value left after a refusal
        // can both be compared against it.
        account.signiture = "旧的签名";
        // Set before logging in, so the profile opened later has a picture file to draw; NATIVE
        // graphics mode gives the bitmap real pixels.
        account.homePic = wallpaper();
        host = flow.host();
        flow.logIn(host, "13766000006", "secret88");
    }

    @After
    public void tearDown() {
        // Goes first: rejectReasonMustNotBeEmpty leaves a reject-reason event on the default bus,
        // and that test's own assertNull would fail if an earlier run's event were still there.
        EventBus.getDefault().removeAllStickyEvents();
        flow.stop();
    }

    /** A wallpaper for the profile's header, which blurs it. */
    private String wallpaper() throws Exception {
        File file = new File(flow.app.getCacheDir(), "wallpaper.png");
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF996633);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect on the file.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return "file://" + file.getAbsolutePath();
    }

    private ProfilesDetailActivity openProfile() {
        // The id is the one the prefs hold after logIn, so this opens the logged-in user's own
        // profile.
        ProfilesDetailActivity.start(host, UserPrefs.getUserId(flow.app));
        final ProfilesDetailActivity profile = flow.next(host, ProfilesDetailActivity.class);
        // The scroll view turning visible is taken as the profile having loaded; waitFor keeps
        // running the main looper because the reply arrives on another thread.
        waitFor("the profile", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return profile.findViewById(R.id.mScrollView).getVisibility() == View.VISIBLE;
            }
        });
        return profile;
    }

    private UpdateTextContentActivity openSignatureEditor(ProfilesDetailActivity profile) {
        click(profile.findViewById(R.id.edit_sign_btn));
        UpdateTextContentActivity editor = flow.next(profile, UpdateTextContentActivity.class);
        // The editor must open prefilled with the seeded signature and the rule text for a limit
        // of 30, which shows the profile passed both to it.
        assertEquals("旧的签名", ((TextView) editor.findViewById(R.id.update_text)).getText().toString());
        assertEquals("字数限制在30", ((TextView) editor.findViewById(R.id.update_desc)).getText().toString());
        return editor;
    }

    @Test
    public void editedSignatureIsSavedAndShown() {
        ProfilesDetailActivity profile = openProfile();
        UpdateTextContentActivity editor = openSignatureEditor(profile);

        type(editor.findViewById(R.id.update_text), "只收纪特邮票");
        // The counter shows the characters left: six characters typed against a limit of 30 gives
        // 30 - 6 = 24.
        assertEquals("24", ((TextView) editor.findViewById(R.id.limit_text)).getText().toString());
        // OK sends the edit; the wait below loops until the account record holds the new text,
        // since the server answers off the main thread.
        tapMenu(editor.getToolbar(), R.id.menu_ok_btn);
        waitFor("the saved signature", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return "只收纪特邮票".equals(account.signiture);
            }
        });
        // The success tip shows on the profile, not on the editor; awaitTip also lets it time out
        // before the remaining checks.
        awaitTip(profile, "修改成功");
        assertTrue(editor.isFinishing());
        assertEquals("只收纪特邮票", UserPrefs.getString(flow.app, "pref_signture"));
        assertEquals("只收纪特邮票", ((TextView) profile.findViewById(R.id.sign_tv)).getText().toString());
    }

    @Test
    public void signatureOverTheLimitIsRefusedAndNotSent() {
        ProfilesDetailActivity profile = openProfile();
        UpdateTextContentActivity editor = openSignatureEditor(profile);

        // Thirty-one characters, three runs of ten plus one, which is one over the limit; the
        // counter reports that overflow as 1.
        String tooLong = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多";
        type(editor.findViewById(R.id.update_text), tooLong);
        assertEquals("字数超出1个", ((TextView) editor.findViewById(R.id.limit_text)).getText().toString());
        tapMenu(editor.getToolbar(), R.id.menu_ok_btn);
        // The refusal comes before any request: a toast explains it, the editor stays open and the
        // account keeps the old signature.
        assertEquals("用户签名不能超过30个字", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals("旧的签名", account.signiture);
    }

    @Test
    public void rejectReasonMustNotBeEmpty() {
        // Started straight from the host with null as the initial text and a hint string, not
        // through the profile.
        UpdateTextContentActivity.start(host, UpdateTextContentActivity.TYPE_CHECK_REJECT, null, "填写驳回理由");
        UpdateTextContentActivity editor = flow.next(host, UpdateTextContentActivity.class);
        // OK on an empty field is refused: the editor stays open and no sticky reject-reason event
        // is posted.
        tapMenu(editor.getToolbar(), R.id.menu_ok_btn);
        assertEquals("请填写你的驳回理由", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertNull(EventBus.getDefault().getStickyEvent(IxdaFenCheckGoodsRejectReasonEvent.class));

        // With text, OK finishes the editor and leaves the reason as a sticky event, which is why
        // tearDown removes sticky events.
        type(editor.findViewById(R.id.update_text), "货品与描述不符");
        tapMenu(editor.getToolbar(), R.id.menu_ok_btn);
        assertTrue(editor.isFinishing());
        assertEquals("货品与描述不符",
                EventBus.getDefault().getStickyEvent(IxdaFenCheckGoodsRejectReasonEvent.class).getReason());
    }
}
