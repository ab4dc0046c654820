/*
 * Writes info-level Android log lines and drops any message whose level is below minLevel.
 */
package app.util;

import android.util.Log;

public class Logger {

    /**
     * Levels of 1 and above are logged.
     */
    private final static int minLevel = 1;

    public static void logYoubiquan(String info, int level) {
        logIfEnabled("cc_fentefen_youbiquan_log", info, level);
    }

    public static void logIfEnabled(String tag, String info, int level) {
        if (level >= minLevel) {
            Log.i(tag, info);
        }
    }

    public static void logFormatted(String format, String info, int level) {
        if (level >= minLevel) {
            // info fills the format's first placeholder, e.g. "id=%s" with "7" logs "id=7".
            String message = String.format(format, info);
            logYoubiquan(message, level);
        }
    }
}
