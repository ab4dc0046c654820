/*
 * Hosts the arbitration fragment for a single order id, started for a result with request code 0.
 * It keeps the fragment it creates so that touch events and activity results, which reach the
 * activity rather than the fragment, can be passed on to it. It turns off swipe-back and swallows
 * extra-finger touches.
 */
package com.velnorel.priradex.ui.ixdafen.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import app.util.IntentThrottle;

import com.velnorel.base.ui.fragment.BaseFragmentContainerActivity;

/**
 * 申请仲裁
 */
public class IxdaFenOrderArbitrateActivity extends BaseFragmentContainerActivity {

    private long orderId = 0;

    public static void start(Activity activity, long orderId) {
        Intent intent = new Intent(activity, IxdaFenOrderArbitrateActivity.class);
        intent.putExtra("extra_order_id", orderId);
        IntentThrottle.startActivityForResultThrottled(activity, intent, 0);
    }

    private IxdaFenOrderArbitrateFragment arbitrateFragment;

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean shouldInit() {
        // A missing extra leaves the id at 0, and that value is passed straight to the fragment.
        orderId = getIntent().getLongExtra("extra_order_id", 0);
        return true;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitle("仲裁");
    }

    @Override
    public Fragment createFragment() {
        // The fragment is kept in a field; the touch and result forwarding below does nothing
        // until this has run.
        arbitrateFragment = IxdaFenOrderArbitrateFragment.newInstance(orderId);
        return arbitrateFragment;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        // Masking strips the pointer-index bits, for example 0x0105 & 0xFF = 5 =
        // ACTION_POINTER_DOWN, so every second-finger press is consumed here and never reaches the
        // views.
        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (arbitrateFragment != null) {
            arbitrateFragment.handleDragTouch(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (arbitrateFragment != null) {
            // Results of activities started from inside the fragment are sent to the activity, so
            // they are forwarded here for the fragment to handle.
            arbitrateFragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

}
