/*
 * Lists the user's payment methods, with channel-1 accounts first and bank cards after them,
 * either to manage them or to pick one with the launch-time choice highlighted. loadPayments
 * rebuilds the adapter from the two server lists, tells it how many channel-1 rows lead the list,
 * and records in hasAlipays whether any exist. That flag decides what the add button does: it goes
 * straight to bank-card entry when a channel-1 account exists, and otherwise shows a sheet
 * offering both kinds. Event-bus subscriptions, registered in shouldInit and removed in onDestroy,
 * reload the list after changes made on the edit screens.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewTreeObserver;

import app.callback.ResponseCallback;
import app.dialog.BottomButtonDialog;
import app.util.BooleanUtils;
import app.util.IntegerUtils;
import app.util.IntentThrottle;
import app.util.LongUtils;
import app.store.StoreApi;

import com.velnorel.base.model.SlideFromBottomDialogButtonModel;
import com.velnorel.base.recyclerview.BaseRecycleViewActivity;
import com.velnorel.base.recyclerview.DividerItemDecoration;
import com.velnorel.base.recyclerview.HeaderFooterAdapter;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.priradex.model.eventBus.DeletePaymentEvent;
import com.velnorel.priradex.model.eventBus.PaymentListChangedEvent;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.Payment;
import com.zx.datamodels.store.entity.PaymentsBo;

import ixdafen.adapter.PaymentListAdapter;

import cc.fentefen.youbiquan.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManagePaymentActivity extends BaseRecycleViewActivity {
	public static final int TYPE_MANAGE = 1;
	public static final int TYPE_SELECT = 2;

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void paymentchanged(PaymentListChangedEvent event) {
		loadPayments("network_only");
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void paymentDeleted(DeletePaymentEvent event) {
		if (event.getPayment() != null) {
			if (IntegerUtils.intOrZero(event.getPayment().getPaymentChannel()) == 1) {
				hasAlipays = false;
			}

			if (BooleanUtils.unboxBoolean(event.getPayment().getDefaultPayment())) {
				loadPayments("network_only");
			}
		}
	}

	private View addButton;
	private PaymentListAdapter adapter;

	private int type;

	private Payment initialPayment;
	/**
	 * True when the last successful load held any channel-1 payment. The add button's behaviour
	 * depends on it.
	 */
	private boolean hasAlipays;

	public static void launch(Context context, int type) {
		Intent intent = new Intent(context, ManagePaymentActivity.class);
		intent.putExtra("extra_type", type);
		IntentThrottle.startActivity(context, intent);
	}

	public static void launch(Context context, Payment payment) {
		Intent intent = new Intent(context, ManagePaymentActivity.class);
		intent.putExtra("extra_type", TYPE_SELECT);
		intent.putExtra("extra_payment", payment);
		IntentThrottle.startActivity(context, intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ixdafen_manage_bank_list;
	}

	@Override
	protected HeaderFooterAdapter getAdapter() {
		adapter = new PaymentListAdapter(this, type, tipDialog);
		return adapter;
	}

	@Override
	protected boolean shouldInit() {
		EventBus.getDefault().register(this);
		initialPayment = (Payment) getIntent().getSerializableExtra("extra_payment");
		// A missing extra defaults to pick mode.
		type = getIntent().getIntExtra("extra_type", TYPE_SELECT);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void initToolbar() {
		setupBackNavigation();
		if (type == TYPE_SELECT) {
			toolbar.setTitleText("支付方式选择");
		} else if (type == TYPE_MANAGE) {
			toolbar.setTitleText("支付方式管理");
		}
	}

	@Override
	protected boolean isFooterEnabled() {
		return false;
	}

	@Override
	protected void initView() {
		super.initView();
		// Pull-to-refresh is off, so reloads come only from loadData and the two event handlers.
		setIsPullRefresh(false);
		addButton = findViewById(R.id.add_bank_card_btn);

		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
		dividerItemDecoration.setDivider(new ColorDrawable(getResources().getColor(R.color.page_bg)));
		dividerItemDecoration.setSize(DensityUtils.dpToPx(this, 15.0F));
		recyclerView.addItemDecoration(dividerItemDecoration);

	}

	@Override
	protected void initListeners() {
		super.initListeners();

		// keep the last item clear of the add button once its height is known
		addButton.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				addButton.getViewTreeObserver().removeOnPreDrawListener(this);
				recyclerView.setClipToPadding(false);
				recyclerView.setPadding(0, 0, 0, addButton.getHeight());
				return true;
			}
		});
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When a channel-1 account already exists, only bank cards can be added. For
				// example, a list with one such account sends the tap straight to
				// EditBankCardActivity.
				if (hasAlipays) {
					EditBankCardActivity.start(activity, EditBankCardActivity.TYPE_ADD);
				} else {
					showPaymentTypeDialog();
				}
			}
		});
	}

	private void showPaymentTypeDialog() {
		// Button order matters: onClickPb maps index 0 to the first model and index 1 to the
		// second.
		List<SlideFromBottomDialogButtonModel> ms = new ArrayList<SlideFromBottomDialogButtonModel>();
		SlideFromBottomDialogButtonModel m1 = new SlideFromBottomDialogButtonModel();
		m1.setText("支付宝");

		SlideFromBottomDialogButtonModel m2 = new SlideFromBottomDialogButtonModel();
		m2.setText("银行卡");

		ms.add(m1);
		ms.add(m2);

		final BottomButtonDialog dialog = new BottomButtonDialog(this, ms);
		dialog.setClickListener(new BottomButtonDialog.ButtonClickListener() {
			@Override
			public void onClickPb(int index) {
				if (index == 0) {
					EditZhiFBActivity.launch(activity, EditZhiFBActivity.TYPE_ADD);
				} else if (index == 1) {
					EditBankCardActivity.start(activity, EditBankCardActivity.TYPE_ADD);
				}
				// The sheet is dismissed after either choice.
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void loadData() {
		showLoading();
		// The add button stays disabled until the first load finishes, because hasAlipays is
		// unknown until then.
		addButton.setEnabled(false);
		loadPayments("network_else_cache");
	}

	private void loadPayments(String through) {
		StoreApi.listUserPayments(this, through, new ResponseCallback() {
			@Override
			protected void onSuccess(Object response) {
				handleResponse((DataResponse<PaymentsBo>) response);
			}

			protected void handleResponse(DataResponse<PaymentsBo> response) {
				if (response.success()) {
					PaymentsBo data = response.getData();
					List<Payment> alipays = data.getAlipays();
					List<Payment> bankCards = data.getBanks();

					// Alipay accounts are listed first, followed by bank cards
					adapter.clearItems();
					// Count and flag are reset before filling, so a reply with no channel-1 list
					// clears them. For example, 2 channel-1 accounts and 3 cards give a count of 2
					// and five rows, the first two being channel-1.
					adapter.setZfbCount(0);
					hasAlipays = false;
					if (!CollectionUtils.isEmpty(alipays)) {
						adapter.setZfbCount(alipays.size());
						adapter.addItems(alipays);
						hasAlipays = true;
					}

					if (!CollectionUtils.isEmpty(bankCards)) {
						adapter.addItems(bankCards);
					}

					// Selection is searched over the combined list, so a preselected bank card is
					// found at its position after the channel-1 rows.
					for (int i = 0; i < adapter.getItems().size(); i++) {
						if (type == TYPE_SELECT && initialPayment != null && LongUtils.longOrZero(adapter.getItems().get(i).getPaymentId()) == LongUtils.longOrZero(initialPayment.getPaymentId())) {
							adapter.setSelectedId(LongUtils.longOrZero(adapter.getItems().get(i).getPaymentId()));
							break;
						}
					}
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void onFinish() {
				// Re-enables the add button that loadData disabled; this also runs after each
				// event-driven reload.
				hideLoading();
				addButton.setEnabled(true);
			}
		});
	}
}
