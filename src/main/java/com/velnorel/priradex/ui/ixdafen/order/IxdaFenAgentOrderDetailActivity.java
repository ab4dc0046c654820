/*
 * Displays one store order, fetched by id, to the agent handling it. The screen shows the product,
 * the payment amounts, buyer and seller contacts, the shipping tracking numbers and the agent's
 * inspection result, plus a row of order action buttons. A fetch runs on first load, on
 * pull-to-refresh and when an IxdaFenOrderStatusChangedEvent arrives. Each of these calls
 * loadOrder, which stores the response in bizOrder and then runs bindOrderDetail,
 * renderActionButtons and showAttributes in that order. bizOrder is the state shared by all click
 * listeners, so each listener null-checks it before use.
 */
package com.velnorel.priradex.ui.ixdafen.order;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixdafen.adapter.ProductAttributeAdapter;

import app.callback.ResponseCallback;

import com.velnorel.base.common.viewContainer.CustomContainerGridLayout;
import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.model.ImageModel;
import com.velnorel.base.ui.BaseActivity;
import com.velnorel.base.ui.CommonBrowserActivity;
import com.velnorel.base.ui.ShowPicsActivity;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.base.widget.OverScrollView;
import com.velnorel.base.widget.ultraPtr.CustomPtrFrameLayout;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.priradex.model.eventBus.IxdaFenOrderStatusChangedEvent;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.BizOrder;
import com.zx.datamodels.store.entity.Merchant;
import com.zx.datamodels.store.entity.Order;
import com.zx.datamodels.store.entity.OrderAction;
import com.zx.datamodels.store.entity.OrderProduct;
import com.zx.datamodels.store.vo.ProductAttributeVo;
import com.zx.datamodels.user.bean.entity.User;

import app.priradex.common.AddressHelper;
import app.priradex.common.OrderActionHandler;

import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import app.inject.ViewInjector;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cc.fentefen.youbiquan.R;

import app.store.StoreApi2;

import app.util.ActivityUtils;
import app.util.DecimalUtils;
import app.util.DisplayOptionsFactory;
import app.util.IntegerUtils;
import app.util.IntentThrottle;
import app.util.LongUtils;
import app.util.ToastUtil;
import app.util.ViewHelper;

/**
 * 现货采购订单详情页（代理）
 *
 */
public class IxdaFenAgentOrderDetailActivity extends SwipeBackActivity {

    /**
     * Read from the "extra_order_id" intent extra in shouldInit; it falls back to 0 when the extra
     * is absent, and that value is sent unchanged to the detail request.
     */
    private long orderId;
    /**
     * Most recent successful detail response; stays null until the first fetch succeeds, which is
     * why listeners registered in initListeners check it before reading the order.
     */
    private BizOrder bizOrder;
    /**
     * Created once in shouldInit and reused by renderActionButtons to inflate one row per action
     * button.
     */
    private LayoutInflater inflater;
    /**
     * Text colours for action buttons, resolved once in shouldInit. Style 1 uses the orange
     * selector, style 3 the gray selector, and every other style the plain colour.
     */
    private ColorStateList actionTextColorOrange;
    private ColorStateList actionTextColorGray;
    private int actionTextColorDefault;

    /**
     * Its scroll position decides whether pull-to-refresh may start; see the handler in
     * initListeners.
     */
    @ViewInject("scrollView")
    private OverScrollView scrollView;

    @ViewInject("baike_btn")
    private View baikeButton;
    @ViewInject("baike_arrow")
    private View baikeArrow;

    @ViewInject("meta_name_tv")
    private TextView metaName;

    @ViewInject("goods_img")
    private ImageView goodsImage;

    @ViewInject("img_count_tv")
    private TextView imgCount;

    @ViewInject("remark_tv")
    private TextView remark;

    @ViewInject("category_container")
    private CustomContainerGridLayout categoryContainer;

    @ViewInject("category_divider")
    private View categoryDivider;

    @ViewInject("quantity_tv")
    private TextView quantity;

    @ViewInject("amount_payment_tv")
    private TextView amountPayment;

    @ViewInject("goods_payment_tv")
    private TextView goodsPayment;

    @ViewInject("agency_fee_layout")
    private View agencyFeeLayout;

    @ViewInject("agency_fee_tv")
    private TextView agencyFee;

    @ViewInject("trade_means_tv")
    private TextView tradeMeans;

    @ViewInject("seller_real_name_tv")
    private TextView sellerRealName;
    @ViewInject("seller_uname_tv")
    private TextView sellerUname;
    @ViewInject("seller_phone_no_tv")
    private TextView sellerPhone;
    @ViewInject("seller_call_btn")
    private View sellerCallButton;
    @ViewInject("seller_chat_btn")
    private View sellerChatButton;

    @ViewInject("buyer_real_name_tv")
    private TextView buyerRealName;
    @ViewInject("buyer_uname_tv")
    private TextView buyerUname;
    @ViewInject("buyer_phone_no_tv")
    private TextView buyerPhone;
    @ViewInject("buyer_call_btn")
    private View buyerCallButton;
    @ViewInject("buyer_chat_btn")
    private View buyerChatButton;
    @ViewInject("buyer_delivery_tv")
    private TextView buyerDeliveryText;
    @ViewInject("buyer_delivery_code_tv")
    private TextView buyerDeliveryCode;
    @ViewInject("buyer_delivery_code_layout")
    private View buyerDeliveryCodeLayout;

    @ViewInject("seller_delivery_tv")
    private TextView sellerDeliveryText;
    @ViewInject("seller_sending_code_tv")
    private TextView sellerSendingCode;
    @ViewInject("seller_sending_code_divider")
    private View sellerSendingCodeDivider;
    @ViewInject("seller_sending_code_layout")
    private View sellerSendingCodeLayout;

    @ViewInject("seller_sending_code_label_tv")
    private TextView sellerSendingCodeLabel;
    @ViewInject("seller_delivery_code_tv")
    private TextView sellerDeliveryCode;
    @ViewInject("seller_delivery_code_layout")
    private View sellerDeliveryCodeLayout;

    @ViewInject("order_no_tv")
    private TextView orderNo;

    @ViewInject("examine_goods_result_label")
    private TextView examineGoodsResultLabel;
    @ViewInject("examine_goods_status")
    private TextView examineGoodsStatus;

    @ViewInject("qualified_quantity_tv")
    private TextView qualifiedQuantity;

    @ViewInject("qualified_quantity_layout")
    private View qualifiedQuantityLayout;
    @ViewInject("examine_remark_tv")
    private TextView examineRemark;

    @ViewInject("examine_remark_layout")
    private View examineRemarkLayout;

    /**
     * Pull-to-refresh frame; loadOrder's onFinish calls refreshComplete on it so the header
     * retracts after either success or failure.
     */
    @ViewInject("ptrFrameLayout")
    private CustomPtrFrameLayout ptrLayout;

    @ViewInject("seller_sending_code_express_query_btn")
    private View sellerSendingExpressQueryButton;
    @ViewInject("seller_delivery_code_express_query_btn")
    private View sellerDeliveryExpressQueryButton;
    @ViewInject("buyer_delivery_code_express_query_btn")
    private View buyerDeliveryExpressQueryButton;

    @ViewInject("seller_delivery_divider")
    private View sellerDeliveryDivider;

    @ViewInject("seller_delivery_layout")
    private View sellerDeliveryLayout;

    /**
     * Rebuilt from scratch on every render; it sits inside actionBtnScrollView so a long list of
     * actions can scroll sideways.
     */
    @ViewInject("action_btn_container")
    private LinearLayout actionBtnContainer;
    @ViewInject("action_btn_framelayout")
    private View actionBtnFrameLayout;
    @ViewInject("action_btn_scrollview")
    private HorizontalScrollView actionBtnScrollView;


    /**
     * Convenience entry that never adds the new-task flag, so it needs a context that can start
     * activities directly.
     */
    public static void start(Context context, long orderId) {
        startWithNewTask(context, orderId, false);
    }

    /**
     * Set newTask to true when the context is not an Activity, because Android refuses activity
     * starts from such contexts without FLAG_ACTIVITY_NEW_TASK. IntentThrottle wraps the start
     * call instead of calling context.startActivity directly.
     */
    public static void startWithNewTask(Context context, long orderId, boolean newTask) {
        Intent intent = new Intent(context, IxdaFenAgentOrderDetailActivity.class);
        intent.putExtra("extra_order_id", orderId);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        IntentThrottle.startActivity(context, intent);
    }

    /**
     * Runs on the main thread because it leads to view updates; a status change raised anywhere in
     * the app triggers a fresh fetch so that the shown status and action buttons stay current.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void orderStatusChanged(IxdaFenOrderStatusChangedEvent event){
        loadOrder();
    }


    @Override
    protected boolean shouldInit() {
        // Registration here is balanced by the unregister in onDestroy; without that pair the bus
        // would keep a reference to the destroyed activity and still deliver events to it.
        EventBus.getDefault().register(this);
        inflater = LayoutInflater.from(activity);
        orderId = getIntent().getLongExtra("extra_order_id", 0);
        actionTextColorOrange = getResources().getColorStateList(R.color.app_selector_white_orange_pressed);
        actionTextColorGray = getResources().getColorStateList(R.color.app_selector_white_888_pressed);
        actionTextColorDefault = getResources().getColor(R.color.c_888);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ixdafen_activity_agent_order_detail;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitleText("订单详情");

        //setup menu
        toolbar.addMenuItem(0, 1, 1, "订单教程");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    CommonBrowserActivity.start(activity, 0, "", String.format("https://www.shop.example/frontend/static/article/%d", 280));
                }
                return false;
            }
        });
    }

    @Override
    protected void initView() {
        // Fills the @ViewInject fields above; every later access to those views in listeners and
        // binding relies on this call having run first.
        ViewInjector.inject(this);

        // Makes the action button strip at least as wide as the screen, so a few buttons still
        // fill the row while many buttons overflow into the horizontal scroll view.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        actionBtnFrameLayout.setMinimumWidth(dm.widthPixels);
    }

    @Override
    protected void initListeners() {
        // Turns off over-scroll at the start edge, so at the top of the page a downward drag goes
        // to the pull-to-refresh frame.
        scrollView.setIsOverStart(false);

        //下拉刷新控件
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks scrollView rather than the content argument, so a refresh starts only
                // when the scroll view is already at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Unlike loadData this skips showLoading, because the pull header already shows
                // progress.
                loadOrder();
            }
        });

        // A long press offers to copy the buyer's delivery address. The buyer and seller listeners
        // pass different mode values to AddressHelper, and returning false leaves the long click
        // unconsumed.
        buyerDeliveryText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (bizOrder != null && bizOrder.getOrder() != null) {
                    AddressHelper.showCopyMenu(activity, bizOrder.getOrder(), 2);
                }
                return false;
            }
        });

        sellerDeliveryText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (bizOrder != null && bizOrder.getOrder() != null) {
                    AddressHelper.showCopyMenu(activity, bizOrder.getOrder(), 1);
                }
                return false;
            }
        });

        // This button checks no tracking code because its layout is hidden in bindOrderDetail
        // whenever getShippingModuleCode is empty. The other two buttons check their own codes
        // directly.
        sellerSendingExpressQueryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bizOrder != null && bizOrder.getOrder() != null) {
                    CommonBrowserActivity.start(activity, CommonBrowserActivity.TYPE_COOKIE, "", String.format("https://www.shop.example/store-frontend/delivery/pages/%s", bizOrder.getOrder().getShippingModuleCode()));
                }
            }
        });
        sellerDeliveryExpressQueryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bizOrder != null && bizOrder.getOrder() != null && !TextUtils.isEmpty(bizOrder.getOrder().getAgentToSellerDeliveryCode())) {
                    CommonBrowserActivity.start(activity, CommonBrowserActivity.TYPE_COOKIE, "", String.format("https://www.shop.example/store-frontend/delivery/pages/%s", bizOrder.getOrder().getAgentToSellerDeliveryCode()));
                }
            }
        });
        buyerDeliveryExpressQueryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bizOrder != null && bizOrder.getOrder() != null && !TextUtils.isEmpty(bizOrder.getOrder().getAgentToBuyerDeliveryCode())) {
                    CommonBrowserActivity.start(activity, CommonBrowserActivity.TYPE_COOKIE, "", String.format("https://www.shop.example/store-frontend/delivery/pages/%s", bizOrder.getOrder().getAgentToBuyerDeliveryCode()));
                }
            }
        });

    }

    @Override
    protected void loadData() {
        // Only the first load shows the full-screen loading state; refreshes and event-driven
        // reloads call loadOrder directly.
        showLoading();
        loadOrder();
    }

    /**
     * Fetches the order by orderId. On success it updates bizOrder and rebinds the whole page.
     * Response code 20 means the order was deleted: the screen toasts and finishes after a delay.
     * Any other failure leaves the previous data on screen.
     */
    private void loadOrder() {
        StoreApi2.pullOrderDetail(this, orderId, new ResponseCallback() {
            @Override
            protected void onSuccess(Object result) {
                // The callback hands over an untyped result; it is cast to DataResponse and
                // treated as carrying a BizOrder.
                handleResponse((DataResponse) result);
            }

            protected void handleResponse(DataResponse<BizOrder> response) {
                if (response.success()) {
                    bizOrder = response.getData();
                    // The order matters only partly: bindOrderDetail and showAttributes read the
                    // field, while renderActionButtons gets it passed in but also reads
                    // this.bizOrder for the deleted flag.
                    bindOrderDetail();
                    renderActionButtons(actionBtnContainer, bizOrder);
                    showAttributes();
                } else if (response.getCode() == 20) {
                    ToastUtil.showShortToast(activity, "订单已删除");
                    ActivityUtils.finishDelayed(activity);
                }
            }

            @Override
            protected void onFinish() {
                // Runs after both success and failure. It reveals the scroll views and ends the
                // refresh animation, so a failed first load still shows the page and clears the
                // loading state.
                hideLoading();
                actionBtnScrollView.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.VISIBLE);
                ptrLayout.refreshComplete();
            }
        });
    }

    /**
     * 绑定订单数据至视图
     */
    private void bindOrderDetail() {
        // Call and chat buttons are disabled before binding. Android's setOnClickListener makes a
        // view clickable again, so only the parties present in this response end up with working
        // buttons, and listeners left over from an earlier load cannot fire.
        buyerCallButton.setClickable(false);
        sellerCallButton.setClickable(false);
        buyerChatButton.setClickable(false);
        sellerChatButton.setClickable(false);

        // With no order or no products, the page keeps whatever was bound before, and the four
        // contact buttons stay disabled.
        if (bizOrder == null || bizOrder.getOrder() == null || CollectionUtils.isEmpty(bizOrder.getOrder().getOrderProducts())) {
            return;
        }
        final Order order = bizOrder.getOrder();

        // Only the first product is shown; the page assumes a single-product order.
        final OrderProduct product = order.getOrderProducts().get(0);
        // A baike meta id above zero (null counts as 0) shows the arrow and opens the info page.
        // Otherwise the arrow is hidden and the row is made unclickable, which also silences a
        // listener attached by an earlier load.
        if(LongUtils.longOrZero(product.getBaikeMetaId()) > 0){
            baikeArrow.setVisibility(View.VISIBLE);
            baikeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getString(R.string.base_action_WebInfoDetailActivity));
                    intent.putExtra("extra_type", 140);
                    intent.putExtra("extra_id",  LongUtils.longOrZero(product.getBaikeMetaId()));
                    IntentThrottle.startActivity(activity, intent);
                }
            });
        }else{
            baikeArrow.setVisibility(View.GONE);
            baikeButton.setClickable(false);
        }

        metaName.setText(product.getProductName());
        remark.setText(product.getProductRemark());

        // Amounts are prefixed with the yuan sign and formatted by DecimalUtils; the quantity
        // becomes "0" when null.
        amountPayment.setText("￥ " + DecimalUtils.formatDecimal(order.getOrderTotal()));
        goodsPayment.setText("￥ " + DecimalUtils.formatDecimal(order.getGoodsTotal()));
        agencyFee.setText("￥ " + DecimalUtils.formatDecimal(order.getAgentFee()));
        quantity.setText(IntegerUtils.formatIntegerOrZero(product.getProductQuantity()));

        // Any order type other than YOUBIQUAN_GURANTEE is shown as a self-arranged trade.
        if (order.getOrderType() == Order.OrderTypeDef.YOUBIQUAN_GURANTEE) {
            tradeMeans.setText("担保交易");
        } else {
            tradeMeans.setText("自行交易");
        }

        buyerDeliveryText.setText(AddressHelper.formatDeliveryContact(order));

        final Merchant buyerMerchant = order.getBuyerMerchant();
        final User user = order.getUser();
        final Merchant sellerMerchant = order.getSellerMerchant();
        final User sellerUser = order.getSellerUser();

        // Each contact block below fills in only when its merchant or user is present; a missing
        // party leaves the old text in place and its button disabled.
        if (buyerMerchant != null) {
            buyerRealName.setText(buyerMerchant.getMerchantName());
            buyerPhone.setText(buyerMerchant.getMerchantMobile());
            buyerCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mobile number is read again at click time, and an empty number opens no
                    // dialer, even though the button is already clickable.
                    String mobile = buyerMerchant.getMerchantMobile();
                    if (!TextUtils.isEmpty(mobile)) {
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
                    }
                }
            });
        }

        if (user != null) {
            buyerUname.setText(user.getUserName());
            buyerChatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a RongIM private chat keyed by the user's id as a string, titled with
                    // the user name.
                    RongIM.getInstance().startPrivateChat(activity, String.valueOf(user.getUserId()), user.getUserName());
                }
            });
        }

        if (sellerMerchant != null) {
            sellerRealName.setText(sellerMerchant.getMerchantName());
            sellerPhone.setText(sellerMerchant.getMerchantMobile());
            sellerCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mobile = sellerMerchant.getMerchantMobile();
                    if (!TextUtils.isEmpty(mobile)) {
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
                    }
                }
            });
        }

        if (sellerUser != null) {
            sellerUname.setText(sellerUser.getUserName());
            sellerChatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.getInstance().startPrivateChat(activity, String.valueOf(sellerUser.getUserId()), sellerUser.getUserName());
                }
            });
        }

        //订单编号
        orderNo.setText(LongUtils.formatLongOrZero(order.getOrderId()));

        //照片
        String url = "";
        // The counter is hidden and the gallery click cleared before each bind, so a previous
        // order's pictures cannot show through. If there are no pictures, url stays "" and that
        // value is passed to the image loader.
        imgCount.setVisibility(View.GONE);
        goodsImage.setOnClickListener(null);
        if(!TextUtils.isEmpty(product.getPictures())) {
            // Pictures are one comma-separated string. For "a,b,c" the large form of "a" is
            // displayed, the counter shows 3, and a tap opens all three at index 0. A single URL
            // keeps the counter hidden.
            final String[] pictureUrls = product.getPictures().toString().split(",");
            if (pictureUrls != null && pictureUrls.length > 0) {
                url = ViewHelper.toLargeUrl(pictureUrls[0]);

                if (pictureUrls.length > 1) {
                    imgCount.setVisibility(View.VISIBLE);
                    imgCount.setText(String.valueOf(pictureUrls.length));
                }

                goodsImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<ImageModel> imageList = new ArrayList<>();
                        // The gallery gets the raw split URLs; only the thumbnail uses the
                        // large-size form.
                        for (int i = 0 ; i < pictureUrls.length ; i++) {
                            ImageModel imageModel = new ImageModel();
                            imageModel.setUrl(pictureUrls[i]);
                            imageList.add(imageModel);
                        }
                        ShowPicsActivity.startWithList(activity, imageList, 0, null);
                    }
                });
            }
        }
        ImageLoader.getInstance().displayImage(url, goodsImage, DisplayOptionsFactory.defaultIconOptions());

        //卖家发货快递单号
        if (!TextUtils.isEmpty(order.getShippingModuleCode())) {
            sellerSendingCodeLayout.setVisibility(View.VISIBLE);
            sellerSendingCodeDivider.setVisibility(View.VISIBLE);

            if (LongUtils.longOrZero(order.getAgentUserId()) > 0) {
                sellerSendingCodeLabel.setText("卖家发给代理的快递单号");
            } else {
                sellerSendingCodeLabel.setText("卖家发给买家的快递单号");
            }
            sellerSendingCode.setText(order.getShippingModuleCode());
        }else{
            sellerSendingCodeLayout.setVisibility(View.GONE);
            sellerSendingCodeDivider.setVisibility(View.GONE);
        }

        examineGoodsResultLabel.setText("代理验货结果");
        // Both counts null means the agent has not inspected yet, so the quantity, delivery-code
        // and remark rows are all hidden.
        if (product.getQualifiedQuantity() == null && product.getUnqualifiedQuantity() == null) {
            examineGoodsStatus.setText("未处理");

            qualifiedQuantityLayout.setVisibility(View.GONE);
            buyerDeliveryCodeLayout.setVisibility(View.GONE);
            sellerDeliveryCodeLayout.setVisibility(View.GONE);
            examineRemarkLayout.setVisibility(View.GONE);

        } else {
            qualifiedQuantityLayout.setVisibility(View.VISIBLE);
            qualifiedQuantity.setText(IntegerUtils.formatIntegerOrZero(product.getQualifiedQuantity()));


            // The agent-to-buyer code, agent-to-seller code and agent remark rows each appear only
            // when their own value is non-empty.
            if (!TextUtils.isEmpty(order.getAgentToBuyerDeliveryCode())) {
                buyerDeliveryCodeLayout.setVisibility(View.VISIBLE);
                buyerDeliveryCode.setText(order.getAgentToBuyerDeliveryCode());
            } else {
                buyerDeliveryCodeLayout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(order.getAgentToSellerDeliveryCode())) {
                sellerDeliveryCodeLayout.setVisibility(View.VISIBLE);
                sellerDeliveryCode.setText(order.getAgentToSellerDeliveryCode());
            } else {
                sellerDeliveryCodeLayout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(product.getAgentRemark())) {
                examineRemarkLayout.setVisibility(View.VISIBLE);
                examineRemark.setText(product.getAgentRemark());
            } else {
                examineRemarkLayout.setVisibility(View.GONE);
            }

            // Null counts are treated as 0. Qualified 3 and unqualified 2 gives "partially
            // qualified". Qualified 0 and unqualified 2 gives "all unqualified". Qualified 3 and
            // unqualified 0, or both 0, falls through to "all qualified".
            if (IntegerUtils.intOrZero(product.getUnqualifiedQuantity()) > 0 && IntegerUtils.intOrZero(product.getQualifiedQuantity()) > 0) {
                examineGoodsStatus.setText("部分合格");
            } else if (IntegerUtils.intOrZero(product.getUnqualifiedQuantity()) > 0) {
                examineGoodsStatus.setText("全部不合格");
            } else {
                examineGoodsStatus.setText("全部合格");
            }
        }
    }

    /**
     * 渲染订单操作按钮
     */
    private void renderActionButtons(LinearLayout actionBtnContainer, BizOrder bizOrder) {
        // Old buttons are cleared first, so an order with no server actions ends with an empty
        // strip rather than stale buttons.
        actionBtnContainer.removeAllViews();
        if (bizOrder != null) {
            final Order order = bizOrder.getOrder();
            if (order != null && !CollectionUtils.isEmpty(order.getActions())) {
                final List<OrderAction> actions = new ArrayList<>();

                // A local action always comes first. A deleted order gets a "restore order" action
                // with style 1 (orange). Otherwise it gets a "delete" action with style 3 (gray).
                // OrderActionHandler receives the action URL.
                final OrderAction deleteAction = new OrderAction();

                if(this.bizOrder.getIsDel() == true){
                    deleteAction.setActionName("还原订单");
                    deleteAction.setClickable(true);
                    deleteAction.setActionUrl("native_action_recover");
                    deleteAction.setStyle(1);
                }else{
                    deleteAction.setActionName("删除");
                    deleteAction.setClickable(true);
                    deleteAction.setActionUrl("native_action_delete");
                    deleteAction.setStyle(3);
                }
                actions.add(deleteAction);

                if (!CollectionUtils.isEmpty(order.getActions())) {
                    actions.addAll(order.getActions());
                }
                // Server actions keep their order after the local one; with two server actions the
                // strip shows three buttons.
                for (int i = 0 ; i < actions.size() ; i++) {
                    final OrderAction item = actions.get(i);
                    View actionButtonItem = inflater.inflate(R.layout.ixdafen_row_action_btn_item, actionBtnContainer, false);
                    TextView actionBtn = (TextView) actionButtonItem.findViewById(R.id.order_action_btn);
                    actionBtn.setText(item.getActionName());

                    actionBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Non-clickable actions still render but do nothing when tapped. The
                            // order captured here is the one from this render.
                            if (item.isClickable()) {
                                OrderActionHandler.handleOrderAction((BaseActivity) activity, order, item, true);
                            }
                        }
                    });

                    // Style selects both the background drawable level and the text colour: 1 maps
                    // to level 1 with orange, 3 to level 2 with gray, and any other value to level
                    // 3 with the plain colour.
                    switch (item.getStyle()) {
                        case 1:
                            actionBtn.getBackground().setLevel(1);
                            actionBtn.setTextColor(actionTextColorOrange);
                            break;
                        case 3:
                            actionBtn.getBackground().setLevel(2);
                            actionBtn.setTextColor(actionTextColorGray);
                            break;
                        default:
                            actionBtn.getBackground().setLevel(3);
                            actionBtn.setTextColor(actionTextColorDefault);

                    }

                    actionBtnContainer.addView(actionButtonItem);
                }
            }
        }

    }

    /**
     * 商品属性
     */
    private void showAttributes() {
        // Attributes come from the first product only, matching bindOrderDetail.
        if (bizOrder == null || bizOrder.getOrder() == null || CollectionUtils.isEmpty(bizOrder.getOrder().getOrderProducts())) {
            return;
        }

        OrderProduct orderProduct = bizOrder.getOrder().getOrderProducts().get(0);
        List<ProductAttributeVo> attributeList = orderProduct.getAttributeForDisp();

        // The container is emptied and a new adapter is built on every load, so attributes from a
        // previous response never stay behind.
        categoryContainer.removeAllViews();
        if (!CollectionUtils.isEmpty(attributeList)) {
            categoryContainer.setVisibility(View.VISIBLE);
            categoryDivider.setVisibility(View.VISIBLE);

            ProductAttributeAdapter productCategoryAdapter = new ProductAttributeAdapter(activity);
            categoryContainer.setAdapter(productCategoryAdapter);
            productCategoryAdapter.setItems(attributeList);
            productCategoryAdapter.notifyDataSetChanged();
        } else {
            // The divider is hidden together with an empty container, so no stray separator line
            // remains.
            categoryContainer.setVisibility(View.GONE);
            categoryDivider.setVisibility(View.GONE);
        }
    }
}
