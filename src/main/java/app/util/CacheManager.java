/*
 * Static helpers that clear, size and allocate the app's cached files and in-memory caches.
 * Temporary images live in the StorageDirs tmp directory, which createTempImageFile writes into
 * and clearImageCache removes; getCacheSize instead sums the image loader's disk cache and the
 * Volley cache directory.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

import app.callback.VolleyClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.prefs.UserPrefs;
import com.velnorel.common.utils.AppInfo;

public class CacheManager {

    private CacheManager() {
    }

    /**
     * 清除本地缓存的图片
     */
    public static void clearImageCache(Context context) {
        File dir = StorageDirs.getTmpDir(context);
        // Deletion is skipped when the tmp path is missing or is a plain file.
        if (dir.exists() && dir.isDirectory()) {
            StorageUtils.delete(dir);
        }
    }

    public static File createTempImageFile(Context context) {
        File tmpDir = StorageDirs.getTmpDir(context);
        // The name is the current epoch millis, e.g. 1234.jpg at millis 1234, so two calls in the
        // same millisecond return the same path; the file itself is not created here.
        return new File(tmpDir, System.currentTimeMillis() + ".jpg");
    }

    /**
     * 清除内存缓存
     */
    public static void clearMemoryCaches(Activity activity) {
        ImageLoader.getInstance().clearMemoryCache();

        VolleyClient volleyClient = VolleyClient.getInstance();
        // Besides the image memory cache, this also empties the Volley DiskBasedCache whenever one
        // is set.
        DiskBasedCache httpStack = volleyClient.getStack();
        if (httpStack != null) {
            httpStack.clear();
        }
    }

    public static void clearAppData(Context context) {
        UserPrefs.clearAll(context);
        AppInfo.clearCache(context);
    }

    /**
     * 获取缓存大小
     */
    public static long getCacheSize(final Activity activity) {
        long size = 0;
        // A null activity reports a size of zero.
        if (activity == null) {
            return size;
        }

        File diskCache = ImageLoader.getInstance().getDiskCache().getDirectory();
        if (diskCache != null) {
            size += calculateSize(diskCache);
        }

        File volleyLoaderCache = VolleyClient.getInstance().getCacheDir(activity);
        if (volleyLoaderCache != null && volleyLoaderCache.isDirectory()) {
            size += calculateSize(volleyLoaderCache);
        }

        return size;
    }

    /**
     * Recursively adds up file lengths; directory entries themselves add nothing to the total.
     */
    private static long calculateSize(File file) {
        long size = 0;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                size += calculateSize(files[i]);
            }
        } else {
            size += file.length();
        }
        return size;
    }

}
