/*
 * Activity that hosts a single fragment. It uses a shared container layout found by resource name,
 * and in initView it puts the fragment from createFragment into the view named container with a
 * replace transaction. A null from createFragment leaves the container empty and the fragment
 * field null.
 */
package com.velnorel.base.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.velnorel.base.ui.swipeback.SwipeBackActivity;

import app.util.ResourceUtil;

public abstract class BaseFragmentContainerActivity extends SwipeBackActivity {
    protected Fragment fragment;

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutResource(this, "app_layout_activity_container");
    }

    @Override
    protected void initView() {
        super.initView();
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragment = createFragment();

        if (fragment != null) {
            transaction.replace(ResourceUtil.getIdResource(this, "container"), fragment);
            transaction.commit();
        }
    }

    public abstract Fragment createFragment();
}
