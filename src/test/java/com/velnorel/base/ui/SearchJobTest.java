/*
 * Checks under Robolectric that each search fragment, shown inside SearchDialogActivity, lists
 * what the backend holds for a keyword, and what an empty keyword does. setUp fills the backend
 * with data of several kinds: two accounts, two trends, a topic and a group created through the
 * app's own GroupApi. A test opens the dialog with a fragment through open. It then types a
 * keyword through search, which waits until the fragment's adapter changes for that keyword, and
 * reads the adapter back as JSON strings for substring checks. The global search test reads the
 * section headers of the results container instead of an adapter.
 */
package com.velnorel.base.ui;

import static com.velnorel.base.ui.login.AccountFlow.idle;
import static com.velnorel.base.ui.login.AccountFlow.type;
import static com.velnorel.base.ui.login.AccountFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnorel.base.ui.login.AccountFlow;
import com.velnorel.base.widget.PageAlertView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.search.BaikeSearchFragment;
import app.search.GlobalSearchFragment;
import app.search.GroupSearchFragment;
import app.search.InformationSearchFragment;
import app.search.MarketSearchFragment;
import app.search.NoticeSearchFragment;
import app.search.TopicSearchFragment;
import app.search.TrendSearchFragment;
import app.search.UserSearchFragment;
import app.ui.moreitem.MoreItemView;
import backend.FeedRoutes;
import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 7: the global search and each kind of search list what the server holds that matches the
 * keyword; an empty keyword hides the results, or (the user search) lists the recommended users.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
    /**
     * Every seeded record that a search should find contains this keyword. The second account and
     * the second trend do not contain it, so they show that results are filtered.
     */
    private static final String KEY = "生肖";
    private final SharedFlow flow = new SharedFlow();
    private SharedFlow.Host host;

    @Before
    public void setUp() throws Exception {
        flow.start();
        // Only this account's name contains KEY, so the user search expects exactly one match.
        Store.Account collector = flow.account("13766000007", "生肖收藏家");
        flow.account("13766000008", "钱币老张");
        FeedRoutes feeds = FeedRoutes.of(flow.backend);
        // Only this trend contains KEY; the trend search requires every item to contain "生肖猴", so
        // the next trend must not be listed.
        feeds.postAs(collector.userId, "今天收了一版生肖猴", null, null, 0, 5);
        feeds.postAs(collector.userId, "纪念币行情平稳", null, null, 0, 3);
        // Both the topic's name and its description contain KEY; the topic search looks for the
        // name "生肖专区".
        feeds.createTopic(120, "生肖专区", "生肖邮票与生肖币");
        // host must exist before createGroup, which logs in through it.
        host = flow.host();
        // Logs in as the collector, so every test runs logged in as that user.
        createGroup("13766000007", "生肖藏友群");
    }

    /** A group the user creates, as the create-group screen sends it. */
    private void createGroup(String phone, String name) {
        flow.logIn(host, phone, "secret88");
        // A one-element array lets the anonymous callback hand its reply out. It stays null until
        // either callback runs, and waitFor polls for that.
        final Object[] reply = new Object[1];
        app.api2.GroupApi.createGroup(flow.app, name, "一起聊生肖", null, false, new app.callback.ResponseCallback() {
            @Override
            protected void onSuccess(Object response) {
                reply[0] = response;
            }

            @Override
            protected void onError(com.android.volley.VolleyError error) {
                reply[0] = error;
            }
        });
        waitFor("the new group", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return reply[0] != null;
            }
        });
        // On success the reply is a Response whose success() must be true; the reply's text is the
        // failure message.
        assertTrue(String.valueOf(reply[0]), ((com.zx.datamodels.common.response.Response) reply[0]).success());
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    /** The search dialog with the fragment, opened as the app's search buttons open it. */
    private SearchDialogActivity open(Fragment fragment, String hint) {
        // The dialog is started as the app starts it, and flow.next picks up the launched
        // activity; the hint check confirms that the dialog received the hint passed in.
        SearchDialogActivity.start(host, fragment, hint);
        SearchDialogActivity dialog = flow.next(host, SearchDialogActivity.class);
        assertEquals(hint, ((TextView) dialog.findViewById(R.id.dialog_search_input)).getHint().toString());
        return dialog;
    }

    /** What the list shows, each item as the JSON of its entity. */
    private static List<String> items(SearchListFragment fragment) {
        // Serializing each entity with Gson lets the tests match by substring, whatever the entity
        // type is.
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < fragment.listAdapter.getCount(); i++) {
            items.add(new Gson().toJson(fragment.listAdapter.getItem(i)));
        }
        return items;
    }

    /** Types the keyword and waits for the list; returns what it shows. */
    private List<String> search(SearchDialogActivity dialog, final SearchListFragment fragment, final String key) {
        // a list shown before (the recommended users) stays until the reply for the keyword comes
        final boolean[] answered = new boolean[1];
        // Registered before typing so that no change is missed. answered turns true only on a
        // change made while the fragment's keyword equals key, and |= keeps it true after later
        // changes.
        fragment.listAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                answered[0] |= key.equals(fragment.getkeyword());
            }
        });
        type(dialog.findViewById(R.id.dialog_search_input), key);
        // Both parts are needed: answered rules out the list shown before the reply, and the count
        // or the alert tells that the reply arrived.
        waitFor("the results for " + key, new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                // the list, or the alert that nothing was found
                return answered[0] && (fragment.listAdapter.getCount() > 0 || SharedFlow.showsTextContaining(alert(fragment), "没有"));
            }
        });
        return items(fragment);
    }

    /**
     * Needs the fragment's view to exist, which holds once the dialog has shown it.
     */
    private static View alert(Fragment fragment) {
        return fragment.getView().findViewById(R.id.alert);
    }

    private static void assertAllMatch(List<String> items, String part) {
        // Without this check an empty list would pass the loop below vacuously.
        assertFalse("nothing found", items.isEmpty());
        for (String item : items) {
            assertTrue(item, item.contains(part));
        }
    }

    @Test
    public void globalSearchListsTheMatchesOfEachKind() {
        SearchDialogActivity.startWithKeyboard(host, GlobalSearchFragment.newInstance(), "搜索", false);
        SearchDialogActivity dialog = flow.next(host, SearchDialogActivity.class);
        final LinearLayout results = (LinearLayout) dialog.findViewById(R.id.search_result_container);
        // Before any keyword is typed, the results scroll view is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.mScrollView).getVisibility());

        type(dialog.findViewById(R.id.dialog_search_input), KEY);
        waitFor("the results", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                // Each child of the container is one section of results; waiting for the first one
                // means the reply has arrived.
                return results.getChildCount() > 0;
            }
        });
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.mScrollView).getVisibility());
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < results.getChildCount(); i++) {
            // The first child of each section is its header, a MoreItemView whose first text is
            // the section's title.
            View header = ((ViewGroup) results.getChildAt(i)).getChildAt(0);
            assertTrue(header instanceof MoreItemView);
            titles.add(firstText(header));
        }
        // All eight kinds must have a section, because setUp seeded a match for each kind that
        // needs data.
        for (String kind : new String[]{"用户", "话题", "行情", "公告", "资讯", "百科", "动态", "圈子"}) {
            assertTrue(kind + " in " + titles, titles.contains(kind));
        }

        // clearing the keyword hides the results
        type(dialog.findViewById(R.id.dialog_search_input), "");
        // After the keyword is cleared, the scroll view is hidden again and the container is
        // emptied.
        assertEquals(View.GONE, dialog.findViewById(R.id.mScrollView).getVisibility());
        assertEquals(0, results.getChildCount());
    }

    /**
     * Depth first, in child order, it returns the text of the first TextView; it returns null when
     * there is none. For a header whose first TextView shows "用户", it returns "用户".
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    @Test
    public void userSearchListsMatchingUsersAndRecommendsOnEmpty() {
        UserSearchFragment fragment = UserSearchFragment.newInstance(1);
        SearchDialogActivity dialog = open(fragment, "搜索用户");
        List<String> found = search(dialog, fragment, KEY);
        // Exactly one, because "钱币老张" does not contain KEY.
        assertEquals(1, found.size());
        assertTrue(found.get(0), found.get(0).contains("生肖收藏家"));

        // an empty keyword lists the recommended users instead
        type(dialog.findViewById(R.id.dialog_search_input), "");
        idle();
        // With an empty keyword the list area stays visible, since it now shows the recommended
        // users.
        assertEquals(View.VISIBLE, fragment.listViewParent.getVisibility());
    }

    @Test
    public void trendSearchListsMatchingTrends() {
        TrendSearchFragment trends = TrendSearchFragment.newInstance(99);
        assertAllMatch(search(open(trends, "搜索"), trends, KEY), "生肖猴");
    }

    @Test
    public void marketSearchListsMatchingStocks() {
        MarketSearchFragment markets = MarketSearchFragment.newKeywordInstance(null, true);
        assertAllMatch(search(open(markets, "搜索行情"), markets, KEY), "生肖");
    }

    @Test
    public void noticeSearchListsMatchingNotices() {
        NoticeSearchFragment notices = NoticeSearchFragment.newInstance();
        assertAllMatch(search(open(notices, "搜索"), notices, KEY), "生肖");
    }

    @Test
    public void informationSearchListsMatchingArticles() {
        InformationSearchFragment information = InformationSearchFragment.newInstance();
        assertAllMatch(search(open(information, "搜索"), information, KEY), "生肖");
    }

    @Test
    public void baikeSearchListsMatchingEntries() {
        BaikeSearchFragment baike = BaikeSearchFragment.newInstance();
        assertAllMatch(search(open(baike, "搜索百科"), baike, KEY), "生肖");
    }

    @Test
    public void topicSearchListsTheTopicsOfTheKeyword() {
        TopicSearchFragment topics = TopicSearchFragment.newInstance(0, 0);
        List<String> found = search(open(topics, "搜索话题"), topics, KEY);
        // It checks the whole list as one string, as only the presence of "生肖专区" is required.
        assertTrue(found.toString(), found.toString().contains("生肖专区"));
    }

    @Test
    public void groupSearchListsMatchingGroups() {
        GroupSearchFragment groups = GroupSearchFragment.newInstance();
        // The group created in setUp is found through the server.
        assertAllMatch(search(open(groups, "搜索圈子"), groups, KEY), "生肖藏友群");
    }

    @Test
    public void groupSearchWithoutMatchesSaysSo() {
        GroupSearchFragment groups = GroupSearchFragment.newInstance();
        SearchDialogActivity dialog = open(groups, "搜索圈子");
        // Nothing matches, so search returns once the alert shows text containing "没有".
        List<String> found = search(dialog, groups, "没有这个圈子");
        assertTrue(found.isEmpty());
        // The "nothing found" message comes from a PageAlertView, which is shown.
        assertTrue(alert(groups) instanceof PageAlertView);
        assertEquals(View.VISIBLE, alert(groups).getVisibility());
    }

    @Test
    public void emptyKeywordHidesTheList() {
        NoticeSearchFragment notices = NoticeSearchFragment.newInstance();
        SearchDialogActivity dialog = open(notices, "搜索");
        search(dialog, notices, KEY);
        assertEquals(View.VISIBLE, notices.listViewParent.getVisibility());
        // A keyword of a single space counts as empty here: the list area hides and the adapter is
        // emptied.
        type(dialog.findViewById(R.id.dialog_search_input), " ");
        assertEquals(View.GONE, notices.listViewParent.getVisibility());
        assertEquals(0, notices.listAdapter.getCount());
    }
}
