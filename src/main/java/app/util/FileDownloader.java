/*
 * Downloads a URL into a local file synchronously on the calling thread, copying the body through
 * an 8 KB buffer and reporting whole-percent progress to an optional listener. The download method
 * accepts only HTTP 200, copies the body, and closes both streams and the connection in a finally
 * block. Only after that does it report completion.
 */
package app.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载：在调用线程中阻塞下载，并按百分比回报进度
 */
public class FileDownloader {

    /**
     * Milliseconds: 15 s to establish the connection, and READ_TIMEOUT allows 30 s of silence
     * before a read fails.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private FileDownloader() {
    }

    /**
     * Downloads url into file, following redirects. The listener hears each new whole percentage,
     * ending with 100 once the file is complete; when the size is unknown it hears only that 100.
     */
    public static void download(Context context, String url, File file, DownloadListener2 listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setInstanceFollowRedirects(true);
        InputStream in = null;
        OutputStream out = null;
        try {
            int code = connection.getResponseCode();
            // Any other status, including 206 or 304, fails with an IOException, and the finally
            // block still disconnects.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("download failed, http " + code + ": " + url);
            }
            // getContentLength is -1 when the server sends no length, which skips every per-chunk
            // report.
            long total = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastProgress = -1;
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                done += count;
                if (total > 0) {
                    // Multiplying in long avoids overflow; for example, 8192 of 20000 bytes gives
                    // 819200 / 20000 = 40.
                    int progress = (int) (done * 100 / total);
                    // Capped at 99 so that 100 is heard only after the file is flushed and closed,
                    // even when the body is longer than announced.
                    if (progress >= 100) {
                        progress = 99;
                    }
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        if (listener != null) {
                            listener.onProgress(url, progress);
                        }
                    }
                }
            }
            out.flush();
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
            connection.disconnect();
        }
        // Reached only when nothing threw; after a failure the listener stays at its last
        // percentage.
        if (listener != null) {
            listener.onProgress(url, 100);
        }
    }

    public interface DownloadListener2 {
        /**
         * @param progress 0 to 100
         */
        void onProgress(String url, int progress);
    }
}
