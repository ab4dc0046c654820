/*
 * Collects an express tracking code for one order and submits it as a delivery. The constructor
 * inflates the layout, binds the buttons and registers the dialog on the default EventBus, and
 * dismiss unregisters it, so scan results reach the dialog only between construction and
 * dismissal. The scan button opens the scanning activity, whose ScanExpressCodeEvent fills the
 * text field. Confirm closes the dialog and sends the code with the order id, then shows the
 * result in a separate tips dialog and posts an order-status event on success.
 */
package com.velnorel.priradex.widget;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import app.callback.ResponseCallback;
import app.dialog.TipsDialog;
import app.store.StoreApi;

import com.android.volley.VolleyError;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.BaseActivity;
import com.velnorel.priradex.model.eventBus.ScanExpressCodeEvent;
import com.velnorel.priradex.model.eventBus.IxdaFenOrderStatusChangedEvent;
import com.velnorel.priradex.ui.ixdafen.ScanExpressCodeActivity;
import com.zx.datamodels.common.response.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IxdaFenDeliveryDialog extends Dialog {

    private EditText expressCodeEdit;
    private View cancelButton;
    private View confirmButton;
    private TipsDialog loadingDialog;
    private long orderId;
    private View scanButton;

    private BaseActivity activity;

    /**
     * Runs on the main thread because it writes to the EditText; a null or empty code is ignored,
     * so an aborted scan keeps any typed text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanExpressCode(ScanExpressCodeEvent e) {
        String code = e.getExpressCode();
        if (!TextUtils.isEmpty(code)) {
            expressCodeEdit.setText(code);
            // Puts the cursor after the inserted code so further typing appends to it.
            expressCodeEdit.setSelection(expressCodeEdit.getText().length());
        }
    }

    public IxdaFenDeliveryDialog(BaseActivity context, long orderId) {
        super(context, R.style.transparentDialog);
        this.activity = context;
        this.orderId = orderId;
        setupWindow();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Pairs with the registration at the end of setupWindow; once dismissed, this instance no
        // longer receives scan results.
        EventBus.getDefault().unregister(this);
    }

    private void setupWindow() {
        setContentView(R.layout.ixdafen_dialog_delivery);
        bindViews();
        loadingDialog = new TipsDialog(getContext());
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        // Registered only after bindViews, so an incoming event finds expressCodeEdit already set.
        EventBus.getDefault().register(this);
    }

    private void bindViews() {
        expressCodeEdit =(EditText) findViewById(R.id.delivery_code_et);
        cancelButton = findViewById(R.id.cancel_btn);
        confirmButton = findViewById(R.id.confirm_btn);
        scanButton = findViewById(R.id.scan_express_code_btn);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request, so progress and result appear only in
                // loadingDialog, which is a separate dialog on the same context.
                dismiss();
                submitDelivery();
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanExpressCodeActivity.startScan(activity);
            }
        });
    }

    private void submitDelivery() {
        // Surrounding whitespace is trimmed; no emptiness check is made before sending.
        String code = expressCodeEdit.getText().toString().trim();
        loadingDialog.showLoading("发货中..");
        StoreApi.deliverOrder(getContext(), orderId, code, new ResponseCallback<Response>() {
            @Override
            protected void onSuccess(Response deliveryResponse) {
                // A reply that reports failure shows the server's message; only a successful reply
                // tells other subscribers the order's status changed.
                if (deliveryResponse.success()) {
                    loadingDialog.showSuccess("发货成功");
                    // post event
                    EventBus.getDefault().post(new IxdaFenOrderStatusChangedEvent());
                } else {
                    loadingDialog.showFail(deliveryResponse.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                loadingDialog.showNetworkError();
            }
        });
    }
}
