/*
 * Helpers that finish or start an activity after a fixed 600 ms delay, posted on a Handler.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

public class ActivityUtils {

  private static final int DELAY_MS = 600;

  public static final void finishDelayed(final Activity activity) {
    // new Handler() binds to the calling thread's Looper, so these methods must be called on a
    // thread that has one, such as the main thread.
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (activity != null) {
          activity.finish();
        }
      }
    }, DELAY_MS);
  }

  public static final void finishDelayedWithCallback(final Activity activity, final FinishCallback callback) {
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (activity != null) {
          // The callback runs before finish, and both are skipped when activity is null.
          if (callback != null) {
            callback.onFinish();
          }
          activity.finish();
        }
      }
    }, DELAY_MS);
  }

  public static final void startActivityDelayed(final Activity activity, final Intent intent, final boolean finish) {
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (activity != null) {
          // The new activity is started before the current one is finished, when finish is true.
          activity.startActivity(intent);
          if (finish) {
            activity.finish();
          }
        }
      }
    }, DELAY_MS);
  }

  public interface FinishCallback {

    void onFinish();
  }
}
