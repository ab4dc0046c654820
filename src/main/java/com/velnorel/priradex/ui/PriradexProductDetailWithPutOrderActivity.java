/*
 * Shows one priradex offer, fetched by the id passed in the launch intent, together with its
 * merchant's profile and ratings, and lets a visitor place an order on it or lets the merchant who
 * owns it edit or delete it. shouldInit reads the id, then loadData calls loadProduct, whose
 * response fills the screen through showProduct and showMerchant and sets up the share content.
 * The loaded product is kept in a shared field that stays null until that first response arrives,
 * so the total-price watcher, popup menu and click handlers all check it before use. An edit
 * broadcast reloads the offer, and a successful delete sends its own broadcast and closes the
 * screen.
 */
package com.velnorel.priradex.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.base.view.MenuPopupItem;
import com.velnorel.base.view.MenuPopupWindow;
import com.velnorel.base.widget.PersonHeadImageView;
import com.velnorel.base.widget.text.ForumTextView;
import com.velnorel.common.utils.DensityUtils;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.store.entity.BizOrder;
import com.zx.datamodels.store.entity.Merchant;
import com.zx.datamodels.store.entity.Order;
import com.zx.datamodels.store.entity.OrderItem;
import com.zx.datamodels.store.entity.Product;
import com.zx.datamodels.store.request.PutOrderRequest;
import com.zx.datamodels.user.bean.entity.User;

import com.android.volley.VolleyError;
import app.priradex.common.PriradexHelper;
import share.builder.ProductShareBuilder;
import app.callback.ResponseCallback;
import app.inject.ViewInjector;
import app.login.LoginManager;
import app.prefs.UserPrefs;
import cc.fentefen.youbiquan.R;
import app.share.ShareContentType;
import app.share.ShareDialog;
import app.store.StoreApi2;
import app.util.ActivityUtils;
import app.util.BooleanUtils;
import app.util.DialogFactory;
import app.util.IntegerUtils;
import app.util.IntentThrottle;
import app.util.LongUtils;
import app.util.ResourceUtil;
import app.util.ToastUtil;
import app.util.ViewHelper;
import app.util.ViewUtils;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

public class PriradexProductDetailWithPutOrderActivity extends SwipeBackActivity {

    @ViewInject("priradex_seller_rating_stars_text")
    private TextView sellerRatingStarsText;
    @ViewInject("priradex_order_turn_over_tv")
    private TextView orderTurnoverText;
    @ViewInject("priradex_trade_count_tv")
    private TextView tradeCountText;
    @ViewInject("priradex_ruku_rate_tv")
    private TextView warehousingRateText;
    @ViewInject("merchant_head_iv")
    private PersonHeadImageView merchantHeadImage;
    @ViewInject("priradex_merchant_name_tv")
    private ForumTextView merchantNameText;
    @ViewInject("priradex_merchant_identity_iv")
    private ImageView merchantIdentityImage;
    @ViewInject("cost_deposit_tv")
    private TextView depositText;
    @ViewInject("merchant_phone_tv")
    private TextView merchantPhoneText;
    @ViewInject("priradex_merchant_realname_tv")
    private TextView merchantRealNameText;
    @ViewInject("clearing_arrow")
    private View clearingArrow;
    @ViewInject("priradex_comment_summary")
    private View commentSummary;
    @ViewInject("merchant_top_info_layout")
    private View merchantTopInfoLayout;
    @ViewInject("priradex_product_count_wrapper")
    private View productCountWrapper;
    @ViewInject("clearing_summary_layout")
    private View clearingSummaryLayout;
    @ViewInject("ixdafen_clearing_summary_layout")
    private View ixdafenClearingSummaryLayout;
    @ViewInject("merchant_action_btn_container")
    private View merchantActionBtnContainer;
    @ViewInject("chat_btn")
    private View chatButton;
    @ViewInject("call_btn")
    private View callBtn;
    @ViewInject("put_order_layout")
    private View putOrderLayout;
    @ViewInject("action_btn_layout")
    private View actionBtnLayout;
    @ViewInject("edit_btn")
    private View editBtn;
    @ViewInject("delete_btn")
    private View deleteBtn;

    /**
     * Set from the detail response and read by the quantity watcher, menu and click handlers; it
     * is null until loadProduct succeeds or when the server returns no data.
     */
    private Product product;
    private MenuPopupWindow popupMenu;
    private ShareDialog shareManager;
    /**
     * Offer id taken from the intent in shouldInit; it is 0 when the extra is absent, and it is
     * reused for reloads, edit and delete.
     */
    private long productId;
    @ViewInject("priradex_product_name_tv")
    private TextView productNameText;
    @ViewInject("market_name_tv")
    private TextView marketNameText;
    @ViewInject("deadline_tv")
    private TextView deadlineText;
    @ViewInject("remark_tv")
    private TextView remarkText;
    @ViewInject("remark_layout")
    private View remarkLayout;
    @ViewInject("priradex_transaction_type_tv")
    private TextView transactionTypeText;
    @ViewInject("min_quantity_label_tv")
    private TextView minQuantityLabelText;
    @ViewInject("priradex_price_label")
    private TextView priceLabelText;
    @ViewInject("priradex_symbol_tv")
    private TextView symbolText;
    @ViewInject("priradex_product_price_tv")
    private TextView productPriceText;
    @ViewInject("priradex_quantity_tv")
    private TextView quantityText;
    @ViewInject("priradex_order_buy_quantity")
    private EditText buyQuantityInput;
    @ViewInject("priradex_product_price_total_tv")
    private TextView productPriceTotalText;
    @ViewInject("priradex_product_detail_put_order")
    private TextView putOrderButton;
    @ViewInject("priradex_product_buy_quantity_label")
    private TextView buyQuantityLabelText;
    @ViewInject("priradex_buyer_rating_stars")
    private RatingBar buyerRatingStars;
    @ViewInject("priradex_seller_rating_stars")
    private RatingBar sellerRatingStars;
    @ViewInject("priradex_buyer_rating_stars_text")
    private TextView buyerRatingStarsText;

    /**
     * Recomputes the displayed order total whenever the quantity field changes; only
     * afterTextChanged does any work.
     */
    private TextWatcher quantityWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int quantity = ViewUtils.getIntValue(buyQuantityInput);
            if (quantity > 0 && product != null) {
                // Total is quantity times unit price, e.g. 3 units at 12.5 gives 37.5, shown with
                // two decimals as "37.50"; a non-positive quantity or a product not yet loaded
                // clears the total instead.
                double price = quantity * product.getProductAvailability().getProductPrice();
                productPriceTotalText.setText(String.format("%.2f", price));
            } else {
                productPriceTotalText.setText("");
            }
        }
    };

    public static void start(Context ctx, long productId) {
        Intent intent = new Intent(ctx, PriradexProductDetailWithPutOrderActivity.class);
        intent.putExtra("extra_product_id", productId);
        IntentThrottle.startActivity(ctx, intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only on request, which the platform needs when ctx is not an
     * Activity.
     */
    public static void startWithFlags(Context ctx, long productId, boolean hasFlags) {
        Intent intent = new Intent(ctx, PriradexProductDetailWithPutOrderActivity.class);
        intent.putExtra("extra_product_id", productId);
        if (hasFlags) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        IntentThrottle.startActivity(ctx, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.priradex_product_detail_with_put_order;
    }

    @Override
    protected void initToolbar() {
        toolbar.setTitleText(getString(ResourceUtil.getStringResource(this, "priradex")));
        setupBackNavigation();

        toolbar.inflateMenu(R.menu.ixdafen_menu_more_btn);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_product_detail_more) {
                    // Looks up the toolbar view that carries the same id as the clicked menu item,
                    // so the popup can be anchored to it.
                    View menuMoreBtn = PriradexProductDetailWithPutOrderActivity.this.toolbar.findViewById(R.id.menu_product_detail_more);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) popupMenu.getUpArrow().getLayoutParams();
                    // Horizontal offset that places the popup's up-arrow under the centre of the
                    // button: half the arrow width plus the arrow's right margin, minus half the
                    // button width. For example, a 20px arrow, 12px margin and 48px button give 10
                    // + 12 - 24 = -2.
                    int arrowPositionX = popupMenu.getArrowWidth() / 2 + lp.rightMargin - menuMoreBtn.getWidth() / 2;
                    // The popup is aligned to the right
                    // edge of the button.
                    PopupWindowCompat.showAsDropDown(popupMenu, menuMoreBtn, arrowPositionX, 0, Gravity.RIGHT);

                }
                // Returning false reports the menu click as not consumed.
                return false;
            }
        });
        // The list order fixes the positions handled in onItemSelected: index 0 is the price
        // comparison entry and index 1 is share.
        List<MenuPopupItem> menuList = new ArrayList<MenuPopupItem>();

        MenuPopupItem menuItem = new MenuPopupItem();
        menuItem.setTitle("比价");
        menuItem.setRightIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ixdafen_menu_bijia_icon));
        menuList.add(menuItem);

        menuItem = new MenuPopupItem();
        menuItem.setTitle("分享");
        menuItem.setRightIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ixdafen_menu_share_icon));
        menuList.add(menuItem);
        popupMenu = new MenuPopupWindow(this, menuList, 0, 0, false, DensityUtils.dpToPx(this, 12.0F));
        popupMenu.setOnItemSelectedListener(new MenuPopupWindow.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                if (position == 0) {
                    if (product != null) {
                        // Opens the list of other offers for the same product meta; this does
                        // nothing until the product has loaded.
                        PriradexOfferListByProductActivity.start(activity, product.getProductMeta());
                    }
                } else if (position == 1) {
                    // share.
                    if (product != null) {
                        // Share is shown only after a product has loaded, because loadProduct is
                        // what attaches the ProductShareBuilder holding the content.
                        shareManager.show();
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {

        ViewInjector.inject(this);
        // This screen shows the priradex clearing summary and hides the spot-goods one, since
        // both are in the same layout.
        clearingSummaryLayout.setVisibility(View.VISIBLE);
        ixdafenClearingSummaryLayout.setVisibility(View.GONE);
    }

    @Override
    protected boolean shouldInit() {
        shareManager = new ShareDialog(this, ShareContentType.SHARE_TYPE_PRIRADEX_PRODUCT);
        // The id defaults to 0 when the intent has no extra; returning true lets the rest of
        // initialisation go on.
        productId = getIntent().getLongExtra("extra_product_id", 0);
        return true;
    }

    @Override
    protected void initListeners() {
        // The activity itself is the click listener for every button here, and onClick tells them
        // apart by view identity.
        buyQuantityInput.addTextChangedListener(quantityWatcher);
        commentSummary.setOnClickListener(this);
        putOrderButton.setOnClickListener(this);
        merchantTopInfoLayout.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        callBtn.setOnClickListener(this);
        editBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter filter) {
        // Subscribes to the edit broadcast so that changes saved on the edit screen opened by
        // editBtn are reloaded here.
        filter.addAction("action_edit_priradex_offer");
        return true;
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        if ("action_edit_priradex_offer".equals(intent.getAction())) {
            loadProduct();
        }
    }

    @Override
    protected void loadData() {
        loadProduct();
    }

    private void loadProduct() {
        // Fetches the offer detail. Code 0 with data fills the screen, code 0 without data means
        // the offer is gone and closes the screen at once, and any other code shows the server
        // message and finishes after a delay.
        StoreApi2.pullProductDetail(this, productId, null, new ResponseCallback() {
            @Override
            protected void onSuccess(Object newData) {
                handleResponse((DataResponse<Product>) newData);
            }
            protected void handleResponse(DataResponse<Product> response) {
                if (response.getCode() == 0) {
                    // The field is assigned before the null check, so a deleted offer leaves
                    // product null for the handlers while the screen closes.
                    product = response.getData();

                    if (product == null) {
                        ToastUtil.showLongToast(activity, "报价已被删除");
                        finish();
                    } else {
                        showProduct(response.getData());
                        showMerchant(response.getData().getMerchant());

                        // 更新分享内容.
                        shareManager.setListener(new ProductShareBuilder(activity, product));
                    }
                } else {
                    ToastUtil.showLongToast(activity, response.getMsg());
                    ActivityUtils.finishDelayed(activity);
                }
            }
        });
    }

    protected void showProduct(Product product) {
        if (product != null) {
            // Clearing arrow is hidden on this screen.
            clearingArrow.setVisibility(View.GONE);
            this.product = product;

            // 产品.
            productNameText.setText(this.product.getProductDesc().getName());
            marketNameText.setText(this.product.getProductDesc().getTitle());
            deadlineText.setText(this.product.getProductAvailability().getDateAvailableStr());
            String remark = this.product.getProductAvailability().getRemark();
            // The remark row is shown only for a non-empty remark; it is hidden otherwise, so a
            // reload never keeps the previous remark.
            if(!TextUtils.isEmpty(remark)) {
                remarkLayout.setVisibility(View.VISIBLE);
                remarkText.setText(remark);
            } else {
                remarkLayout.setVisibility(View.GONE);
            }
            transactionTypeText.setText(this.product.getTransactionTypeDesc());
            minQuantityLabelText.setText(IntegerUtils.formatIntegerOrZero(this.product.getProductAvailability().getMinQuantity()));
            // A null stock quantity is displayed as a placeholder, while the button logic below
            // counts it as 0.
            if(this.product.getProductAvailability().getQuantity() ==  null) {
                quantityText.setText("- -");
            } else {
                quantityText.setText(String.valueOf(this.product.getProductAvailability().getQuantity()));
            }


            // Null quantity becomes 0 here, which disables ordering below even when the offer is
            // not expired.
            int quantity = IntegerUtils.intOrZero(product.getProductAvailability().getQuantity());
            // A dateAvailable earlier than the current time means the offer has expired.
            long diff = product.getProductAvailability().getDateAvailable().getTime() - System.currentTimeMillis();
            boolean isExpired = diff < 0;

            // 判断过期/库存量为0.
            if(product.getProductAvailability() != null && quantity == 0) {
                // Zero stock is checked before expiry, so an expired offer with no stock shows the
                // traded label rather than the expired one.
                putOrderButton.setEnabled(false);
                putOrderButton.setText("已成交");
            } else if(isExpired) {
                putOrderButton.setEnabled(false);
                putOrderButton.setText("已过期");
            } else {
                putOrderButton.setEnabled(true);
                putOrderButton.setText("下单");
            }



            // 买卖标志
            if (this.product.getSaleBuyFlag().equals(Boolean.TRUE)) {
                buyQuantityLabelText.setText("我的求购量:");
                priceLabelText.setText("出售价:");
                int color = getResources().getColor(R.color.blue);
                productPriceText.setTextColor(color);
                symbolText.setTextColor(color);
                priceLabelText.setTextColor(color);
            } else {
                buyQuantityLabelText.setText("我的出售量:");
                priceLabelText.setText("求购价:");
                int color = getResources().getColor(R.color.orange);
                productPriceText.setTextColor(color);
                symbolText.setTextColor(color);
                priceLabelText.setTextColor(color);
            }

            productPriceText.setText(String.valueOf(this.product.getProductAvailability().getProductPrice()));
        }
    }

    private void showMerchant(Merchant merchant) {
        if (merchant != null && merchant.getUser() != null && activity != null) {

            // When the merchant is the logged-in user, ordering and contact controls are hidden
            // and the edit and delete buttons are shown; other users see the reverse.
            if (UserPrefs.isCurrentUser(this, merchant.getUser().getUserId())) {
                merchantActionBtnContainer.setVisibility(View.GONE);
                productCountWrapper.setVisibility(View.GONE);
                putOrderLayout.setVisibility(View.GONE);
                actionBtnLayout.setVisibility(View.VISIBLE);

            } else {
                merchantActionBtnContainer.setVisibility(View.VISIBLE);
                productCountWrapper.setVisibility(View.VISIBLE);
                putOrderLayout.setVisibility(View.VISIBLE);
                actionBtnLayout.setVisibility(View.GONE);
            }

            merchantHeadImage.loadImage(ViewHelper.toAvatarUrl(merchant.getUser().getAvatar()), ViewHelper.isSpecialUser(merchant.getUser()));
            merchantNameText.setText(merchant.getUser().getUserName());
            // Real-name field falls back to the user name when the merchant has no merchant name.
            merchantRealNameText.setText(merchant.getMerchantName() == null ? merchant.getUser().getUserName(): merchant.getMerchantName());
            merchantPhoneText.setText(merchant.getMerchantMobile());
            // Selected state marks the identity badge and deposit text as verified when the
            // matching review flag is true; a null flag unboxes as false here.
            merchantIdentityImage.setSelected(BooleanUtils.unboxBoolean(merchant.isPassHSMerchantReview()));
            depositText.setSelected(BooleanUtils.unboxBoolean(merchant.isPassHSMarginReview()));

            // 评分放大了10倍，才能显示为0.x星
            buyerRatingStars.setMax(5 * 10);
            // An average of 4.3, for example, becomes progress 43 out of max 50, so partial stars
            // are drawn.
            buyerRatingStars.setProgress((int) (merchant.getBuyerReviewAvg().floatValue() * 10.0F));
            sellerRatingStars.setMax(5 * 10);
            sellerRatingStars.setProgress((int) (merchant.getSellerReviewAvg().floatValue() * 10.0F));
            buyerRatingStarsText.setText(String.format("%.1f", merchant.getBuyerReviewAvg()));

            sellerRatingStarsText.setText(String.format("%.1f", merchant.getSellerReviewAvg()));
            orderTurnoverText.setText(merchant.getSellerTurnoverStr());
            tradeCountText.setText(merchant.getTradeCountStr());
            warehousingRateText.setText(merchant.getPassRateStr());

            // The deposit line shows the margin amount only when the margin review passed;
            // otherwise it shows the unpaid text.
            if (BooleanUtils.unboxBoolean(merchant.isPassHSMarginReview())) {
                depositText.setText(getString(R.string.priradex_margin) + merchant.getHsMarginsAmountStr());
            } else {
                depositText.setText(getString(R.string.priradex_unpaid_margin));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == putOrderButton) {

            // 登录验证.
            if (LoginManager.getInstance().login(this)) {
                if (product != null) {

                    // 交易权限验证.
                    if (Boolean.TRUE.equals(product.getSaleBuyFlag())
                            && !PriradexHelper.checkPriradexAuth(this, 10)) {
                        return;
                    } else if (Boolean.FALSE.equals(product.getSaleBuyFlag())
                            && !PriradexHelper.checkPriradexAuth(this, 11)) {
                        return;
                    }

                    // Read once and stored as final, so the order uses the quantity from the
                    // moment of the click even if the field is changed while the dialog is open.
                    final int buyQuantity = ViewUtils.getIntValue(buyQuantityInput);

                    // 下单数量
                    if (buyQuantity <= 0) {
                        ToastUtil.showShortToast(activity, "请填写下单数量");
                    } else if (buyQuantity < IntegerUtils.intOrZero(product.getProductAvailability().getMinQuantity())) {
                        ToastUtil.showShortToast(activity, "填写的数量不能小于最小下单量");
                    } else if (buyQuantity > IntegerUtils.intOrZero(product.getProductAvailability().getQuantity())) {
                        ToastUtil.showShortToast(activity, "填写的数量不能大于最大量");
                    } else {

                        // 下单确认弹窗
                        String ALERT_MESSAGE = "";
                        // Four confirmation texts: guarantee-type transactions and self-pay
                        // transactions each have a buyer version and a seller version, chosen by
                        // the sale/buy flag.
                        if(product.getTransactionType().equals(Order.OrderTypeDef.YOUBIQUAN_GURANTEE)){
                            if(product.getSaleBuyFlag().equals(Boolean.TRUE)){
                                ALERT_MESSAGE = getResources().getString(R.string.priradex_buyer_put_order_alert);
                            }else{
                                ALERT_MESSAGE = getResources().getString(R.string.priradex_seller_put_order_alert);
                            }
                        }else {
                            if(product.getSaleBuyFlag().equals(Boolean.TRUE)){
                                ALERT_MESSAGE = getResources().getString(R.string.priradex_buyer_put_order_alert_pay_yourself);
                            }else{
                                ALERT_MESSAGE = getResources().getString(R.string.priradex_seller_put_order_alert_pay_yourself);
                            }
                        }

                        DialogFactory
                                .newAlertDialogBuilder(activity).setMessage(ALERT_MESSAGE)
                                .setPositiveButton("确定下单", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        List<OrderItem> itemList = new ArrayList<OrderItem>();
                                        // The order always holds a single item, this product with
                                        // the validated quantity.
                                        itemList.add(new OrderItem(product.getProductId(), buyQuantity));

                                        // 订单生成.
                                        tipDialog.showLoading("提交订单中..");

                                        PutOrderRequest requestParam = new PutOrderRequest();
                                        requestParam.setItems(itemList);

                                        StoreApi2.putOrder(activity, requestParam, new ResponseCallback() {

                                            @Override
                                            protected void onSuccess(Object newData) {
                                                handleResponse((DataResponse<BizOrder>) newData);
                                            }

                                            protected void handleResponse(final DataResponse<BizOrder> response) {

                                                // Code 1 shows the server message as an error; code
                                                // 0 shows success, finishes this screen and then
                                                // opens the new order's detail using the returned
                                                // order id.
                                                if (response.getCode() == 1) {
                                                    tipDialog.showError(response.getMsg());
                                                } else if (response.getCode() == 0) {

                                                    tipDialog.showSuccess("订单提交成功");
                                                    ActivityUtils.finishDelayedWithCallback(activity,
                                                            new ActivityUtils.FinishCallback() {
                                                                @Override
                                                                public void onFinish() {
                                                                    PriradexOrderDetailActivity.start(activity, response.getData().getOrder().getOrderId());
                                                                }
                                                            });
                                                }
                                            }

                                            @Override
                                            protected void onError(VolleyError apiError) {
                                                // A network error dismisses the tip dialog, and
                                                // onFinish then hides the loading state whatever the
                                                // outcome.
                                                tipDialog.dismiss();
                                            }

                                            @Override
                                            protected void onFinish() {
                                                hideLoading();
                                            }
                                        });

                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                }
            }
        } else if (v == commentSummary) {
            if (product != null && product.getMerchant() != null) {
                // Opens the merchant's comment list, with a null merchant user id passed as 0.
                PriradexCommentListActivity.start(this, 1, 0,
                        LongUtils.longOrZero(product.getMerchant().getUserId()));
            }
        } else if (v == merchantTopInfoLayout) {
            if (product != null && product.getMerchant() != null) {
                PriradexMerchantDetailActivity.start(PriradexProductDetailWithPutOrderActivity.this, LongUtils.longOrZero(product.getMerchant().getUserId()));
            }
        } else if (v == chatButton) {
            User user = getMerchantUser(product);
            if (user != null) {
                final String userId = LongUtils.formatLongOrZero(user.getUserId());
                final String userName = user.getUserName();

                // The chat is opened right away when the call returns true, and otherwise by the
                // listener after a login succeeds.
                if (LoginManager.getInstance().loginWithListener(this, new LoginManager
                        .LoginListener() {
                    @Override
                    public void onLoginSuccess(boolean success) {
                        RongIM.getInstance().startPrivateChat(activity, userId, userName);
                    }
                })) {
                    RongIM.getInstance().startPrivateChat(activity, userId, userName);
                }
            }
        } else if (v == callBtn) {
            Merchant merchant = getMerchant(product);
            if (merchant != null) {
                String phone = merchant.getMerchantMobile();
                if (!TextUtils.isEmpty(phone)) {
                    // ACTION_DIAL only fills in the dialer with the merchant's number and does not
                    // place the call; it is skipped when no number is set.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                }
            }
        } else if (v == editBtn) {
            // After the edit is saved, the edit broadcast registered above triggers a reload of
            // this offer.
            PriradexEditOfferActivity.start(this, productId);
        } else if (v == deleteBtn) {
            // The delete request is sent only after the user confirms in the dialog.
            DialogFactory.newAlertDialogBuilder(this)
                    .setMessage("是否删除此报价?")
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteProduct();
                        }
                    }).setNegativeButton("取消", null).show();
        }
    }

    private void deleteProduct() {
        tipDialog.showLoading("删除中..");
        // On success the delete broadcast tells other screens the offer is gone before this screen
        // finishes after a delay; a failure shows the server message and keeps the screen open.
        StoreApi2.removeProduct(this, productId, new ResponseCallback() {
            @Override
            protected void onSuccess(Object newData) {
                handleResponse((Response) newData);
            }

            protected void handleResponse(Response response) {
                if (response.success()) {
                    tipDialog.showSuccess("删除成功");
                    localBroadcastManager.sendBroadcast(new Intent("action_delete_priradex_offer"));
                    ActivityUtils.finishDelayed(activity);
                } else {
                    tipDialog.showError(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError apiError) {
                // A network error only dismisses the loading dialog and leaves the screen open.
                tipDialog.dismiss();
            }
        });
    }

    /**
     * 获取商家用户对象
     */
    private User getMerchantUser(Product product) {
        // Returns null when the product, its merchant or the merchant's user is missing, so the
        // chat button does nothing before loading or without merchant data.
        if(product != null && product.getMerchant() != null && product.getMerchant().getUser() != null) {
            return product.getMerchant().getUser();
        }
      return null;
    }

    /**
     * Returns null until a product with a merchant has loaded, which leaves the call button
     * inactive until then.
     */
    private Merchant getMerchant(Product product) {
        if(product != null && product.getMerchant() != null) {
            return product.getMerchant();
        }
        return null;
    }
}
