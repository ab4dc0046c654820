/*
 * Hosts BuyerRemarkFragment, built from the order id and open mode read from the intent, and
 * passes touch and activity-result events on to it. Swipe-back is turned off, second-finger
 * touches are swallowed, touches no view consumed go to handleDragTouch, and activity results go
 * to onPhotosResult.
 */
package com.velnorel.priradex.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import app.util.IntentThrottle;
import com.velnorel.base.ui.fragment.BaseFragmentContainerActivity;
import cc.fentefen.youbiquan.R;

/**
 * 买家加备注
 */
public class PriradexOrderBuyerRemarkingActivity extends BaseFragmentContainerActivity {

    public static void start(final Activity context,
                             Long orderId,
                             int mode) {
        Intent intent = new Intent(context, PriradexOrderBuyerRemarkingActivity.class);
        intent.putExtra("extra_order_id", orderId);
        intent.putExtra("extra_open_mode", mode);
        IntentThrottle.startActivityForResultThrottled(context, intent, 0);
    }

    private long orderId;
    private int openMode;

    /**
     * Set in createFragment and null until then, which is why both forwarding methods check it.
     */
    private BuyerRemarkFragment remarkFragment;


    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean shouldInit() {
        orderId = getIntent().getLongExtra("extra_order_id", 0);
        openMode = getIntent().getIntExtra("extra_open_mode", 0);
        return true;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitle(getString(R.string.app_buyer_remark_info));
    }

    @Override
    public Fragment createFragment() {
        this.remarkFragment = BuyerRemarkFragment.newInstance(orderId, openMode);
        return remarkFragment;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masking strips the pointer index from the action, so ACTION_POINTER_DOWN matches
        // whichever extra finger goes down. Consuming that event keeps multi-touch away from every
        // view.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (remarkFragment != null) {
            // Receives each touch that the views did not consume, before the default handling
            // runs.
            remarkFragment.handleDragTouch(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(remarkFragment != null){
            remarkFragment.onPhotosResult(requestCode, resultCode, data);
        }
    }

}
