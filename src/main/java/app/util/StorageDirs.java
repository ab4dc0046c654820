/*
 * Resolves the app's working folders and creates any that are missing on the way. The base is an
 * app folder on external storage when that is available, and the app cache dir otherwise; tmp,
 * tmp/share, tmp/crop and download sit beneath it.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageDirs {
    public static File getBaseDir(Context ctx) {
        File dir;
        // Without external storage, the cache dir itself is returned as the base, with no app
        // folder name added.
        if(StorageUtils.isExternalStorageAvailable(true)) {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/sampleapp");
            if(!dir.exists() || dir.isFile()) {
                dir.mkdirs();
            }
        } else {
            dir = ctx.getCacheDir();
        }

        return dir;
    }

    public static File getTmpDir(Context ctx) {
        File dir  = new File(getBaseDir(ctx), "tmp");
        if(!dir.exists() || dir.isFile()) {
            dir.mkdirs();
        }

        return dir;
    }

    public static File getShareDir(Context ctx) {
        // Each getter rebuilds the chain from getBaseDir, so a call also recreates any missing
        // parent folders.
        File dir  = new File(getTmpDir(ctx), "share");
        if(!dir.exists() || dir.isFile()) {
            dir.mkdirs();
        }

        return dir;
    }

    public static File getCropDir(Context ctx) {
        File dir  = new File(getTmpDir(ctx), "crop");
        if(!dir.exists() || dir.isFile()) {
            dir.mkdirs();
        }

        return dir;
    }

    public static File getDownloadDir(Context ctx) {
        File dir  = new File(getBaseDir(ctx), "download");
        if(!dir.exists() || dir.isFile()) {
            dir.mkdirs();
        }

        return dir;
    }
}
