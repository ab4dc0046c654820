package app.callback;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.ssl.SslHelper;
import app.ssl.TlsSocketFactory;

import com.android.volley.ExecutorDelivery;
import com.android.volley.ResponseDelivery;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Builds started CachingRequestQueue instances backed by a timestamped disk cache.
 */
public class RequestQueueFactory {

    /** Default on-disk cache directory. */
    private static final String DEFAULT_CACHE_DIR = "volley";

    /**
     * Creates a queue with four workers delivering on the main thread and starts it.
     * 
     * @param context
     *            A {@link Context} to use for creating the cache dir.
     * @param stack
     *            An {@link HttpStack} to use for the network, or null for default.
     * @return A started {@link CachingRequestQueue} instance.
     */
    public static CachingRequestQueue newRequestQueue(Context context, HttpStack stack) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Four network workers; responses are delivered on the main looper.
        final int INITIAL_POOL_SIZE = 4;
        return newRequestQueue(context, stack, INITIAL_POOL_SIZE, new ExecutorDelivery(handler));
    }

    public static CachingRequestQueue newRequestQueue(Context context, HttpStack stack, int maxPoolSize,
            ResponseDelivery responseDelivery) {
        HttpStack httpStack;

        // Must match the path returned by getCacheDirectory.
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);

        // Fallback user agent if the package lookup fails. It is only used by the HttpClient stack
        // below API 9, for example as "pkg/12".
        String userAgent = "volley/0";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) { }

        if (null == stack) {
            // From API 9 the platform trust socket factory is used. It is null if SSL setup
            // failed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                httpStack = new HurlStack(null, createSslSocketFactory());
            } else {
                HttpClient httpClient = createHttpClient(userAgent);
                httpStack = new HttpClientStack(httpClient);
            }
        } else {
            httpStack = stack;
        }

        BasicNetwork network = new BasicNetwork(httpStack);
        // 20 * 1024 * 1024 = 20,971,520 bytes of disk cache.
        CachingRequestQueue queue = new CachingRequestQueue(new TimestampDiskCache(cacheDir, 20 * 1024 * 1024), network,
                maxPoolSize, responseDelivery);
        // The queue is returned already started.
        queue.start();

        return queue;
    }

    /**
     * Same path as the cache built in newRequestQueue.
     */
    public static File getCacheDirectory(Context context) {
        return new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
    }

    /**
     * Creates a queue with the default network stack and starts it.
     * 
     * @param context
     *            A {@link Context} to use for creating the cache dir.
     * @return A started {@link CachingRequestQueue} instance.
     */
    public static CachingRequestQueue newRequestQueue(Context context) {
        return newRequestQueue(context, null);
    }

    /**
     * Create a socket factory that checks certificates against the platform's trusted authorities.
     * 
     * @return Socket factory, or null if the SSL context could not be set up
     */
    private static SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory socketFactory = null;

        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore initialises the factory with the platform's default trusted
            // certificate authorities.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            socketFactory = new SslHelper.TrustManagerSocketFactory(trustManagers);
        } catch (GeneralSecurityException e) {
            IOException ioException = new IOException("Security exception configuring SSL context");
            ioException.initCause(e);
            VolleyLog.e("%s", ioException.getMessage());
        }

        return socketFactory;
    }

    /**
     * Creates the HTTP client used below API level 9.
     * 
     * @param userAgent
     *            The custom user agent string
     * @return HttpClient instance
     */
    private static HttpClient createHttpClient(String userAgent) {
        // 55 s for connecting and reading
        final int HTTP_REQUEST_TIMEOUT_MS = 55 * 1000;
        // 8 * 1024 = 8192-byte socket buffer.
        final int SOCKET_BUFFER_SIZE = 8 * 1024;

        final HttpParams httpParams = new BasicHttpParams();
        // Stale connection checking is turned off for pooled connections.
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
        HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_REQUEST_TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(httpParams, HTTP_REQUEST_TIMEOUT_MS);
        HttpConnectionParams.setSocketBufferSize(httpParams, SOCKET_BUFFER_SIZE);
        // Redirects are not followed automatically.
        HttpClientParams.setRedirecting(httpParams, false);
        HttpProtocolParams.setUserAgent(httpParams, userAgent);

        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // Plain http on port 80, TLS on port 443.
        schemeRegistry.register(new Scheme("https", new TlsSocketFactory(false), 443));

        // A thread-safe connection manager lets the pool's workers share one client.
        ClientConnectionManager manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

        return new DefaultHttpClient(manager, httpParams);
    }
}
