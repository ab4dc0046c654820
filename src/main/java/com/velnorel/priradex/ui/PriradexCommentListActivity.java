/*
 * start packs type, tab index and uid into the intent, and shouldInit reads them back into fields
 * before createFragment passes them to PriradexTabFragment.newInstance, so the fields are set by
 * the time the fragment is built.
 */
package com.velnorel.priradex.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import app.util.IntentThrottle;
import app.util.ResourceUtil;
import com.velnorel.base.ui.fragment.BaseFragmentContainerActivity;

/**
 * Hosts a PriradexTabFragment built from the type, tab index and uid passed in the intent.
 */
public class PriradexCommentListActivity extends BaseFragmentContainerActivity {

	private int type;

	private int openTabIndex;

	private long uid;

	public static void start(Context context, int type, int openTabIndex, long uid) {
		Intent intent = new Intent(context, PriradexCommentListActivity.class);
		intent.putExtra("extra_type", type);
		intent.putExtra("extra_open_tab_index", openTabIndex);
		intent.putExtra("extra_uid", uid);
		IntentThrottle.startActivity(context, intent);
	}

	@Override
	public Fragment createFragment() {
		return PriradexTabFragment.newInstance(type, openTabIndex, uid);
	}

	@Override
	protected boolean shouldInit() {
		Intent intent = getIntent();
		// Missing extras fall back to type 1, tab index 0 and uid 0.
		type = intent.getIntExtra("extra_type", 1);
		openTabIndex = intent.getIntExtra("extra_open_tab_index", 0);
		uid = intent.getLongExtra("extra_uid", 0);

		return true;
	}

	@Override
	protected void initToolbar() {
		toolbar.setTitleText(getString(ResourceUtil.getStringResource(this, "priradex_order_comment")));
		setupBackNavigation();
	}

	public void setToolbarTitle(String title) {
		toolbar.setTitleText(title);
	}

}
