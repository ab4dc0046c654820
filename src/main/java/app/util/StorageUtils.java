package app.util;

import android.os.Environment;

import java.io.File;

/**
 * 存储设备工具
 */
public class StorageUtils {

    private static final String SAVE_DIR = "sampleapp";

    private StorageUtils() {
    }

    /**
     * True when the shared storage is mounted; with requireWriteAccess a read-only mount does not
     * count.
     */
    public static boolean isExternalStorageAvailable(boolean requireWriteAccess) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return !requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Folder for pictures the user saves, inside the public Pictures folder, created when missing.
     */
    public static File getSaveDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), SAVE_DIR);
        if (!dir.exists() || dir.isFile()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }
}
