/*
 * Shows RongIM's SubConversationListFragment full screen, with a back button and a fixed toolbar
 * title set in initToolbar.
 */
package com.velnorel.youbiquan.ui.im;

import android.support.v4.app.Fragment;

import com.velnorel.base.ui.fragment.BaseFragmentContainerActivity;

import io.rong.imkit.fragment.SubConversationListFragment;

public class SubConversationListActivtiy extends BaseFragmentContainerActivity {
    @Override
    public Fragment createFragment() {
        return new SubConversationListFragment();
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitleText("聊天列表");
    }
}
