/*
 * Opens the spot-goods home, which hosts a PriradexRecommendFragment created with argument 2.
 * IxdaFenHelper.addSearchView builds the toolbar's search button and adds it to the toolbar.
 * Clicking the button opens IxdaFenSearchActivity.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.velnorel.base.ui.fragment.BaseFragmentContainerActivity;
import com.velnorel.priradex.ui.PriradexRecommendFragment;

import app.priradex.common.IxdaFenHelper;
import app.util.IntentThrottle;

/**
 * 现货商城主页
 */
public class IxdaFenMainActivity extends BaseFragmentContainerActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, IxdaFenMainActivity.class);
        IntentThrottle.startActivity(context, intent);
    }

    public static void startWithFlags(Context context, boolean forwardNoHistory) {
        Intent intent = new Intent(context, IxdaFenMainActivity.class);
        // When true, the intent gets FLAG_ACTIVITY_NEW_TASK, which a context that is not an
        // Activity needs in order to start an activity.
        if (forwardNoHistory) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    public Fragment createFragment() {
        return PriradexRecommendFragment.newInstance(2);
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        // 搜索按钮
        View searchView = IxdaFenHelper.addSearchView(this, toolbar);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IxdaFenSearchActivity.start(activity);
            }
        });
    }

}
