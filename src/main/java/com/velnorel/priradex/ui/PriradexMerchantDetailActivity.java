/*
 * Hosts MerchantDetailFragment for the merchant whose uid arrives in the "extra_uid" extra;
 * shouldInit reads it before createFragment builds the fragment. Activity results are also passed
 * on to the UMeng share API, and the toolbar is kept visible.
 */
package com.velnorel.priradex.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import app.util.IntentThrottle;
import com.umeng.socialize.UMShareAPI;
import com.velnorel.base.ui.fragment.BaseFragmentContainerActivity;

public class PriradexMerchantDetailActivity extends BaseFragmentContainerActivity {

    public static void start(Context context, long merchantUid) {
        Intent intent = new Intent(context, PriradexMerchantDetailActivity.class);
        intent.putExtra("extra_uid", merchantUid);
        IntentThrottle.startActivity(context, intent);
    }

    public static void startWithFlags(Context context, long merchantUid, boolean singleTask) {
        Intent intent = new Intent(context, PriradexMerchantDetailActivity.class);
        intent.putExtra("extra_uid", merchantUid);
        // Android requires FLAG_ACTIVITY_NEW_TASK when the starting context is not an Activity,
        // such as an application context or a service.
        if (singleTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        IntentThrottle.startActivity(context, intent);
    }

    private long merchantUid;

    @Override
    public Fragment createFragment() {
        return MerchantDetailFragment.newInstance(merchantUid);
    }

    @Override
    protected boolean shouldInit() {
        merchantUid = getIntent().getLongExtra("extra_uid", 0);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK gets every result after the base class has handled it, so share flows
        // started from the hosted fragment can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean isToolbarHidden(){
        return false;
    }

}
