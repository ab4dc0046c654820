/*
 * Reads cached page text from disk, one file per page inside a directory the caller gives. getPage
 * reads synchronously; loadPage runs getPage on a new thread and hands the result to the
 * PageCallback through a Handler on the main looper, so the callback always runs on the main
 * thread. pageFile builds the file name from the page id and an MD5 hex digest of the key.
 */
package app.page;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.cache.PageCallback;

/**
 * 页面数据的本地存储：每个页面一个文件，位于调用方给出的缓存目录中
 */
public class PageStore {

    /** 页面已找到 */
    public static final int CODE_OK = 0;
    /** 缓存中没有该页面 */
    public static final int CODE_NOT_FOUND = -1;

    /**
     * The single shared instance, created lazily under the class lock in getInstance.
     */
    private static PageStore instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PageStore() {
    }

    /**
     * The context is not used; every call returns the same instance.
     */
    public static synchronized PageStore getInstance(Context context) {
        if (instance == null) {
            instance = new PageStore();
        }
        return instance;
    }

    /**
     * Reads the stored page, or returns null when there is none or it cannot be read.
     */
    public String getPage(String pageId, String pageKey, String cacheDir) {
        File file = pageFile(pageId, pageKey, cacheDir);
        // A missing path and a directory both count as no page.
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The bytes are decoded only after the whole file is read, so a multi-byte UTF-8
            // character split across two 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A read failure gives null, the same as a missing file.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Reads the page on a background thread and reports it on the main thread: CODE_OK with the
     * content, or CODE_NOT_FOUND with null.
     */
    public void loadPage(final String pageId, final String pageKey, final String cacheDir, final PageCallback pageCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the new thread, so the file read never blocks the main thread; each call
                // starts its own thread.
                final String content = getPage(pageId, pageKey, cacheDir);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pageCallback != null) {
                            // Any null content, whether missing or unreadable, is reported as
                            // CODE_NOT_FOUND.
                            pageCallback.onPageLoaded(content != null ? CODE_OK : CODE_NOT_FOUND, content);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * One file per page: the page id, then the MD5 of the key, so any key gives a valid file name.
     */
    private File pageFile(String pageId, String pageKey, String cacheDir) {
        return new File(cacheDir, pageId + "_" + md5(pageKey));
    }

    private static String md5(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // String.valueOf turns a null key into the text "null", so a null key maps to the same
            // file as that text.
            byte[] bytes = digest.digest(String.valueOf(value).getBytes("UTF-8"));
            // BigInteger drops leading zero bytes, so %032x pads the result back to the 32 hex
            // digits of the 16-byte digest.
            return String.format("%032x", new BigInteger(1, bytes));
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the name uses the key's String hash in hex, at most 8 digits, so two
            // different keys can share one file.
            return Integer.toHexString(String.valueOf(value).hashCode());
        } catch (IOException e) {
            return Integer.toHexString(String.valueOf(value).hashCode());
        }
    }
}
