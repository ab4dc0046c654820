/*
 * Shows two settlement figures for the merchant belonging to the user id passed in at launch, and
 * reloads them on pull-to-refresh. loadData and the refresh handler both call requestMerchant.
 * requestMerchant fetches the merchant by user id and writes the two string amounts into the text
 * views. Its onFinish override ends the refresh indicator, and a response where success() is false
 * leaves the previous values in place.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.callback.ResponseCallback;

import app.inject.ViewInjector;

import app.store.StoreApi2;

import app.util.IntentThrottle;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.Merchant;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import cc.fentefen.youbiquan.R;

/**
 * 结算信息
 */
public class IxdaFenMerchantClearingActivity extends SwipeBackActivity {

    /**
     * User id from the launch extra, 0 when the extra is absent; it is used for every fetch.
     */
    private long uid;

    @ViewInject("ptrFrameLayout")
    private PtrFrameLayout refreshLayout;

    @ViewInject("ixdafen_merchant_un_clearing_tv")
    private TextView unclearingTv;

    @ViewInject("ixdafen_merchant_turn_over_tv")
    private TextView turnoverTv;

    public static void start(Context context, long uid) {
        Intent intent = new Intent(context, IxdaFenMerchantClearingActivity.class);
        intent.putExtra("extra_uid", uid);
        IntentThrottle.startActivity(context, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ixdafen_activity_merchant_clearing;
    }

    @Override
    protected boolean shouldInit() {
        uid = getIntent().getLongExtra("extra_uid", 0L);
        return true;
    }

    @Override
    protected void initToolbar() {

        setupBackNavigation();
        toolbar.setTitle("清算");
    }

    @Override
    protected void initView() {
        // Views must be injected here, before initListeners and loadData touch refreshLayout and
        // the text views.
        ViewInjector.inject(this);
    }

    @Override
    protected void initListeners() {
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when PtrDefaultHandler reports that the content can
                // be pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestMerchant();
            }
        });
    }

    @Override
    protected void loadData() {
        requestMerchant();
    }

    private void requestMerchant() {
        // The same request serves both the first load and each pull-to-refresh.
        StoreApi2.pullMerchantByUserId(this, uid, null, new ResponseCallback() {
            @Override
            protected void onSuccess(Object data) {
                handleResponse((DataResponse<Merchant>) data);
            }

            protected void handleResponse(DataResponse<Merchant> response) {
                if (response.success()) {
                    showMerchant(response.getData());
                }
            }

            @Override
            protected void onFinish() {
                // Completes the pull-to-refresh indicator from the callback's finish hook, so a
                // refresh started by a pull is ended here.
                refreshLayout.refreshComplete();
            }
        });
    }

    private void showMerchant(Merchant merchant) {
        // Concatenating with "" converts each value to text, so a null value is displayed as the
        // word null.
        unclearingTv.setText(merchant.getSgNeedToClearValueStr() + "");
        turnoverTv.setText(merchant.getSgClearedValueStr() + "");
    }

}
