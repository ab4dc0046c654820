/*
 * Shows the full detail of one store order and the actions the current user can take on it. The
 * order id comes in as an intent extra, and loadOrder fetches a BizOrder through StoreApi2 and
 * keeps it in bizOrder. On success it fills the screen with bindOrderInfo, bindAgentInfo (which
 * also builds the action buttons) and bindProductAttributes, in that order. The same fetch runs on
 * first load, on pull-to-refresh and on every order-status event from the EventBus. Click and
 * long-click handlers read bizOrder when they fire, so they act on whatever the last successful
 * load stored.
 */
package com.velnorel.priradex.ui.ixdafen.order;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.ResponseCallback;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.velnorel.base.common.viewContainer.CustomContainerGridLayout;
import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.model.ImageModel;
import com.velnorel.base.model.SlideFromBottomDialogButtonModel;
import com.velnorel.base.ui.BaseActivity;
import com.velnorel.base.ui.CommonBrowserActivity;
import com.velnorel.base.ui.ShowPicsActivity;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.base.view.MenuPopupItem;
import com.velnorel.base.view.MenuPopupWindow;
import com.velnorel.base.widget.OverScrollView;
import com.velnorel.base.widget.ultraPtr.CustomPtrFrameLayout;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.priradex.model.eventBus.IxdaFenOrderStatusChangedEvent;
import com.velnorel.priradex.ui.PriradexOrderHistoryActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.content.bean.entity.TermItem;
import com.zx.datamodels.store.entity.BizOrder;
import com.zx.datamodels.store.entity.Merchant;
import com.zx.datamodels.store.entity.Order;
import com.zx.datamodels.store.entity.OrderAction;
import com.zx.datamodels.store.entity.OrderProduct;
import com.zx.datamodels.store.vo.ProductAttributeVo;
import com.zx.datamodels.user.bean.entity.User;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.util.ActivityUtils;
import app.util.BooleanUtils;
import app.util.DecimalUtils;
import app.util.DisplayOptionsFactory;
import app.util.IntegerUtils;
import app.util.IntentThrottle;
import app.util.LongUtils;
import app.util.NumberFormatter;
import app.util.ToastUtil;
import app.util.ViewHelper;

import app.dialog.BottomButtonDialog;

import app.inject.ViewInjector;

import app.store.StoreApi2;

import app.priradex.common.AddressHelper;
import app.priradex.common.OrderActionHandler;
import app.priradex.common.PaymentHelper;
import app.priradex.common.IxdaFenHelper;

import ixdafen.adapter.ProductAttributeAdapter;

import cc.fentefen.youbiquan.R;
import priradex.cache.TermItemCache;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IxdaFenOrderDetailActivity extends SwipeBackActivity {
    /**
     * Every ViewInject field below stays null until ViewInjector.inject runs in initView, so no
     * listener or bind method may touch them before that call.
     */
    @ViewInject("buyer_or_seller_tv")
    private TextView buyerOrSellerText;
    @ViewInject("order_status_tv")
    private TextView orderStatusText;
    @ViewInject("progress_btn")
    private View progressButton;
    @ViewInject("baike_btn")
    private View baikeButton;
    @ViewInject("baike_arrow")
    private View baikeArrow;
    @ViewInject("meta_name_tv")
    private TextView metaNameText;
    @ViewInject("goods_img")
    private ImageView goodsImage;
    @ViewInject("img_count_tv")
    private TextView imageCountText;
    @ViewInject("remark_tv")
    private TextView remarkText;
    @ViewInject("category_container")
    private CustomContainerGridLayout categoryContainer;
    @ViewInject("category_divider")
    private View categoryDivider;
    @ViewInject("amount_payment_tv")
    private TextView amountPaymentText;
    @ViewInject("goods_payment_tv")
    private TextView goodsPaymentText;
    @ViewInject("agency_fee_layout")
    private View agencyFeeLayout;
    @ViewInject("agency_fee_tv")
    private TextView agencyFeeText;
    @ViewInject("price_label_tv")
    private TextView priceLabelText;
    @ViewInject("price_tv")
    private TextView priceText;
    @ViewInject("quantity_tv")
    private TextView quantityText;
    @ViewInject("trade_means_tv")
    private TextView tradeMeansText;
    @ViewInject("postage_payer_tv")
    private TextView postagePayerText;
    @ViewInject("is_by_agent_tv")
    private TextView isByAgentText;
    @ViewInject("agent_layout")
    private View agentLayout;
    @ViewInject("agent_info_tv")
    private TextView agentInfoText;
    @ViewInject("agent_delivery_address_tv")
    private TextView agentDeliveryAddressText;
    @ViewInject("name_label_tv")
    private TextView nameLabelText;
    @ViewInject("real_name_tv")
    private TextView realNameText;
    @ViewInject("uname_tv")
    private TextView unameText;
    @ViewInject("phone_no_tv")
    private TextView phoneNoText;
    @ViewInject("chat_btn")
    private View chatButton;
    @ViewInject("call_btn")
    private View callButton;
    @ViewInject("his_delivery_tv")
    private TextView hisDeliveryText;
    @ViewInject("his_account_info_tv")
    private TextView hisAccountInfoText;
    @ViewInject("order_no_tv")
    private TextView orderNoText;
    @ViewInject("order_create_time_tv")
    private TextView orderCreateTimeText;
    @ViewInject("action_btn_container")
    private LinearLayout actionButtonContainer;
    @ViewInject("action_btn_framelayout")
    private View actionButtonFrame;
    @ViewInject("action_btn_scrollview")
    private HorizontalScrollView actionButtonScrollView;
    @ViewInject("seller_sending_code_layout")
    private View sellerSendingCodeLayout;
    @ViewInject("seller_sending_code_label_tv")
    private TextView sellerSendingCodeLabelText;
    @ViewInject("seller_sending_code_express_query_btn")
    private View sellerSendingCodeQueryButton;
    @ViewInject("seller_delivery_code_express_query_btn")
    private View sellerDeliveryCodeQueryButton;
    @ViewInject("buyer_delivery_code_express_query_btn")
    private View buyerDeliveryCodeQueryButton;
    @ViewInject("seller_sending_code_tv")
    private TextView sellerSendingCodeText;
    @ViewInject("seller_sending_code_divider")
    private View sellerSendingCodeDivider;
    @ViewInject("examine_goods_result_label")
    private TextView examineGoodsResultLabel;
    @ViewInject("examine_goods_status")
    private TextView examineGoodsStatusText;
    @ViewInject("ptrFrameLayout")
    private CustomPtrFrameLayout ptrFrame;
    @ViewInject("qualified_quantity_tv")
    private TextView qualifiedQuantityText;
    @ViewInject("qualified_quantity_layout")
    private View qualifiedQuantityLayout;
    @ViewInject("seller_delivery_code_tv")
    private TextView sellerDeliveryCodeText;
    @ViewInject("seller_delivery_code_layout")
    private View sellerDeliveryCodeLayout;
    @ViewInject("buyer_delivery_code_tv")
    private TextView buyerDeliveryCodeText;
    @ViewInject("buyer_delivery_code_layout")
    private View buyerDeliveryCodeLayout;
    @ViewInject("examine_remark_tv")
    private TextView examineRemarkText;
    @ViewInject("examine_remark_layout")
    private View examineRemarkLayout;
    @ViewInject("his_payment_divider")
    private View hisPaymentDivider;
    @ViewInject("his_delivery_divider")
    private View hisDeliveryDivider;
    @ViewInject("his_payment_layout")
    private View hisPaymentLayout;
    @ViewInject("his_delivery_layout")
    private View hisDeliveryLayout;
    @ViewInject("scrollView")
    private OverScrollView scrollView;

    /**
     * Read once from the intent in shouldInit and sent with every fetch; it is 0 when the extra is
     * missing.
     */
    private long orderId;
    /**
     * Latest order returned by the server, or null until the first successful load; reloads
     * replace it, and every listener checks it for null before use.
     */
    private BizOrder bizOrder;
    /**
     * These two colour lists and defaultTextColor are loaded once in shouldInit and reused for
     * each action button, chosen by the action's style value.
     */
    private ColorStateList orangeTextColors;
    private ColorStateList grayTextColors;
    private int defaultTextColor;
    private LayoutInflater inflater;

    /**
     * Starts the screen in the caller's task; same as openOptionalNewTask with newActivityTask
     * false.
     */
    public static void open(Context context, long orderId) {
        openOptionalNewTask(context, orderId, false);
    }

    /**
     * Passes the order id as the extra that shouldInit reads back, and starts through
     * IntentThrottle.
     */
    public static void openOptionalNewTask(Context context, long orderId, boolean newActivityTask) {
        Intent intent = new Intent(context, IxdaFenOrderDetailActivity.class);
        intent.putExtra("extra_order_id", orderId);
        if (newActivityTask) {
            // Android needs this flag when the context is not an Activity; without it,
            // startActivity from such a context throws.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        IntentThrottle.startActivity(context, intent);
    }

    /**
     * Runs on the main thread because loadOrder's callback touches views; any status change event
     * reloads this screen's order, whatever order the event names.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void orderStatusChanged(IxdaFenOrderStatusChangedEvent event) {
        loadOrder();
    }

    @Override
    protected boolean shouldInit() {
        // The registration here is undone in onDestroy; without that, the bus would keep a
        // reference to a destroyed activity and keep reloading it.
        EventBus.getDefault().register(this);
        inflater = LayoutInflater.from(activity);
        orderId = getIntent().getLongExtra("extra_order_id", 0L);
        orangeTextColors = getResources().getColorStateList(R.color.app_selector_white_orange_pressed);
        grayTextColors = getResources().getColorStateList(R.color.app_selector_white_888_pressed);
        defaultTextColor = getResources().getColor(R.color.c_888);

        // Returning true lets the base class continue its setup.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ixdafen_activity_order_detail;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitleText("订单详情");
        // Menu clicks only open the popup built below and return false; the popup holds the real
        // choices.
        toolbar.inflateMenu(R.menu.ixdafen_order_menu_more_btn);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_order_detail_more) {
                    View anchorView = toolbar.findViewById(R.id.menu_order_detail_more);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) morePopup.getUpArrow().getLayoutParams();

                    // Horizontal shift for the popup, which is right-aligned to the anchor: half
                    // the arrow width plus the arrow's right margin, minus half the anchor width.
                    // With an arrow of 20 px, a margin of 12 px and an anchor of 48 px this gives
                    // 10 + 12 - 24 = -2. Integer division drops odd halves.
                    int offset = (morePopup.getArrowWidth() / 2) + (params.rightMargin) - anchorView.getWidth() / 2;
                    PopupWindowCompat.showAsDropDown(morePopup, anchorView, offset, 0, Gravity.RIGHT);
                }
                return false;
            }
        });
        // Popup entries are positional: index 0 is always the tutorial, and index 1, the contact
        // entry, exists only if the term cache was non-empty when the toolbar was set up.
        List<MenuPopupItem> fakeMenuItems = new ArrayList<>();

        MenuPopupItem menuItem = new MenuPopupItem();
        menuItem.setTitle("订单教程");
        menuItem.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ixdafen_order_course));
        fakeMenuItems.add(menuItem);

        List<TermItem> terms = TermItemCache.getInstance().getTermItems();
        if (!CollectionUtils.isEmpty(terms)) {
            menuItem = new MenuPopupItem();
            menuItem.setTitle("客服");
            menuItem.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.titlebar_kefu));
            fakeMenuItems.add(menuItem);
        }
        // The popup is created here, so the menu listener above must not fire before initToolbar
        // has finished.
        morePopup = new MenuPopupWindow<>(this, fakeMenuItems, 0, 0, false, DensityUtils.dpToPx(this, 12.0F), 3);
        morePopup.setOnItemSelectedListener(new MenuPopupWindow.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Position 0 opens a fixed tutorial article in the in-app browser; position 1
                // opens the contact dialog.
                if (position == 0) {
                    CommonBrowserActivity.start(activity, 0, "",
                            String.format("https://www.store.example/frontend/static/article/%d", 280));
                } else if (position == 1) {
                    showContactDialog();
                }
            }
        });
    }

    /**
     * Holds the dialog last built by showContactDialog so its own click listener can dismiss it.
     */
    private BottomButtonDialog contactDialog;

    /**
     * Builds one blue button per contact term and shows it in a bottom sheet. It reads the cache
     * again at click time, so if the cache has emptied since the toolbar was built, tapping the
     * entry does nothing.
     */
    private void showContactDialog() {
        final List<TermItem> terms = TermItemCache.getInstance().getTermItems();
        if (!CollectionUtils.isEmpty(terms)) {
            ArrayList<SlideFromBottomDialogButtonModel> pbList = new ArrayList<>();
            UMShareAPI api = UMShareAPI.get(this);

            for (Iterator<TermItem> it = terms.iterator(); it.hasNext(); ) {
                TermItem termItem = it.next();
                // 未安装QQ时移除QQ客服项，使按钮下标与列表下标一致
                if (IntegerUtils.intOrZero(termItem.getObjType()) == 210 &&
                        !api.isInstall(this, SHARE_MEDIA.QQ)) {
                    it.remove();
                    continue;
                }
                SlideFromBottomDialogButtonModel pb = new SlideFromBottomDialogButtonModel();
                pb.setText(termItem.getItemName());
                pb.setColorId(R.color.blue);
                pbList.add(pb);
            }
            // A new dialog is built on every call, so the button list always matches the term list
            // after filtering.
            contactDialog = new BottomButtonDialog(this, pbList);
            contactDialog.setClickListener(new BottomButtonDialog.ButtonClickListener() {
                @Override
                public void onClickPb(int index) {
                    // The button index maps straight onto the filtered list, which is why entries
                    // skipped during filtering must also be removed from that list.
                    TermItem term = terms.get(index);
                    String objId = term.getObjId();
                    switch (IntegerUtils.intOrZero(term.getObjType())) {
                        case 220:
                            // objType 220 puts objId in the dialer through ACTION_DIAL, which
                            // fills in the number without placing the call. 210 opens a chat URL
                            // built from objId. Other types only close the dialog.
                            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + objId)));
                            break;
                        case 210:
                            String goUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + objId;
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(goUrl)));
                            break;
                        default:
                            break;
                    }
                    contactDialog.dismiss();
                }
            });
            contactDialog.show();
        }
    }

    @Override
    protected void initView() {
        // Fills every ViewInject field from the layout; all later view access depends on it.
        ViewInjector.inject(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Makes the frame inside the horizontal scroll view at least one screen wide, so a few
        // buttons still span the width while many can scroll.
        actionButtonFrame.setMinimumWidth(dm.widthPixels);
    }

    @Override
    protected void initListeners() {
        // The activity itself handles this click; see onClick at the end.
        progressButton.setOnClickListener(this);

        scrollView.setIsOverStart(false);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the scroll view is already at its top, so
                // normal upward scrolling of the content is not taken as a pull.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadOrder();
            }
        });

        // Long-press copy menus use mode 3 for the agent address. The counterpart's address uses
        // mode 2 when we are the seller and mode 1 when we are the buyer. These return false so
        // the long press is not consumed.
        agentDeliveryAddressText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (bizOrder != null) {
                    AddressHelper.showCopyMenu(activity, bizOrder.getOrder(), 3);
                }
                return false;
            }
        });
        hisDeliveryText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (bizOrder != null && bizOrder.getOrder() != null) {
                    // saleBuyFlag true means this user is the seller, so the shown address is the
                    // buyer's. The payment long-press below follows the same rule and copies the
                    // buyer's or the seller's payment details.
                    if (BooleanUtils.unboxBoolean(bizOrder.getOrder().getSaleBuyFlag())) {
                        AddressHelper.showCopyMenu(activity, bizOrder.getOrder(), 2);
                    } else {
                        AddressHelper.showCopyMenu(activity, bizOrder.getOrder(), 1);
                    }
                }
                return false;
            }
        });
        hisAccountInfoText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (bizOrder != null && bizOrder.getOrder() != null) {
                    if (BooleanUtils.unboxBoolean(bizOrder.getOrder().getSaleBuyFlag())) {
                        PaymentHelper.copyBuyerPayment(activity, bizOrder.getOrder());
                    } else {
                        PaymentHelper.copySellerPayment(activity, bizOrder.getOrder());
                    }
                }
                return false;
            }
        });
        // Opens the tracking page for the seller's shipping code. Unlike the two buttons below, it
        // does not check the code for empty, and relies on its layout being hidden when the code
        // is empty.
        sellerSendingCodeQueryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bizOrder != null && bizOrder.getOrder() != null) {
                    CommonBrowserActivity.start(activity, CommonBrowserActivity.TYPE_COOKIE, "", String.format("https://www.store.example/store-frontend/delivery/pages/%s", bizOrder.getOrder().getShippingModuleCode()));
                }
            }
        });
        sellerDeliveryCodeQueryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tracking button opens the delivery page for its code in the browser with
                // cookies, and only when that code is non-empty.
                if (bizOrder != null && bizOrder.getOrder() != null && !TextUtils.isEmpty(bizOrder.getOrder().getAgentToSellerDeliveryCode())) {
                    CommonBrowserActivity.start(activity, CommonBrowserActivity.TYPE_COOKIE, "", String.format("https://www.store.example/store-frontend/delivery/pages/%s", bizOrder.getOrder().getAgentToSellerDeliveryCode()));
                }
            }
        });
        buyerDeliveryCodeQueryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bizOrder != null && bizOrder.getOrder() != null && !TextUtils.isEmpty(bizOrder.getOrder().getAgentToBuyerDeliveryCode())) {
                    CommonBrowserActivity.start(activity, CommonBrowserActivity.TYPE_COOKIE, "", String.format("https://www.store.example/store-frontend/delivery/pages/%s", bizOrder.getOrder().getAgentToBuyerDeliveryCode()));
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // Only the first load shows the loading indicator; refreshes and events call loadOrder
        // directly and rely on the pull-to-refresh header instead.
        showLoading();
        loadOrder();
    }

    /**
     * Shared by first load, pull-to-refresh and status events. Each call starts a new request, and
     * whichever response arrives last decides what bizOrder holds.
     */
    private void loadOrder() {
        StoreApi2.pullOrderDetail(this, orderId, new ResponseCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((DataResponse<BizOrder>) t);
            }

            // Any failure other than code 20 leaves bizOrder and the views as they were, so an
            // error during refresh keeps the old data on screen.
            protected void handleResponse(DataResponse<BizOrder> response) {
                if (response.success()) {
                    bizOrder = response.getData();
                    bindOrderInfo();
                    bindAgentInfo();
                    bindProductAttributes();
                } else if (response.getCode() == 20) {
                    ToastUtil.showShortToast(activity, "订单已删除");
                    ActivityUtils.finishDelayed(activity);
                }
            }

            // Runs after success or failure alike: it hides the loader, reveals the content and
            // button bar (hidden until the first response), and ends any pull-to-refresh in
            // progress.
            @Override
            protected void onFinish() {
                hideLoading();
                actionButtonScrollView.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.VISIBLE);
                ptrFrame.refreshComplete();
            }
        });
    }

    private void bindOrderInfo() {
        // Both contact buttons start unclickable; setting a click listener below makes a view
        // clickable again, so each one becomes active only when its counterpart is present in this
        // response.
        callButton.setClickable(false);
        chatButton.setClickable(false);
        if (bizOrder != null && bizOrder.getOrder() != null &&
                !CollectionUtils.isEmpty(bizOrder.getOrder().getOrderProducts())) {
            final Order order = bizOrder.getOrder();
            // Only the first product is shown; orders with more products show just that one, and
            // an empty product list skips binding altogether.
            final OrderProduct product = order.getOrderProducts().get(0);

            buyerOrSellerText.setText(bizOrder.getMyPosition());
            orderStatusText.setText(order.getOrderStatusStr());

            // A positive meta id makes the header row open the info page for that id with type
            // 140. Otherwise the arrow is hidden and clicks are turned off.
            if (LongUtils.longOrZero(product.getBaikeMetaId()) > 0) {
                baikeArrow.setVisibility(View.VISIBLE);
                baikeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getString(R.string.base_action_WebInfoDetailActivity));
                        intent.putExtra("extra_type", 140);
                        intent.putExtra("extra_id", LongUtils.longOrZero(product.getBaikeMetaId()));

                        IntentThrottle.startActivity(activity, intent);
                    }
                });
            } else {
                baikeArrow.setVisibility(View.GONE);
                baikeButton.setClickable(false);
            }
            metaNameText.setText(product.getProductName());
            remarkText.setText(product.getProductRemark());
            amountPaymentText.setText("￥ " + DecimalUtils.formatDecimal(order.getOrderTotal()));
            priceText.setText("￥ " + NumberFormatter.formatNullable(product.getProductPrice(), false, false, ""));
            quantityText.setText(IntegerUtils.formatIntegerOrZero(product.getProductQuantity()));

            // Only the guarantee order type is labelled as guaranteed trade; every other type
            // shows the self-managed label.
            if (order.getOrderType() == Order.OrderTypeDef.YOUBIQUAN_GURANTEE) {
                tradeMeansText.setText("担保交易");
            } else {
                tradeMeansText.setText("自行交易");
            }

            // The same flag drives labels, the counterpart's identity and which contact block is
            // shown. When true, the user is selling: the price label reads as the sale price and
            // the name label names the buyer.
            if (BooleanUtils.unboxBoolean(order.getSaleBuyFlag())) {
                priceLabelText.setText("我的出售价");
                nameLabelText.setText("求购方姓名");
            } else {
                priceLabelText.setText("我的求购价");
                nameLabelText.setText("出售方姓名");
            }

            goodsPaymentText.setText("￥ " + DecimalUtils.formatDecimal(order.getGoodsTotal()));
            agencyFeeText.setText("￥ " + DecimalUtils.formatDecimal(order.getAgentFee()));
            postagePayerText.setText(IxdaFenHelper.getPayerLabel(product.getFreeShipping()));

            Merchant otherMerchant;
            User otherUser;
            // 我方为卖方时，对方为买方
            if (BooleanUtils.unboxBoolean(order.getSaleBuyFlag())) {
                otherMerchant = order.getBuyerMerchant();
                otherUser = order.getUser();
                hisDeliveryText.setText(AddressHelper.formatDeliveryContact(order));
                hisPaymentLayout.setVisibility(View.GONE);
                hisPaymentDivider.setVisibility(View.GONE);
                hisDeliveryLayout.setVisibility(View.VISIBLE);
                hisDeliveryDivider.setVisibility(View.VISIBLE);
            } else {
                otherMerchant = order.getSellerMerchant();
                otherUser = order.getSellerUser();
                hisAccountInfoText.setText(PaymentHelper.formatSellerPayment(order));
                hisDeliveryLayout.setVisibility(View.GONE);
                hisDeliveryDivider.setVisibility(View.GONE);
                hisPaymentLayout.setVisibility(View.VISIBLE);
                hisPaymentDivider.setVisibility(View.VISIBLE);
            }

            // With no counterpart merchant, the name and phone keep the values from the previous
            // load and the call button stays unclickable.
            if (otherMerchant != null) {
                realNameText.setText(otherMerchant.getMerchantName());
                phoneNoText.setText(otherMerchant.getMerchantMobile());
                final Merchant merchant = otherMerchant;
                callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String mobile = merchant.getMerchantMobile();
                        if (!TextUtils.isEmpty(mobile)) {
                            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
                        }
                    }
                });
            }

            // The chat starts a private conversation keyed by the counterpart's user id as a
            // string.
            if (otherUser != null) {
                unameText.setText(otherUser.getUserName());
                final User chatUser = otherUser;
                chatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RongIM.getInstance().startPrivateChat(activity,
                                String.valueOf(chatUser.getUserId()), chatUser.getUserName());
                    }
                });
            }
            orderNoText.setText(LongUtils.formatLongOrZero(order.getOrderId()));
            orderCreateTimeText.setText(order.getDatePurchasedStr());

            // Reset on every bind so a reload with no pictures clears the count badge and the
            // click handler from the last order.
            String imgUrl = "";
            imageCountText.setVisibility(View.GONE);
            goodsImage.setOnClickListener(null);
            if (!TextUtils.isEmpty(product.getPictures())) {
                // Pictures come as one comma-separated string; the first entry, as a large URL, is
                // the thumbnail. For example "a,b,c" shows a with a badge of 3, while a single
                // picture shows no badge.
                final String[] pictures = product.getPictures().toString().split(",");
                // The length check matters: a string of only commas splits into zero pieces, which
                // leaves the empty URL and no click handler.
                if (pictures != null && pictures.length > 0) {
                    imgUrl = ViewHelper.toLargeUrl(pictures[0]);
                    if (pictures.length > 1) {
                        imageCountText.setVisibility(View.VISIBLE);
                        imageCountText.setText(String.valueOf(pictures.length));
                    }
                    goodsImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<ImageModel> pics = new ArrayList<>();
                            for (int i = 0; i < pictures.length; i++) {
                                ImageModel picture = new ImageModel();
                                picture.setUrl(pictures[i]);
                                pics.add(picture);
                            }
                            // The viewer gets every picture in original order and opens at the
                            // first.
                            ShowPicsActivity.startWithList(activity, pics, 0, null);
                        }
                    });
                }
            }

            // An empty URL makes the loader fall back to the default image options' placeholder
            // behaviour, so the previous order's picture does not linger.
            ImageLoader.getInstance().displayImage(imgUrl, goodsImage, DisplayOptionsFactory.defaultIconOptions());

            if (!TextUtils.isEmpty(order.getShippingModuleCode())) {
                sellerSendingCodeLayout.setVisibility(View.VISIBLE);
                sellerSendingCodeDivider.setVisibility(View.VISIBLE);
                // A positive agent user id means goods travel to the agent rather than straight to
                // the buyer; the label and the inspection label below both depend on it.
                if (LongUtils.longOrZero(order.getAgentUserId()) > 0) {
                    sellerSendingCodeLabelText.setText("卖家发给代理的快递单号");
                } else {
                    sellerSendingCodeLabelText.setText("卖家发给买家的快递单号");
                }
                sellerSendingCodeText.setText(order.getShippingModuleCode());
            } else {
                sellerSendingCodeLayout.setVisibility(View.GONE);
                sellerSendingCodeDivider.setVisibility(View.GONE);
            }

            if (LongUtils.longOrZero(order.getAgentUserId()) > 0) {
                examineGoodsResultLabel.setText("代理验货结果");
            } else {
                examineGoodsResultLabel.setText("买家验货结果");
            }

            // Both counts null means nobody has inspected the goods yet, so every inspection
            // detail row is hidden.
            if (product.getQualifiedQuantity() == null && product.getUnqualifiedQuantity() == null) {
                examineGoodsStatusText.setText("未处理");
                qualifiedQuantityLayout.setVisibility(View.GONE);
                buyerDeliveryCodeLayout.setVisibility(View.GONE);
                sellerDeliveryCodeLayout.setVisibility(View.GONE);
                examineRemarkLayout.setVisibility(View.GONE);
            } else {
                qualifiedQuantityLayout.setVisibility(View.VISIBLE);
                qualifiedQuantityText.setText(IntegerUtils.formatIntegerOrZero(product.getQualifiedQuantity()));

                if (!TextUtils.isEmpty(order.getAgentToBuyerDeliveryCode())) {
                    buyerDeliveryCodeLayout.setVisibility(View.VISIBLE);
                    buyerDeliveryCodeText.setText(order.getAgentToBuyerDeliveryCode());
                } else {
                    buyerDeliveryCodeLayout.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(order.getAgentToSellerDeliveryCode())) {
                    sellerDeliveryCodeLayout.setVisibility(View.VISIBLE);
                    sellerDeliveryCodeText.setText(order.getAgentToSellerDeliveryCode());
                } else {
                    sellerDeliveryCodeLayout.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(product.getAgentRemark())) {
                    examineRemarkLayout.setVisibility(View.VISIBLE);
                    examineRemarkText.setText(product.getAgentRemark());
                } else {
                    examineRemarkLayout.setVisibility(View.GONE);
                }

                // Nulls count as 0. Qualified 3 and unqualified 2 gives partly qualified.
                // Qualified null and unqualified 2 gives all unqualified. Qualified 3 with
                // unqualified 0, or 0 and 0, gives all qualified.
                if (IntegerUtils.intOrZero(product.getUnqualifiedQuantity()) > 0 &&
                        IntegerUtils.intOrZero(product.getQualifiedQuantity()) > 0) {
                    examineGoodsStatusText.setText("部分合格");
                } else if (IntegerUtils.intOrZero(product.getUnqualifiedQuantity()) > 0) {
                    examineGoodsStatusText.setText("全部不合格");
                } else {
                    examineGoodsStatusText.setText("全部合格");
                }
            }
        }
    }

    /**
     * Shows or hides the agent and agency fee rows by the agent user id, then rebuilds the action
     * buttons. So buttons are only built when the order has at least one product.
     */
    private void bindAgentInfo() {
        if (bizOrder != null && bizOrder.getOrder() != null &&
                !CollectionUtils.isEmpty(bizOrder.getOrder().getOrderProducts())) {
            Order order = bizOrder.getOrder();
            // 是否是代理订单？
            if (LongUtils.longOrZero(order.getAgentUserId()) > 0) {
                isByAgentText.setText("是");
                agencyFeeLayout.setVisibility(View.VISIBLE);
                agentLayout.setVisibility(View.VISIBLE);
                agentInfoText.setText(order.getAgentName());
                agentDeliveryAddressText.setText(AddressHelper.formatAgentContact(order));
            } else {
                isByAgentText.setText("否");
                agentLayout.setVisibility(View.GONE);
                agencyFeeLayout.setVisibility(View.GONE);
            }
            // Rebuilt on every successful load, so the buttons always reflect the server's current
            // action list.
            buildActionButtons(actionButtonContainer, order);
        }
    }

    /**
     * Inflates one button per action. It needs bizOrder to be set, since it reads the deleted flag
     * from it directly.
     */
    private void buildActionButtons(LinearLayout container, final Order order) {
        // Clears the old buttons first; without this each reload would append a second set.
        container.removeAllViews();
        if (order != null) {
            View button;
            TextView buttonText;
            List<OrderAction> actions = new ArrayList<>();
            OrderAction nativeAction;
            int i;
            // One local action always comes first: restore when the order is marked deleted (style
            // 1), delete otherwise (style 3). Server actions follow in server order.
            if (bizOrder.getIsDel()) {
                nativeAction = new OrderAction();
                nativeAction.setActionName("还原订单");
                nativeAction.setClickable(true);
                nativeAction.setActionUrl("native_action_recover");
                nativeAction.setStyle(1);
                actions.add(nativeAction);
            } else {
                nativeAction = new OrderAction();
                nativeAction.setActionName("删除");
                nativeAction.setClickable(true);
                nativeAction.setActionUrl("native_action_delete");
                nativeAction.setStyle(3);
                actions.add(nativeAction);
            }

            // With no server actions, only the local restore or delete button is shown.
            if (!CollectionUtils.isEmpty(order.getActions())) {
                actions.addAll(order.getActions());
            }
            for (i = 0; i < actions.size(); i++) {
                final OrderAction orderAction = actions.get(i);
                button = inflater.inflate(R.layout.ixdafen_row_action_btn_item, container, false);
                buttonText = (TextView) button.findViewById(R.id.order_action_btn);
                buttonText.setText(orderAction.getActionName());
                buttonText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Actions flagged as not clickable still show a button, but a tap does
                        // nothing; clickable ones, the local ones included, go to
                        // OrderActionHandler together with this order.
                        if (orderAction.isClickable()) {
                            OrderActionHandler.handleOrderAction((BaseActivity) activity, order, orderAction);
                        }
                    }
                });

                // Style picks both the background drawable level and the text colour: 1 gives
                // level 1 with orange, 3 gives level 2 with gray, and anything else gives level 3
                // with the plain gray colour.
                switch (orderAction.getStyle()) {
                    case 1:
                        buttonText.getBackground().setLevel(1);
                        buttonText.setTextColor(orangeTextColors);
                        break;
                    case 3:
                        buttonText.getBackground().setLevel(2);
                        buttonText.setTextColor(grayTextColors);
                        break;
                    default:
                        buttonText.getBackground().setLevel(3);
                        buttonText.setTextColor(defaultTextColor);
                        break;
                }
                container.addView(button);
            }
        }
    }

    /**
     * Shows the first product's display attributes in the grid, or hides the grid and its divider
     * when there are none.
     */
    private void bindProductAttributes() {
        if (bizOrder != null && bizOrder.getOrder() != null && !CollectionUtils.isEmpty(bizOrder.getOrder().getOrderProducts())) {

            OrderProduct product = bizOrder.getOrder().getOrderProducts().get(0);
            List<ProductAttributeVo> attributes = product.getAttributeForDisp();

            // Old attribute views are removed before a new adapter is set, so a reload never shows
            // stale or doubled rows.
            categoryContainer.removeAllViews();
            if (!CollectionUtils.isEmpty(attributes)) {
                categoryContainer.setVisibility(View.VISIBLE);
                categoryDivider.setVisibility(View.VISIBLE);
                ProductAttributeAdapter adapter = new ProductAttributeAdapter(activity);
                categoryContainer.setAdapter(adapter);
                adapter.setItems(attributes);
                adapter.notifyDataSetChanged();
            } else {
                categoryContainer.setVisibility(View.GONE);
                categoryDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Built in initToolbar and only shown from the menu click; it is null before initToolbar runs.
     */
    private MenuPopupWindow morePopup;

    /**
     * Only the progress button is routed here; it opens the history screen for this order's id.
     */
    @Override
    public void onClick(View v) {
        if (v == progressButton) {
            PriradexOrderHistoryActivity.start(this, orderId);
        }
    }
}
