/*
 * Drives VolleyClient over real HTTP against a Backend started fresh for each test, whose base URL
 * is put in the VolleyClient.HOST_PROPERTY system property before init. Requests go out through
 * ApiRequests, ApiEndpoints or ApiHelper.sendRequest with a Recorder as callback. await idles the
 * main looper so that replies posted there reach the Recorder. The cases are a typed reply, a
 * refused and an accepted login, a closed port, and the cache policies. In the cache case each
 * call names a cache key, so earlier calls decide what later ones read.
 */
package app.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.content.bean.entity.ScreenAd;
import com.zx.datamodels.content.bean.entity.SystemConfig;
import com.zx.datamodels.user.bean.LoginResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import api.ApiEndpoints;
import api.ApiHelper;
import app.api2.ApiRequests;
import backend.Backend;

/**
 * The network core against the backend stand-in: typed replies on the main thread, refusals, an
 * unreachable server, and the cache policies.
 */
@RunWith(RobolectricTestRunner.class)
public class VolleyClientTest {
    private Application app;
    /**
     * Started in setUp and stopped in tearDown; the cache test stops it itself and sets it to null
     * so tearDown does not stop it twice.
     */
    private Backend backend;

    /** What one callback saw. */
    static class Recorder extends ResponseCallback {
        final List<Object> replies = new ArrayList<Object>();
        VolleyError error;
        boolean finished;
        /**
         * Starts true and is ANDed with the check in every reply or error, so one call off the
         * main looper leaves it false.
         */
        boolean onMainThread = true;

        @Override
        protected void onSuccess(Object response) {
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            replies.add(response);
        }

        @Override
        protected void onError(VolleyError error) {
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            this.error = error;
        }

        @Override
        protected void onFinish() {
            // Set after a reply and after an error alike; both the success and the
            // unreachable-server cases check it.
            finished = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = Backend.start();
        // The property is global to the JVM; it is set to this backend's URL before init is called
        // on the shared instance.
        System.setProperty(VolleyClient.HOST_PROPERTY, backend.baseUrl());
        VolleyClient.getInstance().init(app);
    }

    @After
    public void tearDown() {
        // Cleared so the host used here does not carry into another test.
        System.clearProperty(VolleyClient.HOST_PROPERTY);
        if (backend != null) {
            backend.stop();
        }
    }

    /**
     * Runs the main looper until the callback has had n replies or an error, then a little longer
     * so that a reply too many would show.
     */
    private static void await(Recorder recorder, int replies) throws InterruptedException {
        // Waits at most 10000 ms, and the loop also ends on the first error, so error cases return
        // without waiting out the deadline.
        long end = System.currentTimeMillis() + 10000;
        while (recorder.replies.size() < replies && recorder.error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // About 200 ms more of sleeping and idling, so a surplus reply, such as a second one from
        // a policy that should answer once, lands in replies and fails the comparison.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void wrapperDeliversTheDeclaredTypeOnTheMainThread() throws Exception {
        backend.store().addScreenAd("http://img.example/ad.png", "http://www.example/ad", 3, 30);
        Recorder recorder = new Recorder();

        ApiRequests.fetchScreenAd(app, recorder);
        await(recorder, 1);

        assertNull(recorder.error);
        // The fields read from the reply show that it was parsed as DataResponse<ScreenAd>.
        DataResponse<ScreenAd> response = (DataResponse<ScreenAd>) recorder.replies.get(0);
        assertTrue(response.success());
        assertEquals("http://img.example/ad.png", response.getData().getAdpicurl());
        assertEquals(Integer.valueOf(3), response.getData().getSleepseconds());
        assertTrue(recorder.onMainThread);
        assertTrue(recorder.finished);
        // the reply's sign goes out with the next request
        assertNotNull(VolleyClient.getInstance().getTag());
    }

    @Test
    public void refusalArrivesWithItsCodeAndLoginWithToken() throws Exception {
        backend.store().createAccount("13800000001", "secret88", "tester");
        Recorder wrong = new Recorder();
        ApiEndpoints.loginByPhone(app, "13800000001", "wrong", wrong);
        await(wrong, 1);

        DataResponse<LoginResult> refused = (DataResponse<LoginResult>) wrong.replies.get(0);
        assertFalse(refused.success());
        // A refusal still arrives through onSuccess, carrying code 1 and a message, so error stays
        // null.
        assertEquals(1, refused.getCode());
        assertEquals("账号或密码错误", refused.getMsg());
        assertNull(wrong.error);

        Recorder right = new Recorder();
        ApiEndpoints.loginByPhone(app, "13800000001", "secret88", right);
        await(right, 1);
        DataResponse<LoginResult> ok = (DataResponse<LoginResult>) right.replies.get(0);
        assertTrue(ok.success());
        assertEquals("tester", ok.getData().getBizUser().getUser().getUserName());
        // assertSame compares identity: the token returned must map on the backend to the very
        // account registered under that phone.
        assertSame(backend.store().accountOfPhone("13800000001"), backend.store().accountOfToken(ok.getData().getToken()));
    }

    @Test
    public void unreachableServerReachesTheErrorHook() throws Exception {
        // Binding port 0 gets a free port; closing it leaves a port nothing listens on, so the
        // connection fails.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        System.setProperty(VolleyClient.HOST_PROPERTY, "http://127.0.0.1:" + closedPort);
        Recorder recorder = new Recorder();

        ApiRequests.fetchSystemConfig(app, recorder);
        await(recorder, 1);

        assertNotNull(recorder.error);
        assertTrue(recorder.replies.isEmpty());
        assertTrue(recorder.onMainThread);
        assertTrue(recorder.finished);
    }

    /** home/config with a policy and a cache key of its own; returns the refresh intervals seen. */
    private List<Integer> config(String policy, String key, int replies) throws Exception {
        Recorder recorder = new Recorder();
        // Sets the reply type on the callback before sending, so each reply can be read as
        // DataResponse<SystemConfig> below.
        ResponseCallback.setType(recorder, new TypeToken<DataResponse<SystemConfig>>() {});
        // Sends home/config with the given policy and cache key; the first argument is null.
        ApiHelper.sendRequest(null, "home/config", app, policy, recorder, key);
        await(recorder, replies);
        List<Integer> seen = new ArrayList<Integer>();
        for (Object reply : recorder.replies) {
            seen.add(((DataResponse<SystemConfig>) reply).getData().getRefreshInterval());
        }
        // An error is appended as -1 after any replies, so a cache miss under cache_only yields
        // [-1].
        if (recorder.error != null) {
            seen.add(-1);
        }
        return seen;
    }

    private void serverInterval(int seconds) {
        // Changes the refreshInterval the backend serves, so a cached reply (old value) can be
        // told apart from a fresh one (new value).
        backend.store().setSystemConfig("refreshInterval", seconds);
    }

    @Test
    public void cachePoliciesBehaveAsDeclared() throws Exception {
        // cache_only: no cache, no network
        assertEquals(list(-1), config(CachePolicy.CACHE_ONLY, "a", 1));

        // cache_else_network: the network fills the cache, the cache answers next time
        serverInterval(7);
        // Key b is filled from the network with 7; once the server serves 8, the same key still
        // returns 7, so the cache answered.
        assertEquals(list(7), config(CachePolicy.CACHE_ELSE_NETWORK, "b", 1));
        serverInterval(8);
        assertEquals(list(7), config(CachePolicy.CACHE_ELSE_NETWORK, "b", 1));
        assertEquals(list(7), config(CachePolicy.CACHE_ONLY, "b", 1));

        // cache_then_network: the cached reply only; cache_then_network_2: cached, then network
        assertEquals(list(7), config(CachePolicy.CACHE_THEN_NETWORK, "b", 1));
        // Waits for two replies: the cached 7 first, then 8 from the server.
        assertEquals(list(7, 8), config(CachePolicy.CACHE_THEN_NETWORK_2, "b", 2));

        // network_only always asks the server
        serverInterval(9);
        // Key c was never cached, and the reply carries the server's current 9.
        assertEquals(list(9), config(CachePolicy.NETWORK_ONLY, "c", 1));

        // network_else_cache: the server while it answers, the cache when it does not
        assertEquals(list(9), config(CachePolicy.NETWORK_ELSE_CACHE, "d", 1));
        // Once the backend is stopped, key d, filled by the previous call, still yields the cached
        // 9.
        backend.stop();
        backend = null;
        assertEquals(list(9), config(CachePolicy.NETWORK_ELSE_CACHE, "d", 1));
        // Key e was never fetched, so with no server and no cache only an error, -1, arrives.
        assertEquals(list(-1), config(CachePolicy.NETWORK_ELSE_CACHE, "e", 1));
    }

    /**
     * Builds a list to compare with config's result; List.equals compares element by element in
     * order.
     */
    private static List<Integer> list(Integer... values) {
        List<Integer> list = new ArrayList<Integer>();
        for (Integer value : values) {
            list.add(value);
        }
        return list;
    }
}
