/*
 * Collects and submits a refund request for one order, or shows it read-only when openMode is 1.
 * initView starts two independent requests, the order detail and the "trade_refund_reason"
 * dictionary, and either may finish first. The order is shown through bindOrder. The reasons
 * become radio buttons through bindReasons, each tagged with its dictionary key. On submit, the
 * checked tag and the typed remark are written onto the bound Order, which is then sent to
 * applyRefund. On code 0 the screen broadcasts "action_priradex_order_changed", shows the success
 * message and finishes one second later. Any other code shows an alert with the server message.
 */
package com.velnorel.priradex.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.model.BisDictModel;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.base.widget.LinearLayoutFitSysWin;
import com.velnorel.base.widget.OnKeyboardShowListener;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.content.bean.entity.Dict;
import com.zx.datamodels.store.entity.BizOrder;
import com.zx.datamodels.store.entity.Order;

import api.ApiEndpoints;
import app.callback.ResponseCallback;
import app.inject.ViewInjector;
import cc.fentefen.youbiquan.R;
import app.store.StoreApi2;
import app.util.DialogFactory;
import app.util.IntentThrottle;
import app.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class PriradexOrderRefundActivity extends SwipeBackActivity {

    @ViewInject("priradex_product_name_tv")
    private TextView productNameTv;
    @ViewInject("priradex_exchange_name_tv")
    private TextView exchangeNameTv;
    @ViewInject("priradex_order_quantity_tv")
    private TextView quantityTv;
    @ViewInject("priradex_order_price_tv")
    private TextView priceTv;
    @ViewInject("priradex_order_total_tv")
    private TextView totalTv;
    @ViewInject("priradex_order_refund_amount_tv")
    private TextView refundAmountTv;
    @ViewInject("priradex_order_refund_reason_tv")
    private EditText reasonEdit;

    @ViewInject("priradex_order_detail_main_view")
    private LinearLayoutFitSysWin mainView;

    @ViewInject("priradex_order_refund_reason_wrapper")
    private View reasonWrapper;

    @ViewInject("priradex_order_detail_pay_button")
    private TextView submitButton;

    @ViewInject("priradex_order_refund_cancel_reason_rg")
    private RadioGroup reasonGroup;

    @ViewInject("priradex_order_refund_scroll")
    private ScrollView scrollView;

    /**
     * Created with the activity on the main thread. It runs the delayed finish and the deferred
     * scroll.
     */
    private Handler handler = new Handler();
    private Long orderId;
    /**
     * A value of 1 opens the screen read-only, and any other value, including the default 0,
     * allows editing.
     */
    private int openMode;

    private BizOrder order;

    private List<RadioButton> reasonButtons = new ArrayList<>();

    /**
     * Started for result with request code 0, which PriradexOrderDetailActivity.onActivityResult
     * checks.
     */
    public static void start(Activity activity, Long orderId, int openMode) {
        Intent intent = new Intent(activity, PriradexOrderRefundActivity.class);
        intent.putExtra("extra_order_id", orderId);
        intent.putExtra("extra_open_mode", openMode);
        IntentThrottle.startActivityForResultThrottled(activity, intent, 0);
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutResource(this, "priradex_order_refund_apply");
    }

    @Override
    protected boolean shouldInit() {
        orderId = getIntent().getLongExtra("extra_order_id", 0L);
        openMode = getIntent().getIntExtra("extra_open_mode", 0);
        return true;
    }

    @Override
    protected void initToolbar() {
        toolbar.setTitleText(getString(ResourceUtil.getStringResource(this, "priradex_order_refund_apply")));

        setupBackNavigation();
    }

    @Override
    protected void initView() {
        // 注入控件
        ViewInjector.inject(this);

        // Disabling the RadioGroup does not disable its children, and the reason buttons do not
        // exist yet at this point. bindReasons therefore disables each button once they have been
        // created.
        if (openMode == 1) {
            reasonGroup.setEnabled(false);

            submitButton.setEnabled(false);
            submitButton.setVisibility(View.INVISIBLE);

            reasonEdit.setEnabled(false);
            refundAmountTv.setEnabled(false);
        }

        reasonGroup.setSelected(true);

        showLoading();
        showLoading();

        StoreApi2.pullOrderDetail(this, orderId, new ResponseCallback<DataResponse<BizOrder>>() {
            @Override
            protected void onSuccess(DataResponse<BizOrder> response) {
                BizOrder order = response.getData();
                bindOrder(order);
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }
        });

        // The dictionary request is independent of the order request, so the reasons and the order
        // can appear in either order.
        ApiEndpoints.queryDictionary(this, "trade_refund_reason", null, new ResponseCallback<DataResponse<List<BisDictModel>>>() {

            @Override
            protected void onSuccess(DataResponse<List<BisDictModel>> response) {
                bindReasons(response.getData());
            }
        });
    }

    /**
     * Inflates one radio button per dictionary entry. The tag holds the entry's key value, which
     * becomes the cancel reason on submit, and the text shows its description. An empty list adds
     * no buttons.
     */
    protected void bindReasons(List<BisDictModel> reasons) {
        reasonButtons.clear();

        for (int i = 0; i < reasons.size(); i++) {
            Dict dict = reasons.get(i);
            View inflate = LayoutInflater.from(this).inflate(R.layout.priradex_radio_dict_item, null);
            inflate.setTag(dict.getDictKeyValue());

            RadioButton button = (RadioButton) inflate;
            button.setText(dict.getDictKeyDesc());

            reasonGroup.addView(inflate);
            reasonButtons.add(button);

            if (i == 0) {
                // check comes after addView because RadioGroup gives a child without an id a
                // generated one when the child is added. The first reason is selected by default.
                reasonGroup.check(button.getId());
            }
        }

        // Runs after the buttons exist, so each one can be disabled individually.
        if (openMode == 1) {
            reasonGroup.setEnabled(false);
            for (RadioButton reasonButton : reasonButtons) {
                reasonButton.setEnabled(false);
            }
        }
    }

    protected void bindOrder(BizOrder order) {
        if (order == null) return;

        this.order = order;

        Order orderInfo = order.getOrder();

        // 商品信息
        productNameTv.setText(orderInfo.getOrderProducts().get(0).getProductName());
        exchangeNameTv.setText(orderInfo.getOrderProducts().get(0).getProductTitle());
        quantityTv.setText(String.valueOf(orderInfo.getOrderProducts().get(0).getProductQuantity()));
        // Price and total are shown with a "¥ " prefix, while quantity and the refund amount are
        // shown as plain numbers.
        priceTv.setText("¥ " + orderInfo.getOrderProducts().get(0).getProductPrice());
        totalTv.setText("¥ " + orderInfo.getOrderTotal());

        // 退款金额
        if (orderInfo.getRefundTotal() != null) {
            refundAmountTv.setText(String.valueOf(orderInfo.getRefundTotal()));

        } else {
            refundAmountTv.setText(String.valueOf(orderInfo.getOrderTotal()));
        }

        hideLoading();
    }

    @Override
    protected void initListeners() {
        refundAmountTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString();
                order.getOrder();
            }
        });

        // When the keyboard opens while the reason box has focus, the wrapper's top is read now
        // and the scroll is posted, so it runs after the current layout pass. When the keyboard
        // closes with focus still there, the view scrolls back to the top.
        mainView.setOnkeyboardShowListener(new OnKeyboardShowListener() {
            @Override
            public void onKeyboardShow(boolean shown) {
                if (shown && reasonEdit.isFocused()) {
                    // 键盘在输入情况下才滚动
                    final int top = reasonWrapper.getTop();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, top);
                        }
                    });

                } else if (reasonEdit.isFocused()) {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a loaded order the click does nothing.
                if (order != null) {
                    Order orderInfo = order.getOrder();
                    String cancelRemark = reasonEdit.getText().toString();

                    // The tag of a checked button is written as the cancel reason. If no button is
                    // checked, the Order keeps whatever cancel reason it already had.
                    for (RadioButton radio : reasonButtons) {
                        if (radio.isChecked()) {
                            orderInfo.setCancelReason((String) radio.getTag());
                        }
                    }

                    // These setters change the bound Order itself, so a failed submit leaves the
                    // values on it for the next attempt.
                    orderInfo.setCancelRemark(cancelRemark);

                    showLoading();
                    StoreApi2.applyRefund(PriradexOrderRefundActivity.this, orderInfo, new ResponseCallback<Response>() {
                        @Override
                        protected void onSuccess(Response response) {
                            if (response.getCode() == 0) {
                                // Tells registered screens, such as the order detail, to reload
                                // the order.
                                LocalBroadcastManager.getInstance(PriradexOrderRefundActivity.this).sendBroadcast(new Intent("action_priradex_order_changed"));
                                tipDialog.showSuccess(response.getMsg());

                                // finish is delayed by 1000 ms so the success tip stays visible
                                // before the screen closes.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 1000L);

                            } else {
                                // Shows an "操作失败" (operation failed) dialog with the server's
                                // message. Its "确定" (OK) button only closes it.
                                DialogFactory.newAlertDialogBuilder(PriradexOrderRefundActivity.this)
                                        .setTitle("操作失败")
                                        .setMessage(response.getMsg())
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).show();
                            }
                        }

                        @Override
                        protected void onFinish() {
                            // The loading indicator is hidden whatever the outcome of the request.
                            hideLoading();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
    }
}
