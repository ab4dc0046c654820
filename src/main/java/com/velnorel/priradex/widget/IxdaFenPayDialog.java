/*
 * Pre-payment dialog for an order: it shows a description text, lets the buyer reach the seller by
 * chat or phone, and passes the order on to the payment-method screen. Construction binds the
 * views and starts two requests. One fills the description view. The other re-reads the order
 * detail and, on a successful reply with data, replaces the order field, which the contact options
 * read for the seller user and merchant. Those options check for seller data first, so tapping one
 * before it is present only shows a toast.
 */
package com.velnorel.priradex.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.callback.ResponseCallback;
import app.dialog.BottomButtonDialog;
import app.login.LoginManager;
import app.store.StoreApi2;
import app.util.LongUtils;
import app.util.ToastUtil;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.model.SlideFromBottomDialogButtonModel;
import com.velnorel.priradex.ui.ixdafen.order.IxdaFenChoosePaymentActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.BizOrder;
import com.zx.datamodels.store.entity.Order;
import com.zx.datamodels.user.bean.entity.User;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

public class IxdaFenPayDialog extends Dialog {
    private View contactButton;
    private View payButton;

    private Order order;

    private TextView descriptionView;

    public IxdaFenPayDialog(Context context, Order order) {
        super(context, R.style.transparentDialog);
        this.order = order;
        setupWindow();
    }

    private void setupWindow() {
        setContentView(R.layout.ixdafen_dialog_before_pay);
        bindViews();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        // Both requests finish asynchronously; the buttons work before either reply arrives.
        loadDescription();
        loadOrder();
    }

    private void loadOrder() {
        StoreApi2.pullOrderDetail(getContext(), order.getOrderId(), new ResponseCallback<DataResponse<BizOrder>>(){
            @Override
            protected void onSuccess(DataResponse<BizOrder> originalOrderDataResponse) {
                // A failed or empty reply keeps the order passed to the constructor.
                if (originalOrderDataResponse.success() && originalOrderDataResponse.getData() != null) {
                    order = originalOrderDataResponse.getData().getOrder();
                }
            }
        });
    }

    private void loadDescription() {
        StoreApi2.pullMerchantApplicationDesc(getContext(), 4, "cache_else_network", new ResponseCallback<DataResponse<String>>() {
                @Override
                protected void onSuccess(DataResponse<String> res) {
                    if (res.success() && res.getData() != null) {
                        String description = res.getData();
                        // Turns each two-character backslash-n sequence in the server text into a
                        // real line break.
                        description = description.replace("\\n", "\n");
                        descriptionView.setText(description);
                    }
                }
            });
    }

    private void bindViews() {
        descriptionView = (TextView) findViewById(R.id.description_tv);
        contactButton = findViewById(R.id.contact_btn);
        payButton = findViewById(R.id.pay_btn);

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactOptions();
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes whichever order is current: the refreshed one if loadOrder has finished,
                // otherwise the constructor's.
                dismiss();
                IxdaFenChoosePaymentActivity.start(getContext(), order);
            }
        });
    }

    private void showContactOptions() {
        // The switch below treats id 0 as the chat entry and 1 as the phone entry, the order they
        // are added here.
        List<SlideFromBottomDialogButtonModel> list = new ArrayList<>();
        list.add(new SlideFromBottomDialogButtonModel("聊天"));
        list.add(new SlideFromBottomDialogButtonModel("电话"));
        final BottomButtonDialog dialog = new BottomButtonDialog(getContext(), list);
        dialog.setClickListener(new BottomButtonDialog.ButtonClickListener() {
            @Override
            public void onClickPb(int buttonId) {
                // Both the sheet and this dialog close before the choice is handled, even when
                // seller data is missing and only a toast follows.
                dialog.dismiss();
                IxdaFenPayDialog.this.dismiss();
                switch (buttonId) {
                    case 0:
                        // 点击聊天
                        if (order == null || order.getSellerUser() == null) {
                            ToastUtil.showShortToast(getContext(), "请稍等，正在获取卖家信息");
                            return;
                        }
                        User user = order.getSellerUser();
                        final String userId = LongUtils.formatLongOrZero(user.getUserId());
                        final String userName = user.getUserName();

                        // If loginWithListener returns true the chat opens at once; otherwise the
                        // listener opens it when login reports back.
                        if (LoginManager.getInstance().loginWithListener(getContext(), new LoginManager.LoginListener() {
                            @Override
                            public void onLoginSuccess(boolean success) {
                                RongIM.getInstance().startPrivateChat(getContext(), userId, userName);
                            }
                        })) {
                            RongIM.getInstance().startPrivateChat(getContext(), userId, userName);
                        }
                        break;
                    case 1:
                        // 点击电话
                        if (order == null || order.getSellerMerchant() == null) {
                            ToastUtil.showShortToast(getContext(), "请稍等，正在获取卖家信息");
                            return;
                        }
                        String phoneNumber = order.getSellerMerchant().getMerchantMobile();
                        // ACTION_DIAL only opens the dialer with the number filled in; an empty
                        // mobile number does nothing.
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            // 拉起拨打电话界面
                            getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
                        }
                        break;
                }
            }
        });
        dialog.show();
    }
}
