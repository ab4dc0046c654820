package com.velnorel.base.ui;

import static com.velnorel.base.ui.login.AccountFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.velnorel.base.ui.login.AccountFlow;
import com.zx.datamodels.common.entity.ObjWithOrder;
import com.zx.datamodels.common.query.ZxSearchResultWithOrder;
import com.zx.datamodels.common.response.DataResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.api2.ApiRequests;
import app.callback.ResponseCallback;
import backend.FeedRoutes;
import backend.Store;

/**
 * The searches the search screens send, as the app's API wrappers send them: the fuzzy search
 * answers a section for each kind with matches, ranked; the specific search pages through one
 * kind; every item listed contains the keyword.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchRoutesTest {
    private static final String KEY = "生肖";
    private final SharedFlow flow = new SharedFlow();

    @Before
    public void setUp() throws Exception {
        flow.start();
        Store.Account collector = flow.account("13766000017", "生肖收藏家");
        flow.account("13766000018", "钱币老张");
        FeedRoutes feeds = FeedRoutes.of(flow.backend);
        feeds.postAs(collector.userId, "今天收了一版生肖猴", null, null, 0, 5);
        feeds.postAs(collector.userId, "纪念币行情平稳", null, null, 0, 3);
        feeds.createTopic(120, "生肖专区", "生肖邮票与生肖币");
        createGroup("13766000017", "生肖藏友群");
    }

    /** A group the user creates, as the create-group screen sends it. */
    private void createGroup(String phone, String name) {
        flow.logIn(flow.host(), phone, "secret88");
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
        assertTrue(String.valueOf(reply[0]), ((com.zx.datamodels.common.response.Response) reply[0]).success());
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    private DataResponse<ZxSearchResultWithOrder> await(final Object[] reply) {
        waitFor("the search", new AccountFlow.Condition() {
            @Override
            public boolean holds() {
                return reply[0] != null;
            }
        });
        assertTrue(String.valueOf(reply[0]), reply[0] instanceof DataResponse);
        @SuppressWarnings("unchecked")
        DataResponse<ZxSearchResultWithOrder> response = (DataResponse<ZxSearchResultWithOrder>) reply[0];
        return response;
    }

    private static ResponseCallback recorder(final Object[] reply) {
        return new ResponseCallback() {
            @Override
            protected void onSuccess(Object response) {
                reply[0] = response;
            }

            @Override
            protected void onError(VolleyError error) {
                reply[0] = error;
            }
        };
    }

    private DataResponse<ZxSearchResultWithOrder> fuzzy(String key) {
        Object[] reply = new Object[1];
        ApiRequests.fuzzySearch(flow.app, key, recorder(reply));
        return await(reply);
    }

    private DataResponse<ZxSearchResultWithOrder> specific(int type, String key, int page) {
        Object[] reply = new Object[1];
        ApiRequests.specificSearch(flow.app, type, key, page, null, recorder(reply));
        return await(reply);
    }

    private static void assertAllMatch(ObjWithOrder<?> section, int objType, String part) {
        assertEquals(objType, section.getObjType());
        List<?> items = (List<?>) section.getData();
        assertFalse("nothing found", items.isEmpty());
        for (Object item : items) {
            String json = new Gson().toJson(item);
            assertTrue(json, json.contains(part));
        }
    }

    @Test
    public void fuzzySearchAnswersEachKindWithMatchesRanked() {
        DataResponse<ZxSearchResultWithOrder> response = fuzzy(KEY);
        assertTrue(response.success());
        ZxSearchResultWithOrder result = response.getData();
        assertAllMatch(result.getUsers(), 40, "生肖收藏家");
        assertAllMatch(result.getTopics(), 90, "生肖专区");
        assertAllMatch(result.getFeeds(), 99, "生肖猴");
        assertAllMatch(result.getStocks(), 1, KEY);
        assertAllMatch(result.getNotices(), 2, KEY);
        assertAllMatch(result.getBlogs(), 4, KEY);
        assertAllMatch(result.getBaikes(), 140, KEY);
        assertAllMatch(result.getGroups(), 30, "生肖藏友群");
        // nothing of the other kinds matches: no section
        assertNull(result.getGoods());
        assertNull(result.getTrusts());
        // at most three of a kind; the eight sections are ranked 1 to 8
        ObjWithOrder<?>[] sections = {result.getUsers(), result.getTopics(), result.getFeeds(), result.getStocks(),
                result.getNotices(), result.getBlogs(), result.getBaikes(), result.getGroups()};
        java.util.Set<Integer> orders = new java.util.TreeSet<Integer>();
        for (ObjWithOrder<?> section : sections) {
            assertTrue(((List<?>) section.getData()).size() <= 3);
            orders.add(section.getOrder());
        }
        assertEquals("[1, 2, 3, 4, 5, 6, 7, 8]", orders.toString());
    }

    @Test
    public void specificSearchListsOneKindAndPages() {
        DataResponse<ZxSearchResultWithOrder> users = specific(40, KEY, 0);
        assertAllMatch(users.getData().getUsers(), 40, "生肖收藏家");
        assertEquals(1, ((List<?>) users.getData().getUsers().getData()).size());
        assertTrue(users.isEnded());
        assertNull(users.getData().getFeeds());

        assertAllMatch(specific(99, KEY, 0).getData().getFeeds(), 99, "生肖猴");
        assertAllMatch(specific(1, KEY, 0).getData().getStocks(), 1, KEY);
        assertAllMatch(specific(2, KEY, 0).getData().getNotices(), 2, KEY);
        assertAllMatch(specific(4, KEY, 0).getData().getBlogs(), 4, KEY);
        assertAllMatch(specific(140, KEY, 0).getData().getBaikes(), 140, KEY);
        assertAllMatch(specific(30, KEY, 0).getData().getGroups(), 30, "生肖藏友群");

        // a second page of users is empty
        assertTrue(((List<?>) specific(40, KEY, 1).getData().getUsers().getData()).isEmpty());
    }

    @Test
    public void emptyKeywordFindsNothing() {
        DataResponse<ZxSearchResultWithOrder> response = fuzzy("");
        assertTrue(response.success());
        assertNull(response.getData().getUsers());
        DataResponse<ZxSearchResultWithOrder> specific = specific(40, "", 0);
        assertFalse(specific.success());
        assertEquals("请输入搜索内容", specific.getMsg());
    }
}
