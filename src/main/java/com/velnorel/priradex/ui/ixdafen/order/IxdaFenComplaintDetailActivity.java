/*
 * Shows a refund, order-cancellation or arbitration request for one order and lets the signed-in
 * user act on it. The int type in the launching intent (1, 2 or 3) sets the title, the labels and
 * which sections initView shows. loadData fetches the order detail, and showOrder fills the views;
 * for refunds and cancellations it hands off to a status method that picks buttons by status code
 * and by whether the signed-in account is the order's user. Each action confirms in a dialog,
 * calls a store API and, on success, posts IxdaFenOrderStatusChangedEvent, which this activity
 * also receives, so it reloads. Rejection reasons come back as sticky EventBus events, so the bus
 * subscription follows onResume and onPause.
 */
package com.velnorel.priradex.ui.ixdafen.order;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.callback.ResponseCallback;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.model.ImageModel;
import com.velnorel.base.model.eventBus.IxdaFenCancelOrderRejectReasonEvent;
import com.velnorel.base.model.eventBus.IxdaFenRefundRejectReasonEvent;
import com.velnorel.base.ui.ShowPicsActivity;
import com.velnorel.base.ui.UpdateTextContentActivity;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.priradex.model.eventBus.IxdaFenCancelOrderApplyEvent;
import com.velnorel.priradex.model.eventBus.IxdaFenOrderStatusChangedEvent;
import com.velnorel.priradex.model.eventBus.IxdaFenRefundApplyEvent;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.store.entity.BizOrder;
import com.zx.datamodels.store.entity.Order;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.inject.ViewInjector;

import java.util.ArrayList;

import com.android.volley.VolleyError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.prefs.UserPrefs;

import cc.fentefen.youbiquan.R;

import app.store.StoreApi;
import app.store.StoreApi2;

import app.util.ActivityUtils;
import app.util.DecimalUtils;
import app.util.DialogFactory;
import app.util.DisplayOptionsFactory;
import app.util.IntegerUtils;
import app.util.IntentThrottle;
import app.util.NumberFormatter;
import app.util.ToastUtil;
import app.util.ViewHelper;

/**
 * 申请退款、撤单、仲裁
 * 1:退款;2:撤单;3:仲裁
 */
public class IxdaFenComplaintDetailActivity extends SwipeBackActivity {

    /**
     * Launch entry point: the two extra keys must match the ones read in shouldInit. An unknown
     * type falls through every type branch, so most sections keep their layout defaults.
     */
    public static void start(Context context, int type, long orderId) {
        Intent intent = new Intent(context, IxdaFenComplaintDetailActivity.class);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_order_id", orderId);
        IntentThrottle.startActivity(context, intent);
    }


    /**
     * Kept hidden by the layout until the first detail request finishes, so half-filled fields are
     * never shown.
     */
    @ViewInject("scrollView")
    private ScrollView scrollView;

    /**
     * Heading over rejectReason, shared by two modes: the rejection reason for refunds and
     * cancellations, and the arbitration result for type 3.
     */
    @ViewInject("reject_label_tv")
    private TextView rejectLabel;

    /**
     * Shows the seller's rejection reason for refunds and cancellations, or the arbitration result
     * text for type 3.
     */
    @ViewInject("reject_reason_tv")
    private TextView rejectReason;

    /**
     * 1 = refund, 2 = cancellation, 3 = arbitration, from the intent; 0 if the extra is missing.
     * Almost every display and action branch reads it.
     */
    private int complaintType;
    /**
     * Chinese word for the request kind, put in front of the title and labels. It stays null when
     * complaintType is not 1, 2 or 3.
     */
    private String typeText;
    /**
     * Null until the first successful load and replaced on each reload. cancelRefund reads its id,
     * so a refund can only be cancelled after the order has been shown.
     */
    private Order order;
    /**
     * Order id from the intent, sent to every API call except cancelRefund.
     */
    private long orderId;

    //订单状态
    @ViewInject("refund_status_tv")
    private TextView refundStatus;

    //商品名称
    @ViewInject("goods_name_tv")
    private TextView goodsName;

    //数量
    @ViewInject("quantity_tv")
    private TextView quantity;

    //单价
    @ViewInject("price_tv")
    private TextView price;

    //订单金额
    @ViewInject("order_amount_tv")
    private TextView orderAmount;

    //已退金额
    @ViewInject("refund_amount_layout")
    private View refundAmountLayout;

    /**
     * Filled only for refunds; initView hides its parent layout for the other types.
     */
    @ViewInject("amount_refunded_tv")
    private TextView amountRefunded;

    /**
     * Merchant name of the applicant side. It is left unchanged when that side has no merchant.
     */
    @ViewInject("real_name_tv")
    private TextView realName;

    /**
     * Username of the applicant: the order's user for refunds and cancellations, or the buyer or
     * seller user for arbitration, as chosen by the applier code.
     */
    @ViewInject("uname_tv")
    private TextView userName;

    //说明内容 撤单原因/申请退款原因
    @ViewInject("explain_tv")
    private TextView explain;

    //退款/撤单/仲裁说明的标题  **说明
    @ViewInject("explain_label_tv")
    private TextView explainLabel;

    //仲裁上传图片
    @ViewInject(value = "complaint_img_layout")
    private View complaintImgLayout;

    /**
     * Thumbnail of the first arbitration picture. Tapping it opens the full list.
     */
    @ViewInject(value = "complaint_img")
    private ImageView complaintImg;

    /**
     * Total picture count, shown only when there is more than one picture.
     */
    @ViewInject(value = "img_count_tv")
    private TextView imgCountTv;

    /**
     * Label text is built as typeText plus "申请人".
     */
    @ViewInject("applicant_label_tv")
    private TextView applicantLabel;

    //申请按钮
    @ViewInject("apply_btn")
    private TextView applyBtn;

    /**
     * Parent of the apply and agree/reject buttons. initView hides it for arbitration, so
     * arbitration has no actions here.
     */
    @ViewInject("action_btn_layout")
    private View actionBtnLayout;

    /**
     * Two-button row (agreeBtn, rejectBtn). It is the other choice to the single applyBtn; each
     * status branch shows at most one of them.
     */
    @ViewInject("application_btn_layout")
    private View applicationBtnLayout;

    /**
     * For the applicant its text is set to "reapply"; for the other party it keeps the layout's
     * text and means agree.
     */
    @ViewInject("agree_btn")
    private TextView agreeBtn;

    /**
     * For the applicant its text is set to "withdraw"; for the other party it keeps the layout's
     * text and means reject.
     */
    @ViewInject("reject_btn")
    private TextView rejectBtn;

    /**
     * Hidden while a request is pending or has succeeded, and whenever the reason or result text
     * is empty.
     */
    @ViewInject("reject_reason_layout")
    private View rejectReasonLayout;

    /**
     * Sticky, because the reason is posted while this activity is paused behind the text-entry
     * screen. Registering again in onResume delivers it, and the server rejection is sent here.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getRefundRejectReason(IxdaFenRefundRejectReasonEvent eventExtra) {
        rejectRefund(eventExtra.getReason());
        // Removing the sticky event stops it from being delivered again on the next onResume,
        // which would repeat the rejection request.
        EventBus.getDefault().removeStickyEvent(eventExtra);
    }

    //订单状态已经有变化
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void orderStatusChanged(IxdaFenOrderStatusChangedEvent event) {
        loadOrder();
    }

    /**
     * Same sticky delivery as the refund reason, but it rejects a cancellation request. It is
     * reached after the other party confirms a reject and types a reason.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getCancelOrderRejectReason(IxdaFenCancelOrderRejectReasonEvent eventExtra) {
        rejectCancel(eventExtra.getReason());
        EventBus.getDefault().removeStickyEvent(eventExtra);
    }

    /**
     * A sticky apply event, probably sent from the complaint form after a new request, makes this
     * screen reload. It is then removed so it is handled only once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void applyRefund(IxdaFenRefundApplyEvent event) {
        loadOrder();
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void applyCancelOrder(IxdaFenCancelOrderApplyEvent event) {
        loadOrder();
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume, not onCreate, is what makes sticky events posted while another
        // screen was in front arrive as soon as this one returns.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here means that while this activity is paused, non-sticky status events
        // are not received.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ixdafen_activity_complaint_detail;
    }

    @Override
    protected boolean shouldInit() {
        // Both extras default to 0 when missing, so a bare intent gives no type text and asks for
        // order 0.
        complaintType = getIntent().getIntExtra("extra_type", 0);
        orderId = getIntent().getLongExtra("extra_order_id", 0);
        if (complaintType == 1) {
            typeText = "退款";
        } else if (complaintType == 2) {
            typeText = "撤单";
        } else if (complaintType == 3) {
            typeText = "仲裁";
        }
        // Always returns true, so initialization goes on whatever the type is.
        return true;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        // Title is "申请" plus the type word.
        toolbar.setTitleText("申请" + typeText);
        // Menu item id 1 is the only item the listener below handles; it opens the full order
        // detail for the same order id.
        toolbar.addMenuItem(0, 1, 1, "查看原订单");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1:
                        IxdaFenOrderDetailActivity.open(activity, orderId);
                        break;
                }
                // Returns false for every item, including the handled one.
                return false;
            }
        });
    }

    @Override
    protected void initView() {
        // Injection has to happen before any @ViewInject field is touched; every view used below
        // would be null without it.
        ViewInjector.inject(this);
        explainLabel.setText(typeText + "说明");
        applicantLabel.setText(typeText + "申请人");
        // Visibility depends only on the type. Refunds show the refunded amount and action
        // buttons; cancellations drop the amount; arbitration hides actions, shows the picture
        // area and relabels the reject section as the result.
        if (complaintType == 1) {
            refundAmountLayout.setVisibility(View.VISIBLE);
            actionBtnLayout.setVisibility(View.VISIBLE);
            complaintImgLayout.setVisibility(View.GONE);
            rejectLabel.setText("驳回理由");
        } else if (complaintType == 2) {
            refundAmountLayout.setVisibility(View.GONE);
            actionBtnLayout.setVisibility(View.VISIBLE);
            complaintImgLayout.setVisibility(View.GONE);
            rejectLabel.setText("驳回理由");
        } else if (complaintType == 3) {
            rejectLabel.setText("仲裁结果");
            refundAmountLayout.setVisibility(View.GONE);
            actionBtnLayout.setVisibility(View.GONE);
            complaintImgLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void loadData() {
        // The loading indicator shown here is hidden in loadOrder's onFinish. Reloads caused by
        // events do not show it again.
        showLoading();
        loadOrder();
    }

    /**
     * Also called on every status-change or apply event, so it must stay safe to repeat: showOrder
     * sets texts, visibility and listeners again, replacing the ones from earlier loads.
     */
    private void loadOrder() {
        StoreApi2.pullOrderDetail(this, orderId, new ResponseCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((DataResponse<BizOrder>) o);
            }

            protected void handleResponse(DataResponse<BizOrder> response) {
                // Success goes to showOrder. Code 20 is treated as a deleted order: a toast, then
                // a delayed finish. Any other failure leaves the screen as it was, with no
                // message.
                if (response.success()) {
                    BizOrder data = response.getData();
                    showOrder(data);
                } else if (response.getCode() == 20) {
                    ToastUtil.showShortToast(activity, "订单已删除");
                    ActivityUtils.finishDelayed(activity);
                }
            }

            @Override
            protected void onFinish() {
                // onFinish reveals the scroll view even when the request failed, so the user is
                // not left with a blank screen.
                super.onFinish();
                hideLoading();
                scrollView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showOrder(BizOrder bizOrder) {
        // A missing wrapper or missing order leaves the views as they were and keeps the previous
        // order field.
        if (bizOrder == null || bizOrder.getOrder() == null) {
            return;
        }
        this.order = bizOrder.getOrder();
        // Only the first product is shown, so the order must have at least one product.
        goodsName.setText(order.getOrderProducts().get(0).getProductName());
        String quantityStr = String.valueOf(order.getOrderProducts().get(0).getProductQuantity());
        quantity.setText(quantityStr);
        // The unit price uses formatValueOrDash, while the totals go through
        // DecimalUtils.formatDecimal.
        price.setText("￥ " + NumberFormatter.formatValueOrDash(order.getOrderProducts().get(0).getProductPrice()));
        orderAmount.setText("￥ " + DecimalUtils.formatDecimal(order.getOrderTotal()));
        // For refunds and cancellations the applicant is always the order's user and buyer
        // merchant, and the explanation is the cancel remark.
        if (complaintType == 1) { //退款
            userName.setText(order.getUser().getUserName());
            if (order.getBuyerMerchant() != null) {
                realName.setText(order.getBuyerMerchant().getMerchantName());
            }
            explain.setText(order.getCancelRemark());
            amountRefunded.setText("￥ " + DecimalUtils.formatDecimal(order.getRefundTotal())); //已退款
            showRefundStatus(order);
        } else if (complaintType == 2) { //撤单
            userName.setText(order.getUser().getUserName());
            if (order.getBuyerMerchant() != null) {
                realName.setText(order.getBuyerMerchant().getMerchantName());
            }
            explain.setText(order.getCancelRemark());
            showCancelStatus(order);
        } else if (complaintType == 3) { //仲裁
            // For arbitration, the applier code picks the side: 1 shows the order's user and buyer
            // merchant, 2 shows the seller user and seller merchant. Any other result touches
            // neither field.
            if (IntegerUtils.intOrZero(order.getArbitrationApplier()) == 1) {
                userName.setText(order.getUser().getUserName());
                if (order.getBuyerMerchant() != null) {
                    realName.setText(order.getBuyerMerchant().getMerchantName());
                }
            } else if (IntegerUtils.intOrZero(order.getArbitrationApplier()) == 2) {
                userName.setText(order.getSellerUser().getUserName());
                if (order.getSellerMerchant() != null) {
                    realName.setText(order.getSellerMerchant().getMerchantName());
                }
            }
            explain.setText(order.getArbitrationReason());
            // The arbitration result reuses the reject-reason row; initView has already relabelled
            // it as the result.
            if (!TextUtils.isEmpty(order.getArbitrationResult())) {
                rejectReason.setText(order.getArbitrationResult());
                rejectReasonLayout.setVisibility(View.VISIBLE);
            } else {
                rejectReasonLayout.setVisibility(View.GONE);
            }
            // Only status 3 counts as a result being available; every other arbitration status
            // shows "in arbitration".
            if (order.getArbitrationStatus() == 3) {
                refundStatus.setText("仲裁结果已出");
                refundStatus.setVisibility(View.VISIBLE);
            } else {
                refundStatus.setText("仲裁中");
                refundStatus.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(order.getArbitrationRemarkPictures())) {
                String imgUrl = "";
                // Pictures come as one comma-separated string. For example, "a.jpg,b.jpg" gives
                // two entries, a count badge showing 2, and the first URL sent through toLargeUrl
                // for the thumbnail.
                final String[] pictures = order.getArbitrationRemarkPictures().split(",");
                if (pictures != null && pictures.length > 0) {
                    complaintImgLayout.setVisibility(View.VISIBLE);
                    imgUrl = ViewHelper.toLargeUrl(pictures[0]);
                    if (pictures.length > 1) {
                        imgCountTv.setVisibility(View.VISIBLE);
                        imgCountTv.setText(String.valueOf(pictures.length));
                    } else {
                        imgCountTv.setVisibility(View.GONE);
                    }
                    // The viewer gets every URL as stored, not through toLargeUrl, and opens at
                    // the first picture.
                    complaintImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<ImageModel> list = new ArrayList<ImageModel>();
                            for (int i = 0; i < pictures.length; i++) {
                                ImageModel imageModel = new ImageModel();
                                imageModel.setUrl(pictures[i]);
                                list.add(imageModel);
                            }
                            ShowPicsActivity.startWithList(activity, list, 0, null);
                        }
                    });
                } else {
                    complaintImgLayout.setVisibility(View.GONE);
                }
                ImageLoader.getInstance().displayImage(imgUrl, complaintImg, DisplayOptionsFactory.defaultIconOptions());
            } else {
                complaintImgLayout.setVisibility(View.GONE);
            }
        }
    }

    // 撤单状态 1001:撤单中 2001:撤单被驳回 6000:撤单成功
    private void showCancelStatus(final Order order) {
        // This branch runs when the signed-in account is the order's user, who is the applicant.
        // Otherwise the other party sees agree and reject actions.
        if (UserPrefs.isCurrentUser(this, order.getUser().getUserId())) {//当前帐号是申请方
            // The HTML label adds a grey hint asking the applicant to withdraw if they accept the
            // rejection.
            rejectLabel.setText(Html.fromHtml("驳回理由<font color='#333333'> (如果您同意驳回理由，请您取消撤单)</font>"));
            // The old listener is cleared first so that one from an earlier reload cannot survive
            // a status that sets none.
            applyBtn.setOnClickListener(null);
            // 1001 pending: the applicant gets one button to withdraw. 2001 rejected: reapply or
            // withdraw. 6000 done: no actions. Any other code changes neither buttons nor status
            // text.
            if (order.getCancelStatus() == 1001) {
                refundStatus.setText("撤单中");
                refundStatus.setVisibility(View.VISIBLE);
                applicationBtnLayout.setVisibility(View.GONE);
                applyBtn.setVisibility(View.VISIBLE);
                applyBtn.setText("取消撤单");
                applyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (order != null)
                            withdrawCancel();
                    }
                });
            } else if (order.getCancelStatus() == 2001) {
                refundStatus.setText("撤单被驳回");
                refundStatus.setVisibility(View.VISIBLE);
                applicationBtnLayout.setVisibility(View.VISIBLE);
                applyBtn.setVisibility(View.GONE);
                agreeBtn.setText("重新申请");
                rejectBtn.setText("取消撤单");
                agreeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (order != null) {
                            // Reapplying reopens the complaint form with the same type and the
                            // loaded order. It answers with an apply event, which makes this
                            // screen reload.
                            IxdaFenComplainActivity.start(activity, complaintType, order);
                        }
                    }
                });
                rejectBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (order != null) {
                            withdrawCancel();
                        }
                    }
                });
            } else if (order.getCancelStatus() == 6000) {
                refundStatus.setText("撤单成功");
                refundStatus.setVisibility(View.VISIBLE);
                applicationBtnLayout.setVisibility(View.GONE);
                applyBtn.setVisibility(View.GONE);
            }

        } else {
            rejectLabel.setText("驳回理由");
            // Other party: only a pending request (1001) gets agree and reject, each behind a
            // confirmation dialog. Finished states show only the status text.
            if (order.getCancelStatus() == 1001) {
                refundStatus.setText("撤单中");
                refundStatus.setVisibility(View.VISIBLE);
                applicationBtnLayout.setVisibility(View.VISIBLE);
                applyBtn.setVisibility(View.GONE);
                agreeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogFactory.newAlertDialogBuilder(activity).setMessage("确定同意对方的撤单申请吗?")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        cancelOrder();
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                });
                rejectBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogFactory.newAlertDialogBuilder(activity).setMessage("确定驳回对方的撤单申请吗?")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // This only opens the text-entry screen. The typed reason
                                        // is sent by the sticky cancel-reject subscriber when this
                                        // activity resumes.
                                        UpdateTextContentActivity.start(activity, 7, null, "填写驳回理由");
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                });
            } else if (order.getCancelStatus() == 6000) {
                refundStatus.setText("撤单成功");
                refundStatus.setVisibility(View.VISIBLE);
                applicationBtnLayout.setVisibility(View.GONE);
                applyBtn.setVisibility(View.GONE);
            } else if (order.getCancelStatus() == 2001) {
                refundStatus.setText("撤单已驳回");
                refundStatus.setVisibility(View.VISIBLE);
                applicationBtnLayout.setVisibility(View.GONE);
                applyBtn.setVisibility(View.GONE);
            }
        }
        // The reject reason is shown only for states other than pending and succeeded, and only
        // when the seller gave a non-empty reason.
        if (order.getCancelStatus() == 1001 || order.getCancelStatus() == 6000) {
            rejectReasonLayout.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(order.getSellerRejectReason())) {
                rejectReason.setText(order.getSellerRejectReason());
                rejectReasonLayout.setVisibility(View.VISIBLE);
            } else {
                rejectReasonLayout.setVisibility(View.GONE);
            }
        }
    }

    // 退款状态 1000:退款中 2000:退款被驳回 4000:退款成功 5000:退款失败
    private void showRefundStatus(final Order order) {
        // Same split as cancellations: the order's user is the applicant, and everyone else acts
        // as the other party.
        if (UserPrefs.isCurrentUser(this, order.getUser().getUserId())) {//当前帐号是申请方
            rejectLabel.setText(Html.fromHtml("驳回理由<font color='#333333'> (如果您同意驳回理由，请您取消退款)</font>"));
            applyBtn.setOnClickListener(null);
            // Applicant: 1000 pending lets them cancel the refund. 5000 failed and 2000 rejected
            // both lead back to the complaint form. 4000 succeeded leaves no action.
            if (order.getCancelStatus() == 1000) {
                refundStatus.setText("退款中");
                refundStatus.setVisibility(View.VISIBLE);
                applicationBtnLayout.setVisibility(View.GONE);
                applyBtn.setVisibility(View.VISIBLE);
                applyBtn.setText("取消退款");
                applyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (order != null)
                            cancelRefund();
                    }
                });
            } else if (order.getCancelStatus() == 5000) {
                refundStatus.setText("退款失败");
                refundStatus.setVisibility(View.VISIBLE);
                applicationBtnLayout.setVisibility(View.GONE);
                applyBtn.setVisibility(View.VISIBLE);
                applyBtn.setText("申请退款");
                applyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (order != null) {
                            IxdaFenComplainActivity.start(activity, complaintType, order);
                        }
                    }
                });
            } else if (order.getCancelStatus() == 2000) {
                refundStatus.setText("退款被驳回");
                refundStatus.setVisibility(View.VISIBLE);
                applicationBtnLayout.setVisibility(View.VISIBLE);
                applyBtn.setVisibility(View.GONE);
                agreeBtn.setText("重新申请");
                rejectBtn.setText("取消退款");
                agreeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (order != null) {
                            IxdaFenComplainActivity.start(activity, complaintType, order);
                        }
                    }
                });
                rejectBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (order != null)
                            cancelRefund();
                    }
                });
            } else if (order.getCancelStatus() == 4000) {
                refundStatus.setText("退款成功");
                refundStatus.setVisibility(View.VISIBLE);
                applicationBtnLayout.setVisibility(View.GONE);
                applyBtn.setVisibility(View.GONE);
            }

        } else {
            rejectLabel.setText("驳回理由");
            // Other party: only pending (1000) gets actions. Agreeing asks them to check the
            // requested amount first, and rejecting goes through the text-entry screen.
            if (order.getCancelStatus() == 1000) {
                refundStatus.setText("退款中");
                refundStatus.setVisibility(View.VISIBLE);
                applicationBtnLayout.setVisibility(View.VISIBLE);
                applyBtn.setVisibility(View.GONE);
                agreeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogFactory.newAlertDialogBuilder(activity).setMessage("请认真确认对方申请的退款金额，确定同意吗?")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        refundOrder();
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                });
                rejectBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogFactory.newAlertDialogBuilder(activity).setMessage("确定驳回对方的退款申请吗?")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // As with cancellations, the screen opened here only
                                        // collects text; the sticky refund-reject subscriber sends
                                        // the rejection.
                                        UpdateTextContentActivity.start(activity, 5, null, "填写驳回理由");
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                });
            } else if (order.getCancelStatus() == 4000) {
                refundStatus.setText("退款成功");
                refundStatus.setVisibility(View.VISIBLE);
                applicationBtnLayout.setVisibility(View.GONE);
                applyBtn.setVisibility(View.GONE);
            } else if (order.getCancelStatus() == 5000) {
                refundStatus.setText("退款失败");
                refundStatus.setVisibility(View.VISIBLE);
                applicationBtnLayout.setVisibility(View.GONE);
                applyBtn.setVisibility(View.GONE);
            } else if (order.getCancelStatus() == 2000) {
                refundStatus.setText("退款已驳回");
                refundStatus.setVisibility(View.VISIBLE);
                applicationBtnLayout.setVisibility(View.GONE);
                applyBtn.setVisibility(View.GONE);
            }
        }
        // Pending (1000) and succeeded (4000) never show a reason; rejected and failed show the
        // seller's reason if there is one.
        if (order.getCancelStatus() == 1000 || order.getCancelStatus() == 4000) {
            rejectReasonLayout.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(order.getSellerRejectReason())) {
                rejectReason.setText(order.getSellerRejectReason());
                rejectReasonLayout.setVisibility(View.VISIBLE);
            } else {
                rejectReasonLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Withdraws the applicant's own refund request after confirmation. On success it notifies
     * listeners and closes this screen after a delay.
     */
    private void cancelRefund() {
        DialogFactory.newAlertDialogBuilder(activity).setMessage("确定取消退款吗?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tipDialog.showLoading("取消退款中..");
                        // The API takes an Order, so a new one carrying only the id of the loaded
                        // order is built. The order field must already be set by showOrder.
                        Order order = new Order();
                        order.setOrderId(IxdaFenComplaintDetailActivity.this.order.getOrderId());
                        StoreApi2.cancelRefund(activity, order, new ResponseCallback() {
                            @Override
                            protected void onSuccess(Object o) {
                                handleResponse((Response) o);
                            }

                            protected void handleResponse(Response response) {
                                if (response.success()) {
                                    // The status event makes this activity reload before the
                                    // delayed finish, and also reaches any other subscribed
                                    // screens.
                                    EventBus.getDefault().post(new IxdaFenOrderStatusChangedEvent());
                                    tipDialog.showSuccess("已取消退款");
                                    ActivityUtils.finishDelayed(activity);
                                } else {
                                    tipDialog.showFail(response.getMsg());
                                }
                            }

                            @Override
                            protected void onError(VolleyError error) {
                                tipDialog.dismiss();
                            }
                        });
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * The other party agrees to the refund. On success it stays open and reloads through the
     * status event it posts.
     */
    private void refundOrder() {
        tipDialog.showLoading("退款中..");
        StoreApi2.agreeRefund(activity, orderId, new ResponseCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((Response) o);
            }

            protected void handleResponse(Response response) {
                if (response.success()) {
                    tipDialog.showSuccess("已退款");
                    EventBus.getDefault().post(new IxdaFenOrderStatusChangedEvent());
                } else {
                    tipDialog.showFail(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                tipDialog.dismiss();
            }
        });
    }

    /**
     * The other party agrees to the cancellation. Like refundOrder, it refreshes in place instead
     * of finishing.
     */
    private void cancelOrder() {
        tipDialog.showLoading("撤单中..");
        StoreApi.agreeSellerCancel(activity, orderId, new ResponseCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((Response) o);
            }

            protected void handleResponse(Response response) {
                if (response.success()) {
                    tipDialog.showSuccess("已撤单");
                    EventBus.getDefault().post(new IxdaFenOrderStatusChangedEvent());
                } else {
                    tipDialog.showFail(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                tipDialog.dismiss();
            }
        });
    }

    /**
     * Reached only from the sticky refund-reject subscriber, with the reason typed on the
     * text-entry screen.
     */
    private void rejectRefund(String rejectReason) {
        tipDialog.showLoading("驳回中..");
        StoreApi2.rejectRefund(activity, orderId, rejectReason, new ResponseCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((Response) o);
            }

            protected void handleResponse(Response response) {
                if (response.success()) {
                    tipDialog.showSuccess("已驳回");
                    EventBus.getDefault().post(new IxdaFenOrderStatusChangedEvent());
                } else {
                    tipDialog.showFail(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                tipDialog.dismiss();
            }
        });
    }

    /**
     * The cancellation counterpart of rejectRefund, reached from the sticky cancel-reject
     * subscriber.
     */
    private void rejectCancel(String rejectReason) {
        tipDialog.showLoading("驳回中..");
        StoreApi.rejectSellerCancel(activity, orderId, rejectReason, new ResponseCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((Response) o);
            }

            protected void handleResponse(Response response) {
                if (response.success()) {
                    tipDialog.showSuccess("已驳回");
                    EventBus.getDefault().post(new IxdaFenOrderStatusChangedEvent());
                } else {
                    tipDialog.showFail(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                tipDialog.dismiss();
            }
        });
    }

    /**
     * The applicant withdraws a cancellation request. This confirmation dialog has only a positive
     * button; on success it posts the status event and finishes after a delay, like cancelRefund.
     */
    private void withdrawCancel() {
        DialogFactory.newAlertDialogBuilder(activity).setMessage("确定取消撤单吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tipDialog.showLoading("取消撤单中..");
                StoreApi.cancelBuyerCancel(activity, orderId, new ResponseCallback() {
                    @Override
                    protected void onSuccess(Object o) {
                        handleResponse((Response) o);
                    }

                    protected void handleResponse(Response response) {
                        if (response.success()) {
                            tipDialog.showSuccess("已取消撤单");
                            EventBus.getDefault().post(new IxdaFenOrderStatusChangedEvent());
                            ActivityUtils.finishDelayed(activity);
                        } else {
                            tipDialog.showFail(response.getMsg());
                        }
                    }

                    @Override
                    protected void onError(VolleyError error) {
                        tipDialog.dismiss();
                    }
                });
            }
        }).show();
    }
}
