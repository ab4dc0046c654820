/*
 * Collects a star rating and a text review for an order's product and posts them. start packs the
 * type, order id, product id and product name into the intent, and shouldInit reads them back.
 * initView binds the views, wires the close and confirm buttons, loads the order detail and scales
 * the background once its width is known. The confirm handler checks the rating and text, then
 * posts the review with the order id and type. On success it announces the change and finishes
 * after a short delay; on failure it shows the server message.
 */
package com.velnorel.priradex.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import app.callback.ResponseCallback;
import app.inject.ViewInjector;
import app.store.StoreApi2;
import app.util.DialogFactory;
import app.util.ImageCompressor;
import app.util.IntentThrottle;
import app.util.ResourceUtil;
import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.BaseActivity;
import com.velnorel.common.utils.StringUtils;
import com.velnorel.priradex.model.eventBus.IxdaFenOrderStatusChangedEvent;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.BizOrder;
import org.greenrobot.eventbus.EventBus;
import cc.fentefen.youbiquan.R;

public class PriradexOrderCommentActivity extends BaseActivity {

    /**
     * type decides how completion is announced. Type 1 sends the local order-changed broadcast,
     * and any other value posts a IxdaFenOrderStatusChangedEvent.
     */
    public static void start(final Activity context,
                             int type, Long orderId, Long productId, String productName) {
        Intent intent = new Intent(context, PriradexOrderCommentActivity.class);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_order_id", orderId);
        intent.putExtra("extra_order_product_id", productId);
        intent.putExtra("extra_order_product_name", productName);
        // Started for result with request code 0, so the caller's onActivityResult runs after this
        // screen finishes.
        IntentThrottle.startActivityForResultThrottled(context, intent, 0);
    }

    @ViewInject("priradex_order_comment_page_bg")
    private ImageView pageBackground;
    @ViewInject("priradex_order_comment_close_btn")
    private ImageView closeButton;
    @ViewInject("priradex_order_product_name")
    private TextView productNameView;
    @ViewInject("priradex_order_comment_star")
    private RatingBar ratingBar;
    @ViewInject("priradex_order_comment_confirm")
    private TextView confirmButton;
    @ViewInject("priradex_order_comment_content_tv")
    private EditText contentEdit;

    private Handler handler = new Handler();

    private int type;
    private Long orderId;
    private String productName;
    private Long productId;

    @Override
    protected int getLayoutId(){
        return ResourceUtil.getLayoutResource(this, "priradex_order_comment");
    }


    @Override
    protected boolean shouldInit() {
        // A missing type counts as 1, so completion then uses the local broadcast. Missing ids
        // become 0.
        type = getIntent().getIntExtra("extra_type",1);
        orderId = getIntent().getLongExtra("extra_order_id",0);
        productId = getIntent().getLongExtra("extra_order_product_id",0);
        productName = getIntent().getStringExtra("extra_order_product_name");
        return true;
    }

    @Override
    protected void initToolbar() {
        toolbar.setTitle(getString(ResourceUtil.getStringResource(this,"priradex_order_refund_apply")));
        setupBackNavigation();

    }

    @Override
    protected void initView() {
        ViewInjector.inject(this);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });

        productNameView.setText(productName);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEdit.getText().toString();
                final float score = ratingBar.getRating();
                // A rating of 0 means no star was set. Both that and empty text are rejected with
                // an error tip, and no request is sent.
                if(score == 0){
                    tipDialog.showError("评价分数不能少于半颗星哦");
                }else if(StringUtils.isEmpty(content)){
                    tipDialog.showError("评价内容不能为空哦");
                }else {
                    // The loading indicator shown here is hidden in onFinish, whatever the
                    // outcome.
                    showLoading();
                    StoreApi2.postReview(PriradexOrderCommentActivity.this, orderId, type,
                            content,score, new ResponseCallback() {
                                @Override
                                protected void onSuccess(Object o) {
                                    handleResponse((Response)o);
                                }

                                protected void handleResponse(Response response) {
                                    if (response.getCode() == 0) {
                                        tipDialog.showSuccess("评价成功");
                                        // The notification and finish wait 500 ms, so the success
                                        // tip stays on screen before the activity closes.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(type == 1){
                                                    LocalBroadcastManager.getInstance(PriradexOrderCommentActivity.this).sendBroadcast(new Intent("action_priradex_order_changed"));
                                                } else {
                                                    EventBus.getDefault().post(new IxdaFenOrderStatusChangedEvent());
                                                }
                                                finish();
                                            }
                                        }, 500);
                                    } else {
                                        // Any non-zero code shows an alert with the server's
                                        // message. Its button only dismisses the dialog, and the
                                        // screen stays open for another try.
                                        DialogFactory.newAlertDialogBuilder(PriradexOrderCommentActivity.this).setTitle("操作失败")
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
                                    hideLoading();
                                }
                            });
                }
            }
        });

        // Requests the order detail; showOrder hides the loading indicator only when the response
        // carries an order.
        loadOrder();

        pageBackground.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes this run for the first frame only, after
                // layout has given the view its width.
                pageBackground.getViewTreeObserver().removeOnPreDrawListener(this);
                int measuredWidth = pageBackground.getWidth();
                // The drawable is decoded at full size and scaled to the view's width, and the
                // full-size bitmap is recycled after scaling.
                Bitmap originBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.priradex_post_category_bg);
                Bitmap bitmap = ImageCompressor.scaleToWidth(originBitmap, measuredWidth);
                originBitmap.recycle();
                pageBackground.setImageBitmap(bitmap);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.app_slide_in_bottom);
                        animation.setInterpolator(new OvershootInterpolator());
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                }, 200);
                // Returning true lets the current frame go ahead and draw.
                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    private void loadOrder() {
        showLoading();
        StoreApi2.pullOrderDetail(this, orderId, new ResponseCallback<DataResponse<BizOrder>>() {
            @Override
            protected void onSuccess(DataResponse<BizOrder> response) {
                showOrder(response.getData());
            }
        });
    }

    protected void showOrder(BizOrder order) {
        // A null order leaves the loading indicator showing.
        if (order == null) {
            return;
        }
        hideLoading();

    }

    @Override
    protected void initListeners() {
    }
}
