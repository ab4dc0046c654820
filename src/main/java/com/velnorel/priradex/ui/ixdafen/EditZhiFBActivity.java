/*
 * Adds, edits or deletes a single channel-1 payment account on one screen. The two launch methods
 * put a mode into the intent, and for editing they also put the existing Payment. shouldInit reads
 * these before initToolbar and initView use the mode, so both rely on it having run first. The
 * toolbar's one menu item runs validateInput, which copies the trimmed fields into the shared
 * payment object, and then sends either the create or the update request. Each request reports
 * through tipDialog, posts event-bus events so list screens can refresh, and closes the activity
 * after a delay on success.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import app.store.StoreApi;
import app.callback.ResponseCallback;
import app.inject.ViewInjector;
import app.prefs.UserPrefs;
import app.util.ActivityUtils;
import app.util.DialogFactory;
import app.util.IntentThrottle;
import app.util.LongUtils;
import app.util.ToastUtil;

import com.android.volley.VolleyError;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.priradex.model.eventBus.DeletePaymentEvent;
import com.velnorel.priradex.model.eventBus.PaymentListChangedEvent;
import com.velnorel.priradex.model.eventBus.UpdatePaymentEvent;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.store.entity.Payment;

import org.greenrobot.eventbus.EventBus;

import cc.fentefen.youbiquan.R;

public class EditZhiFBActivity extends SwipeBackActivity {
	/**
	 * Mode values carried in the extra_type extra. Any other value leaves the toolbar without a
	 * title or menu item, and initView treats it like editing.
	 */
	public static final int TYPE_ADD = 1;
	public static final int TYPE_EDIT = 2;

	private int type;

	/**
	 * Working object that validateInput fills in and every request sends. In add mode it is a
	 * fresh object set to channel 1.
	 */
	private Payment payment;

	@ViewInject("account_et")
	private EditText accountInput;
	@ViewInject("name_et")
	private EditText nameInput;
	@ViewInject("delete_btn")
	private View deleteButton;
	/**
	 * Name read from preferences. When it is non-empty, add mode prefills the name field with it
	 * and locks that field.
	 */
	private String merchantName;

	/**
	 * Opens the screen without a payment, so shouldInit creates a blank channel-1 one.
	 */
	public static void launch(Context context, int type) {
		Intent intent = new Intent(context, EditZhiFBActivity.class);
		intent.putExtra("extra_type", type);
		IntentThrottle.startActivity(context, intent);
	}

	/**
	 * Edit mode carries the payment whose fields are shown and whose id the delete request uses.
	 */
	public static void launch(Context context, Payment item) {
		Intent intent = new Intent(context, EditZhiFBActivity.class);
		intent.putExtra("extra_type", TYPE_EDIT);
		intent.putExtra("extra_payment", item);
		IntentThrottle.startActivity(context, intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ixdafen_activity_edit_zfb;
	}

	@Override
	protected boolean shouldInit() {
		// A missing extra defaults to add mode.
		type = getIntent().getIntExtra("extra_type", TYPE_ADD);
		payment = (Payment) getIntent().getSerializableExtra("extra_payment");

		// Covers add mode and any edit launch without a payment extra, so later code never sees a
		// null payment.
		if (payment == null) {
			payment = new Payment();
			payment.setPaymentChannel(1);
		}

		merchantName = UserPrefs.getString(activity, "pref_merchant_name");
		return true;
	}

	@Override
	protected void initToolbar() {
		setupBackNavigation();

		if (type == TYPE_ADD) {
			toolbar.setTitleText("添加支付宝");

			// Both modes use Menu.FIRST as the item id, so the one click listener below handles
			// either mode.
			toolbar.addMenuItem(0, Menu.FIRST, 1, "添加");

		} else if (type == TYPE_EDIT) {
			toolbar.setTitleText("编辑支付宝");

			toolbar.addMenuItem(0, Menu.FIRST, 1, "保存");
		}
			toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Nothing is sent unless validation passes. When it fails, validateInput has
					// already shown a toast.
					if (item.getItemId() == Menu.FIRST) {
						if (validateInput()) {
							if (type == TYPE_ADD) {
								addPayment(payment);
							} else if (type == TYPE_EDIT) {
								updatePayment(payment);
							}
						}
					}
					// The click is reported as not consumed, even after a request has been sent.
					return false;
				}
			});
	}

	@Override
	protected void initView() {
		// Fields annotated with ViewInject stay null until this call, so it must come before any
		// of them is used.
		ViewInjector.inject(this);
		if (type == TYPE_ADD) {
			deleteButton.setVisibility(View.GONE);

			// a known merchant name is fixed and cannot be edited
			nameInput.setText(merchantName);
			if (!TextUtils.isEmpty(merchantName)) {
				nameInput.setFocusable(false);
				nameInput.setFocusableInTouchMode(false);
			}
		} else {
			// Setting the selection to the text length puts the cursor after the existing value.
			accountInput.setText((payment.getCardNumber()));
			accountInput.setSelection(accountInput.getText().toString().length());
			nameInput.setText((payment.getAccountName()));
			nameInput.setSelection(nameInput.getText().toString().length());

			// In edit mode the account name is locked and only the account number stays editable.
			nameInput.setFocusable(false);
			nameInput.setFocusableInTouchMode(false);

			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletion runs only from the confirm button. The cancel button has no
					// listener and just closes the dialog.
					DialogFactory.newAlertDialogBuilder(activity).setMessage("确定删除吗?").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deletePayment();
						}
					}).show();
				}
			});
		}
	}

	/**
	 * The account is checked first, so when both fields are empty only the account prompt appears.
	 * Values are trimmed before the check, so input of only spaces counts as empty. The payment
	 * changes only when both checks pass; for example, "  123 " is stored as "123".
	 */
	private boolean validateInput() {
		boolean ret = false;
		String account = accountInput.getText().toString().trim();
		String name = nameInput.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			ToastUtil.showShortToast(this, "请填写账号");
		} else if (TextUtils.isEmpty(name)) {
			ToastUtil.showShortToast(this, "请填写用户名");

		} else {
			payment.setCardNumber(account);
			payment.setAccountName(name);
			ret = true;
		}
		return ret;
	}

	/**
	 * On success this posts PaymentListChangedEvent so list screens reload. On a server refusal it
	 * shows the server's message and leaves the screen open for another try.
	 */
	private void addPayment(final Payment payment) {
		tipDialog.showLoading("添加中..");
		StoreApi.createUserPayment(this, payment, new ResponseCallback() {
			@Override
			protected void onSuccess(Object response) {
				handleResponse((Response) response);
			}

			protected void handleResponse(Response response) {
				if (response.success()) {
					tipDialog.showSuccess("添加成功");
					EventBus.getDefault().post(new PaymentListChangedEvent());
					ActivityUtils.finishDelayed(activity);
				} else {
					tipDialog.showError(response.getMsg());
				}
			}

			@Override
			protected void onError(VolleyError error) {
				tipDialog.showError("添加失败，请稍后重试");
			}
		});
	}

	private void updatePayment(final Payment payment) {
		tipDialog.showLoading("修改中..");
		StoreApi.updateUserPayment(this, payment, new ResponseCallback() {
			@Override
			protected void onSuccess(Object response) {
				handleResponse((Response) response);
			}

			protected void handleResponse(Response response) {
				if (response.success()) {
					tipDialog.showSuccess("修改成功");
					EventBus.getDefault().post(new PaymentListChangedEvent());
					// UpdatePaymentEvent carries the edited object, so subscribers can see the new
					// values.
					EventBus.getDefault().post(new UpdatePaymentEvent(payment));
					ActivityUtils.finishDelayed(activity);
				} else {
					tipDialog.showError(response.getMsg());
				}
			}

			@Override
			protected void onError(VolleyError error) {
				tipDialog.showError("修改失败，请稍后重试");
			}
		});
	}

	private void deletePayment() {
		tipDialog.showLoading("删除中..");
		// The stored id goes through LongUtils.longOrZero before it is sent.
		StoreApi.removeUserPayment(this, LongUtils.longOrZero(payment.getPaymentId()), new ResponseCallback() {
			@Override
			protected void onSuccess(Object response) {
				handleResponse((Response) response);
			}

			protected void handleResponse(Response response) {
				if (response.success()) {
					tipDialog.showSuccess("删除成功");
					EventBus.getDefault().post(new PaymentListChangedEvent());
					// DeletePaymentEvent lets ManagePaymentActivity react to the removed payment's
					// channel and default flag, on top of the plain reload triggered by the
					// previous event.
					EventBus.getDefault().post(new DeletePaymentEvent(payment));
					ActivityUtils.finishDelayed(activity);
				} else {
					tipDialog.showError(response.getMsg());
				}
			}

			@Override
			protected void onError(VolleyError error) {
				tipDialog.showError("删除失败，请稍后重试");
			}
		});
	}
}
