package app.callback;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.zx.datamodels.common.request.XmlRequest;

import java.io.File;

/**
 * The one client every request of the app goes through: JSON POSTs from ApiHelper
 * ({@link #post}) and the exchanges' XML requests ({@link #get}), on one started
 * {@link CachingRequestQueue}.
 * <p>
 * The system property {@value #HOST_PROPERTY} (for example {@code http://127.0.0.1:8080}) replaces
 * the scheme and host of every URL sent, so that all requests reach one server; the path and query
 * stay. Without it the URLs are sent as written.
 * <p>
 * The tag is the "sign" of the last reply: the request classes store each Response's sign here and
 * ApiHelper puts it into the next request.
 */
public class VolleyClient {
    public static final String HOST_PROPERTY = "app.api.host";

    private static VolleyClient instance;

    private CachingRequestQueue queue;

    private HttpStack stack;

    private final RequestTag sign = new RequestTag();

    public static synchronized VolleyClient getInstance() {
        if (instance == null) {
            instance = new VolleyClient();
        }
        return instance;
    }

    /**
     * Builds and starts the queue; later calls keep the first queue.
     */
    public synchronized void init(Context context) {
        if (queue == null) {
            stack = new HurlStack();
            queue = RequestQueueFactory.newRequestQueue(context.getApplicationContext(), stack);
        }
    }

    /**
     * POSTs the params (see {@link RequestParams} for the body) and parses the reply into the
     * callback's type. A timeout above 0, in seconds as its callers give it, replaces Volley's
     * default socket timeout.
     */
    public <T> Request<T> post(String url, RequestParams params, String tag, CachePolicy cachePolicy, ResponseCallback<T> callback, int timeout) {
        TypedJsonRequest<T> request = new TypedJsonRequest<T>(Request.Method.POST, rewriteHost(url), params, cachePolicy, callback);
        request.setTag(tag);
        if (timeout > 0) {
            request.setRetryPolicy(new DefaultRetryPolicy(timeout * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
        return queue.add(request);
    }

    /**
     * Sends the XML request (as the POST body) and parses the XML reply into the callback's type,
     * without cache.
     */
    public <T> Request<T> get(String url, XmlRequest xmlRequest, ResponseCallback<T> callback) {
        return queue.add(new XmlCachedRequest<T>(Request.Method.POST, rewriteHost(url), xmlRequest, callback));
    }

    public <T> Request<T> get(String url, XmlRequest xmlRequest, CachePolicy cachePolicy, ResponseCallback<T> callback) {
        return queue.add(new XmlCachedRequest<T>(Request.Method.POST, rewriteHost(url), xmlRequest, xmlRequest.getHeaders(), cachePolicy, callback));
    }

    public String getTag() {
        return sign.getValue();
    }

    public void setTag(String tag) {
        sign.setValue(tag);
    }

    public File getCacheDir(Context context) {
        return RequestQueueFactory.getCacheDirectory(context);
    }

    /**
     * The queue's disk cache (null before init), which CacheManager clears.
     */
    public DiskBasedCache getStack() {
        return queue == null ? null : (DiskBasedCache) queue.getCache();
    }

    /**
     * "https://www.host.example/frontend/a?b=1" with the property set to "http://127.0.0.1:8080"
     * gives "http://127.0.0.1:8080/frontend/a?b=1".
     */
    static String rewriteHost(String url) {
        String host = System.getProperty(HOST_PROPERTY);
        if (host == null || host.length() == 0 || url == null) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', schemeEnd + 3);
        String rest = pathStart < 0 ? "/" : url.substring(pathStart);
        return (host.endsWith("/") ? host.substring(0, host.length() - 1) : host) + rest;
    }
}
