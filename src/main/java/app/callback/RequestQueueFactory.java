package app.callback;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.ExecutorDelivery;
import com.android.volley.ResponseDelivery;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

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
            // The HttpClient stack below API 9 is left out: it needs Apache's HttpClient, which
            // the platform no longer has.
            httpStack = new HurlStack(null, createSslSocketFactory());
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
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, null);
            socketFactory = sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            IOException ioException = new IOException("Security exception configuring SSL context");
            ioException.initCause(e);
            VolleyLog.e("%s", ioException.getMessage());
        }

        return socketFactory;
    }
}
