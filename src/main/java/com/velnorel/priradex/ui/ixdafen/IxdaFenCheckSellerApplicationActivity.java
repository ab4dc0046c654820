/*
 * Shows one user's request for seller-permission recommendation and lets the viewer recommend or
 * reject it. The user id comes from the intent; loadData shows a loading state and fetches that
 * user's Merchant, and bindMerchant fills the name, phone and description and wires the call and
 * chat buttons. Confirm and reject both call replyMerchantRmd for the same user id, with 1 for
 * recommend and 0 for reject, and finish the screen after a delay on success.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;

import app.callback.ResponseCallback;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.store.entity.Merchant;
import com.zx.datamodels.user.bean.entity.User;

import io.rong.imkit.RongIM;

import app.util.IntentThrottle;
import app.util.ActivityUtils;

import app.inject.ViewInjector;
import app.store.StoreApi;
import app.store.StoreApi2;
import cc.fentefen.youbiquan.R;

/**
 * 审核现货商家推荐申请
 */
public class IxdaFenCheckSellerApplicationActivity extends SwipeBackActivity {

    /**
     * Made visible in the load callback's onFinish, whatever the outcome of the load.
     */
    @ViewInject("rootView")
    private View rootView;

    @ViewInject("userInfo_layout")
    private View userInfoLayout;
    @ViewInject("desc_tv")
    private TextView descTextView;
    // 申请信息
    @ViewInject("real_name_tv")
    private TextView realNameTextView;
    @ViewInject("uname_tv")
    private TextView unameTextView;
    @ViewInject("phone_no_tv")
    private TextView phoneNoTextView;

    @ViewInject("chat_btn")
    private View chatButton;
    @ViewInject("call_btn")
    private View callButton;

    @ViewInject("confirm_btn")
    private View confirmButton;
    @ViewInject("reject_btn")
    private View rejectButton;

    /**
     * 0 when the intent has no uid. It is used for the merchant lookup, both replies and the
     * profile link.
     */
    private long userId;
    /**
     * Null until the load succeeds; the call button reads it again at click time.
     */
    private Merchant merchant;

    public static void start(Context context, long userId) {
        Intent intent = new Intent(context, IxdaFenCheckSellerApplicationActivity.class);
        intent.putExtra("extra_uid", userId);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ixdafen_activity_check_seller_application;
    }

    @Override
    protected boolean shouldInit() {
        userId = getIntent().getLongExtra("extra_uid", 0L);
        return true;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitleText("卖家权限推荐申请");
    }

    @Override
    protected void initView() {
        ViewInjector.inject(this);
    }

    @Override
    protected void initListeners() {
        // These three go through onClick. The call and chat buttons get their own listeners in
        // bindMerchant, and only once data exists.
        userInfoLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // Paired with hideLoading in the load callback's onFinish.
        showLoading();
        loadMerchant();
    }

    private void loadMerchant() {
        StoreApi2.pullMerchantByUserId(activity, userId, "network_else_cache", new ResponseCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((DataResponse) o);
            }

            protected void handleResponse(DataResponse<Merchant> response) {
                // On failure merchant stays null and the fields keep their layout text, but the
                // root view is still shown.
                if (response.success()) {
                    merchant = response.getData();
                    bindMerchant();
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
                rootView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void bindMerchant() {
        if (merchant != null) {
            realNameTextView.setText(merchant.getMerchantName());
            phoneNoTextView.setText(merchant.getMerchantMobile());
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call
            // itself.
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phone = merchant.getMerchantMobile();
                    // Checked at click time; an empty mobile number makes the button do nothing.
                    if (!TextUtils.isEmpty(phone)) {
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                    }
                }
            });
            // Declared final so the chat listener below can capture it.
            final User user = merchant.getUser();
            if (user != null) {
                // The description template is filled with the user's name when a User is attached.
                descTextView.setText(String.format(getString(R.string.ixdafen_seller_application_check_desc), user.getUserName()));
                unameTextView.setText(user.getUserName());
                // Opens a private chat keyed by the user's id turned into a string, titled with
                // the user name.
                chatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 融云
                        RongIM.getInstance().startPrivateChat(activity, String.valueOf(user.getUserId()), user.getUserName());
                    }
                });
            } else {
                // Without a User, the merchant name fills the description and the chat button gets
                // no listener.
                descTextView.setText(String.format(getString(R.string.ixdafen_seller_application_check_desc), merchant.getMerchantName()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            recommend();
        } else if (v == rejectButton) {
            reject();
        } else if (v == userInfoLayout) {
            // An implicit intent whose action string comes from a resource, so the profile screen
            // is found by action rather than by class.
            Intent intent = new Intent(getString(R.string.base_action_UserProfilesActivity));
            intent.putExtra("extra_uid", userId);
            IntentThrottle.startActivity(this, intent);
        }
    }

    /** 拒绝 */
    private void reject() {
        tipDialog.showLoading("拒绝中..");
        // A reply value of 0 rejects the request; recommend sends 1 through the same call.
        StoreApi.replyMerchantRmd(this, 0, userId, new ResponseCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((Response) o);
            }

            protected void handleResponse(Response response) {
                if (response.success()) {
                    tipDialog.showSuccess("已拒绝");
                    // Finishes only after a successful reply, with a delay.
                    ActivityUtils.finishDelayed(activity);
                } else {
                    tipDialog.showFail(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError ae) {
                // A network error only dismisses the dialog and leaves the screen open.
                tipDialog.dismiss();
            }
        });
    }

    /** 推荐 */
    private void recommend() {
        tipDialog.showLoading("推荐中..");
        // A reply value of 1 recommends the user.
        StoreApi.replyMerchantRmd(this, 1, userId, new ResponseCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((Response) o);
            }

            protected void handleResponse(Response response) {
                if (response.success()) {
                    tipDialog.showSuccess("已推荐");
                    ActivityUtils.finishDelayed(activity);
                } else {
                    tipDialog.showFail(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError ae) {
                tipDialog.dismiss();
            }
        });
    }

}
