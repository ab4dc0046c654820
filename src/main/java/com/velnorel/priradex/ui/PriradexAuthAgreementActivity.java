/*
 * Shows a permissions agreement article with two buttons that start the buyer and merchant
 * applications. A button is disabled and labelled as already owned when the stored user has that
 * permission. The screen finishes itself when either application broadcasts that it was submitted.
 * When it was launched with TYPE_MERCHANT, every finish also opens the current user's merchant
 * detail page.
 */
package com.velnorel.priradex.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.zx.datamodels.user.bean.entity.User;

import app.prefs.UserPrefs;
import app.util.IntentThrottle;
import app.util.ResourceUtil;

public class PriradexAuthAgreementActivity extends SwipeBackActivity{
    /**
     * Values of the "extra_type" extra. They decide only whether finish() also opens the merchant
     * detail page.
     */
    public static final int TYPE_BUYER = 1;
    public static final int TYPE_MERCHANT = 2;
    private WebView webView;
    private TextView buyerAuthButton;
    private TextView merchantAuthButton;
    private int authType;

    public static void launch(Context context) {
        Intent intent = new Intent(context, PriradexAuthAgreementActivity.class);
        IntentThrottle.startActivity(context, intent);
    }

    public static void launchWithType(Context context, int type) {
        Intent intent = new Intent(context, PriradexAuthAgreementActivity.class);
        intent.putExtra("extra_type", type);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    public void finish() {
        // This runs on every call to finish, including the one from onBroadcastReceived. A
        // merchant-type launch therefore always continues to PriradexMerchantDetailActivity for
        // the stored user id.
        if(authType == TYPE_MERCHANT) {
            PriradexMerchantDetailActivity.start(this, UserPrefs.getUserId(this));
        }
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutResource(this, "priradex_activity_priradex_auth");
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitle("权限申请");
    }

    @Override
    protected boolean shouldInit() {
        // A missing extra gives TYPE_BUYER, so launch() behaves like launchWithType(context,
        // TYPE_BUYER).
        authType = getIntent().getIntExtra("extra_type", TYPE_BUYER);
        return true;
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewByName("webView");

        buyerAuthButton = (TextView) findViewByName("buyer_auth_btn");
        merchantAuthButton = (TextView) findViewByName("saler_auth_btn");
    }

    @Override
    protected void initListeners() {
        buyerAuthButton.setOnClickListener(this);
        merchantAuthButton.setOnClickListener(this);
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        // Both application actions close the screen. Any other action is ignored.
        switch (intent.getAction()) {
            case "action_apply_priradex_buyer":
            case "action_apply_priradex_merchant":
                finish();
                break;
        }
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter intentFilter) {
        intentFilter.addAction("action_apply_priradex_buyer");
        intentFilter.addAction("action_apply_priradex_merchant");
        return true;
    }

    @Override
    protected void loadData() {
        // Fixed article id, formatted into the article URL.
        int articleId = 209;
        String url = String.format("https://www.app.example/frontend/static/article/%d", articleId);
        webView.loadUrl(url);

        User user = UserPrefs.loadUser(this);

        // Enabled is the inverse of the stored flag. For example, getHsMct() true gives a disabled
        // merchant button with the owned suffix. The buyer button below follows the same rule with
        // getBuyerMct().
        merchantAuthButton.setEnabled(!user.getHsMct());
        if(user.getHsMct()) {
            merchantAuthButton.setText("出售方权限 (已拥有)");
        } else {
            merchantAuthButton.setText("出售方权限");
        }

        buyerAuthButton.setEnabled(!user.getBuyerMct());
        if(user.getBuyerMct()) {
            buyerAuthButton.setText("求购方权限 (已拥有)");
        } else {
            buyerAuthButton.setText("求购方权限");
        }
    }

    @Override
    public void onClick(View view) {
        if(view == buyerAuthButton) {
            BuyerAuthActivity.start(this);
        } else if(view == merchantAuthButton) {
            PriradexMerchantAuthActivity.start(this);
        }
    }
}
