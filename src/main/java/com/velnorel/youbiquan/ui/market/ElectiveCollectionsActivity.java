/*
 * Hosts an ElectiveContainerFragment in detail mode for one user, whose id arrives as an Intent
 * extra. A missing or zero id closes the screen before any fragment is made. The Back key first
 * ends the fragment's edit mode and only leaves the screen when it is not editing.
 */
package com.velnorel.youbiquan.ui.market;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.velnorel.base.ui.fragment.BaseFragmentContainerActivity;

import app.util.IntentThrottle;

public class ElectiveCollectionsActivity extends BaseFragmentContainerActivity {

	private long userId;
	private ElectiveContainerFragment fragment;

	public static void start(Context context, long userId) {
		start(context, userId, false);
	}

	public static void start(Context context, long userId, boolean newTask) {
		Intent intent = new Intent(context, ElectiveCollectionsActivity.class);
		intent.putExtra("extra_uid", userId);
		if (newTask) {
			// Without this flag, starting from a context that is not an Activity would fail.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		IntentThrottle.startActivity(context, intent);
	}

	@Override
	protected boolean shouldInit() {
		userId = getIntent().getLongExtra("extra_uid", 0L);
		// 没有用户id时直接关闭
		if (userId == 0L) {
			finish();
			return false;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// This relies on createFragment having run; it is the only place the fragment field is
		// assigned.
		if (fragment.isEditing()) {
			fragment.finishEditing();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected boolean isToolbarHidden() {
		return true;
	}

	@Override
	public Fragment createFragment() {
		fragment = ElectiveContainerFragment.newInstance(ElectiveContainerFragment.TYPE_DETAIL, userId);
		return fragment;
	}
}
