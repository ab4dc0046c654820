/*
 * Finishes the given activity once five minutes pass with no call to onActivity. The constructor
 * starts the countdown, each onActivity restarts it from zero, and close cancels it. The finish
 * task runs on the main looper.
 */
package com.velnorel.priradex.utils.scan;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Desc: 扫描界面长时间没有识别到条码时关闭界面，以免相机一直开着
 */
public class InactivityTimer {

    /**
     * 5 分钟无结果即关闭
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    /**
     * 重新开始计时
     */
    public void onActivity() {
        // Removing the task first keeps at most one finish pending, so repeated calls only push
        // the deadline back.
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    /**
     * 停止计时
     */
    public void close() {
        handler.removeCallbacks(finishTask);
    }
}
