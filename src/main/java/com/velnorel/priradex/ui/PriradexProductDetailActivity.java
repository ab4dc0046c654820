/*
 * Opens a product-detail fragment for a product id carried in the launching intent. Either start
 * overload packs the id, and the second one can add the new-task flag for launches from a context
 * that is not an activity. setToolbarTitle lets any holder of the activity replace the default
 * title set in initToolbar.
 */
package com.velnorel.priradex.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import app.util.IntentThrottle;
import app.util.ResourceUtil;

import com.velnorel.base.ui.fragment.BaseFragmentContainerActivity;

/**
 * 挂牌详情Activity
 */
public class PriradexProductDetailActivity extends BaseFragmentContainerActivity {

	private long productId;

	public static void start(Context context, long product_id) {
		Intent intent = new Intent(context, PriradexProductDetailActivity.class);
		intent.putExtra("extra_product_id", product_id);
		// Unlike the other screens, this one is started without a result, so the caller gets no
		// onActivityResult.
		IntentThrottle.startActivity(context, intent);
	}

	public static void start(Context context, long product_id, boolean newTask) {
		Intent intent = new Intent(context, PriradexProductDetailActivity.class);
		intent.putExtra("extra_product_id", product_id);
		if(newTask)
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		IntentThrottle.startActivity(context, intent);
	}

	@Override
	public Fragment createFragment() {
		return ProductDetailFragment.newInstance(productId);
	}

	@Override
	protected boolean shouldInit() {
		// A missing extra yields product id 0, which createFragment passes on unchanged.
		productId = getIntent().getLongExtra("extra_product_id", 0);
		return true;
	}

	@Override
	protected void initToolbar() {
		toolbar.setTitle(getString(ResourceUtil.getStringResource(this, "priradex")));
		setupBackNavigation();
	}

	public void setToolbarTitle(String tag) {
		// Overwrites the title set in initToolbar, and can be called at any time after the toolbar
		// exists.
		toolbar.setTitle(tag);
	}
}
