/*
 * Shows the reason a seller gave for rejecting an order's refund, prefilled in an editable field.
 * Unless the screen is opened read-only, the user can edit the text and send it with a refund
 * rejection request. start serialises the order into the intent, and shouldInit reads it back
 * together with the open mode. initView binds the views and fills them, then initListeners wires
 * the submit button. The reply is shown in a dialog, and only a confirmed success closes the
 * screen.
 */
package com.velnorel.priradex.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.callback.ResponseCallback;
import app.inject.ViewInjector;
import app.store.StoreApi2;
import app.util.DialogFactory;
import app.util.IntentThrottle;
import app.util.ResourceUtil;
import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.store.entity.Order;
import cc.fentefen.youbiquan.R;

public class PriradexOrderBuyerRejectReasonActivity extends SwipeBackActivity {

    public static void start(Activity context,
                             Order order,
                             int openMode) {
        Intent intent = new Intent(context, PriradexOrderBuyerRejectReasonActivity.class);
        intent.putExtra("extra_open_mode", openMode);
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_order_object", order);
        intent.putExtras(bundle);
        // Started for result with request code 0 through the throttle helper, so the caller's
        // onActivityResult runs after this screen finishes.
        IntentThrottle.startActivityForResultThrottled(context, intent, 0);
    }

    @Override
    protected int getLayoutId(){
        // Resolves the layout by name at run time instead of through a constant in the R class.
        return ResourceUtil.getLayoutResource(this, "priradex_order_seller_reject_reason");
    }

    private Handler handler = new Handler();

    private Order order;
    private int openMode;
    @ViewInject("priradex_order_refund_reason_tv")
    private EditText reasonEdit;
    @ViewInject("priradex_order_detail_pay_button")
    private TextView submitButton;

    @Override
    protected boolean shouldInit() {
        // start must have supplied the order, because bindReason reads from it without a null
        // check.
        order = (Order) getIntent().getSerializableExtra("extra_order_object");
        openMode = getIntent().getIntExtra("extra_open_mode", 0);
        return true;
    }

    @Override
    protected void initToolbar() {
        toolbar.setTitle(getString(R.string.priradex_order_buyer_reject_reason));
        setupBackNavigation();

    }

    @Override
    protected void initView() {
        // The fields must be injected before bindReason touches reasonEdit and submitButton.
        ViewInjector.inject(this);
        bindReason();
    }

    protected void bindReason() {
        // open mode 1 is read-only
        if (openMode == 1) {
            reasonEdit.setEnabled(false);
            // INVISIBLE instead of GONE keeps the button's space, so the layout does not shift
            // between modes.
            submitButton.setVisibility(View.INVISIBLE);
        } else {
            reasonEdit.setEnabled(true);
            submitButton.setVisibility(View.VISIBLE);
        }

        // The field is prefilled with the seller's reject reason in both modes.
        reasonEdit.setText(order.getSellerRejectReason());

        hideLoading();
    }

    @Override
    protected void initListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edited text is written to the local order object and also sent, with the
                // order id, as the reason in the request.
                order.setBuyerRemark(reasonEdit.getText().toString());
                StoreApi2.rejectRefund(PriradexOrderBuyerRejectReasonActivity.this, order.getOrderId(), reasonEdit.getText().toString(), new ResponseCallback() {
                    @Override
                    protected void onSuccess(Object o) {
                        handleResponse((Response) o);
                    }

                    protected void handleResponse(Response response) {
                        // Code 1 shows a failure dialog with the server message and leaves the
                        // screen open. Code 0 shows a success dialog, and any other code shows
                        // nothing at all.
                        if (response.getCode() == 1) {
                            DialogFactory.newAlertDialogBuilder(PriradexOrderBuyerRejectReasonActivity.this).setTitle("操作失败")
                                    .setMessage(response.getMsg())
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                        } else if (response.getCode() == 0) {
                            DialogFactory.newAlertDialogBuilder(PriradexOrderBuyerRejectReasonActivity.this)
                                    .setTitle("保存成功")
                                    .setMessage(response.getMsg())
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The broadcast is sent only after the success dialog
                                            // is confirmed, so receivers of
                                            // "action_priradex_order_changed" are told before
                                            // this screen closes.
                                            LocalBroadcastManager.getInstance(PriradexOrderBuyerRejectReasonActivity.this).sendBroadcast(new Intent("action_priradex_order_changed"));
                                            finish();
                                        }
                                    }).show();
                            }
                    }
                });
            }
        });

    }
}
