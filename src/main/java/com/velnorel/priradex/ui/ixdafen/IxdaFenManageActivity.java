/*
 * Shows a management menu for one product and turns each button tap into either a server edit
 * request or a hand-off to the pin or move screen. The launch extras carry the product, its id,
 * and its current pin and lock flags. Those two flags decide the button labels, which buttons are
 * enabled, and which action code a tap sends. The submit helpers fill the shared editAction,
 * actionParam and toastText fields before sendRequest reads them. On a zero response code the
 * screen waits half a second, posts an EditIxdaFenProductEvent with the action code, and closes.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import app.callback.ResponseCallback;

import app.inject.ViewInjector;

import app.store.StoreApi;

import app.util.IntentThrottle;
import app.util.ToastUtil;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.priradex.model.eventBus.EditIxdaFenProductEvent;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.store.entity.Product;

import org.greenrobot.eventbus.EventBus;

import cc.fentefen.youbiquan.R;

public class IxdaFenManageActivity extends SwipeBackActivity {

    /**
     * Extra keys for the pin and lock flags; start writes them and shouldInit reads them back, so
     * both sides use these same constants.
     */
    private static final String topStatusKey = "top_status";
    private static final String lockStatusKey = "lock_status";

    private Activity activity;
    private long productId;
    private Product product;
    private boolean topStatus;
    private boolean lockStatus;

    @ViewInject("tv_top")
    private TextView tvTop;
    @ViewInject("tv_move")
    private TextView tvMove;
    @ViewInject("tv_delete")
    private TextView tvDelete;
    @ViewInject("tv_up")
    private TextView tvUp;
    @ViewInject("tv_bottom")
    private TextView tvBottom;
    @ViewInject("tv_lock")
    private TextView tvLock;

    /**
     * Request state shared by the submit helpers and sendRequest: editAction is the action code
     * sent to actionSpotCategoryOwner and later copied into the posted event, actionParam is sent
     * alongside it, and toastText is shown only when the response code is 0.
     */
    private int editAction;
    private String actionParam;
    private String toastText;
    /**
     * onClick checks this flag before any other branch and, while it is true, answers every tap
     * with a wait toast and sends nothing.
     */
    private boolean blocked;

    /**
     * Packs the product as a Serializable extra, along with its id and both status flags, then
     * launches the screen through IntentThrottle.
     */
    public static void start(Context activity, long productId, Product product, boolean topStatus, boolean lockStatus) {
        Intent starter = new Intent(activity, IxdaFenManageActivity.class);
        starter.putExtra("extra_product", product);
        starter.putExtra("extra_product_id", productId);
        starter.putExtra(topStatusKey, topStatus);
        starter.putExtra(lockStatusKey, lockStatus);
        IntentThrottle.startActivity(activity, starter);
    }

    @Override
    protected boolean shouldInit() {
        this.activity = this;
        Intent intent = getIntent();
        this.product = (Product) intent.getSerializableExtra("extra_product");
        // A missing id falls back to 0, and that 0 would then be sent with every request.
        this.productId = intent.getLongExtra("extra_product_id", 0l);
        this.topStatus = intent.getBooleanExtra(topStatusKey, false);
        this.lockStatus = intent.getBooleanExtra(lockStatusKey, false);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_spot_goods_manage;
    }

    @Override
    protected void initView() {
        super.initView();
        ViewInjector.inject(this);
        tvTop.setOnClickListener(this);
        tvBottom.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvUp.setOnClickListener(this);
        tvMove.setOnClickListener(this);
        tvLock.setOnClickListener(this);
        // Runs after injection, so labels and enabled states match the flags passed in at launch
        // before the user can tap anything.
        updateStatusViews();
    }

    /**
     * While the product is pinned, the up and down buttons are disabled, so action codes 3 and 4
     * are only sent for an unpinned product.
     */
    private void updateStatusViews() {
        if (topStatus) {
            tvTop.setText("取消置顶");
            tvUp.setEnabled(false);
            tvBottom.setEnabled(false);
        } else {
            tvTop.setText("置顶");
            tvUp.setEnabled(true);
            tvBottom.setEnabled(true);
        }

        //是否锁定状态
        if (lockStatus) {
            tvLock.setText("解锁");
        } else {
            tvLock.setText("锁定");
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        /**
         * 设置页面被block
         */
        if(blocked){
            ToastUtil.showShortToast(activity, "操作进行中，请稍候");
            return;
        }
        
        // A pinned product is unpinned directly with action 2. An unpinned one first needs a pin
        // type and position chosen in IxdaFenManageTopActivity, so this screen opens that one and
        // closes itself.
        if (v == tvTop) {
            if (topStatus) {
                submitTop();
            } else {
                IxdaFenManageTopActivity.start(this, productId);
                finish();
            }
        } else if (v == tvBottom) {
            submitAction(4, "已下移");
        } else if (v == tvDelete) {
            submitAction(8, "已删除");
        } else if (v == tvUp) {
            submitAction(3, "已上移");
        } else if (v == tvMove) {
            // The move screen receives the whole product, because it uses the product's category
            // to drop the current category from its choices.
            IxdaFenManageMoveActivity.start(this, productId,product);
            finish();
        } else if (v == tvLock) {
            submitLock();
        }
    }

    /**
     * Sends one of the fixed action codes with an empty parameter; text becomes the success toast.
     */
    private void submitAction(int action, String text) {
        toastText = text;
        editAction = action;
        actionParam = "";
        sendRequest();
    }

    private void submitLock() {
        // The current lock flag picks the opposite operation: a locked product sends 6, an
        // unlocked one sends 5.
        if (lockStatus) {
            toastText = "已解锁";
            editAction = 6;  //解锁操作
            actionParam = "";
        } else {
            toastText = "已锁定";
            editAction = 5;  //锁定操作
            actionParam = "";
        }
        sendRequest();
    }

    private void submitTop() {
        editAction = 2;
        actionParam = "";
        toastText = "已取消置顶";
        sendRequest();
    }

    private void sendRequest() {
        showLoading();
        // The callback reads editAction and toastText only when the response arrives, so whatever
        // values those fields hold at that moment are the ones used for the toast and the event.
        StoreApi.actionSpotCategoryOwner(activity, editAction, actionParam, productId, new ResponseCallback() {
            @Override
            protected void onSuccess(Object data) {
                handleResponse((Response) data);
            }

            protected void handleResponse(Response response) {
                // Runs the base success handling first, then treats only code 0 as success; any
                // other code clears the loading view and shows a failure toast.
                super.onSuccess(response);
                if (response.getCode() == 0) {
                    ToastUtil.showShortToast(activity, toastText);
                    // The 500 ms delay keeps the success toast and loading view up briefly before
                    // the event is posted and the screen closes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            notifyEditAndFinish();
                        }
                    }, 500);
                } else {
                    hideLoading();
                    ToastUtil.showShortToast(activity, "操作失败");
                }
            }
        });
    }

    /**
     * Listeners receive the product id and the action code that just succeeded, so they can update
     * that single product.
     */
    private void notifyEditAndFinish() {
        EditIxdaFenProductEvent event = new EditIxdaFenProductEvent(productId);
        event.setEditAction(editAction);
        EventBus.getDefault().post(event);
        finish();
    }

    @Override
    protected void loadData() {
        super.loadData();
        setupBackNavigation();
        toolbar.setTitle("管理");

    }

}
