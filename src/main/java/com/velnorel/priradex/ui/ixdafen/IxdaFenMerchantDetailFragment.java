/*
 * Builds a merchant profile page: a header with avatar, names, star ratings, trade totals,
 * permission status, address and signature, above tabbed product lists and a row of action
 * buttons. shouldLoadContent reads the profile's user id first; isSelf compares it with the
 * logged-in user, and that result decides everything owner-only. Owner-only parts are the order
 * sections, the address and signature editing, the clearing click, the EventBus subscription, the
 * order summary load and the helper-made action buttons. Visitors get chat and phone buttons
 * instead. Merchant data comes from loadMerchant and is bound by bindMerchantInfo. Order counts
 * come from loadOrderStatus and are bound by bindOrderBadges, and broadcasts and events trigger
 * reloads.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import app.callback.ResponseCallback;
import app.list.MagicHeaderTabFragment;
import app.login.LoginManager;
import app.prefs.UserPrefs;
import app.share.ShareContentType;
import app.share.ShareDialog;
import app.store.StoreApi;
import app.store.StoreApi2;
import app.util.BooleanUtils;
import app.util.ByteUtils;
import app.util.IntentThrottle;
import app.util.LongUtils;
import app.util.ResourceUtil;
import app.util.ViewHelper;
import app.util.ViewUtils;
import share.builder.MerchantShareBuilder;
import cc.fentefen.youbiquan.R;
import app.priradex.common.IxdaFenHelper;

import com.velnorel.base.ui.BaseActivity;
import com.velnorel.base.ui.UpdateTextContentActivity;
import com.velnorel.base.widget.ActionButtonContainer;
import com.velnorel.base.widget.PersonHeadImageView;
import com.velnorel.base.widget.text.ForumTextView;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.StringUtils;
import com.velnorel.priradex.model.eventBus.IxdaFenOrderStatusChangedEvent;
import com.velnorel.priradex.ui.PriradexAbnormalOrderActivity;
import com.velnorel.priradex.ui.PriradexCommentListActivity;
import com.velnorel.priradex.ui.PriradexOfferListFragment;
import com.velnorel.priradex.ui.PriradexOrderListActivity;
import com.velnorel.priradex.ui.ixdafen.order.IxdaFenAgentOrderPagerActivity;
import com.velnorel.priradex.ui.ixdafen.order.IxdafenUnliquidatedOrderActivity;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.Identification;
import com.zx.datamodels.store.entity.Merchant;
import com.zx.datamodels.store.entity.OrderStatusSummary;
import com.zx.datamodels.store.entity.Product;
import com.zx.datamodels.store.entity.UserDelivery;
import com.zx.datamodels.user.bean.entity.User;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The toolbar and rootView fields used below are inherited from MagicHeaderTabFragment, and this
 * class supplies its header, pages, titles and refresh hooks by overriding them.
 */
public class IxdaFenMerchantDetailFragment extends MagicHeaderTabFragment {
    private PersonHeadImageView headImageView;
    private ForumTextView merchantNameTv;//个人昵称
    private TextView merchantRealNameTv;//商家真实姓名
    private ImageView identityIv; //认证标志
    private TextView costDepositTv;//保证金
    private TextView merchantPhoneTv;//电话号码
    /**
     * Created in shouldLoadContent, given a MerchantShareBuilder after each successful merchant
     * load, and shown only from toolbar item 1.
     */
    private ShareDialog shareHelper;

    /**
     * Owner order entries; onClick matches each of these views by identity to decide which order
     * screen to open.
     */
    private View refundOrderBtn; //售后中
    private TextView badgeToCommentTv;//待评论
    private View toPayBtn;//待付款
    /**
     * Badge views like this one are filled by bindOrderBadges from the latest OrderStatusSummary.
     */
    private TextView badgeUnpayTv;
    private View toDeliverBtn;//待发货
    private TextView badgeToDeliverTv;
    private View toReceiveGoodsBtn;//待收货
    private TextView badgeToReceiveGoodsTv;
    private View toConfirmBtn;//待确认
    private TextView badgeToConfirmTv;
    private View toCommentBtn;//待评论
    private View unliquidatedOrderBtn;
    private View arbitramentOrderBtn;//订单仲裁
    private View deletedOrderBtn;//已删除订单

    /**
     * Agent order entries live in agentOrderLayout, which bindMerchantInfo shows only on the
     * owner's page when the merchant's agent state is 5.
     */
    private View agentDeletedOrderBtn;///已删除订单--代
    private View agentToHandleBtn;//待处理--代
    private View handledOrderBtn;//已处理
    private TextView badgeToHandleTv;//待处理
    private TextView badgeHandledTv;//已处理的
    /**
     * These string constants are view names passed to findChildViewByName, not resource ids, so
     * they must match the header layout's ids exactly.
     */
    private static final String BADGE_TO_HANDLE_TV = "badge_to_handle_tv"; //待处理数量
    private static final String BADGE_HANDLED_TV = "badge_handled_tv";//已处理数量

    private View myOrdersLayout; //我的订单
    private TextView badgeUnliquidatedTv;//待清算
    private TextView badgeRefundTv;//退单
    private TextView badgeArbitramentTv;//仲裁

    private View seeAllOrdersBtn;// 订单 “查看全部订单”点击事件
    private View seeAllAgentOrdersBtn;//代理商的
    /**
     * Both see-all buttons are null-checked in bindListeners, unlike the other header views.
     */
    private static final String SEE_ALL_AGENT_ORDERS_BTN = "see_all_agent_orders_btn";
    /**
     * The position is passed unchanged to PriradexOfferListFragment.newInstance, so page positions
     * and the order of titles from getTabTitles must stay aligned.
     */
    @Override
    protected Fragment createPage(int position) {
        return createProductListFragment(position);
    }

    private RatingBar buyerRatingBar;
    private RatingBar sellerRatingBar;
    private TextView buyerRatingTv;
    private TextView sellerRatingTv;
    private View commentSummaryView; //我的评价
    private View clearingSummaryView; //我的清算
    private static final String SEE_ALL_ORDERS_BTN = "see_all_orders_btn";
    /**
     * createHeaderView hides this layout and shows ixdaFenClearingSummaryLayout, so the four
     * turnover and trade-count views are the statistics that get displayed.
     */
    private View clearingSummaryLayout;//统计展示的闭环
    private View ixdaFenClearingSummaryLayout;
    private View clearingArrow;//箭头
    private TextView buyTurnoverTv;//我的买家统计--回款额
    private TextView buyTradeCountTv;//我的买家统计--买货数
    private TextView saleTurnoverTv;//卖家统计--回款额
    private TextView saleTradeCountTv;//卖家统计--售卖数
    private static final String BADGE_TO_COMMENT = "badge_to_comment";
    private static final String BADGE_UNPAY = "badge_unpay";//待付款
    private static final String BADGE_TO_DELIVER = "badge_to_deliver";
    private static final String BADGE_TO_CONFIRM = "badge_to_confirm";
    private static final String BADGE_TO_RECEIVE_GOODS = "badge_to_receive_goods";

    private static final String BADGE_UNLIQUIDATED = "badge_unliquidated";
    private static final String BADGE_REFUND = "badge_refund";
    private static final String BADGE_ARBITRAMENT = "badge_arbitrament";
    private View agentOrderLayout; //代理商的
    /**
     * Replaced on every successful loadOrderStatus and read only by bindOrderBadges.
     */
    private OrderStatusSummary orderStatus;
    /**
     * Stays null until a merchant load succeeds with data; the share, chat, phone, address and
     * signature handlers all check it before acting.
     */
    private Merchant merchant;
    private static final int REQUEST_CODE_EDIT_SIGNATURE = 100;
    private static final int REQUEST_CODE_EDIT_ADDRESS = 101;
    private TextView addressTv;//收货地址
    private TextView signatureTv;
    private TextView permissionPropsTv; //现货权限
    /**
     * Kept so the root of the inflated header is returned to the superclass after all child
     * lookups and visibility changes are done.
     */
    private ViewGroup headContainer;
    /**
     * The uid goes under "extra_uid", which shouldLoadContent reads back; onClick uses the same
     * key when it opens the user profile screen.
     */
    public static IxdaFenMerchantDetailFragment newInstance(long userId) {
        IxdaFenMerchantDetailFragment fragment = new IxdaFenMerchantDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("extra_uid", userId);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * 订单有变动的时候刷新下订单的数量
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void orderStatusChanged(IxdaFenOrderStatusChangedEvent event) {
        loadOrderStatus();
    }
    /**
     * Stays 0 until shouldLoadContent reads the argument, and stays 0 if the fragment was created
     * without arguments.
     */
    private long userId;
    @Override
    protected boolean shouldLoadContent() {
        super.shouldLoadContent();
        // The cast requires the hosting activity to be a BaseActivity; any other host throws
        // ClassCastException here.
        shareHelper = new ShareDialog(((BaseActivity) getActivity()), ShareContentType.SHARE_TYPE_IXDAFEN_MERCHANT);
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getLong("extra_uid");
        }
        // This must come after userId is read, because isSelf compares that field with the current
        // user.
        if (isSelf()) {
            EventBus.getDefault().register(this);
        }
        return true;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration was conditional on isSelf, so the check keeps visitor pages from
        // unregistering a subscriber that never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
    /**
     * A click on any product opens its detail screen; longOrZero turns a missing product id into 0
     * rather than failing.
     */
    protected PriradexOfferListFragment createProductListFragment(int position) {
        PriradexOfferListFragment fragment = PriradexOfferListFragment.newInstance(position, 2, userId);
        fragment.setOnCustomItemClickListener(new PriradexOfferListFragment.OnProductItemClickListener() {
            @Override
            public void onProductClick(ListView listView, Product product) {
                IxdaFenProductDetailActivity.launch(getActivity(), LongUtils.longOrZero(product.getProductId()));
            }
        });
        return fragment;
    }

    @Override
    protected List<String> getTabTitles() {
        List<String> titleList = new ArrayList<>();
        if (isSelf()) {
            titleList.add("我的出售");
            titleList.add("我的求购");

        } else {
            titleList.add("TA的出售");
            titleList.add("TA的求购");
        }
        return titleList;
    }

    /**
     * Recomputed on each call from UserPrefs rather than cached, so it reflects userId as it
     * stands at the time of the call.
     */
    private boolean isSelf() {
        return UserPrefs.isCurrentUser(getActivity(), userId);
    }

    @Override
    protected int getLayoutId() {
        // the shop has its own title bar above the pager
        return R.layout.ixdafen_fragment_merchant_detail;
    }

    @Override
    protected void initLayout() {
        toolbar.setTitle("现货商");
        initToolbar();
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    if (merchant != null) {
                        shareHelper.show();
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected ViewGroup createHeaderView() {
        headContainer = (ViewGroup) LayoutInflater.from(getActivity()).inflate
                (R.layout.ixdafen_merchant_detail_headview_with_review_status, null);
        permissionPropsTv = ((TextView) findChildViewByName(headContainer, "permission_props_tv"));
        headImageView = (PersonHeadImageView) findChildViewByName(headContainer, "merchant_head_iv");
        merchantNameTv = (ForumTextView) findChildViewByName(headContainer, "priradex_merchant_name_tv");
        identityIv = (ImageView) findChildViewByName(headContainer, "priradex_merchant_identity_iv");
        costDepositTv = (TextView) findChildViewByName(headContainer, "cost_deposit_tv");
        merchantPhoneTv = (TextView) findChildViewByName(headContainer, "merchant_phone_tv");
        refundOrderBtn = findChildViewByName(headContainer, "ixdafen_order_refund_list");
        toPayBtn = findChildViewByName(headContainer, "ixdafen_order_to_pay_btn"); //待付款
        toDeliverBtn = findChildViewByName(headContainer, "ixdafen_order_to_delivery_goods_btn");//待发货
        toReceiveGoodsBtn = findChildViewByName(headContainer, "ixdafen_order_to_receive_goods_btn"); //待收货
        toConfirmBtn = findChildViewByName(headContainer, "ixdafen_order_to_confirm_btn");//待确认
        toCommentBtn = findChildViewByName(headContainer, "ixdafen_order_to_comment_btn");//待评论
        unliquidatedOrderBtn = findChildViewByName(headContainer, "ixdafen_unliquidated_order_list");//待清算
        arbitramentOrderBtn = findChildViewByName(headContainer, "ixdafen_order_arbitrament_list");//仲裁订单
        deletedOrderBtn = findChildViewByName(headContainer, "ixdafen_order_deleted_list");  // 已删除的
        agentDeletedOrderBtn = findChildViewByName(headContainer, "agent_order_deleted_btn");//已删除的-代
        agentToHandleBtn = findChildViewByName(headContainer, "agent_order_to_handle_btn");//待处理--代
        handledOrderBtn = findChildViewByName(headContainer, "order_handled_btn"); //已处理
        merchantRealNameTv = (TextView) findChildViewByName(headContainer, "priradex_merchant_realname_tv");
        buyerRatingBar = (RatingBar) findChildViewByName(headContainer, "priradex_buyer_rating_stars");
        sellerRatingBar = (RatingBar) findChildViewByName(headContainer, "priradex_seller_rating_stars");
        myOrdersLayout = findChildViewByName(headContainer, "ixdafen_order_mine");
        commentSummaryView = findChildViewByName(headContainer, "priradex_comment_summary");
        clearingSummaryView = findChildViewByName(headContainer, "priradex_clearing_summary");
        clearingArrow = findChildViewByName(headContainer, "clearing_arrow");
        agentOrderLayout = findChildViewByName(headContainer, "agent_order_mine");
        // Initial state only; bindMerchantInfo later overwrites this text, its background and its
        // click listener according to the merchant's states.
        permissionPropsTv.setText("现货权限");
        permissionPropsTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        buyTurnoverTv = (TextView) findChildViewByName(headContainer, "ixdafen_buy_turn_over_tv"); //买家--回款额
        buyTradeCountTv = (TextView) findChildViewByName(headContainer, "ixdafen_buy_trade_count_tv");//买家-- 买货数
        saleTurnoverTv = (TextView) findChildViewByName(headContainer, "ixdafen_sale_turn_over_tv");//卖家-回款额
        saleTradeCountTv = (TextView) findChildViewByName(headContainer, "ixdafen_sale_trade_count_tv");//卖家--售卖数
        clearingSummaryLayout = findChildViewByName(headContainer, "clearing_summary_layout");//统计的闭环
        ixdaFenClearingSummaryLayout = findChildViewByName(headContainer, "ixdafen_clearing_summary_layout");
        clearingSummaryLayout.setVisibility(View.GONE);
        ixdaFenClearingSummaryLayout.setVisibility(View.VISIBLE);
        buyerRatingTv = (TextView) findChildViewByName(headContainer, "priradex_buyer_rating_stars_text");
        sellerRatingTv = (TextView) findChildViewByName(headContainer, "priradex_seller_rating_stars_text");
        badgeUnpayTv = (TextView) findChildViewByName(headContainer, BADGE_UNPAY);
        badgeToDeliverTv = (TextView) findChildViewByName(headContainer, BADGE_TO_DELIVER);
        badgeToReceiveGoodsTv = (TextView) findChildViewByName(headContainer, BADGE_TO_RECEIVE_GOODS);
        badgeToConfirmTv = (TextView) findChildViewByName(headContainer, BADGE_TO_CONFIRM);
        badgeToCommentTv = (TextView) findChildViewByName(headContainer, BADGE_TO_COMMENT);
        badgeUnliquidatedTv = (TextView) findChildViewByName(headContainer, BADGE_UNLIQUIDATED);
        badgeRefundTv = (TextView) findChildViewByName(headContainer, BADGE_REFUND);
        badgeArbitramentTv = (TextView) findChildViewByName(headContainer, BADGE_ARBITRAMENT);
        seeAllOrdersBtn = findChildViewByName(headContainer, SEE_ALL_ORDERS_BTN);
        badgeToHandleTv = (TextView) findChildViewByName(headContainer, BADGE_TO_HANDLE_TV);
        badgeHandledTv = (TextView) findChildViewByName(headContainer, BADGE_HANDLED_TV);
        seeAllAgentOrdersBtn = findChildViewByName(headContainer, SEE_ALL_AGENT_ORDERS_BTN);
        signatureTv = (TextView) findChildViewByName(headContainer, "tv_signature");
        addressTv = (TextView) findChildViewByName(headContainer, "tv_address");
        // Visitors lose the order sections and the permission button. Their address and signature
        // rows get no click listener, so the hidden arrows match rows that do nothing.
        if (!isSelf()) {
            myOrdersLayout.setVisibility(View.GONE);
            agentOrderLayout.setVisibility(View.GONE);
            permissionPropsTv.setVisibility(View.GONE); //权限view
            findChildViewByName(headContainer, "iv_signature_arrow").setVisibility(View.GONE);
            findChildViewByName(headContainer, "iv_address_arrow").setVisibility(View.GONE);
        } else {
            findChildViewByName(headContainer, "iv_signature_arrow").setVisibility(View.VISIBLE);
            findChildViewByName(headContainer, "iv_address_arrow").setVisibility(View.VISIBLE);
            findChildViewByName(headContainer, "ll_address_container").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAddressManager();
                }
            });

            findChildViewByName(headContainer, "ll_signature_container").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editSignature();
                }
            });
        }

        return headContainer;
    }

    /**
     * Does nothing until a merchant with a user has loaded. The current signature is passed in so
     * the editor opens prefilled.
     */
    private void editSignature() {
        if (merchant == null || merchant.getUser() == null) return;

        String text = merchant.getUser().getSigniture();
        UpdateTextContentActivity.start(getActivity(), 1, text, "修改我的签名");
    }

    /**
     * The address row stays inert until a merchant has loaded, even on the owner's page.
     */
    private void openAddressManager() {
        if (merchant == null) return;

        ManageAddressActivity.launch(getActivity(), ManageAddressActivity.TYPE_MANAGE);
    }
    /**
     * Fetches the user's saved deliveries and opens the editor on the default one, else on the
     * first, else the add screen. For example, with [A, B] where only B is default, B is edited;
     * with neither default, A is edited. A failed response opens nothing. The loading view is
     * hidden both on the response and in onFinish.
     */
    private void editDefaultAddress(String userId) {
        StoreApi.listUserDeliveries(getContext(), userId, new ResponseCallback() {
            @Override
            protected void onSuccess(Object response) {
                handleResponse((DataResponse) response);
            }

            protected void handleResponse(DataResponse<List<UserDelivery>> response) {
                hideLoadingView();
                if (response.success()) {
                    List<UserDelivery> deliveries = response.getData();

                    if (!CollectionUtils.isEmpty(deliveries)) {
                        // 优先编辑默认地址，没有默认地址时编辑第一个
                        for (UserDelivery delivery : deliveries) {
                            if (delivery.getDefaultAddress()) {
                                EditAddressActivity.startEditNoSkip(getActivity(), delivery);
                                return;
                            }
                        }

                        EditAddressActivity.startEditNoSkip(getActivity(), deliveries.get(0));
                    } else {
                        EditAddressActivity.start(getActivity(), EditAddressActivity.TYPE_ADD);
                    }
                }
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                hideLoadingView();
            }
        });
    }
    @Override
    protected void bindListeners() {
        super.bindListeners();
        if (seeAllOrdersBtn != null) {
            seeAllOrdersBtn.setOnClickListener(this);
        }
        if (seeAllAgentOrdersBtn != null) {
            seeAllAgentOrdersBtn.setOnClickListener(this);
        }
        headImageView.setOnClickListener(this);
        refundOrderBtn.setOnClickListener(this);
        arbitramentOrderBtn.setOnClickListener(this);
        toPayBtn.setOnClickListener(this);//待付款按钮
        toDeliverBtn.setOnClickListener(this);
        toReceiveGoodsBtn.setOnClickListener(this);
        toConfirmBtn.setOnClickListener(this);
        toCommentBtn.setOnClickListener(this);
        unliquidatedOrderBtn.setOnClickListener(this);
        deletedOrderBtn.setOnClickListener(this); //已删除
        agentDeletedOrderBtn.setOnClickListener(this);// 代--已删除
        agentToHandleBtn.setOnClickListener(this); //代-- 待处理
        handledOrderBtn.setOnClickListener(this); //代-- 已处理
        commentSummaryView.setOnClickListener(this);
        if (isSelf()) {
            clearingSummaryView.setOnClickListener(this);
            clearingArrow.setVisibility(View.VISIBLE);

        }
        else {
            clearingArrow.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onPullRefresh() {
        showLoadingView();
        loadMerchant("cache_then_network_2");
        if (isSelf()) {
            loadOrderStatus();
        }
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        String action = intent.getAction();

        switch (action) {
            // Both apply actions reload with "network_only" so that a new permission state is
            // shown instead of a cached one.
            case "action_apply_ixdafen_merchant":
            case "action_apply_ixdafen_seller":
                loadMerchant("network_only");
                break;
            // 签名
            case "action_update_signature": {
                String text = intent.getStringExtra("tag_update_text_content");
                if (isSelf() && !StringUtils.isEmpty(text)) {
                    if (merchant != null && merchant.getUser() != null)
                        merchant.getUser().setSigniture(text);
                    signatureTv.setText(text);
                }
                break;
            }
        }
    }

    @Override
    protected void registerActions(IntentFilter actions) {
        super.registerActions(actions);

        actions.addAction("action_apply_ixdafen_merchant");
        actions.addAction("action_apply_ixdafen_seller");
        actions.addAction("action_update_signature");
    }
    @Override
    protected void initData() {
        super.initData();

        showLoadingView();
        loadMerchant("cache_then_network_2");
        if (isSelf()) {
            loadOrderStatus();
            requestStatusStats();
        }
        actionButtonContainer = (ActionButtonContainer) rootView.findViewById(R.id.actionBtnContainer);
        List<ActionButtonContainer.ActionButton> actionButtons = createActionButtons();
        if (!CollectionUtils.isEmpty(actionButtons)) {
            actionButtonContainer.setActions(actionButtons);
            actionButtonContainer.setVisibility(View.VISIBLE);
        } else {
            actionButtonContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The request is sent with a null callback, so nothing in this fragment reacts to its result.
     */
    private void requestStatusStats() {
        StoreApi2.pullMerchantApplicationDesc(getActivity(), 4, "network_only", null);
    }
    private ActionButtonContainer actionButtonContainer;
    @Override
    protected List<ActionButtonContainer.ActionButton> createActionButtons() {
        return isSelf() ? IxdaFenHelper.createActionButtons(getActivity(), null) : getActionBtns();
    }
    /**
     * Ids that tell the action buttons apart inside ActionButtonContainer.
     */
    private static final int ACTION_BTN_CHAT_ID = 1000;
    private static final int ACTION_BTN_PHONE_ID = 1001;
    private static final int ACTION_BTN_EXTRA_ID = 1002;
    /**
     * The buttons are built before the merchant loads, so each listener checks merchant and its
     * user at click time and does nothing until both exist.
     */
    private List<ActionButtonContainer.ActionButton> getActionBtns() {
        List<ActionButtonContainer.ActionButton> actionButtons = new ArrayList<>();

        ActionButtonContainer.ActionButton chatBtn = new ActionButtonContainer.ActionButton();
        chatBtn.setText(getString(ResourceUtil.getStringResource(getActivity(), "chat")));
        chatBtn.setTextColor(ResourceUtil.getColorResource(getActivity(), "c_666"));
        chatBtn.setId(ACTION_BTN_CHAT_ID);
        chatBtn.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (merchant != null && merchant.getUser() != null) {
                        // The values are captured into final locals so that both the login
                        // callback and the direct path use the same user.
                        final  User user = merchant.getUser();
                        final   String userName = user.getUserName();
                        final String userIdText =  LongUtils.formatLongOrZero(user.getUserId());
                        // When loginWithListener returns true, the chat opens at once; otherwise
                        // onLoginSuccess opens it once the login flow calls back.
                        boolean logined = LoginManager.getInstance().loginWithListener(getActivity(), new LoginManager.LoginListener() {
                            @Override
                            public void onLoginSuccess(boolean success) {
                                RongIM.getInstance().startPrivateChat(getActivity(), String.valueOf(userIdText), userName);
                            }
                        });
                        if (logined) {
                            RongIM.getInstance().startPrivateChat(getActivity(), String.valueOf(userIdText), userName);
                        }

                }
            }
        });
        actionButtons.add(chatBtn);

        ActionButtonContainer.ActionButton phoneBtn = new ActionButtonContainer.ActionButton();
        phoneBtn.setText(getString(ResourceUtil.getStringResource(getActivity(), "phone")));
        phoneBtn.setTextColor(ResourceUtil.getColorResource(getActivity(), "c_666"));
        phoneBtn.setId(ACTION_BTN_PHONE_ID);
        phoneBtn.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (merchant != null && merchant.getUser() != null) {
                    // ACTION_DIAL only opens the dialer with the merchant's mobile filled in; it
                    // places no call.
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + merchant.getMerchantMobile()));
                    startActivity(intent);
                }
            }
        });
        actionButtons.add(phoneBtn);

        return actionButtons;
    }
    /**
     * Returns early once the fragment is detached, since getActivity and getResources are needed.
     * With no merchant or no user, only the owner gets placeholder values from the stored user,
     * and a visitor's header keeps whatever it showed. Otherwise the permission button is chosen
     * from the states and the real data is bound.
     */
    private void bindMerchantInfo() {
        if (getActivity() == null) {
            return;
        }
        costDepositTv.setVisibility(View.GONE);
        identityIv.setImageResource( R.drawable.ixdafen_selector_store_icon);
        if (merchant == null || merchant.getUser() == null) {
            User me = UserPrefs.loadUser(getActivity());
            if (isSelf() && me != null) {
                String pic = me.getAvatar();
                headImageView.loadImage(ViewHelper.toAvatarUrl(pic), ViewHelper.isSpecialUser(me));
                merchantNameTv.setText(me.getUserName());
                merchantRealNameTv.setText("未认证");
                merchantPhoneTv.setText("");
                identityIv.setSelected(false);
                buyerRatingBar.setMax(50);
                buyerRatingBar.setProgress(0);
                sellerRatingBar.setMax(50);
                sellerRatingBar.setProgress(0);
                buyerRatingTv.setText("0.0");
                sellerRatingTv.setText("0.0");
                buyTurnoverTv.setText("0.0");
                buyTradeCountTv.setText("0次");
                saleTurnoverTv.setText("0.0");
                saleTradeCountTv.setText("0次");
                permissionPropsTv.setText("申请现货权限");
                permissionPropsTv.setTextColor(getResources().getColor(R.color.white));
                permissionPropsTv.setBackgroundResource(R.drawable.app_selector_orange_small_round_bg);
                permissionPropsTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        IxdaFenAuthAgreementActivity.start(getActivity());
                    }
                });
            }
        } else {
            // The sgBuyerState check decides the button first. Below 2 it offers an application, 4
            // or 7 shows "重新申请", and 5 moves on to ixdaFenState. Any other value from 2 upward,
            // such as 3, shows the greyed review text. Under 5, ixdaFenState follows the same
            // pattern: below 2 or equal to 4 or 7 offers the seller application, 5 hides the
            // button, and other values show review. For example, sgBuyerState 5 with ixdaFenState
            // 3 gives "审核中".
            if (ByteUtils.unboxByte(merchant.getSgBuyerState()) < 2) {
                permissionPropsTv.setText("申请现货权限");
                permissionPropsTv.setTextColor(getResources().getColor(R.color.white));
                permissionPropsTv.setBackgroundResource(R.drawable.app_selector_orange_small_round_bg); //背景颜色
                // setOnClickListener also makes the view clickable again, undoing a
                // setClickable(false) from an earlier bind.
                permissionPropsTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        IxdaFenAuthAgreementActivity.start(getActivity());
                    }
                });

            } else  if(ByteUtils.unboxByte(merchant.getSgBuyerState()) != 7 && ByteUtils.unboxByte(merchant.getSgBuyerState()) != 4) {
                if (ByteUtils.unboxByte(merchant.getSgBuyerState()) != 5) {
                    permissionPropsTv.setText("审核中");
                    permissionPropsTv.setTextColor(getResources().getColor(R.color.c_aaa));
                    permissionPropsTv.setBackgroundResource(0);
                    permissionPropsTv.setClickable(false);
                } else {
                    if (ByteUtils.unboxByte(merchant.getIxdaFenState()) < 2) {
                        permissionPropsTv.setText("申请成为高级现货商家");
                        permissionPropsTv.setTextColor(getResources().getColor(R.color.white));
                        permissionPropsTv.setBackgroundResource(R.drawable.app_selector_orange_small_round_bg); //背景颜色
                        permissionPropsTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                IxdaFenAuthSellerActivity.start(getActivity());
                            }
                        });

                    } else if (ByteUtils.unboxByte(merchant.getIxdaFenState()) != 7 && ByteUtils.unboxByte(merchant.getIxdaFenState()) != 4) {
                        if (ByteUtils.unboxByte(merchant.getIxdaFenState()) != 5) {
                            permissionPropsTv.setText("审核中");
                            permissionPropsTv.setTextColor(getResources().getColor(R.color.c_aaa));
                            permissionPropsTv.setBackgroundResource(0);
                            permissionPropsTv.setClickable(false);

                        } else {
                            permissionPropsTv.setVisibility(View.GONE);
                        }
                    } else {
                        permissionPropsTv.setText("申请成为高级现货商家"); //审核未通过
                        permissionPropsTv.setTextColor(getResources().getColor(R.color.white));
                        permissionPropsTv.setBackgroundResource(R.drawable.app_selector_orange_round_bg);
                        permissionPropsTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                IxdaFenAuthSellerActivity.start(getActivity());
                            }
                        });
                    }
                }
            } else {
                permissionPropsTv.setText("重新申请");
                permissionPropsTv.setTextColor(getResources().getColor(R.color.white));
                permissionPropsTv.setBackgroundResource(R.drawable.app_selector_orange_small_round_bg);
                permissionPropsTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        IxdaFenAuthAgreementActivity.start(getActivity());
                    }
                });
            }
            // The agent section needs both the owner's page and agent state 5; any other value
            // hides it, even on a later rebind.
            if (isSelf() && ByteUtils.unboxByte(merchant.getAgentState()) == 5) {
                agentOrderLayout.setVisibility(View.VISIBLE);
            } else {
                agentOrderLayout.setVisibility(View.GONE);
            }
            String pic = merchant.getUser().getAvatar();
            headImageView.loadImage(ViewHelper.toAvatarUrl(pic), ViewHelper.isSpecialUser(merchant.getUser()));
            merchantNameTv.setText(merchant.getUser().getUserName());
            merchantRealNameTv.setText(merchant.getMerchantName());
            merchantPhoneTv.setText(merchant.getMerchantMobile());
            // The badge is selected if either the buyer review or the seller review has passed.
            identityIv.setSelected(BooleanUtils.unboxBoolean(merchant.isPassSGBuyerReview())||BooleanUtils.unboxBoolean(merchant.isPassSGSellerReview()));
            buyerRatingBar.setMax(50);
            // The bars run from 0 to 50, so the average is scaled by 10 and truncated: 4.36 gives
            // 43.6, which becomes 43. The text below uses "%.1f", which rounds, so 4.36 shows as
            // "4.4".
            buyerRatingBar.setProgress((int) (merchant.getSgBuyerReviewAvg().floatValue() * 10.0F));
            sellerRatingBar.setMax(50);
            sellerRatingBar.setProgress((int) (merchant.getSgSellerReviewAvg().floatValue() * 10.0F));
            buyerRatingTv.setText(String.format("%.1f", merchant.getSgBuyerReviewAvg()));
            sellerRatingTv.setText(String.format("%.1f", merchant.getSgSellerReviewAvg()));
            buyTurnoverTv.setText(merchant.getSgBuyerTurnoverStr());
            buyTradeCountTv.setText(merchant.getSgBuyerTradeCountStr());
            saleTurnoverTv.setText(merchant.getSgSellerTurnoverStr());
            saleTradeCountTv.setText(merchant.getSgTradeCountStr());
            String address = merchant.getUser().getAddress();
            String signature = merchant.getUser().getSigniture();
            // Empty or null values get placeholder text, so the rows never show blank.
            if (StringUtils.isEmpty(address)) {
                address = "暂未设置";
            }
            if (StringUtils.isEmpty(signature)) {
                signature = "这家伙很懒, 什么都没留下";
            }

            addressTv.setText(address);
            signatureTv.setText(signature);
        }
    }

    /**
     * 现货订单状态数量统计info
     */
    private void loadOrderStatus() {
        StoreApi2.pullOrderStatusSummary(getActivity(), 2,
                new ResponseCallback() {
                    @Override
                    protected void onSuccess(Object response) {
                        handleResponse((DataResponse) response);
                    }

                    protected void handleResponse(DataResponse<OrderStatusSummary> response) {
                        if (response.success()) {
                            orderStatus = response.getData();
                            bindOrderBadges();
                        }
                    }

                    @Override
                    protected void onFinish() {
                        hideLoadingView();
                    }
                });
    }

    /**
     * Each badge is mapped to one summary count. The receive-goods badge reads getToDeliveryCheck
     * and the confirm badge reads getToConfirmCheckCount. ViewUtils.setBadgeCount decides how each
     * count is shown.
     */
    private void bindOrderBadges() {
        //待付款 待发货 代收货 待确认
        ViewUtils.setBadgeCount(badgeUnpayTv, orderStatus.getToPayCount());
        ViewUtils.setBadgeCount(badgeToDeliverTv, orderStatus.getToDeliverCount());
        ViewUtils.setBadgeCount(badgeToReceiveGoodsTv, orderStatus.getToDeliveryCheck());
        ViewUtils.setBadgeCount(badgeToConfirmTv, orderStatus.getToConfirmCheckCount());
        ViewUtils.setBadgeCount(badgeToCommentTv, orderStatus.getToCommentCount());
        ViewUtils.setBadgeCount(badgeUnliquidatedTv, orderStatus.getUnClearedCount());
        ViewUtils.setBadgeCount(badgeRefundTv, orderStatus.getToRefundCount());
        ViewUtils.setBadgeCount(badgeArbitramentTv, orderStatus.getInArbition());
        ViewUtils.setBadgeCount(badgeToHandleTv, orderStatus.getUnProcessForAgentCount());
    }

    /**
     * The cache mode string is passed through unchanged: initData and pull refresh use
     * "cache_then_network_2", and the apply broadcasts use "network_only". On failure merchant is
     * not cleared, so bindMerchantInfo redraws the last loaded data, and the share item is
     * removed.
     */
    private void loadMerchant(String cacheTheNetwork) {
        StoreApi2.pullMerchantByUserId(getActivity(), userId, cacheTheNetwork,
                new ResponseCallback() {
                    @Override
                    protected void onSuccess(Object response) {
                        handleResponse((DataResponse) response);
                    }

                    protected void handleResponse(DataResponse<Merchant> response) {
                        if (response.success()) {
                            merchant = response.getData();
                            bindMerchantInfo();
                            if (merchant != null && isSelf()) {
                                // Only the owner's page stores the merchant id, mobile and the
                                // four state bytes in UserPrefs, so visiting another merchant
                                // never overwrites them.
                                UserPrefs.saveMerchantInfo(getActivity(),
                                        LongUtils.longOrZero(merchant.getMerchantId()),
                                        merchant.getMerchantMobile(),
                                        ByteUtils.unboxByte(merchant.getHostStockState()),
                                        ByteUtils.unboxByte(merchant.getHostStockMarginsState()),
                                        ByteUtils.unboxByte(merchant.getIxdaFenState()),
                                        ByteUtils.unboxByte(merchant.getSgBuyerState()));
                                // The merchant name is saved only when a mobile is present;
                                // otherwise the stored name keeps its previous value.
                                if (!TextUtils.isEmpty(merchant.getMerchantMobile()))
                                    UserPrefs.setString(getActivity(), "pref_merchant_name",
                                            merchant.getMerchantName());
                            }
                            // loadMerchant runs from initData, from pull refresh and from the
                            // apply broadcasts, so the item is added only if it is absent. Its id
                            // 1 is the one the listener in initLayout checks, so change both
                            // together.
                            if (toolbar.getMenu().findItem(1) == null) {
                                toolbar.addMenuItemWithIcon(0, 1, 1, "", R.drawable.app_titlebar_share_icon);
                            }
                            // This runs for any successful response, even when the data is null.
                            // The listener in initLayout still refuses to show the dialog while
                            // merchant is null.
                            shareHelper.setListener(new MerchantShareBuilder(getActivity(), merchant, Identification.Service.SPOT_GOODS_BUYER.shortValue()));
                        } else {
                            bindMerchantInfo();
                            if (toolbar.getMenu().findItem(1) != null) {
                                toolbar.removeMenuItem(1);
                            }
                        }
                    }

                    @Override
                    protected void onFinish() {
                        hideLoadingView();
                        refreshComplete();
                    }
                });

    }

    @Override
    public void onClick(View view) {
        if (view == headImageView) {
            // The profile screen is reached through an action string loaded from resources, and
            // IntentThrottle starts it.
            Intent intent = new Intent(getString(ResourceUtil.getStringResource(getActivity(), "base_action_UserProfilesActivity")));
            intent.putExtra("extra_uid", userId);
            IntentThrottle.startActivity(getActivity(), intent);
        } else if (view == refundOrderBtn) {
            PriradexAbnormalOrderActivity.start(getActivity(), 2, userId);
        } else if (view == toPayBtn) { //待付款
            PriradexOrderListActivity.start(getActivity(), 2, 1);
        } else if (view == toDeliverBtn) {//待发货
            PriradexOrderListActivity.start(getActivity(), 2, 2);
        } else if (view == toReceiveGoodsBtn) {  //待收货
            PriradexOrderListActivity.start(getActivity(), 2, 11);
        } else if (view == toConfirmBtn) { //待确认
            PriradexOrderListActivity.start(getActivity(), 2, 10);
        } else if (view == toCommentBtn) { //待评论
            PriradexOrderListActivity.start(getActivity(), 2, 4);
        } else if (view == unliquidatedOrderBtn) { // 待清算
            IxdafenUnliquidatedOrderActivity.start(getActivity());
        } else if (view == commentSummaryView) {//评论
            // The comment list is opened for the profile's userId, so visitors see that merchant's
            // reviews rather than their own.
            PriradexCommentListActivity.start(getActivity(), 2, 0, userId);
        } else if (view == clearingSummaryView) {//清算记录
            IxdaFenMerchantClearingActivity.start(getActivity(), userId);
        } else if (view == permissionPropsTv) {
            // 权限按钮的点击由其自身的监听处理
        } else if (view == agentToHandleBtn) { // 待处理--代
            IxdaFenAgentOrderPagerActivity.start(getActivity(), 6);
        } else if (view == handledOrderBtn) { //已处理--代
            IxdaFenAgentOrderPagerActivity.start(getActivity(), 9);
        } else if (view == seeAllOrdersBtn) {  // 普通交易订单
            PriradexOrderListActivity.start(getActivity(), 2, 0);
        } else if (view == seeAllAgentOrdersBtn) { // 代理商订单
            IxdaFenAgentOrderPagerActivity.start(getActivity(), 5);
        } else if (view == arbitramentOrderBtn) { //订单仲裁
            IxdaFenArbitrationActivity.start(getActivity());
        } else if (view == deletedOrderBtn) { // 现货交易的已删除订单
            IxdaFenDeletedOrderActivity.start(getActivity());
        } else if (view == agentDeletedOrderBtn) { //现货的代理商删除订单
            IxdaFenAgentDeletedOrderActivity.start(getActivity());
        }


    }
}
