/*
 * Hosts the fragment from MineFragment.newInstance inside the base fragment container. It is
 * opened through IntentThrottle and keeps its toolbar visible by returning false from
 * isToolbarHidden.
 */
package com.velnorel.youbiquan.ui.user;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.velnorel.base.ui.fragment.BaseFragmentContainerActivity;

import app.util.IntentThrottle;

public class MineActivity extends BaseFragmentContainerActivity {


    public static void start(Context context) {
        IntentThrottle.startActivity(context, new Intent(context, MineActivity.class));
    }

    @Override
    public Fragment createFragment() {
        return MineFragment.newInstance();
    }

    @Override
    protected boolean isToolbarHidden() {
        return false;
    }
}
