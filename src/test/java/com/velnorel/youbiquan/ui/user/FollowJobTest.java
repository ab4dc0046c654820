/*
 * Checks following between users, with AccountFlow's backend holding the accounts and follow
 * relations. setUp creates the user and one other account, then logs in from a bare host Activity.
 * Each screen is then opened through its static start method, and flow.next picks up the screen
 * that was launched. Two helpers read people lists in different ways: names reads the rows laid
 * out on screen, while listed reads the adapter's BizUser items. awaitList waits on the on-screen
 * count. Each test compares what the screens show with the backend's followingIds and fanIds.
 */
package com.velnorel.youbiquan.ui.user;

import static com.velnorel.base.ui.login.AccountFlow.advance;
import static com.velnorel.base.ui.login.AccountFlow.awaitTip;
import static com.velnorel.base.ui.login.AccountFlow.click;
import static com.velnorel.base.ui.login.AccountFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.base.ui.login.AccountFlow;
import com.velnorel.base.widget.PageAlertView;
import com.zx.datamodels.user.bean.BizUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 6: the user opens another user's home, follows and unfollows; the other's fans list and the
 * user's following list show it; the recommended users can be followed all at once.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FollowJobTest {
    /**
     * The same phone is used to create the account and to log in with it.
     */
    private static final String PHONE = "13300000006";
    private final AccountFlow flow = new AccountFlow();
    private Store.Account me;
    private Store.Account other;
    /**
     * A plain activity with no screen of the app. It only serves as the launcher that the start
     * methods and flow.next need.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        flow.start();
        me = flow.backend.store().createAccount(PHONE, "secret88", "我自己");
        other = flow.backend.store().createAccount("13300000007", "secret88", "邮票达人");
        other.homePic = flow.wallpaperFile();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        flow.logIn(host, PHONE, "secret88");
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    /** The names on the rows of a people list, as shown. */
    private static List<String> names(ListView list) {
        // The short advance lets pending rows lay out first. Only laid-out children are read, and
        // a row counts only if it has both a name and a follow button, so other rows are skipped.
        advance(50);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.uname_tv);
            if (name != null && list.getChildAt(i).findViewById(R.id.follow_btn) != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** The names of all users the list holds (the screen scrolls to show them all). */
    private static List<String> listed(ListView list) {
        List<String> names = new ArrayList<String>();
        // The adapter is read instead of the child views, so users scrolled off screen count too.
        // Non-BizUser items are skipped.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof BizUser) {
                names.add(((BizUser) item).getUser().getUserName());
            }
        }
        return names;
    }

    /**
     * Waits for a fixed number of people rows on the next launched screen. For zero rows it also
     * requires the empty alert, so a list that has not loaded yet cannot pass.
     */
    private <T extends Activity> T awaitList(Class<T> type, Activity from, final int rows) {
        final T screen = flow.next(from, type);
        final ListView list = (ListView) screen.findViewById(R.id.listView);
        waitFor(type.getSimpleName() + " rows", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter() != null && names(list).size() == rows
                        && (rows > 0 || ((PageAlertView) screen.findViewById(R.id.alert)).isAlertVisible());
            }
        });
        return screen;
    }

    private UserProfilesActivity openOther() {
        UserProfilesActivity.start(host, other.userId);
        final UserProfilesActivity profile = flow.next(host, UserProfilesActivity.class);
        // The profile counts as loaded once its user row shows the other account's name.
        waitFor("the profile", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                TextView name = (TextView) profile.findViewById(R.id.rowUserInfoView).findViewById(R.id.uname_tv);
                return "邮票达人".equals(name.getText().toString());
            }
        });
        return profile;
    }

    @Test
    public void followAndUnfollowShowInTheLists() {
        UserProfilesActivity profile = openOther();
        TextView followText = (TextView) profile.findViewById(R.id.following_tv);
        // "关 注", with a space, is the label for a user who is not yet followed.
        assertEquals("关 注", followText.getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.user_bis_btn_layout).getVisibility());

        click(profile.findViewById(R.id.following_btn));
        awaitTip(profile, "关注成功");
        assertEquals("已关注", followText.getText().toString());
        // The follow is checked in both directions on the server: in my following list and in the
        // other's fans.
        assertEquals(Collections.singletonList(other.userId), flow.backend.users().followingIds(me.userId));
        assertEquals(Collections.singletonList(me.userId), flow.backend.users().fanIds(other.userId));

        // the other's fans list shows me, my following list shows the other
        click(profile.findViewById(R.id.fans_count_btn));
        // The fans list is opened from the profile's fans button, so it belongs to the other
        // account.
        FansListActivity fans = awaitList(FansListActivity.class, profile, 1);
        assertEquals(Arrays.asList("我自己"), names((ListView) fans.findViewById(R.id.listView)));
        FollowingListActivity.start(host, me.userId);
        FollowingListActivity following = awaitList(FollowingListActivity.class, host, 1);
        assertEquals(Arrays.asList("邮票达人"), names((ListView) following.findViewById(R.id.listView)));

        // A second tap on the same button unfollows. The server change is awaited before the tip,
        // then both relation lists must be empty.
        click(profile.findViewById(R.id.following_btn));
        waitFor("the unfollow on the server", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return flow.backend.users().followingIds(me.userId).isEmpty();
            }
        });
        awaitTip(profile, "取消关注成功");
        assertEquals("关 注", followText.getText().toString());
        assertTrue(flow.backend.users().followingIds(me.userId).isEmpty());
        assertTrue(flow.backend.users().fanIds(other.userId).isEmpty());

        // a moment later (the app drops a second launch of one screen within 800 ms)
        AccountFlow.later();
        FollowingListActivity.start(host, me.userId);
        // Zero rows: awaitList also waits for the empty-list alert, which is asserted again below.
        FollowingListActivity empty = awaitList(FollowingListActivity.class, host, 0);
        assertTrue(((PageAlertView) empty.findViewById(R.id.alert)).isAlertVisible());
    }

    @Test
    public void recommendedUsersAreFollowedAllAtOnce() {
        // This account is created after the login, so the recommended list must include users
        // added later.
        Store.Account third = flow.backend.store().createAccount("13300000008", "secret88", "钱币收藏家");
        RecommendedUserActivity.start(host);
        final RecommendedUserActivity recommended = flow.next(host, RecommendedUserActivity.class);
        final ListView list = (ListView) recommended.findViewById(R.id.listView);
        waitFor("the recommended users", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return listed(list).containsAll(Arrays.asList("邮票达人", "钱币收藏家"));
            }
        });
        assertTrue("not myself", !listed(list).contains("我自己"));
        // Every account except mine is offered. With the three accounts here, that is two rows.
        assertEquals(flow.backend.store().accounts().size() - 1, listed(list).size());
        View followAll = recommended.findViewById(R.id.follow_all_btn);
        assertEquals(View.VISIBLE, followAll.getVisibility());

        // The tip must carry the number offered; with two users it reads "关注了当前页2个用户".
        int offered = listed(list).size();
        click(followAll);
        awaitTip(recommended, "关注了当前页" + offered + "个用户");
        List<Long> following = flow.backend.users().followingIds(me.userId);
        assertEquals(offered, following.size());
        assertTrue(following.containsAll(Arrays.asList(other.userId, third.userId)));
        assertEquals(Collections.singletonList(me.userId), flow.backend.users().fanIds(third.userId));
    }

    @Test
    public void followAllTakesThePageOfTheTopRow() {
        // The loop creates 21 accounts (i from 10 to 30). Together with the other account that
        // makes 22 users to recommend, more than the 20 the first page is expected to show.
        for (int i = 10; i < 31; i++) {
            flow.backend.store().createAccount("133000000" + i, "secret88", "藏友" + i);
        }
        RecommendedUserActivity.start(host);
        final RecommendedUserActivity recommended = flow.next(host, RecommendedUserActivity.class);
        final ListView list = (ListView) recommended.findViewById(R.id.listView);
        waitFor("the first page", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return listed(list).size() >= 20;
            }
        });
        // the last user of the first page at the top (the search header is row 0)
        list.setSelection(20);
        advance(50);
        assertEquals(20, list.getFirstVisiblePosition());
        // With row 20 on top, the top row belongs to the first page, so follow-all must follow
        // exactly 20 users even if more are loaded.
        click(recommended.findViewById(R.id.follow_all_btn));
        awaitTip(recommended, "关注了当前页20个用户");
        assertEquals(20, flow.backend.users().followingIds(me.userId).size());
    }
}
