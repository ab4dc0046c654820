/*
 * Keeps one process-wide Android Context reachable through static calls. getInstance creates the
 * single holder lazily, with double-checked locking on a volatile field. getContext returns null
 * until setContext has been called, and each later setContext replaces the stored value.
 */
package app.context;

import android.content.Context;

import app.constants.AppConstants;

public class ContextHolder {

    private static volatile ContextHolder instance;
    private Context context;

    private ContextHolder() {
    }

    private static ContextHolder getInstance() {
        if (instance == null) {
            synchronized (AppConstants.class) {
                if (instance == null) {
                    instance = new ContextHolder();
                }
            }
        }
        return instance;
    }

    public static Context getContext() {
        return getInstance().context;
    }

    public static void setContext(Context context) {
        getInstance().context = context;
    }

}
