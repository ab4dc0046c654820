/*
 * Posts refreshRunnable to a Handler, either after intervalSeconds or at once. The refreshing flag
 * blocks further posts until stopRefresh or restartRefresh clears it. The runnable does not repost
 * itself, so a repeat needs a restart.
 */
package app.util;

import android.os.Handler;

import com.velnorel.common.utils.LogUtils;

public class RefreshTimer {
    private Handler handler;
    private boolean refreshing;
    private RefreshListener listener;
    private int intervalSeconds = 1;
    private boolean enabled;

    public RefreshTimer(int intervalSeconds) {
        // new Handler() binds to the Looper of the constructing thread, so onRefresh runs on that
        // thread.
        this.handler = new Handler();
        this.refreshing = false;
        
        // A zero or negative interval keeps the default of 1 second.
        if(intervalSeconds > 0) {
            this.intervalSeconds = intervalSeconds;
        }
        
    }

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setIntervalSeconds(int intervalSeconds) {
        if(intervalSeconds > 0) {
            this.intervalSeconds = intervalSeconds;
        }
    }

    public void stopRefresh() {
        LogUtils.log("stopRefresh");
        if(this.listener != null) {
            this.listener.onRefreshStopped();
        }

        if(this.refreshing) {
            this.handler.removeCallbacksAndMessages(null);
            this.refreshing = false;
        }

    }

    public void startRefresh(boolean enabled) {
        this.enabled = true;
        this.scheduleRefresh(enabled);
    }

    public void scheduleRefresh(boolean enabled) {
        LogUtils.log("startRefresh" + this.refreshing + this.enabled);
        if(!this.refreshing && this.enabled && this.intervalSeconds > 0) {
            this.refreshing = true;
            // This parameter picks the timing and does not set the enabled field. true waits
            // intervalSeconds * 1000 ms (3 gives 3000); false posts at once.
            if(enabled) {
                this.handler.postDelayed(this.refreshRunnable, (long)(this.intervalSeconds * 1000));
            } else {
                this.handler.post(this.refreshRunnable);
            }

        }
    }

    public void restartRefresh(boolean refreshEnabled) {
        this.enabled = refreshEnabled;
        this.refreshing = false;
        // Pending posts are cleared before rescheduling. With refreshEnabled false, nothing new is
        // posted.
        this.handler.removeCallbacksAndMessages(null);
        this.scheduleRefresh(true);
    }

    private Runnable refreshRunnable = new Runnable() {
        public void run() {
            LogUtils.log("refreshRunnable");
            if(listener != null) {
                listener.onRefresh();
            }

        }
    };

    public interface RefreshListener {
        void onRefresh();

        void onRefreshStopped();
    }
}
