/*
 * Slides a view up into place from one of its own heights below, or down out of sight by the same
 * distance, over 200 ms. When the slide ends it sets the view's final visibility, then calls the
 * optional callback.
 */
package util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 从底部滑入/滑出一个视图, 动画结束后回调
 */
public class ViewAnimHelper {

    private static final long DURATION = 200;

    public interface AnimationCallback {
        void onAnimationEnd();
    }

    /**
     * 显示视图: 先设为可见, 再从自身高度处滑入
     */
    public static void show(final View view, final AnimationCallback callback) {
        // Visibility is set before the animation starts because a GONE view is not drawn, so the
        // slide in would not be seen.
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        run(view, animation, callback, View.VISIBLE);
    }

    /**
     * 隐藏视图: 滑出后设为GONE
     */
    public static void hide(final View view, final AnimationCallback callback) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        run(view, animation, callback, View.GONE);
    }

    private static void run(final View view, Animation animation, final AnimationCallback callback, final int endVisibility) {
        animation.setDuration(DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view stays drawn while it slides because hide sets GONE only here, after the
                // slide ends. For show, setting VISIBLE again changes nothing.
                view.setVisibility(endVisibility);
                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }
}
