/*
 * Container screen with swipe-back that shows IMMainFragment; the static start method opens it
 * from any Context with no extras.
 */
package com.velnorel.youbiquan.ui.im;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.velnorel.base.ui.fragment.BaseFragmentContainerActivity;

public class ImActivity extends BaseFragmentContainerActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, ImActivity.class));
    }

    @Override
    public Fragment createFragment() {
        return IMMainFragment.newInstance();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        // Lets the user close this screen with a swipe gesture.
        return true;
    }
}
