/*
 * Collects a pin type and a position from 1 to 15 for one product, then sends them to the server
 * as action 1. The three tabs set sortType to 1, 2 or 3 and restyle so that only the tapped tab
 * stays highlighted. The spinner row opens a dialog over the fixed options array and stores the
 * chosen index. The done button combines the two values into a parameter such as "2_5". On a zero
 * response code, the screen waits half a second, then shows a success toast, posts an
 * EditIxdaFenProductEvent carrying action 1, and closes. Any other code, or a network error, shows
 * a failure toast instead.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import app.callback.ResponseCallback;

import app.store.StoreApi;

import app.inject.ViewInjector;

import app.util.DialogFactory;
import app.util.IntentThrottle;
import app.util.ToastUtil;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.priradex.model.eventBus.EditIxdaFenProductEvent;
import com.zx.datamodels.common.response.Response;

import org.greenrobot.eventbus.EventBus;

import cc.fentefen.youbiquan.R;

public class IxdaFenManageTopActivity extends SwipeBackActivity {

    private Activity activity;
    private long productId;
    private LayoutInflater inflater;

    @ViewInject("tv_store")
    private TextView tvStore;
    @ViewInject("tv_sort")
    private TextView tvSort;
    @ViewInject("tv_plate")
    private TextView tvPlate;
    @ViewInject("tv_done")
    private TextView tvDone;

    @ViewInject("ll_btn_container")
    private LinearLayout btnContainer;

    private View spinnerView;
    private TextView valueTv;
    /**
     * Pin type sent as the first part of the parameter; it stays 1 until a tab is tapped.
     */
    private int sortType = 1;
    /**
     * Background and text color pairs loaded once in shouldInit and reused by onClick and
     * resetTabs for the highlighted and plain tab styles.
     */
    private Drawable selectedBg;
    private Drawable normalBg;
    private int selectedColor;
    private int normalColor;
    /**
     * Index into options; the position actually sent is optionIndex + 1.
     */
    private int optionIndex = 0;
    private String[] options;

    public static void start(Context activity, long productId) {
        Intent starter = new Intent(activity, IxdaFenManageTopActivity.class);
        starter.putExtra("extra_product_id", productId);
        IntentThrottle.startActivity(activity, starter);
    }

    @Override
    protected boolean shouldInit() {
        this.activity = this;
        this.inflater = LayoutInflater.from(this);
        this.productId = getIntent().getLongExtra("extra_product_id", 0l);
        normalBg = getResources().getDrawable(R.drawable.border_gray_with_radius);
        selectedBg = getResources().getDrawable(R.drawable.border_orange_with_radius);
        selectedColor = getResources().getColor(R.color.orange);
        normalColor = getResources().getColor(R.color.c_aaa);
        // Fills the labels "1" to "15", so the label at index i reads i + 1, which matches the
        // position submitSort sends.
        options = new String[15];
        for (int i = 0; i < options.length; i++) {
            options[i] = (i + 1) + "";
        }
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        ViewInjector.inject(this);
        // The spinner row is built before the listeners are attached, and it shows options[0]
        // until a choice is made.
        addOptionSpinner();
        tvStore.setOnClickListener(this);
        tvSort.setOnClickListener(this);
        tvPlate.setOnClickListener(this);
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSort();
            }
        });
    }

    private void submitSort() {
        // For example, the second tab (sortType 2) with the fifth entry (optionIndex 4) gives
        // "2_5".
        String param = sortType + "_" + (optionIndex + 1);
        showLoading();
        StoreApi.actionSpotCategoryOwner(activity, 1, param, productId, new ResponseCallback() {
            @Override
            protected void onSuccess(Object data) {
                handleResponse((Response) data);
            }

            protected void handleResponse(Response response) {
                super.onSuccess(response);
                if (response.getCode() == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            finishAndNotify();
                        }
                    }, 500);
                } else {
                    hideLoading();
                    ToastUtil.showShortToast(activity, "置顶失败");
                }

            }

            @Override
            protected void onError(VolleyError error) {
                super.onError(error);
                hideLoading();
                ToastUtil.showShortToast(activity, "置顶失败");
            }
        });
    }

    private void finishAndNotify() {
        ToastUtil.showShortToast(activity, "置顶成功");
        EditIxdaFenProductEvent event = new EditIxdaFenProductEvent(productId);
        event.setEditAction(1);
        EventBus.getDefault().post(event);
        finish();
    }

    private void addOptionSpinner() {
        View categoryView = inflater.inflate(R.layout.ixdafen_include_single_selection_spinner, null);
        ((TextView) categoryView.findViewById(R.id.category_label_tv)).setVisibility(View.GONE);
        spinnerView = categoryView.findViewById(R.id.category_spinner);
        valueTv = ((TextView) categoryView.findViewById(R.id.category_tv));
        valueTv.setText(options[0]);
        btnContainer.addView(categoryView);
        spinnerView.setOnClickListener(this);
        // This listener replaces the one set on the line above, so spinner taps open the option
        // dialog and never reach onClick.
        spinnerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Resetting all three tabs first leaves only the tapped tab highlighted.
        resetTabs();
        if (v == tvStore) {
            tvStore.setBackgroundDrawable(selectedBg);
            tvStore.setTextColor(selectedColor);
            sortType = 1;
        } else if (v == tvSort) {
            tvSort.setBackgroundDrawable(selectedBg);
            tvSort.setTextColor(selectedColor);
            sortType = 2;
        } else if (v == tvPlate) {
            tvPlate.setBackgroundDrawable(selectedBg);
            tvPlate.setTextColor(selectedColor);
            sortType = 3;
        }
    }

    private void resetTabs() {
        tvStore.setBackgroundDrawable(normalBg);
        tvStore.setTextColor(normalColor);
        tvSort.setBackgroundDrawable(normalBg);
        tvSort.setTextColor(normalColor);
        tvPlate.setBackgroundDrawable(normalBg);
        tvPlate.setTextColor(normalColor);
    }

    /**
     * Opens the single-choice dialog with the current label as the title and the current index
     * preselected; a pick updates both optionIndex and the shown value.
     */
    private void showOptionDialog() {
        final String[] items = options;
        DialogFactory.showSingleChoiceDialog(activity, options[optionIndex], items, optionIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                optionIndex = which;
                valueTv.setText(items[which]);
            }
        }).show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_spot_goods_manage_top;
    }

    @Override
    protected void loadData() {
        super.loadData();
        setupBackNavigation();
        toolbar.setTitle("置顶");

    }

}
