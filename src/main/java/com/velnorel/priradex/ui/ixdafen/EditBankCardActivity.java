/*
 * Lets the user add a bank card as a payment method, or edit or delete an existing one, through
 * the store API. start opens an empty form, and startEdit passes in a serialized Payment.
 * shouldInit makes sure payment is never null and loads the stored merchant name. The toolbar item
 * with id 1 runs validateInput, which copies the four text fields into payment only when all are
 * filled, and then creates or updates the card. Each successful call posts PaymentListChangedEvent
 * and closes the screen after a delay. An update or delete also posts an event carrying the
 * payment.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import app.callback.ResponseCallback;
import com.android.volley.VolleyError;
import app.inject.ViewInjector;
import app.prefs.UserPrefs;
import app.store.StoreApi;
import app.util.ActivityUtils;
import app.util.DialogFactory;
import app.util.IntentThrottle;
import app.util.LongUtils;
import app.util.ToastUtil;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.priradex.model.eventBus.DeletePaymentEvent;
import com.velnorel.priradex.model.eventBus.PaymentListChangedEvent;
import com.velnorel.priradex.model.eventBus.UpdatePaymentEvent;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.store.entity.Payment;

import org.greenrobot.eventbus.EventBus;

import cc.fentefen.youbiquan.R;

/**
 * 编辑/新建银行卡
 */
public class EditBankCardActivity extends SwipeBackActivity {

    public static final int TYPE_ADD = 1;
    public static final int TYPE_EDIT = 2;

    @ViewInject("opening_bank_et")
    private EditText bankNameEditText;

    @ViewInject("opening_branch_bank_et")
    private EditText branchEditText;

    @ViewInject("name_et")
    private EditText accountNameEditText;

    @ViewInject("card_no_et")
    private EditText cardNumberEditText;

    @ViewInject("delete_btn")
    private View deleteButton;

    /**
     * Request body for every call; for an edit it is the Payment passed through "extra_payment".
     */
    private Payment payment;
    private int type;
    /**
     * Stored merchant name, used when adding to prefill the card holder field and lock it.
     */
    private String merchantName;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, EditBankCardActivity.class);
        intent.putExtra("extra_type", type);
        // Opens the screen with no payment attached, so shouldInit builds a new Payment.
        IntentThrottle.startActivity(context, intent);
    }

    public static void startEdit(Context context, Payment p) {
        Intent intent = new Intent(context, EditBankCardActivity.class);
        intent.putExtra("extra_type", TYPE_EDIT);
        intent.putExtra("extra_payment", p);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ixdafen_activity_edit_bank_card;
    }

    @Override
    protected boolean shouldInit() {
        super.shouldInit();
        // A missing type falls back to TYPE_ADD.
        type = getIntent().getIntExtra("extra_type", TYPE_ADD);
        payment = (Payment) getIntent().getSerializableExtra("extra_payment");
        if (payment == null) {
            payment = new Payment();
            // A new card gets payment channel 3 before the form is shown; an edited payment keeps
            // the channel it arrived with.
            payment.setPaymentChannel(3);
        }
        merchantName = UserPrefs.getString(activity, "pref_merchant_name");
        return true;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        if (type == TYPE_ADD) {
            toolbar.setTitle("添加银行卡");
            // Menu item id 1 is the one the listener below acts on; a type other than TYPE_ADD or
            // TYPE_EDIT adds no item.
            toolbar.addMenuItem(0, 1, 1, "添加");
        } else if (type == TYPE_EDIT) {
            toolbar.setTitle("编辑银行卡");
            toolbar.addMenuItem(0, 1, 1, "保存");
        }

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    if (validateInput()) {
                        if (type == TYPE_ADD) {
                            addPayment(payment);
                        } else if (type == TYPE_EDIT) {
                            updatePayment(payment);
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void initView() {
        // Must run before any view field is used, since they stay null until injection.
        ViewInjector.inject(this);
        if (type == TYPE_ADD) {
            deleteButton.setVisibility(View.GONE);
            // The holder field is locked only when a merchant name is stored. With none stored, it
            // starts empty and stays editable.
            accountNameEditText.setText(merchantName);
            if (!TextUtils.isEmpty(merchantName)) {
                accountNameEditText.setFocusable(false);
                accountNameEditText.setFocusableInTouchMode(false);
            }
        } else {
            // Prefills every field from payment with the cursor at the end. The holder name is
            // always locked here, so an edit cannot change it.
            bankNameEditText.setText(payment.getChannelName());
            bankNameEditText.setSelection(bankNameEditText.getText().toString().length());

            branchEditText.setText(payment.getChannelAddress());
            branchEditText.setSelection(branchEditText.getText().toString().length());

            accountNameEditText.setText(payment.getAccountName());
            accountNameEditText.setSelection(accountNameEditText.getText().toString().length());
            accountNameEditText.setFocusable(false);
            accountNameEditText.setFocusableInTouchMode(false);

            cardNumberEditText.setText(payment.getCardNumber());
            cardNumberEditText.setSelection(cardNumberEditText.getText().toString().length());

            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The delete request is sent only after confirmation.
                    DialogFactory.newAlertDialogBuilder(activity)
                            .setMessage("确定删除吗?")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    deletePayment();
                                }
                            })
                            .show();
                }
            });
        }
    }

    /**
     * Checks bank, branch, holder name and card number in that order, stopping at the first blank
     * one (after trim) with a toast. Only when all four are filled are they written to payment
     * together, so a failed check leaves payment untouched. For example, a filled bank with a
     * blank branch shows the branch toast and writes nothing.
     */
    private boolean validateInput() {

        boolean verified = false;

        String bankName = bankNameEditText.getText().toString().trim();
        String branch = branchEditText.getText().toString().trim();
        String accountName = accountNameEditText.getText().toString().trim();
        String cardNumber = cardNumberEditText.getText().toString().trim();

        if (TextUtils.isEmpty(bankName)) {
            ToastUtil.showShortToast(this, "请填写开户行");
        } else if (TextUtils.isEmpty(branch)) {
            ToastUtil.showShortToast(this, "请填写开户支行");
        } else if (TextUtils.isEmpty(accountName)) {
            ToastUtil.showShortToast(this, "请填写持卡人姓名");
        } else if (TextUtils.isEmpty(cardNumber)) {
            ToastUtil.showShortToast(this, "请填写卡号");
        } else {
            payment.setAccountName(accountName);
            payment.setCardNumber(cardNumber);
            payment.setChannelName(bankName);
            payment.setChannelAddress(branch);

            verified = true;
        }
        return verified;
    }

    private void addPayment(Payment payment) {
        tipDialog.showLoading("添加中..");
        // The payment passed here is the field itself, already filled by validateInput.
        StoreApi.createUserPayment(this, payment, new ResponseCallback<Response>() {
            @Override
            protected void onSuccess(Response r) {
                if (r.success()) {
                    tipDialog.showSuccess("添加成功");
                    EventBus.getDefault().post(new PaymentListChangedEvent());
                    ActivityUtils.finishDelayed(activity);
                } else {
                    // When the server rejects the request, its message is shown and the form stays
                    // open.
                    tipDialog.showError(r.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                // On a network error the loading dialog simply closes, and the form stays
                // editable.
                tipDialog.dismiss();
            }
        });
    }

    private void updatePayment(Payment payment) {
        tipDialog.showLoading("修改中..");
        StoreApi.updateUserPayment(this, payment, new ResponseCallback<Response>() {
            @Override
            protected void onSuccess(Response r) {
                if (r.success()) {
                    tipDialog.showSuccess("修改成功");
                    EventBus.getDefault().post(new PaymentListChangedEvent());
                    // Besides the list refresh event, UpdatePaymentEvent carries the edited
                    // payment object itself.
                    EventBus.getDefault().post(new UpdatePaymentEvent(payment));
                    ActivityUtils.finishDelayed(activity);
                } else {
                    tipDialog.showError(r.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                tipDialog.dismiss();
            }
        });
    }

    private void deletePayment() {
        tipDialog.showLoading("删除中..");
        StoreApi.removeUserPayment(this, LongUtils.longOrZero(payment.getPaymentId()), new ResponseCallback<Response>() {
            @Override
            protected void onSuccess(Response r) {
                if (r.success()) {
                    tipDialog.showSuccess("删除成功");
                    EventBus.getDefault().post(new PaymentListChangedEvent());
                    // DeletePaymentEvent carries the deleted payment object along with the general
                    // list event.
                    EventBus.getDefault().post(new DeletePaymentEvent(payment));
                    ActivityUtils.finishDelayed(activity);
                } else {
                    tipDialog.showError(r.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                tipDialog.dismiss();
            }
        });
    }
}
