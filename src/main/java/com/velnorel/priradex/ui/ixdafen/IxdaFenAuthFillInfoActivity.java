/*
 * Collects a name for a spot-goods identification application, submits it, and then sends the user
 * on to set a delivery address. The launchers put type, user id, user name and phone into the
 * intent, and shouldInit reads them before initView decides whether the name is typed or shown
 * fixed. The toolbar's next-step item runs validateInput, which builds a fresh
 * MerchantIdentificationRequest; the item then attaches an Identification and calls submitAuth. On
 * success the stored application states and merchant name are updated, and checkDeliveryAddress
 * fetches the default address and opens the address screen before this one finishes.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;

import app.callback.ResponseCallback;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.store.entity.Identification;
import com.zx.datamodels.store.entity.Merchant;
import com.zx.datamodels.store.entity.UserDelivery;
import com.zx.datamodels.store.request.MerchantIdentificationRequest;

import app.util.IntentThrottle;
import app.util.PhotoTaker;
import app.util.ToastUtil;
import app.util.InputValidator;
import app.util.ActivityUtils;

import app.dialog.BottomButtonDialog;

import app.inject.ViewInjector;
import app.prefs.UserPrefs;
import app.store.StoreApi;
import app.store.StoreApi2;
import cc.fentefen.youbiquan.R;

/**
 * 填写现货商家认证资料
 */
public class IxdaFenAuthFillInfoActivity extends SwipeBackActivity {

    /**
     * Shown and read only when no user name came with the intent; validateInput checks its
     * visibility to pick where the name comes from.
     */
    @ViewInject("name_et")
    private EditText nameEditText;
    /**
     * Shows the intent's user name read-only when one was given.
     */
    @ViewInject("name_tv")
    private TextView nameTextView;

    private BottomButtonDialog loader;

    /**
     * Created in shouldInit; onActivityResult forwards every activity result to it.
     */
    private PhotoTaker resultHandler;

    private String phone;
    private String userName;

    /**
     * Decides both the service set on the Identification and which preferences are written after a
     * successful submit; it defaults to BUYER_APPLY when the intent has no type.
     */
    private short identifyType;
    private long identifyUserId;
    /**
     * Rebuilt by each validateInput call. submitAuth and its callback read the merchant from it,
     * so validateInput must have run before submitAuth.
     */
    private MerchantIdentificationRequest identificationRequest;
    private Activity hostActivity;

    private String unusedString;
    private String unusedText;

    /**
     * Starts a buyer application with only a phone. With no uid or name extras, the user id reads
     * as 0 and the name field is editable.
     */
    public static void startWithPhone(Context context, String phone){
        short identifyType = Identification.IdentifyType.BUYER_APPLY;
        Intent intent = new Intent(context, IxdaFenAuthFillInfoActivity.class);
        intent.putExtra("extra_type", (int) identifyType);
        intent.putExtra("extra_phone", phone);
        IntentThrottle.startActivity(context, intent);
    }

    /**
     * Starts with an explicit type, user id and fixed name; a null or empty userName still makes
     * the name editable.
     */
    public static void startWithUser(Context context, int identifyType, int id, String userName, String phone){
        Intent intent = new Intent(context, IxdaFenAuthFillInfoActivity.class);
        intent.putExtra("extra_type", identifyType);
        intent.putExtra("extra_uid", id);
        intent.putExtra("extra_uname", userName);
        intent.putExtra("extra_phone", phone);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ixdafen_activity_fill_info;
    }

    @Override
    protected boolean shouldInit() {
        hostActivity = this;
        // The type travels as an int extra and is narrowed back to short here.
        identifyType = (short) getIntent().getIntExtra("extra_type", Identification.IdentifyType.BUYER_APPLY.shortValue());
        identifyUserId = getIntent().getIntExtra("extra_uid", 0);
        userName = getIntent().getStringExtra("extra_uname");
        phone = getIntent().getStringExtra("extra_phone");
        resultHandler = new PhotoTaker(this);
        return true;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitleText("完善资料");
        // Item id 1 is the one the click listener below checks for.
        toolbar.addMenuItem(0, 1, 1, "下一步");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    if (validateInput()) {
                        Identification identification = new Identification();
                        // BUYER_APPLY maps to the buyer service; any other type, for example one
                        // passed through startWithUser, is treated as a seller application.
                        if(identifyType == Identification.IdentifyType.BUYER_APPLY.shortValue()) {
                            identification.setIdentifyService(Identification.Service.SPOT_GOODS_BUYER);
                        }
                        else{
                            identification.setIdentifyService(Identification.Service.SPOT_GOODS_SELLER);
                        }
                        identification.setIdentifyType(identifyType);
                        identification.setIdentifyUserId(identifyUserId);
                        // validateInput has just created identificationRequest, so the
                        // Identification joins the request that carries this attempt's merchant.
                        identificationRequest.setIdentification(identification);
                        // 提交认证
                        submitAuth();
                    }
                }
                return false;
            }
        });
    }


    @Override
    protected void initView() {
        ViewInjector.inject(this);
        // The choice made here matters later, because validateInput reads the name from whichever
        // of the two views is visible.
        if(TextUtils.isEmpty(userName)){
            nameEditText.setVisibility(View.VISIBLE);
            nameTextView.setVisibility(View.GONE);
        }
        else{
            nameEditText.setVisibility(View.GONE);
            nameTextView.setVisibility(View.VISIBLE);
            nameTextView.setText(userName);
        }
    }

    @Override
    protected void initListeners() {
    }

    // 点击事件
    @Override
    public void onClick(View v) {

    }

    private void submitAuth() {
        // No loading dialog is shown before this request; tipDialog is used only to report the
        // outcome.
        StoreApi2.applyMerchant(this, identificationRequest, new ResponseCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((Response) o);
            }

            protected void handleResponse(Response response) {
                if (response.success()) {
                    // Falls back to a fixed success text when the server message is empty.
                    if (TextUtils.isEmpty(response.getMsg())) {
                        tipDialog.showSuccess("提交申请成功");
                    } else {
                        tipDialog.showSuccess(response.getMsg());
                    }
                    // Screens registered for this action can react to the new application.
                    localBroadcastManager.sendBroadcast(new Intent("action_apply_ixdafen_merchant"));
                    // A buyer application updates only the buyer state; any other type sets both
                    // the seller state and the buyer state to 2.
                    if(identifyType == Identification.IdentifyType.BUYER_APPLY.shortValue()){
                        UserPrefs.setInt(activity, "pref_ixdafen_buyer_state", 2);
                    }
                    else {
                        UserPrefs.setInt(activity, "pref_ixdafen_state", 2);
                        UserPrefs.setInt(activity, "pref_ixdafen_buyer_state", 2);
                    }
                    // The merchant name comes from the request built in validateInput, so it is
                    // exactly the name that was submitted.
                    String merchantName = identificationRequest.getMerchant().getMerchantName();
                    UserPrefs.setString(activity, "pref_merchant_name", merchantName);
                    // Only a successful submission moves on to the delivery-address check.
                    checkDeliveryAddress();
                } else {
                    tipDialog.showFail(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError ae) {
                // A network error only dismisses the dialog, and the user stays on the form to try
                // again.
                tipDialog.dismiss();
            }

        });
    }


    private void checkDeliveryAddress() {
        StoreApi.getDefaultUserDeliveryByEmptyRequest(hostActivity, new ResponseCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((DataResponse) o);
            }

            protected void handleResponse(DataResponse<UserDelivery> userDeliveryDataResponse) {
                super.onSuccess(userDeliveryDataResponse);
                // Only code 0 counts as success here; even then the data may be null.
                if (userDeliveryDataResponse.getCode() == 0) {
                    UserDelivery ud = userDeliveryDataResponse.getData();
                    // With no default address, the add-address screen opens with the skip flag
                    // set; with one, that address opens for editing. In both cases this activity
                    // finishes after a delay, so going back does not return to the form.
                    if (ud == null) {
                        EditAddressActivity.startWithSkip(hostActivity, EditAddressActivity.TYPE_ADD, true);
                        ActivityUtils.finishDelayed(activity);
                    } else {
                        EditAddressActivity.startEdit(hostActivity, ud, true);
                        ActivityUtils.finishDelayed(activity);
                    }
                } else {
                    // A non-zero code leaves this screen open and shows only a toast.
                    ToastUtil.showShortToast(hostActivity, "地址请求失败, 操作失败");
                }
            }

            @Override
            protected void onError(VolleyError ae) {
                super.onError(ae);
                ToastUtil.showShortToast(hostActivity, "地址请求失败, 操作失败");
            }
        });
    }

    /** 输入验证 */
    private boolean validateInput() {
        // A new request on every validation means a failed or earlier attempt never leaves a stale
        // merchant in place.
        identificationRequest = new MerchantIdentificationRequest();

        String name = "";
        // For example, a user launched through startWithPhone types "  Li  " and the name becomes
        // "Li"; when a name came with the intent, it is used as is.
        if(nameEditText.getVisibility() == View.VISIBLE){
             name = nameEditText.getText().toString().trim();
        }
        else{
            name = userName;
        }
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showShortToast(this, "请填写姓名");
            return false;
        }
        // The phone always comes from the intent and never from input. This method shows no
        // message of its own when the check fails.
        if (InputValidator.isValidPhone(this, phone) == false) {
            return false;
        }
        Merchant merchant = new Merchant();
        merchant.setMerchantName(name);
        merchant.setMerchantMobile(phone);

        identificationRequest.setMerchant(merchant);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base class handles the result first, then PhotoTaker receives it.
        resultHandler.onActivityResult(requestCode, resultCode, data);
    }
}
