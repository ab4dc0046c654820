/*
 * Gives the refreshable list a header whose icon spins and fades. The constructors inflate a
 * header layout, set it as the header content, and install a listener on the base class header.
 * While the header is dragged, the icon turns in proportion to the pulled height. When a refresh
 * starts, an endless rotation begins from the current angle. When a triggered refresh completes,
 * the icon fades out and is then reset. Each drag step is also passed to the overridable
 * onPullHeaderChanged hook. Detaching from the window stops the spin and records whether it was
 * running, so attaching again can restart it.
 */
package com.velnorel.base.widget.pullToRefresh;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import app.util.ResourceUtil;

import com.velnorel.base.widget.pullToRefresh.base.RefreshableListView;

import android.animation.Animator;
import android.animation.ObjectAnimator;

public class YbqBasePullToRefreshListView extends RefreshableListView {

    /**
     * Inflated with a null root, so the layout_ attributes of the XML root are not applied when it
     * is inflated.
     */
    private View headView;
    private ImageView loadingImage;
    /**
     * One animator is shared by refresh start, the attach and detach handlers, and the end of the
     * fade.
     */
    private ObjectAnimator rotateAnimator;
    /**
     * Set on detach when the spin was running, and cleared when attach restarts it or when the
     * fade ends.
     */
    private boolean spinOnAttach;

    public YbqBasePullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader(context);
    }

    public YbqBasePullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader(context);
    }

    private void initHeader(Context context) {
        headView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutResource(context, "app_widget_list_pull_refresh_headview"), null);
        loadingImage = (ImageView) headView.findViewById(ResourceUtil.getIdResource(context, "pull_to_refresh_image"));

        // The single target value is only a placeholder: setFloatValues replaces it before each
        // start with a range that begins at the current angle.
        rotateAnimator = ObjectAnimator.ofFloat(loadingImage, "rotation", new float[]{1f})
                .setDuration(1000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        // 无限循环
        rotateAnimator.setRepeatCount(-1);
        // Must run after headView is inflated, because it installs headView as the header content.
        init();
    }

    /**
     * Only the image changes; the rotation and the fade still act on the same ImageView.
     */
    public void setLoadingImage(int resId) {
        loadingImage.setImageResource(resId);
    }

    private void init() {
        setContentView(headView);
        // Pins the content to the top of the header container as the header grows.
        getListHeaderView().setGravity(Gravity.TOP);
        setOnHeaderViewChangedListener(new OnHeaderViewChangedListener() {
            @Override
            public void onHeaderScrolled(View headerView, int headerHeight, int maxHeaderHeight, boolean pullDown, boolean update) {
                // The icon is found in the view the callback passes in, looked up by the same
                // resource name.
                ImageView loadingIamge = (ImageView) headerView.findViewById(ResourceUtil.getIdResource(headerView.getContext(), "pull_to_refresh_image"));
                if (!update) {
                    // Example: a height of 60 against a maximum of 240 gives 0.25, which is 90
                    // degrees. The angle is driven only while update is false.
                    float scrollPrecet = headerHeight * 1.0f / (maxHeaderHeight);
                    ViewCompat.setRotation(loadingIamge, scrollPrecet * 360f * 1.0f);
                }

                // Forwarded on each step whether or not update is set.
                onPullHeaderChanged(update, headerHeight);
            }


            @Override
            public void onHeaderStateChanged(View headerView, boolean fullUp, int maxHeaderHeight) {

            }


            @Override
            public void onRefreshStart(View headerView) {
                ImageView loadingIamge = (ImageView) headerView.findViewById(ResourceUtil.getIdResource(headerView.getContext(), "pull_to_refresh_image"));
                // Example: if the drag left the icon at 90 degrees, the spin runs from 90 to 449
                // and repeats every second, so it does not jump back to 0.
                float rotation = ViewCompat.getRotation(loadingIamge);
                // 从当前角度开始转一圈
                rotateAnimator.setFloatValues(new float[]{rotation, rotation + 359});
                rotateAnimator.start();
            }

            @Override
            public void onRefreshComplete(View headerView, boolean haveTrigger) {
                // If the refresh was never triggered, nothing fades and the icon keeps its angle.
                if (!haveTrigger) {
                    return;
                }

                final ImageView loadingIamge = (ImageView) headerView.findViewById(ResourceUtil.getIdResource(getContext(), "pull_to_refresh_image"));


                // A 600 ms fade. Afterwards cancel() stops the spin and restores alpha 1 and rotation
                // 0, so the next pull starts from a visible, upright image.
                ObjectAnimator anim = ObjectAnimator.ofFloat(loadingIamge, "alpha", new float[]{1f, 0f})
                        .setDuration(600);
                // The reset waits for the fade to end, so the icon disappears before it snaps
                // upright.
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // 停止旋转并复位图片
                        spinOnAttach = false;
                        rotateAnimator.cancel();
                        ViewCompat.setAlpha(loadingIamge, 1f);
                        ViewCompat.setRotation(loadingIamge, 0f);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                // The spin keeps running while the icon fades.
                anim.start();
            }
        });
    }

    //以回调的方式偷跑头部滑动
    protected void onPullHeaderChanged(boolean needTrigger, int headerHeight) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts from the angle the icon held when it was detached, using the same range rule as
        // onRefreshStart.
        if (spinOnAttach) {
            spinOnAttach = false;
            float rotation = ViewCompat.getRotation(loadingImage);
            rotateAnimator.setFloatValues(new float[]{rotation, rotation + 359});
            rotateAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // isStarted is read before cancel, which clears it, so the recorded flag reflects the spin
        // as it was when the view left the window.
        spinOnAttach = rotateAnimator.isStarted();
        rotateAnimator.cancel();
        super.onDetachedFromWindow();
    }


}
