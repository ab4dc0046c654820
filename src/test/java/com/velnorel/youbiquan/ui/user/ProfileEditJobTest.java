/*
 * Drives the profile editing screens under Robolectric against the backend that AccountFlow runs,
 * and checks both the account the server keeps and what the screens show. Before each test, setUp
 * creates one account in the backend's store, gives it a home picture and logs in through the real
 * login screen, so every screen is opened by a logged-in user; tearDown stops the flow. The
 * helpers open the user's own profile, read text and tag lists off views, and run the shared text
 * editor. The tests chain clicks, waits on conditions and advances, then compare the store's
 * account fields with the views.
 */
package com.velnorel.youbiquan.ui.user;

import static com.velnorel.base.ui.login.AccountFlow.advance;
import static com.velnorel.base.ui.login.AccountFlow.awaitTip;
import static com.velnorel.base.ui.login.AccountFlow.click;
import static com.velnorel.base.ui.login.AccountFlow.tapMenu;
import static com.velnorel.base.ui.login.AccountFlow.type;
import static com.velnorel.base.ui.login.AccountFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.velnorel.base.ui.UpdateTextContentActivity;
import com.velnorel.base.ui.login.AccountFlow;
import com.velnorel.base.ui.login.LoginActivity;
import com.velnorel.base.widget.FlowLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.login.LoginManager;
import app.prefs.UserPrefs;
import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 5: the user edits the profile's signature, introduction and tags; the server keeps them and
 * the profile shows them again when it is opened anew.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileEditJobTest {
    /**
     * The number is both stored with the account and typed into the login screen, so the two must
     * match for the login to succeed.
     */
    private static final String PHONE = "13500000003";
    /**
     * Holds the backend, the application and the chain of started activities for one test; start
     * must run before any other use of it, and stop must run after.
     */
    private final AccountFlow flow = new AccountFlow();
    /**
     * The store's own account object: the tests read its fields after a save to see what the
     * server kept, and set them before a screen opens to seed data.
     */
    private Store.Account account;
    /**
     * A bare activity from which the login and profile screens are started; flow.next picks up the
     * activity launched from it.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // The flow must be started first, because the account is created through flow.backend.
        flow.start();
        account = flow.backend.store().createAccount(PHONE, "secret88", "票友");
        // The picture file is set on the account before any screen loads the profile.
        account.homePic = flow.wallpaperFile();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The assertion requires that no user is logged in yet; flow.next then takes the login
        // screen that was started from host.
        assertFalse(LoginManager.getInstance().login(host));
        LoginActivity login = flow.next(host, LoginActivity.class);
        type(login.findViewById(R.id.phone_et), PHONE);
        type(login.findViewById(R.id.pwd_et), "secret88");
        click(login.findViewById(R.id.login_btn));
        // Waiting for the success tip means the login has finished before any test opens a screen.
        awaitTip(login, "登录成功");
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    /** My profile, opened as the my-centre menu opens it. */
    private ProfilesDetailActivity openProfile() {
        ProfilesDetailActivity.start(host, UserPrefs.getUserId(flow.app));
        final ProfilesDetailActivity profile = flow.next(host, ProfilesDetailActivity.class);
        // The visible scroll view marks a loaded profile, so the helper waits for it rather than
        // for a fixed time.
        waitFor("the profile", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return profile.findViewById(R.id.mScrollView).getVisibility() == View.VISIBLE;
            }
        });
        return profile;
    }

    /**
     * Reads the text of the view with that id; a view that is not a TextView throws
     * ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Collects the visible tag names in child order. Children without a tag_name_tv, or with it
     * hidden, are skipped, so an empty container gives an empty list; for example, children A
     * (visible) and B (gone) give [A].
     */
    private static List<String> tags(FlowLayout container) {
        List<String> tags = new ArrayList<String>();
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView name = (TextView) container.getChildAt(i).findViewById(R.id.tag_name_tv);
            if (name != null && name.getVisibility() == View.VISIBLE) {
                tags.add(name.getText().toString());
            }
        }
        return tags;
    }

    /**
     * Opens the shared text editor from a profile row, types the text and confirms with the OK
     * menu item. It does not wait for the save, so callers wait for a tip or for the screen.
     */
    private void editText(ProfilesDetailActivity profile, int rowId, String text) {
        AccountFlow.later();
        click(profile.findViewById(rowId));
        UpdateTextContentActivity editor = flow.next(profile, UpdateTextContentActivity.class);
        type(editor.findViewById(R.id.update_text), text);
        tapMenu(editor.getToolbar(), R.id.menu_ok_btn);
    }

    @Test
    public void signatureIntroductionAndTagsAreKeptAndShownAgain() {
        final ProfilesDetailActivity profile = openProfile();
        assertEquals("票友", ((TextView) profile.findViewById(R.id.uname_tv)).getText().toString());

        editText(profile, R.id.edit_sign_btn, "只收清代邮票");
        awaitTip(profile, "修改成功");
        // account is the store's own object, so its field shows what the server saved once the tip
        // has appeared.
        assertEquals("只收清代邮票", account.signiture);
        assertEquals("只收清代邮票", text(profile, R.id.sign_tv));

        editText(profile, R.id.intr_layout, "十年集邮, 欢迎交流");
        // the tip of the first edit still shows: wait for the screen itself
        waitFor("the introduction on the screen", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return "十年集邮, 欢迎交流".equals(text(profile, R.id.intr_tv));
            }
        });
        // The server's field is checked only after the screen shows the new text, because the old
        // tip cannot signal this save.
        assertEquals("十年集邮, 欢迎交流", account.userRemark);

        // tags: pick an offered one, add an own one, save
        click(profile.findViewById(R.id.edit_tags_layout));
        final EditTagActivity editTag = flow.next(profile, EditTagActivity.class);
        final FlowLayout offered = (FlowLayout) editTag.findViewById(R.id.unAddedTagLayout);
        // The offered tags arrive after the editor opens, so the test waits for at least one of
        // them before reading the list.
        waitFor("the offered tags", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return offered.getChildCount() > 0;
            }
        });
        assertTrue(tags(offered).contains("邮票"));
        // The index comes from the list of visible names; it matches the child's index only while
        // no child with a hidden or missing name comes before it.
        click(offered.getChildAt(tags(offered).indexOf("邮票")));
        // The move from the offered list to the added list is not complete at the click, so
        // advance(1000) runs before either list is read.
        advance(1000);
        FlowLayout added = (FlowLayout) editTag.findViewById(R.id.addedTagLayout);
        assertEquals("[邮票]", tags(added).toString());
        // A picked tag leaves the offered list, so it cannot be picked a second time.
        assertFalse(tags(offered).contains("邮票"));
        type(editTag.findViewById(R.id.add_tag_et), "老纸币");
        // The add button is looked up inside add_tag_bottom_layout.
        click(editTag.findViewById(R.id.add_tag_bottom_layout).findViewById(R.id.add_tag_btn));
        assertEquals("[邮票, 老纸币]", tags(added).toString());
        // Item id 1 is the tag editor's save action, unlike the text editor's menu_ok_btn.
        tapMenu(editTag.getToolbar(), 1);
        awaitTip(editTag, "保存成功");
        // The server keeps the tags as one comma-separated string without spaces, in the order
        // they were added; the lists above compare against List.toString, which uses ", ".
        assertEquals("邮票,老纸币", account.tags);
        // The editor is expected to close by itself after saving; advance(3000) runs before
        // isFinishing and the profile's tags are checked.
        advance(3000);
        assertTrue(editTag.isFinishing());
        FlowLayout shown = (FlowLayout) profile.findViewById(R.id.tags_container);
        assertEquals("[邮票, 老纸币]", tags(shown).toString());

        // opened again, the profile shows all of it
        profile.finish();
        AccountFlow.later();
        ProfilesDetailActivity again = openProfile();
        assertEquals("只收清代邮票", text(again, R.id.sign_tv));
        assertEquals("十年集邮, 欢迎交流", text(again, R.id.intr_tv));
        assertEquals("[邮票, 老纸币]", tags((FlowLayout) again.findViewById(R.id.tags_container)).toString());
        // With tags present, the empty-tags hint must be hidden.
        assertEquals(View.GONE, again.findViewById(R.id.tag_empty_tv).getVisibility());
    }

    @Test
    public void twoOfferedTagsTappedAtOnceDoNotCrash() {
        ProfilesDetailActivity profile = openProfile();
        click(profile.findViewById(R.id.edit_tags_layout));
        EditTagActivity editTag = flow.next(profile, EditTagActivity.class);
        final FlowLayout offered = (FlowLayout) editTag.findViewById(R.id.unAddedTagLayout);
        // At least two offered tags are needed, one for each tap.
        waitFor("the offered tags", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return offered.getChildCount() > 1;
            }
        });
        // The first tag's name is noted before the taps change the list.
        String first = tags(offered).get(0);
        // the second tap comes while the first tag is still on its way
        offered.getChildAt(0).performClick();
        click(offered.getChildAt(offered.getChildCount() - 1));
        advance(1000);
        // Only the first tap may count: after the wait, the added list holds just that tag.
        assertEquals("[" + first + "]", tags((FlowLayout) editTag.findViewById(R.id.addedTagLayout)).toString());
    }

    @Test
    public void aTagAlreadyAddedIsRefused() {
        // The tag is seeded both on the server account and in the local prefs under pref_tags, so
        // the editor opens with it already added.
        account.tags = "邮票";
        UserPrefs.setString(flow.app, "pref_tags", "邮票");
        ProfilesDetailActivity profile = openProfile();
        click(profile.findViewById(R.id.edit_tags_layout));
        EditTagActivity editTag = flow.next(profile, EditTagActivity.class);
        FlowLayout added = (FlowLayout) editTag.findViewById(R.id.addedTagLayout);
        assertEquals("[邮票]", tags(added).toString());
        type(editTag.findViewById(R.id.add_tag_et), "邮票");
        click(editTag.findViewById(R.id.add_tag_bottom_layout).findViewById(R.id.add_tag_btn));
        // Adding a tag that is already there is refused with this toast, and the added list stays
        // unchanged.
        assertEquals("标签已添加，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals("[邮票]", tags(added).toString());
        assertNotNull(editTag);
    }

    @Test
    public void anotherUsersFollowedMarketsAreShown() {
        // A second account with two followed market ids in comma-separated form; its profile is
        // opened while the first account stays logged in.
        Store.Account other = flow.backend.store().createAccount("13500000004", "secret88", "藏友");
        other.marketFollows = "1,2";
        ProfilesDetailActivity.start(host, other.userId);
        ProfilesDetailActivity profile = flow.next(host, ProfilesDetailActivity.class);
        final FlowLayout markets = (FlowLayout) profile.findViewById(R.id.markets_container);
        // The test passes once the markets container holds exactly two children.
        waitFor("the two followed markets", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return markets.getChildCount() == 2;
            }
        });
    }
}
