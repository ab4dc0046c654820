/*
 * Shows one merchant's page: a header with the merchant's profile, ratings and trade figures, and
 * two tabs of offer lists built by createOfferListFragment. Almost every step branches on whether
 * userId is the logged-in user. The own page also loads order-status badges, makes the clearing
 * summary clickable and shows the priradex action buttons. Visitors get chat, phone and trade-mode
 * buttons instead. loadMerchant fills the merchant field, redraws the header through
 * bindMerchantInfo and adds or removes the share menu item. Broadcasts and pull-to-refresh run the
 * same loaders again.
 */
package com.velnorel.priradex.ui;

import android.content.Context;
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

import com.velnorel.base.ui.BaseActivity;
import com.velnorel.base.widget.ActionButtonContainer;
import com.velnorel.base.widget.PersonHeadImageView;
import com.velnorel.base.widget.text.ForumTextView;
import com.velnorel.common.utils.CollectionUtils;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.Identification;
import com.zx.datamodels.store.entity.Merchant;
import com.zx.datamodels.store.entity.OrderStatusSummary;
import com.zx.datamodels.store.entity.Product;
import com.zx.datamodels.user.bean.entity.User;

import share.builder.MerchantShareBuilder;
import app.callback.ResponseCallback;
import app.priradex.common.PriradexHelper;
import app.list.MagicHeaderTabFragment;
import app.login.LoginManager;
import app.prefs.UserPrefs;
import cc.fentefen.youbiquan.R;
import app.share.ShareContentType;
import app.share.ShareDialog;
import app.store.StoreApi2;
import app.util.BooleanUtils;
import app.util.ByteUtils;
import app.util.FloatUtils;
import app.util.IntentThrottle;
import app.util.LongUtils;
import app.util.ResourceUtil;
import app.util.StatEvents;
import app.util.ViewHelper;
import app.util.ViewUtils;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

/**
 * Merchant page with a header and two tabs. When userId is the logged-in user, the header also
 * shows order badges, the clearing link and permission props, and the action bar gets the
 * priradex buttons. Other users get chat, phone and trade-mode buttons instead.
 */
public class MerchantDetailFragment extends MagicHeaderTabFragment {

    private static final String BADGE_UNPAY = "badge_unpay";
    private static final String BADGE_TO_DELIVER = "badge_to_deliver";
    private static final String BADGE_TO_CONFIRM = "badge_to_confirm";
    private static final String BADGE_TO_COMMENT = "badge_to_comment";
    private static final String BADGE_REFUND = "badge_refund";
    private static final String SEE_ALL_ORDERS_BTN = "see_all_orders_btn";
    /**
     * Read from the "extra_uid" argument in shouldLoadContent and 0 until then. Tab titles, the
     * header, listeners, loaders and action buttons all compare it with the logged-in user.
     */
    private long userId;

    @Override
    protected Fragment createPage(int position) {
        // The tab position goes straight into the list fragment, so pages line up with
        // getTabTitles only while both keep the same order.
        return createOfferListFragment(position);
    }

    /**
     * Stores the merchant's user id under "extra_uid", the key shouldLoadContent reads back. A
     * fragment made with the bare constructor keeps userId at 0.
     */
    public static MerchantDetailFragment newInstance(long userId) {
        MerchantDetailFragment instance = new MerchantDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("extra_uid", userId);
        instance.setArguments(arguments);
        return instance;
    }

    private TextView refundBadgeView;
    private View seeAllOrdersBtn;
    private TextView merchantRealnameTv;
    private TextView turnoverTv;
    private TextView tradeCountTv;
    private TextView stockInRateTv;

    private View mineOrderView;
    private View mineDividerView;
    private View commentSummaryView;
    private View clearingSummaryView;
    private View clearingArrowView;
    private View clearingSummaryLayout;
    private View ixdaFenClearingLayout;
    private ActionButtonContainer actionButtonContainer;

    private static final int REQUEST_CODE_FIRST = 100;
    private static final int REQUEST_CODE_SECOND = 101;
    private static final int ACTION_ID_CHAT = 1000;
    private static final int ACTION_ID_PHONE = 1001;
    private static final int ACTION_ID_TRADE_MODE = 1002;

    private ShareDialog shareHelper;

    @Override
    protected boolean shouldLoadContent() {
        super.shouldLoadContent();
        // The dialog is created here so that the toolbar menu listener and loadMerchant's share
        // builder have an instance to use.
        shareHelper = new ShareDialog((BaseActivity) getActivity(), ShareContentType.SHARE_TYPE_PRIRADEX_MERCHANT);

        // Without arguments userId keeps its default of 0.
        if (getArguments() != null) {
            userId = getArguments().getLong("extra_uid");
        }
        // Returns true on every path, so content loading is never skipped.
        return true;
    }

    protected PriradexOfferListFragment createOfferListFragment(int position) {
        // The arguments are the tab position, a constant 1 and the merchant's user id. The click
        // listener below replaces the list's own item handling.
        PriradexOfferListFragment fragment = PriradexOfferListFragment.newInstance(position, 1, userId);
        fragment.setOnCustomItemClickListener(new PriradexOfferListFragment.OnProductItemClickListener() {

            @Override
            public void onProductClick(ListView listView, Product product) {
                // A null product id becomes 0 through longOrZero before the detail page opens.
                PriradexProductDetailWithPutOrderActivity.start(getActivity(), LongUtils.longOrZero(product.getProductId()));
            }
        });

        return fragment;
    }

    /**
     * The order is fixed: selling tab first, buying tab second. Tab position is passed straight
     * into createOfferListFragment, so titles and lists must stay in the same order.
     */
    @Override
    protected List<String> getTabTitles() {
        List<String> titles = new ArrayList<String>();
        // The logged-in merchant gets the first pair of titles and visitors get the second. Both
        // pairs keep the same order.
        if (UserPrefs.isCurrentUser(getActivity(), userId)) {
            titles.add("我的出售");
            titles.add("我的求购");
        } else {
            titles.add("TA的出售");
            titles.add("TA的求购");
        }
        return titles;
    }

    @Override
    protected int getLayoutId() {
        // the shop has its own title bar above the pager
        return R.layout.priradex_fragment_merchant_detail;
    }

    @Override
    protected ViewGroup createHeaderView() {
        headView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
                R.layout.priradex_merchant_detail_headview_with_review_status, null);
        // Header views are found by string names, which the compiler cannot check against the
        // layout, so a renamed view only shows up when the header is built.
        permissionPropsTextView = (TextView) findChildViewByName(headView, "permission_props_tv");
        headImageView = (PersonHeadImageView) findChildViewByName(headView, "merchant_head_iv");
        nameTextView = (ForumTextView) findChildViewByName(headView, "priradex_merchant_name_tv");
        identityImageView = (ImageView) findChildViewByName(headView, "priradex_merchant_identity_iv");
        depositTextView = (TextView) findChildViewByName(headView, "cost_deposit_tv");

        phoneTextView = (TextView) findChildViewByName(headView, "merchant_phone_tv");
        refundListView = findChildViewByName(headView, "priradex_order_refund_list");
        toPayView = findChildViewByName(headView, "priradex_order_to_pay_view");
        toDeliveryView = findChildViewByName(headView, "priradex_order_to_delivery_view");
        toConfirmView = findChildViewByName(headView, "priradex_order_to_confirm_view");
        toCommentView = findChildViewByName(headView, "priradex_order_to_comment_view");

        merchantRealnameTv = (TextView) findChildViewByName(headView, "priradex_merchant_realname_tv");
        buyerRatingStars = (RatingBar) findChildViewByName(headView, "priradex_buyer_rating_stars");
        sellerRatingStars = (RatingBar) findChildViewByName(headView, "priradex_seller_rating_stars");
        mineOrderView = findChildViewByName(headView, "priradex_order_mine");
        mineDividerView = findChildViewByName(headView, "priradex_order_mine_divider");
        commentSummaryView = findChildViewByName(headView, "priradex_comment_summary");
        clearingSummaryView = findChildViewByName(headView, "priradex_clearing_summary");
        clearingArrowView = findChildViewByName(headView, "clearing_arrow");
        clearingSummaryLayout = findChildViewByName(headView, "clearing_summary_layout");
        ixdaFenClearingLayout = findChildViewByName(headView, "ixdafen_clearing_summary_layout");
        // In this header the plain clearing summary is always shown and the other clearing block
        // is always hidden.
        clearingSummaryLayout.setVisibility(View.VISIBLE);
        ixdaFenClearingLayout.setVisibility(View.GONE);

        turnoverTv = (TextView) findChildViewByName(headView, "priradex_order_turn_over_tv");
        tradeCountTv = (TextView) findChildViewByName(headView, "priradex_trade_count_tv");
        stockInRateTv = (TextView) findChildViewByName(headView, "priradex_ruku_rate_tv");
        buyerRatingText = (TextView) findChildViewByName(headView, "priradex_buyer_rating_stars_text");
        sellerRatingText = (TextView) findChildViewByName(headView, "priradex_seller_rating_stars_text");

        // The badge and button names come from the constants at the top, so the layout entries
        // must keep exactly those names.
        unpayBadge = (TextView) findChildViewByName(headView, BADGE_UNPAY);
        toDeliverBadge = (TextView) findChildViewByName(headView, BADGE_TO_DELIVER);
        toConfirmBadge = (TextView) findChildViewByName(headView, BADGE_TO_CONFIRM);
        toCommentBadge = (TextView) findChildViewByName(headView, BADGE_TO_COMMENT);
        refundBadgeView = (TextView) findChildViewByName(headView, BADGE_REFUND);
        seeAllOrdersBtn = findChildViewByName(headView, SEE_ALL_ORDERS_BTN);

        // Stored in a final local so the click listener below can use it. It holds the activity
        // that was present when the header was created.
        final Context context = getActivity();
        // The null check lets the layout leave out the see-all button. The other header views are
        // used without such a check.
        if (seeAllOrdersBtn != null) {
            seeAllOrdersBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the order list with a last argument of 0. The four order-status views
                    // in onClick pass 1 to 4 instead.
                    PriradexOrderListActivity.start(context, 1, 0);
                }
            });
        }

        if (!UserPrefs.isCurrentUser(getActivity(), userId)) {
            // own orders and permission props are only shown to the merchant
            mineOrderView.setVisibility(View.GONE);
            permissionPropsTextView.setVisibility(View.GONE);
        }
        return headView;
    }

    @Override
    protected void initLayout() {
        toolbar.setTitleText(getString(R.string.priradex_merchant));
        initToolbar();
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Item id 1 is the share icon that loadMerchant adds after a successful load. The
                // dialog stays closed until a merchant has loaded. The listener returns false for
                // every item.
                if (menuItem.getItemId() == 1) {
                    if (merchant == null) {
                        return false;
                    }
                    shareHelper.show();
                }
                return false;
            }
        });
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // The fragment itself handles every header click, and onClick tells the views apart by
        // identity.
        permissionPropsTextView.setOnClickListener(this);
        headImageView.setOnClickListener(this);
        refundListView.setOnClickListener(this);
        toPayView.setOnClickListener(this);
        toDeliveryView.setOnClickListener(this);
        toConfirmView.setOnClickListener(this);
        toCommentView.setOnClickListener(this);
        commentSummaryView.setOnClickListener(this);
        // Only the merchant's own page makes the clearing summary clickable and shows its arrow.
        // For visitors the arrow is hidden and no listener is set, so taps on the summary do
        // nothing.
        if (UserPrefs.isCurrentUser(getActivity(), userId)) {
            clearingSummaryView.setOnClickListener(this);
            clearingArrowView.setVisibility(View.VISIBLE);
        } else {
            clearingArrowView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPullRefresh() {
        // Repeats the loads that initData starts. loadMerchant's onFinish calls refreshComplete,
        // which ends the pull state.
        showLoadingView();
        loadMerchant("cache_then_network_2");
        if (UserPrefs.isCurrentUser(getActivity(), userId)) {
            loadOrderStatus("cache_then_network_2");
        }
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        switch (intent.getAction()) {
            case "action_apply_priradex_merchant":
            case "action_apply_priradex_margins":
                // These applications change the merchant's review state, so the reload uses
                // network_only instead of the cache-first source.
                loadMerchant("network_only");
                break;
            case "action_priradex_order_changed":
                // Order badges exist only on the merchant's own page, so other pages ignore order
                // changes.
                if (UserPrefs.isCurrentUser(getActivity(), userId)) {
                    loadOrderStatus("cache_then_network_2");
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void registerActions(IntentFilter intentfilter) {
        // These three actions must match the cases in onBroadcastReceived. A case added there but
        // not registered here never runs.
        intentfilter.addAction("action_apply_priradex_merchant");
        intentfilter.addAction("action_apply_priradex_margins");
        intentfilter.addAction("action_priradex_order_changed");
    }

    @Override
    protected void initData() {
        super.initData();
        // Both requests call hideLoadingView in onFinish, so whichever finishes first hides the
        // loading view.
        showLoadingView();
        loadMerchant("cache_then_network_2");
        if (UserPrefs.isCurrentUser(getActivity(), userId)) {
            loadOrderStatus("cache_then_network_2");
        }

        // An empty or null button list hides the container completely.
        actionButtonContainer = (ActionButtonContainer) rootView.findViewById(R.id.actionBtnContainer);
        List<ActionButtonContainer.ActionButton> btns = createActionButtons();
        if (!CollectionUtils.isEmpty(btns)) {
            actionButtonContainer.setActions(btns);
            actionButtonContainer.setVisibility(View.VISIBLE);
        } else {
            actionButtonContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected List<ActionButtonContainer.ActionButton> createActionButtons() {
        // The own page gets the shared priradex buttons. Visitors get chat, phone and trade mode
        // from getActionBtns.
        return UserPrefs.isCurrentUser(getActivity(), userId) ?
                PriradexHelper.createPriradexButtons(getActivity()) : getActionBtns();
    }

    /**
     * Builds three buttons in a fixed order: chat, phone, then trade mode. Chat and phone read
     * merchant at click time, so they return without acting until loadMerchant has stored a
     * merchant with a user.
     */
    private List<ActionButtonContainer.ActionButton> getActionBtns() {
        List<ActionButtonContainer.ActionButton> btns = new ArrayList<>();
        ActionButtonContainer.ActionButton chatBtn = new ActionButtonContainer.ActionButton();
        chatBtn.setText(getString(ResourceUtil.getStringResource(getActivity(), "chat")));
        chatBtn.setTextColor(ResourceUtil.getColorResource(getActivity(), "c_666"));
        chatBtn.setId(ACTION_ID_CHAT);
        chatBtn.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (merchant == null || merchant.getUser() == null) {
                    return;
                }
                final User user = merchant.getUser();
                final String userName = user.getUserName();
                // A null user id becomes the text form of 0 through formatLongOrZero.
                final String userIdString = LongUtils.formatLongOrZero(user.getUserId());
                LoginManager.LoginListener l = new LoginManager.LoginListener() {
                    @Override
                    public void onLoginSuccess(boolean success) {
                        RongIM.getInstance().startPrivateChat(getActivity(), String.valueOf(userIdString), userName);
                    }
                };

                // The chat opens here when loginWithListener returns true, and from onLoginSuccess
                // when the listener is called back.
                if (LoginManager.getInstance().loginWithListener(getActivity(), l)) {
                    RongIM.getInstance().startPrivateChat(getActivity(), String.valueOf(userIdString), userName);
                }
            }
        });

        btns.add(chatBtn);
        ActionButtonContainer.ActionButton phoneBtn = new ActionButtonContainer.ActionButton();
        phoneBtn.setText(getString(ResourceUtil.getStringResource(getActivity(), "phone")));
        phoneBtn.setTextColor(ResourceUtil.getColorResource(getActivity(), "c_666"));
        phoneBtn.setId(ACTION_ID_PHONE);
        phoneBtn.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (merchant == null || merchant.getUser() == null) {
                    return;
                }
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is needed. The number is the merchant's mobile, not one
                // taken from the user.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + merchant.getMerchantMobile())));
            }
        });
        btns.add(phoneBtn);

        ActionButtonContainer.ActionButton shareBtn = new ActionButtonContainer.ActionButton();
        shareBtn.setText("交易方式");
        shareBtn.setTextColor(ResourceUtil.getColorResource(getActivity(), "c_666"));
        shareBtn.setId(ACTION_ID_TRADE_MODE);
        shareBtn.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target activity is reached through an implicit intent whose action string is
                // read from resources. The fixed extras 4 and 100013L are passed to it, and
                // IntentThrottle starts it.
                Intent intent = new Intent(getContext().getString(ResourceUtil.getStringResource(getContext(), "base_action_WebInfoDetailActivity")));
                intent.putExtra("extra_type", 4);
                intent.putExtra("extra_id", 100013L);
                IntentThrottle.startActivity(getContext(), intent);
            }
        });
        btns.add(shareBtn);
        return btns;
    }

    /**
     * Fills the header from merchant, or from placeholders when no merchant with a user is held.
     * The placeholders apply only on the own page with a stored user. On other pages with no
     * merchant, the header keeps whatever it showed before.
     */
    private void bindMerchantInfo() {
        // A network callback can arrive after the fragment has left its activity. Without an
        // activity, getString and the resource lookups below would fail.
        if (this.getActivity() == null) {
            return;
        }
        if (merchant == null || merchant.getUser() == null) {
            User user = UserPrefs.loadUser(getActivity());
            if (UserPrefs.isCurrentUser(getActivity(), userId) && user != null) {
                headImageView.loadImage(ViewHelper.toAvatarUrl(user.getAvatar()), ViewHelper.isSpecialUser(user));
                nameTextView.setText(user.getUserName());
                merchantRealnameTv.setText("未认证");
                phoneTextView.setText("");
                identityImageView.setSelected(false);
                depositTextView.setSelected(false);
                depositTextView.setText(getString(ResourceUtil.getStringResource(getActivity(), "priradex_unpaid_margin")));

                // The placeholders mirror the loaded layout: zero ratings on the same 0–50 scale,
                // and zero turnover, trade count and rate.
                buyerRatingStars.setMax(50);
                buyerRatingStars.setProgress(0);
                sellerRatingStars.setMax(50);
                sellerRatingStars.setProgress(0);
                buyerRatingText.setText("0.0");
                sellerRatingText.setText("0.0");

                turnoverTv.setText("0.0");
                tradeCountTv.setText("0次");
                stockInRateTv.setText("0.0%");
            }
        } else {
            User user = merchant.getUser();
            headImageView.loadImage(ViewHelper.toAvatarUrl(user.getAvatar()), ViewHelper.isSpecialUser(user));
            nameTextView.setText(user.getUserName());

            merchantRealnameTv.setText(merchant.getMerchantName());
            phoneTextView.setText(merchant.getMerchantMobile());
            identityImageView.setSelected(BooleanUtils.unboxBoolean(merchant.isPassHSMerchantReview()));
            depositTextView.setSelected(BooleanUtils.unboxBoolean(merchant.isPassHSMarginReview()));

            buyerRatingStars.setMax(50);
            // The 0–50 bar lets one decimal place show: an average of 4.3 becomes progress 43 of
            // 50. The cast truncates, so 4.36 gives a bar of 43, while "%.1f" rounds the text to
            // "4.4".
            buyerRatingStars.setProgress((int) (FloatUtils.floatOrZero(merchant.getBuyerReviewAvg()) * 10));
            sellerRatingStars.setMax(50);
            sellerRatingStars.setProgress((int) (FloatUtils.floatOrZero(merchant.getSellerReviewAvg()) * 10));
            buyerRatingText.setText(String.format("%.1f", FloatUtils.floatOrZero(merchant.getBuyerReviewAvg())));
            sellerRatingText.setText(String.format("%.1f", FloatUtils.floatOrZero(merchant.getSellerReviewAvg())));

            turnoverTv.setText(merchant.getSellerTurnoverStr());
            tradeCountTv.setText(merchant.getTradeCountStr());
            stockInRateTv.setText(merchant.getPassRateStr());

            // The margin amount is appended only when the margin review has passed. Otherwise the
            // unpaid-margin text is shown.
            if (BooleanUtils.unboxBoolean(merchant.isPassHSMarginReview())) {
                depositTextView.setText(getString(ResourceUtil.getStringResource(getActivity(), "priradex_margin"))
                        + merchant.getHsMarginsAmountStr());
            } else {
                depositTextView.setText(getString(ResourceUtil.getStringResource(getActivity(), "priradex_unpaid_margin")));
            }
        }
    }

    private void loadOrderStatus(String dataSource) {
        StoreApi2.pullOrderStatusSummary(getActivity(), 1, new ResponseCallback() {

            @Override
            protected void onSuccess(Object result) {
                // Unchecked cast: if the callback delivers anything other than a DataResponse of
                // OrderStatusSummary, a ClassCastException is thrown here.
                this.handleResponse((DataResponse<OrderStatusSummary>) result);
            }


            protected void handleResponse(DataResponse<OrderStatusSummary> response) {
                if (response.success()) {
                    // The summary is kept in a field and every badge is redrawn from it. A failed
                    // response leaves the previous badges in place.
                    orderStatusSummary = response.getData();
                    updateOrderBadges();
                }
            }

            @Override
            protected void onFinish() {
                // Runs whether or not the request succeeded, so the loading view does not hang on
                // errors.
                hideLoadingView();
            }
        });
    }

    /**
     * Each badge takes one count from the summary, and ViewUtils.setBadgeCount decides how that
     * count is displayed.
     */
    private void updateOrderBadges() {
        ViewUtils.setBadgeCount(unpayBadge, orderStatusSummary.getToPayCount());
        ViewUtils.setBadgeCount(toDeliverBadge, orderStatusSummary.getToDeliverCount());
        ViewUtils.setBadgeCount(toConfirmBadge, orderStatusSummary.getToConfirmCount());
        ViewUtils.setBadgeCount(toCommentBadge, orderStatusSummary.getToCommentCount());
        ViewUtils.setBadgeCount(refundBadgeView, orderStatusSummary.getToRefundCount());
    }

    private void loadMerchant(String dataSource) {
        // dataSource sets cache and network behaviour. initData and pull-to-refresh pass
        // cache_then_network_2, and the merchant and margin broadcasts pass network_only.
        StoreApi2.pullMerchantByUserId(getActivity(), userId, dataSource, new ResponseCallback() {

            @Override
            protected void onSuccess(Object result) {
                this.handleResponse((DataResponse<Merchant>) result);
            }

            protected void handleResponse(DataResponse<Merchant> response) {
                if (response.success()) {
                    // The field is replaced even when getData returns null, and bindMerchantInfo
                    // then takes its fallback branch.
                    merchant = response.getData();
                    bindMerchantInfo();
                    // save merchant info
                    if (merchant != null && UserPrefs.isCurrentUser(getActivity(), userId)) {
                        UserPrefs.saveMerchantInfo(getActivity(),
                                LongUtils.longOrZero(merchant.getMerchantId()),
                                merchant.getMerchantMobile(),
                                ByteUtils.unboxByte(merchant.getHostStockState()),
                                ByteUtils.unboxByte(merchant.getHostStockMarginsState()),
                                ByteUtils.unboxByte(merchant.getIxdaFenState()),
                                ByteUtils.unboxByte(merchant.getSgBuyerState()));
                        // The merchant name is stored only when a mobile number is present.
                        if (!TextUtils.isEmpty(merchant.getMerchantMobile())) {
                            UserPrefs.setString(getActivity(), "pref_merchant_name", merchant.getMerchantName());
                        }
                    }

                    // The share item is added only when it is missing. On later loads, id 1 is
                    // already in the menu and is not added again.
                    MenuItem share = toolbar.getMenu().findItem(1);
                    if (share == null) {
                        toolbar.addMenuItemWithIcon(0, 1, 1, "", R.drawable.app_titlebar_share_icon);
                    }

                    // The builder is replaced after each successful load, so sharing uses the
                    // merchant from the latest success.
                    shareHelper.setListener(new MerchantShareBuilder(getActivity(), merchant,
                            Identification.Service.HOST_STOCK_SERVICE.shortValue()));
                } else {
                    // On failure merchant is not reset, so the header rebinds from the last
                    // merchant held. The share item is then removed.
                    bindMerchantInfo();
                    MenuItem share = toolbar.getMenu().findItem(1);
                    if (share != null) {
                        toolbar.removeMenuItem(1);
                    }
                }
            }

            @Override
            protected void onFinish() {
                // Ends both the loading view and the pull-to-refresh state, on success and failure
                // alike.
                hideLoadingView();
                refreshComplete();
            }

        });
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Views are matched by identity, so only the exact instances stored in createHeaderView
        // trigger an action.
        if (view == headImageView) {
            intent = new Intent(getString(ResourceUtil.getStringResource(getActivity(), "base_action_UserProfilesActivity")));
            intent.putExtra("extra_uid", userId);
            IntentThrottle.startActivity(getActivity(), intent);
        } else if (view == refundListView) {
            PriradexAbnormalOrderActivity.start(getContext(), 1, userId);
        } else if (view == toPayView) {
            // The four order-status views open the same list with indexes 1 to 4 in header order:
            // to pay, to deliver, to confirm and to comment.
            PriradexOrderListActivity.start(getContext(), 1, 1);
        } else if (view == toDeliveryView) {
            PriradexOrderListActivity.start(getContext(), 1, 2);
        } else if (view == toConfirmView) {
            PriradexOrderListActivity.start(getContext(), 1, 3);
        } else if (view == toCommentView) {
            PriradexOrderListActivity.start(getContext(), 1, 4);
        } else if (view == commentSummaryView) {
            PriradexCommentListActivity.start(getContext(), 1, 0, userId);
        } else if (view == clearingSummaryView) {
            // Reachable only on the own page, because bindListeners sets this listener nowhere
            // else.
            PriradexMerchantClearingActivity.start(getContext(), userId);
        } else if (view == permissionPropsTextView) {
            StatEvents.logEvent(getActivity(), "click_permission_props_btn_275");
            // Passes the current merchant, which is null until the first successful load.
            PriradexPropsAndPermissionActivity.start(getActivity(), merchant);
        }
    }

    private View refundListView;
    private View toPayView;
    private View toDeliveryView;
    private View toConfirmView;
    private View toCommentView;
    private TextView buyerRatingText;
    private TextView sellerRatingText;
    private ViewGroup headView;
    private ForumTextView nameTextView;
    private ImageView identityImageView;
    private TextView permissionPropsTextView;
    private TextView depositTextView;
    private TextView phoneTextView;
    private RatingBar buyerRatingStars;
    private RatingBar sellerRatingStars;
    private PersonHeadImageView headImageView;
    /**
     * The merchant from the last successful load, and null before that. It is read by
     * bindMerchantInfo, the share menu listener, the chat and phone buttons and the
     * permission-props click.
     */
    private Merchant merchant;
    /**
     * Set only by loadOrderStatus, which runs only on the merchant's own page.
     */
    private OrderStatusSummary orderStatusSummary;
    private TextView unpayBadge;
    private TextView toDeliverBadge;
    private TextView toConfirmBadge;
    private TextView toCommentBadge;
}
