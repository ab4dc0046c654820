/*
 * Opens a toolbar-less container that hosts a merchant detail fragment for one user id. Both
 * launchers store the id under the same extra and start through IntentThrottle. The second can add
 * FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an activity. shouldInit
 * reads the id before createFragment passes it to the fragment. Activity results go to the base
 * class first and then to UMShareAPI.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.umeng.socialize.UMShareAPI;
import com.velnorel.base.ui.fragment.BaseFragmentContainerActivity;

import app.util.IntentThrottle;

public class IxdaFenMerchantDetailActivity extends BaseFragmentContainerActivity {

    private long uid;

    public static void startByUid(Context context, long uid) {
        final Intent intent = new Intent(context, IxdaFenMerchantDetailActivity.class);
        intent.putExtra("extra_uid", uid);
        IntentThrottle.startActivity(context, intent);
    }

    public static void startWithNewTaskOption(Context context, long uid, boolean newTask) {
        final Intent intent = new Intent(context, IxdaFenMerchantDetailActivity.class);
        intent.putExtra("extra_uid", uid);
        if (newTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    public Fragment createFragment() {
        return IxdaFenMerchantDetailFragment.newInstance(uid);
    }

    @Override
    protected boolean shouldInit() {
        // A missing extra yields 0, and init still returns true, so the fragment is built with uid
        // 0.
        uid = getIntent().getLongExtra("extra_uid", 0L);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean isToolbarHidden() {
        return true;
    }

}
