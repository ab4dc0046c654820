/*
 * Starts activities but drops repeat launches of the same target class that come within 800 ms of
 * the previous attempt. One process-wide instance, created lazily, keeps the time of the last
 * attempt for each class name.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import com.velnorel.common.utils.LogUtils;

public class IntentThrottle {

    /**
     * The timestamp is refreshed even for dropped launches. Taps at 0, 500 and 1000 ms therefore
     * start only the first, because each tap is measured against the previous one.
     */
    final private long THROTTLE_INTERVAL_MS = 800L;

    /**
     * Created with double-checked locking. volatile makes the published instance visible to other
     * threads.
     */
    private static volatile IntentThrottle instance;

    private Map<String, Long> lastLaunchTimes = new HashMap<>();

    public static IntentThrottle getInstance() {
        if (instance == null) {
            synchronized (IntentThrottle.class) {
                if (instance == null) {
                    instance = new IntentThrottle();
                }
            }
        }
        return instance;
    }


    private void startThrottled(Context ctx, Intent intent, int requestCode) {
        if (ctx != null && intent != null) {
            // Implicit intents have no component to use as a key, so they start without
            // throttling.
            if (intent.getComponent() == null) {
                // A requestCode of -1, or a context that is not an Activity, falls back to plain
                // startActivity.
                if (requestCode != -1 && ctx instanceof Activity) {
                    ((Activity) ctx).startActivityForResult(intent, requestCode);
                } else {
                    ctx.startActivity(intent);
                }
            } else {
                try {
                    String key = intent.getComponent().getClassName();
                    long now = System.currentTimeMillis();

                    if (lastLaunchTimes.containsKey(key)) {
                        LogUtils.log("TIME_INTERVAL: " + (now - lastLaunchTimes.get(key)));

                        if (now - lastLaunchTimes.get(key) < THROTTLE_INTERVAL_MS) {
                            //do nothing
                            lastLaunchTimes.put(key, now);
                            return;
                        }
                    }

                    lastLaunchTimes.put(key, now);

                } catch (Exception e) {
                    // Any error in the bookkeeping is printed, and the launch still goes ahead.
                    e.printStackTrace();
                }

                if (requestCode != -1 && ctx instanceof Activity) {
                    ((Activity) ctx).startActivityForResult(intent, requestCode);
                } else {
                    ctx.startActivity(intent);
                }
            }
        }
    }

    public static void startActivity(Context ctx, Intent intent) {
        getInstance().startThrottled(ctx, intent, -1);
    }

    public static void startActivityForResultThrottled(Activity ctx, Intent intent, int requestCode) {
        getInstance().startThrottled(ctx, intent, requestCode);
    }
}
