/*
 * Lets the user change the trade login password and then signs them back in. A tap on the confirm
 * button runs checkInput, and only a valid form reaches submitModify, which sends the old, new and
 * repeated passwords for the current account through TradeApi. On success the current account is
 * dropped from TradeSessionManager and a fresh login starts for the same exchange and account
 * name. Finishing that login closes this screen. Cancelling it jumps to the main activity.
 */
package com.velnorel.trade.ui.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.trade.model.BisAccount;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.market.bean.entity.Exchange;

import app.account.ExpiredLoginCallback;
import app.account.TradeSessionManager;
import app.api.TradeApi;
import app.context.ContextHolder;
import app.inject.ViewInjector;
import app.util.IntentThrottle;
import app.util.ToastUtil;
import cc.fentefen.youbiquan.R;

/**
 * 修改登录密码
 */
public class TradeModifyPwdActivity extends SwipeBackActivity {

	@ViewInject("origin_pwd_et")
	private EditText originPwdEt;

	@ViewInject("new_pwd_et")
	private EditText newPwdEt;

	@ViewInject("repeat_pwd_et")
	private EditText repeatPwdEt;

	@ViewInject("confirm_btn")
	private View confirmBtn;

	/**
	 * Posts the delayed re-login on the main thread after a successful change.
	 */
	private Handler handler = new Handler();

	public static void launch(Context context) {
		Intent intent = new Intent(context, TradeModifyPwdActivity.class);
		IntentThrottle.startActivity(context, intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.trade_activity_modify_pwd;
	}

	@Override
	protected void initToolbar() {
		toolbar.setTitle("修改登录密码");
		setupBackNavigation();
	}

	@Override
	protected void initView() {
		ViewInjector.inject(this);
	}

	@Override
	protected void initListeners() {
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkInput()) {
					submitModify();
				}
			}
		});
	}

	/**
	 * The same three fields are read and trimmed again here, so the values sent match the values
	 * checkInput approved.
	 */
	private void submitModify() {
		String originPwd = originPwdEt.getText().toString().trim();
		String newPwd = newPwdEt.getText().toString().trim();
		String repeatPwd = repeatPwdEt.getText().toString().trim();
		BisAccount account = TradeSessionManager.getInstance()
				.getCurrentAccount();
		// Account and exchange are captured before the request so the re-login can reuse them
		// after removeCurrentAccount clears the session.
		final Exchange exchange = TradeSessionManager.getInstance()
				.getCurrentExchange();
		tipDialog.showLoading("修改中..");
		TradeApi.modifyPasswd(this, account, originPwd, newPwd, repeatPwd,
				new ExpiredLoginCallback(activity) {

					@SuppressWarnings("rawtypes")
					@Override
					protected void onSuccess(Object response) {
						handleResponse((DataResponse) response);
					}

					@SuppressWarnings("rawtypes")
					protected void handleResponse(DataResponse response) {
						// The inherited onSuccess runs before the success flag is checked, so the
						// base callback's handling is kept.
						super.onSuccess(response);

						if (response.success()) {
							tipDialog.showSuccess("修改密码成功，请重新登录");
							// The session is cleared and the login restarted 300 ms after the
							// success tip is shown.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									TradeSessionManager.getInstance()
											.removeCurrentAccount();
									// Logs in again with the saved exchange and account name; the
									// old password is no longer valid, so a new login is needed.
									TradeSessionManager.getInstance()
											.loginWithAccount(
													ContextHolder.getContext(),
													new TradeSessionManager.LoginListener() {

														@Override
														public void onLoginSuccess() {
															finish();
														}

														@Override
														public void onLoginCancel() {
															// On cancel the main activity is opened through the
															// action string in resources.
															// FLAG_ACTIVITY_CLEAR_TOP removes any activities
															// above an existing instance, and the extra selects
															// its "main" tab.
															Intent intent = new Intent(
																	ContextHolder
																			.getContext()
																			.getResources()
																			.getString(
																					R.string.base_action_MainActivity));
															intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
															intent.putExtra(
																	"extra_select_tag",
																	"main");
															startActivity(intent);
															finish();
														}
													}, exchange,
													account.getAccount());
								}
							}, 300);

						} else {
							// A failed change keeps the user on this screen and shows the server's
							// message.
							tipDialog.showFail(response.getMsg());
						}
					}

					@Override
					protected void onError(VolleyError volleyError) {
						// A network error only closes the loading dialog and shows no message.
						tipDialog.dismiss();
					}
				});
	}

	/**
	 * The checks run in order and only the first failing one shows a toast. The comparison uses
	 * trimmed text, so "abc " and "abc" count as matching.
	 */
	private boolean checkInput() {
		boolean valid = false;
		String originPwd = originPwdEt.getText().toString().trim();
		String newPwd = newPwdEt.getText().toString().trim();
		String repeatPwd = repeatPwdEt.getText().toString().trim();
		if (TextUtils.isEmpty(originPwd)) {
			ToastUtil.showShortToast(this, "请输入原密码");
		} else if (TextUtils.isEmpty(newPwd)) {
			ToastUtil.showShortToast(this, "请输入新密码");
		} else if (TextUtils.isEmpty(repeatPwd)) {
			ToastUtil.showShortToast(this, "请输入确认密码");
		} else if (!newPwd.equals(repeatPwd)) {
			ToastUtil.showShortToast(this, "新密码和确认密码输入的不一致");
		} else {
			valid = true;
		}
		return valid;
	}
}
