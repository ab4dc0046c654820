/*
 * Hosts a TrendsFilterFragment for one trend type and adds a toolbar post button that opens
 * SendActivity for a feed of that same type. The type comes from the "extra_type" extra, read in
 * shouldInit and shared by the fragment factory, the title and the post action.
 */
package com.velnorel.youbiquan.ui.trends;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import app.util.IntentThrottle;
import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.fragment.BaseFragmentContainerActivity;
import com.velnorel.youbiquan.ui.common.SendActivity;
import com.zx.datamodels.content.constants.ContentTypeDef;

public class StampOrComplainTrendListActivity extends BaseFragmentContainerActivity {

	public static void start(Context context, int type) {
		Intent intent = new Intent(context, StampOrComplainTrendListActivity.class);
		intent.putExtra("extra_type", type);
		IntentThrottle.startActivity(context, intent);
	}

	/**
	 * Holds the activity itself so the anonymous menu listener can pass it as the launching
	 * context.
	 */
	private Context hostContext;
	private int trendType;

	@Override
	protected boolean shouldInit() {
		hostContext = this;
		trendType = getIntent().getIntExtra("extra_type", 0);
		return true;
	}

	@Override
	public Fragment createFragment() {
		return TrendsFilterFragment.newInstance(trendType);
	}

	@Override
	protected void initToolbar() {
		super.initToolbar();
		setupBackNavigation();
		// Item id 1 is the id the listener below checks for.
		toolbar.addMenuItemWithIcon(0, 1, 1, "", R.drawable.titlebar_post_trends);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == 1) {
					SendActivity.startWithDiscussionType(hostContext, ContentTypeDef.FEED, trendType);
				}
				// Returns false even after handling the post item.
				return false;
			}
		});

		// Only types 2 and 1 get a title here; any other value keeps whatever title the base
		// toolbar set.
		if (trendType == 2) {
			toolbar.setTitleText("投诉处理");
		} else if (trendType == 1) {
			toolbar.setTitleText("邮币卡论坛");
		}
	}
}
