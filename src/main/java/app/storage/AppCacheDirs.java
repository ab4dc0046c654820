package app.storage;

import android.content.Context;

import java.io.File;

/**
 * 应用缓存目录
 */
public class AppCacheDirs {

    private static final String PAGE_DIR = "pages";

    private AppCacheDirs() {
    }

    /**
     * The "pages" folder under the app's private cache dir, created when missing.
     */
    public static String getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), PAGE_DIR);
        if (!dir.exists() || dir.isFile()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
