/*
 * Counts down on the main thread by posting one self-rescheduling runnable to a main-looper
 * Handler. Each run either calls onFinish when nothing remains, or calls tick and reposts itself
 * after one interval. tick reports the remaining time split into hours, minutes and seconds, then
 * lowers it by one interval, never below zero.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 一个简单的倒计时定时器
 */
public class CountdownTimer {
    private long remainingMillis;
    private long intervalMillis;
    private Handler handler;
    private CountdownListener listener;

    public CountdownTimer(long remainingMillis, long tickInterval) {
        this.remainingMillis = remainingMillis;
        this.intervalMillis = tickInterval;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Example: 2500 ms at 1000 ms intervals ticks with 2500, 1500 and 500, is then
                // clamped to 0, and finishes one interval after the last tick.
                if (remainingMillis == 0) {
                    if (listener != null) {
                        listener.onFinish();
                    }
                } else {
                    tick(remainingMillis);
                    handler.postDelayed(this, intervalMillis);
                }
            }
        });
    }

    public void tick(long millis) {
        // For 3,725,000 ms this gives 1 h, 2 min, 5 s and 3725 total seconds.
        final long hours = millis / (1 * 60 * 60 * 1000);
        final long minutes = millis % (1 * 60 * 60 * 1000) / (1 * 60 * 1000);
        final long seconds = millis % (1 * 60 * 1000) / 1000;
        final long totalSeconds = millis / 1000;

        if (listener != null) {
            listener.onTick(hours, minutes, seconds, totalSeconds);
        }

        remainingMillis -= intervalMillis;
        remainingMillis = remainingMillis < 0 ? 0 : remainingMillis;
    }

    public void stop() {
        // The handler belongs to this timer alone, so clearing all of its messages cancels only
        // this countdown's pending runs.
        handler.removeCallbacksAndMessages(null);
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public interface CountdownListener {
        void onTick(long hours, long minutes, long seconds, long totalSeconds);

        void onFinish();
    }
}
