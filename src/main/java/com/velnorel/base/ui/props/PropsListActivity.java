/*
 * Shows props groups in a grid under a pull-to-refresh frame. loadData is empty, so nothing here
 * fills the adapter. A pull starts only when the grid is scrolled to its top.
 */
package com.velnorel.base.ui.props;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;

import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.base.widget.ultraPtr.CustomPtrFrameLayout;

import app.props.PropsGroupAdapter;

import cc.fentefen.youbiquan.R;

import app.util.IntentThrottle;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class PropsListActivity extends SwipeBackActivity {

	private CustomPtrFrameLayout ptrLayout;
	private GridView gridView;

	private PropsGroupAdapter adapter;

	public static void start(Context context) {
		Intent intent = new Intent(context, PropsListActivity.class);
		IntentThrottle.startActivity(context, intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.app_activity_props_list;
	}

	@Override
	protected void initToolbar() {
		setupBackNavigation();
		toolbar.setTitle("道具");
	}

	@Override
	protected void initView() {
		ptrLayout = (CustomPtrFrameLayout) findViewById(R.id.ptrFrameLayout);
		gridView = (GridView) findViewById(R.id.gridView);

		adapter = new PropsGroupAdapter(this);
		gridView.setAdapter(adapter);
	}

	@Override
	protected void initListeners() {
		ptrLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Refreshing is allowed only when the grid cannot scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, gridView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// No data is fetched on refresh; ptrLayout.refreshComplete() is called after a fixed 1000 ms
				// delay.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ptrLayout.refreshComplete();
					}
				}, 1000);
			}
		});
	}

	@Override
	protected void loadData() {
	}
}
