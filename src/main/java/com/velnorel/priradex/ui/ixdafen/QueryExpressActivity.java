/*
 * Takes a parcel tracking number, either typed in or received in a ScanExpressCodeEvent, and opens
 * a tracking web page for it in CommonBrowserActivity. The activity registers on the event bus in
 * shouldInit and unregisters in onDestroy. Both buttons send their clicks to this activity's
 * onClick.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.inject.ViewInjector;
import app.util.IntentThrottle;
import app.util.ToastUtil;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.BaseActivity;
import com.velnorel.base.ui.CommonBrowserActivity;
import com.velnorel.priradex.model.eventBus.ScanExpressCodeEvent;

import cc.fentefen.youbiquan.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QueryExpressActivity extends BaseActivity {

	@ViewInject("scan_express_code_btn")
	private View scanButton;
	@ViewInject("query_express_et")
	private EditText expressInput;
	@ViewInject("query_express_btn")
	private View queryButton;

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void scanExpressCode(ScanExpressCodeEvent event) {
		String expressCode = event.getExpressCode();
		if (!TextUtils.isEmpty(expressCode)) {
			expressInput.setText(expressCode);
			expressInput.setSelection(expressInput.getText().length());
		}
	}

	public static void launch(Context context) {
		IntentThrottle.startActivity(context, new Intent(context, QueryExpressActivity.class));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ixdafen_activity_query_express;
	}

	@Override
	protected void initToolbar() {
		setupBackNavigation();
		toolbar.setTitleText("查快递");
	}

	@Override
	protected boolean shouldInit() {
		EventBus.getDefault().register(this);
		// Registration happens before the parent's init check, whose result is returned unchanged.
		return super.shouldInit();
	}

	@Override
	protected void initView() {
		ViewInjector.inject(this);
	}

	@Override
	protected void initListeners() {
		scanButton.setOnClickListener(this);
		queryButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		if (v == scanButton) {
			ScanExpressCodeActivity.startScan(this);
		} else if (v == queryButton) {
			// The code is trimmed before the empty check and before building the URL. For example,
			// " 123 " opens the page for "123", and blank input only shows a toast.
			String expressCode = expressInput.getText().toString().trim();
			if (TextUtils.isEmpty(expressCode)) {
				ToastUtil.showShortToast(this, "请输入快递单号");
			} else {
				// The trimmed code fills the URL's single %s slot, and the page opens in the
				// browser's cookie mode.
				CommonBrowserActivity.start(activity, CommonBrowserActivity.TYPE_COOKIE, "", String.format("https://www.shop-tracking.example/store-frontend/delivery/pages/%s", expressCode));
			}
		}
	}
}
