/*
 * Runs a background thread that takes requests from a blocking queue and looks each one up in the
 * disk cache. By the request's CachePolicy it then answers from cache, passes the request to the
 * network queue, or posts an error. The cache is taken from the CachingRequestQueue, and every
 * result goes out through the shared ResponseDelivery. The loop ends only after quit() sets its
 * flag and interrupts the thread.
 */
package app.callback;

import android.os.Process;

import com.android.volley.Cache;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.ResponseDelivery;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.util.concurrent.BlockingQueue;

/**
 * Performs disk cache triage on a thread. Cached responses are delivered according to the request's cache policy; other requests are
 * added to the network queue or answered with an error.
 */
public class CacheDispatcher extends Thread {

    private static final boolean DEBUG = VolleyLog.DEBUG;

    private final BlockingQueue<CachingRequest<?>> cacheQueue;

    private final CachingRequestQueue networkQueue;

    private final Cache cache;

    private final ResponseDelivery delivery;

    private volatile boolean quit = false;

    public CacheDispatcher(BlockingQueue<CachingRequest<?>> cacheQueue, CachingRequestQueue networkQueue, ResponseDelivery delivery) {
        super();
        this.cacheQueue = cacheQueue;
        this.networkQueue = networkQueue;
        this.cache = networkQueue.getCache();
        this.delivery = delivery;
    }

    public void quit() {
        quit = true;
        // The interrupt wakes a thread blocked in take(); setting the flag first lets run() return
        // rather than keep looping.
        interrupt();
    }

    @Override
    public void run() {
        if (DEBUG) {
            VolleyLog.v("start new policy cache dispatcher");
        }
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            try {
                final CachingRequest<?> request = cacheQueue.take();
                final CachePolicy policy = request.getCachePolicy();

                Cache.Entry entry = cache.get(request.getCacheKey());
                boolean isExpired = false;
                if (entry != null) {
                    // serverDate holds the insertion time stamped by TimestampDiskCache, so with
                    // maxAge 60000 an entry stored 90000 ms ago gives 90000 > 60000 and is
                    // expired.
                    isExpired = policy.isExpired(entry.serverDate);
                }

                // An absent entry, one without data, or an expired one is a miss: CACHE_ONLY and
                // NETWORK_ELSE_CACHE fail at once, and every other policy goes to the network.
                if (entry == null || entry.data == null || isExpired) {
                    // Cache Miss
                    if (CachePolicy.matchesPolicy(policy, CachePolicy.CACHE_ONLY)) {
                        VolleyError apiError = new VolleyError("No cache found");
                        delivery.postError(request, apiError);
                    } else if (CachePolicy.matchesPolicy(policy, CachePolicy.NETWORK_ELSE_CACHE)) {
                        NetworkError networkError = new NetworkError();
                        delivery.postError(request, networkError);
                    } else {
                        // all other policies go to the network
                        networkQueue.addToNetwork(request);
                    }
                } else {
                    // Passing true parses the cached bytes with the alternate Gson instance.
                    final Response<?> response = request.parseNetworkResponse(new NetworkResponse(entry.data, entry.responseHeaders), true);
                    // Volley posts intermediate responses without finishing the request, which
                    // leaves it open for a later network result.
                    if (CachePolicy.matchesPolicy(policy, CachePolicy.CACHE_THEN_NETWORK)
                            || CachePolicy.matchesPolicy(policy, CachePolicy.CACHE_THEN_NETWORK_2)
                            || CachePolicy.matchesPolicy(policy, CachePolicy.NETWORK_ELSE_CACHE)) {
                        // Mark this as an intermediate response.
                        response.intermediate = true;
                    }

                    delivery.postResponse(request, response);

                    // After a hit, only CACHE_THEN_NETWORK_2 is also sent to the network, and only
                    // after the cached copy has been posted.
                    if (CachePolicy.matchesPolicy(policy, CachePolicy.CACHE_THEN_NETWORK_2)) {
                        // Pre-fetch the cache
                        networkQueue.addToNetwork(request);
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt without quit is ignored, and the loop goes back to waiting for the
                // next request.
                if (quit) {
                    return;
                }
            }
        }
    }
}
