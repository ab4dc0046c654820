/*
 * Builds a permission and props screen from a Merchant passed in the intent, or from the stored
 * user when none is passed. shouldInit resolves merchant and user first and aborts the screen when
 * no user is found, because initView reads the user without null checks. initView injects the
 * annotated views, then sets up the buyer status, the seller status and the margin buttons from
 * the user and merchant flags. loadData then fetches props groups into the grid, and tapping a
 * grid item opens its detail page only after an auth check.
 */
package com.velnorel.priradex.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velnorel.base.common.viewContainer.CustomContainerGridLayout;
import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.props.PropsDetailActivity;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.Merchant;
import com.zx.datamodels.store.entity.PropsGroupBo;
import com.zx.datamodels.user.bean.entity.User;

import app.util.BooleanUtils;
import app.util.ByteUtils;
import app.util.DialogFactory;
import app.util.IntentThrottle;
import app.util.LongUtils;
import app.util.StatEvents;
import app.inject.ViewInjector;
import app.prefs.UserPrefs;
import app.props.PropsGroupAdapter;
import app.callback.ResponseCallback;
import api.ApiEndpoints;
import cc.fentefen.youbiquan.R;
import app.priradex.common.PriradexHelper;

import java.math.BigDecimal;
import java.util.List;

/**
 * Shows the user's buyer and seller priradex permissions, the margin actions that go with
 * seller permission, and a grid of props groups. The user comes from the passed merchant, or from
 * the stored user when no merchant is passed.
 */
public class PriradexPropsAndPermissionActivity extends com.velnorel.base.ui.swipeback.SwipeBackActivity {

    /**
     * The same key is written by start and read back in shouldInit.
     */
    private final static String extraMerchantKey = "extra_merchant";

    /**
     * The merchant may be null; the screen then falls back to the stored user and shows the seller
     * permission as not yet applied.
     */
    public static void start(Context context, Merchant merchant) {
        Intent intent = new Intent(context, PriradexPropsAndPermissionActivity.class);
        intent.putExtra(extraMerchantKey, merchant);
        IntentThrottle.startActivity(context, intent);
    }

    @ViewInject("buyer_permission_status")
    private TextView buyerPermissionStatus;

    @ViewInject("seller_permission_status")
    private TextView sellerPermissionStatus;

    @ViewInject("membership_status_tv")
    private TextView membershipStatusTv;

    @ViewInject("margin_layout")
    private View marginLayout;
    @ViewInject("btn_right_1")
    private TextView btnRight1;
    @ViewInject("btn_right_2")
    private TextView btnRight2;

    @ViewInject("props_container")
    private CustomContainerGridLayout propsContainer;

    /**
     * Created in initView and filled by loadPropsGroups after each successful response.
     */
    private PropsGroupAdapter propsAdapter;

    private Merchant merchant;
    private User user;

    @Override
    protected int getLayoutId() {
        return R.layout.priradex_activity_props_and_permission;
    }

    @Override
    protected boolean shouldInit() {
        merchant = (Merchant) getIntent().getSerializableExtra(extraMerchantKey);
        if (merchant != null) {
            user = merchant.getUser();
        } else {
            user = UserPrefs.loadUser(this);
        }
        // Both sources can yield no user; the activity then finishes and returns false, since
        // initView would dereference user.
        if (user == null) {
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitle("包托权限/道具");
    }

    @Override
    protected void initView() {

        // Injection must run before any @ViewInject field is touched below.
        ViewInjector.inject(this);

        propsAdapter = new PropsGroupAdapter(this);
        propsContainer.setAdapter(propsAdapter);

        // buyerPermissionStatus
        if (user.getBuyerMct()) {
            // Buyer permission granted: grey text with the background drawable removed. Otherwise
            // the else branch turns the label into an orange button that opens the auth agreement.
            buyerPermissionStatus.setText("已开通");
            buyerPermissionStatus.setTextColor(getResources().getColor(R.color.c_aaa));
            buyerPermissionStatus.setBackgroundResource(0);
            buyerPermissionStatus.setOnClickListener(null);
        } else {
            buyerPermissionStatus.setText("申请");
            buyerPermissionStatus.setTextColor(getResources().getColor(R.color.white));
            buyerPermissionStatus.setBackgroundResource(R.drawable.app_selector_orange_round_bg);
            buyerPermissionStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PriradexAuthAgreementActivity.launch(activity);
                }
            });
        }

        if (merchant == null) {
            // Without a merchant there is no seller record or margin data, so the seller label
            // always offers to apply and the margin row is hidden.
            sellerPermissionStatus.setText("申请");
            sellerPermissionStatus.setTextColor(getResources().getColor(R.color.white));
            sellerPermissionStatus.setBackgroundResource(R.drawable.app_selector_orange_round_bg);
            sellerPermissionStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PriradexAuthAgreementActivity.launch(activity);
                }
            });
            marginLayout.setVisibility(View.GONE);

        } else if (user.getHsMct()) {
            // Seller permission granted: the label is disabled, and the margin row is shown and
            // filled from the merchant's review and margin fields.
            sellerPermissionStatus.setText("已开通");
            sellerPermissionStatus.setTextColor(getResources().getColor(R.color.c_aaa));
            sellerPermissionStatus.setBackgroundResource(0);
            sellerPermissionStatus.setEnabled(false);

            marginLayout.setVisibility(View.VISIBLE);
            // btnRight2 starts enabled here; the branches below disable it for the states that are
            // under review.
            btnRight2.setEnabled(true);

            if (BooleanUtils.unboxBoolean(merchant.isPassHSMerchantReview())) {

                // BigDecimal.compareTo returns -1 only when the amount is strictly positive. For
                // example, an amount of 500 gives -1 and takes the paid branch, while 0.00 gives 0
                // and falls to the unpaid branch.
                if (merchant.getHostStockMarginsAmount() != null
                        && BigDecimal.ZERO.compareTo(merchant.getHostStockMarginsAmount()) == -1) {
                    // 已缴纳保证金

                    if (BooleanUtils.unboxBoolean(merchant.isPassHSMarginReview())) {
                        // Once the margin review has passed, btnRight2 becomes a top-up button
                        // that opens the margin application; while it is pending, the button is
                        // disabled.
                        btnRight2.setText("申请补缴");
                        btnRight2.setEnabled(true);
                        btnRight2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PriradexApplyMarginsActivity.launch(activity);
                            }
                        });

                    } else {
                        btnRight2.setText("补缴审核中");
                        btnRight2.setEnabled(false);
                    }

                    btnRight2.setVisibility(View.VISIBLE);

                    // The refund action sends no request; it only shows a dialog telling the user
                    // to contact support.
                    btnRight1.setText("申请退保证金");
                    btnRight1.setVisibility(View.VISIBLE);
                    btnRight1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogFactory.newAlertDialogBuilder(activity).setMessage("申请退保证金，需要联系我们客服")
                                    .setPositiveButton("知道了", null).show();
                        }
                    });

                } else {
                    // 尚未缴纳保证金

                    byte marginState = ByteUtils.unboxByte(merchant.getHostStockMarginsState());
                    // A margin state of 2 disables btnRight2. Every other state keeps it enabled
                    // from the earlier setEnabled(true) and attaches the pay-margin listener.
                    if (marginState == (byte) 2) {
                        btnRight2.setText("保证金审核中");
                        btnRight1.setVisibility(View.GONE);
                        btnRight2.setEnabled(false);

                    } else {
                        btnRight2.setText("缴纳保证金");
                        btnRight1.setVisibility(View.GONE);
                        btnRight2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PriradexApplyMarginsActivity.launch(activity);
                            }
                        });

                    }

                }

            }

        } else {

            // The host stock state is compared as a byte. Values below 2 offer a fresh
            // application, 7 or 4 offer a reapplication, and every other value (2, 3, 5, 6 or
            // above 7) shows a disabled under-review label. In all three cases the margin row is
            // hidden.
            if (ByteUtils.unboxByte(merchant.getHostStockState()) < (byte) 2) {
                sellerPermissionStatus.setText("申请");
                sellerPermissionStatus.setTextColor(getResources().getColor(R.color.white));
                sellerPermissionStatus.setBackgroundResource(R.drawable.app_selector_orange_round_bg);
                sellerPermissionStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PriradexAuthAgreementActivity.launch(activity);
                    }
                });
                marginLayout.setVisibility(View.GONE);

            } else if (ByteUtils.unboxByte(merchant.getHostStockState()) == (byte) 7
                    || ByteUtils.unboxByte(merchant.getHostStockState()) == (byte) 4) {
                sellerPermissionStatus.setText("重新申请");
                sellerPermissionStatus.setTextColor(getResources().getColor(R.color.white));
                sellerPermissionStatus.setBackgroundResource(R.drawable.app_selector_orange_round_bg);
                sellerPermissionStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PriradexAuthAgreementActivity.launch(activity);
                    }
                });
                marginLayout.setVisibility(View.GONE);
            } else {
                sellerPermissionStatus.setText("审核中");
                sellerPermissionStatus.setTextColor(getResources().getColor(R.color.c_aaa));
                sellerPermissionStatus.setBackgroundResource(0);
                sellerPermissionStatus.setEnabled(false);
                marginLayout.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void initListeners() {

        propsContainer.setOnItemClickListener(new CustomContainerGridLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The click is logged with the group name before the auth check, so it is counted
                // even when checkPriradexAuth rejects it.
                StatEvents.logEventWithLabel(activity, "click_priradex_props_item_275",
                        propsAdapter.getItem(position).getPropsGroup().getPropsGroupName());
                // The props detail page opens only if checkPriradexAuth with 11 returns true;
                // otherwise the click ends after being logged.
                if (PriradexHelper.checkPriradexAuth(activity, 11)) {
                    // A null group id is sent as 0 through longOrZero. The 150 matches the value
                    // used in pullPropsGroups.
                    PropsDetailActivity.start(activity,
                            LongUtils.longOrZero(propsAdapter.getItem(position).getPropsGroup()
                                    .getPropsGroupId()),
                            150, UserPrefs.getUserId(activity));
                }

            }
        });
    }

    @Override
    protected void loadData() {
        // showLoading here is paired with hideLoading in the request's onFinish.
        showLoading();
        // The strategy string is passed straight through to the API call.
        loadPropsGroups("network_else_cache");
    }

    private void loadPropsGroups(String loadStrategy) {
        ApiEndpoints.pullPropsGroups(this, 150, loadStrategy,
                new ResponseCallback<DataResponse<List<PropsGroupBo>>>() {

                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }

                    @Override
                    protected void onSuccess(DataResponse<List<PropsGroupBo>> responseBody) {
                        handleResponse(responseBody);
                    }

                    protected void handleResponse(DataResponse<List<PropsGroupBo>> responseBody) {
                        if (responseBody.success()) {
                            List<PropsGroupBo> propsGroupList = responseBody.getData();

                            // The grid is replaced only on success; a failed response keeps
                            // whatever groups are already shown.
                            propsAdapter.clearItems();
                            propsAdapter.addItems(propsGroupList);
                            propsAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

}
