/*
 * Hosts a NoticeMainFragment and, while that fragment's edit panel is shown, takes over back
 * presses and touches for it. Back then calls refresh on the fragment instead of leaving.
 * Extra-finger pointer-down events are swallowed, and touches that no child consumes go to the
 * edit fragment's drag handler.
 */
package com.velnorel.youbiquan.ui.notice;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import com.velnorel.base.ui.fragment.BaseFragmentContainerActivity;
import com.velnorel.youbiquan.ui.market.MarketEditFragment;

import app.util.IntentThrottle;

public class NoticesActivity extends BaseFragmentContainerActivity {

	/**
	 * Set in createFragment; the event handlers check it for null before that has run.
	 */
	private NoticeMainFragment noticeFragment;

	public static void start(Context context) {
		startInNewTask(context, false);
	}

	public static void startInNewTask(Context context, boolean newTask) {
		Intent intent = new Intent(context, NoticesActivity.class);
		if (newTask) {
			// A new-task flag lets callers outside an activity start this screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		IntentThrottle.startActivity(context, intent);
	}

	@Override
	public void onBackPressed() {
		if (noticeFragment != null && noticeFragment.isEditPanelShown()) {
			noticeFragment.refresh();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void initToolbar() {
		setupBackNavigation();
	}

	@Override
	protected boolean isToolbarHidden() {
		// The notice fragment brings its own title bar.
		return true;
	}

	@Override
	public Fragment createFragment() {
		noticeFragment = NoticeMainFragment.newInstance();
		return noticeFragment;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (noticeFragment != null && noticeFragment.isEditPanelShown()) {
			if (noticeFragment.getFragmentEditExchange() != null
					&& (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (noticeFragment != null && noticeFragment.isEditPanelShown()) {
			MarketEditFragment fragmentEditExchange = noticeFragment
					.getFragmentEditExchange();
			if (fragmentEditExchange != null) {
				// Receives only the touch events that no child view consumed.
				fragmentEditExchange.handleDragTouch(ev);
			}
		}
		return super.onTouchEvent(ev);
	}

}
