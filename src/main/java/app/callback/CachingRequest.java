/*
 * Base request that carries a CachePolicy alongside the usual Volley request data. It keeps the
 * queue it was added to, so that a failed NETWORK_ELSE_CACHE request with an attached cache entry
 * is handed back to the CachingRequestQueue for a cache fallback instead of reporting the error.
 * Subclasses supply parsing through the two-argument parseNetworkResponse and delivery through
 * deliverResponse.
 */
package app.callback;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.util.Map;

public abstract class CachingRequest<T> extends Request<T> {
    protected CachePolicy cachePolicy;

    private RequestQueue requestQueue;

    private Map<String, String> headers;

    public CachingRequest(int method, String url, CachePolicy cachePolicy, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        VolleyLog.v("%s", url);
        this.cachePolicy = cachePolicy;
    }

    public CachePolicy getCachePolicy() {
        return cachePolicy;
    }

    public void setCachePolicy(CachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
    }

    /**
     * Skips the marker when a cache entry is attached and the policy is network else cache.
     */
    @Override
    public void addMarker(String tag) {
        if (getCacheEntry() != null && CachePolicy.matchesPolicy(getCachePolicy(), CachePolicy.NETWORK_ELSE_CACHE)) {
            // no marker for this response
        } else {
            super.addMarker(tag);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Headers set through setHeaders replace the inherited ones entirely rather than being
        // merged; while none are set, the superclass headers are used.
        return headers != null ? headers : super.getHeaders();
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public final Request<?> setRequestQueue(RequestQueue requestQueue) {
        super.setRequestQueue(requestQueue);
        // Stored here because deliverError needs the queue, and the method is final, so subclasses
        // cannot skip storing it.
        this.requestQueue = requestQueue;
        return this;
    }

    /**
     * Parses the response with the default Gson.
     */
    @Override
    public final Response<T> parseNetworkResponse(NetworkResponse response) {
        // Volley's network dispatcher calls this one-argument form, so network responses use the
        // default Gson; CacheDispatcher calls the two-argument form with true.
        return parseNetworkResponse(response, false);
    }

    public abstract Response<T> parseNetworkResponse(NetworkResponse response, boolean useAltGson);

    @Override
    public final void deliverError(VolleyError error) {
        // Enqueue a cache only fallback
        if (getCacheEntry() != null && CachePolicy.matchesPolicy(getCachePolicy(), CachePolicy.NETWORK_ELSE_CACHE) && requestQueue != null
                && requestQueue instanceof CachingRequestQueue) {
            ((CachingRequestQueue) requestQueue).enqueueCacheFallback(this);
        } else {
            // Any other policy, a missing cache entry, or a queue that is not a
            // CachingRequestQueue reports the error the normal way.
            super.deliverError(error);
        }
    }

    /**
     * Override the default callback implementation when using a typed response handler
     */
    @Override
    public abstract void deliverResponse(T response);
}
