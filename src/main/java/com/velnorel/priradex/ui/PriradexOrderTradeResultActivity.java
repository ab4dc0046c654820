/*
 * Hosts a trading-result fragment created from the order id and open mode in the launching intent,
 * with the toolbar hidden. Touch input is filtered so that a second finger going down is consumed
 * at the activity and never reaches the fragment's views. Touches that no view consumes, and every
 * activity result, are passed to the fragment through handleDragTouch and handleActivityResult.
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
 * Hosts PriradexTradingResultFragment and forwards stray touches and activity results to it.
 */
public class PriradexOrderTradeResultActivity extends BaseFragmentContainerActivity {
	public static void start(Activity from, long orderId, int openMode) {
		Intent it = new Intent(from, PriradexOrderTradeResultActivity.class);
		it.putExtra("extra_order_id", orderId);
		it.putExtra("extra_open_mode", openMode);
		// Request code 0 is what the launching activity sees in its onActivityResult.
		IntentThrottle.startActivityForResultThrottled(from, it, 0);
	}
	private long orderId;

	private int openMode;
	/**
	 * Set in createFragment; the forwarding methods check it for null because events can arrive
	 * before the fragment exists.
	 */
	private PriradexTradingResultFragment resultFragment;
	
	@Override
	protected boolean shouldInit() {
		orderId = getIntent().getLongExtra("extra_order_id", 0);
		openMode = getIntent().getIntExtra("extra_open_mode", 0);
		return true;

	}

	@Override
	protected void initToolbar() {	
		// The title is still set even though isToolbarHidden returns true.
		toolbar.setTitle(getString(R.string.app_baotuo_result));
		// 设置返回按钮
		setupBackNavigation();

	}
	@Override
	protected boolean isToolbarHidden() {
		return true;
	}

	@Override
	public Fragment createFragment() {
		resultFragment = PriradexTradingResultFragment.newInstance(orderId, openMode);
		return resultFragment;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Masking drops the pointer index, e.g. action 0x0105 (second pointer down) masks to
		// ACTION_POINTER_DOWN. Returning true consumes it, while later moves of that finger still
		// pass through.
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
			// 拦截多点触控事件，不再向下分发
			return true;
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Android calls onTouchEvent only for events no child view consumed, so the fragment sees
		// just those leftovers.
		if (resultFragment != null)
			resultFragment.handleDragTouch(event);

		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// super runs first so the base class and fragment manager handle the result before the
		// fragment gets it explicitly.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultFragment != null)
			resultFragment.handleActivityResult(requestCode, resultCode, data);
	}
	
}
