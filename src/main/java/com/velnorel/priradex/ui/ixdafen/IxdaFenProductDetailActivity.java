/*
 * Shows the detail page for one spot-goods listing, fetched by the id passed in the launch intent,
 * and adjusts its actions to who is viewing. shouldInit reads the id and registers for EventBus.
 * loadData then requests the product and, for a logged-in user, the default delivery address and
 * payment. A successful product response fills the description, merchant, agent and attribute
 * sections, then applies status flags read from the product attributes. Taps are sent to onClick
 * by view identity: ordering or deleting, edit, manage, stick, chat, call and the summary links.
 * The loaded productBo, userDelivery and payment are shared between the loaders and those
 * handlers. Order, edit, delete and stick changes arrive or leave as EventBus events.
 */
package com.velnorel.priradex.ui.ixdafen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.callback.ResponseCallback;

import com.android.volley.VolleyError;

import com.umeng.socialize.UMShareAPI;
import com.velnorel.base.common.viewContainer.CustomContainerGridLayout;
import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.model.ImageModel;
import com.velnorel.base.ui.ShowPicsActivity;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.base.view.MenuPopupWindow;
import com.velnorel.base.view.MenuPopupItem;
import com.velnorel.base.widget.PersonHeadImageView;
import com.velnorel.base.widget.text.ForumTextView;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.common.utils.StringUtils;
import com.velnorel.priradex.model.eventBus.DeleteIxdaFenProductEvent;
import com.velnorel.priradex.model.eventBus.EditIxdaFenProductEvent;
import com.velnorel.priradex.model.eventBus.IxdaFenPutOrderSuccessEvent;
import com.velnorel.priradex.model.eventBus.IxdafenStickyStatusChangedEvent;
import com.velnorel.priradex.ui.PriradexCommentListActivity;
import com.velnorel.priradex.ui.ixdafen.order.IxdaFenOrderDetailActivity;
import com.velnorel.priradex.widget.IxdaFenOrderingDialog;
import com.zx.datamodels.utils.UserUtils;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.store.bo.entity.GoodsSpotProductBo;
import com.zx.datamodels.store.entity.Merchant;
import com.zx.datamodels.store.entity.Order;
import com.zx.datamodels.store.entity.Payment;
import com.zx.datamodels.store.entity.Product;
import com.zx.datamodels.store.entity.ProductAttribute;
import com.zx.datamodels.store.entity.ProductMeta;
import com.zx.datamodels.store.entity.UserDelivery;
import com.zx.datamodels.store.vo.ProductAttributeVo;
import com.zx.datamodels.user.bean.entity.User;

import app.prefs.UserPrefs;

import ixdafen.adapter.ProductAttributeAdapter;

import api.ApiEndpoints;

import app.inject.ViewInjector;

import app.login.LoginManager;

import app.priradex.common.ConfirmCallback;
import app.priradex.common.IxdaFenHelper;

import app.share.ShareContentType;
import app.share.ShareDialog;

import share.builder.ProductShareBuilder;

import app.store.StoreApi;

import cc.fentefen.youbiquan.R;

import app.util.ActivityUtils;
import app.util.BooleanUtils;
import app.util.DateUtil;
import app.util.DialogFactory;
import app.util.DisplayOptionsFactory;
import app.util.FloatUtils;
import app.util.IntegerUtils;
import app.util.IntentThrottle;
import app.util.LongUtils;
import app.util.NumberFormatter;
import app.util.ViewHelper;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 商品详情
 */

public class IxdaFenProductDetailActivity extends SwipeBackActivity {

    /**
     * Option names matched against ProductAttribute.getOptionName() in applyProductAttributes;
     * each key sets one of the three status flags.
     */
    private static final String OWNER_TYPE_KEY = "owner_type";
    private static final String TOP_STATUS_KEY = "top_status";
    private static final String LOCK_STATUS_KEY = "lock_status";
    /**
     * 基本信息部分
     */
    @ViewInject("ordering_layout")
    private View orderingLayout;
    /**
     * One button with several roles. It reads 下单 for visitors and 删除 for the listing owner, or
     * shows a disabled status such as 已成交, 已过期, 已锁定 or 已删除. onClick decides what to do from
     * ownership, not from this text.
     */
    @ViewInject("ordering_btn")
    private TextView orderingBtn;
    /**
     * Visible only while ownerTypeFlag is set; see applyActionButtonState.
     */
    @ViewInject("manage_btn")
    private TextView manageBtn;
    @ViewInject("edit_btn")
    private TextView editBtn;
    /**
     * Shown only when the stored user is an admin. Its text flips between 置顶 and 取消置顶 to match the
     * product's sticky state.
     */
    @ViewInject("stick_btn")
    private TextView stickBtn;

    /**
     * 卖家基本信息部分
     */
    @ViewInject("merchant_layout")
    private View merchantLayout;
    @ViewInject("merchant_top_info_layout")
    private View merchantTopInfoLayout;
    /**
     * Visible only when the merchant has a third-party user id above zero; a tap opens that user's
     * detail page.
     */
    @ViewInject("user_source_btn")
    private TextView userSourceBtn;
    @ViewInject("merchant_head_iv")
    private PersonHeadImageView merchantHeadIv;
    @ViewInject("priradex_merchant_name_tv")
    private ForumTextView priradexMerchantNameTv;
    @ViewInject("priradex_merchant_identity_iv")
    private ImageView priradexMerchantIdentityIv;
    @ViewInject("cost_deposit_tv")
    private TextView costDepositTv;
    @ViewInject("merchant_phone_tv")
    private TextView merchantPhoneTv;
    @ViewInject("priradex_comment_summary")
    private View priradexCommentSummary;
    /**
     * Its click listener is attached in showMerchant only when the viewer owns the listing, so for
     * other users it stays inert.
     */
    @ViewInject("priradex_clearing_summary")
    private View priradexClearingSummary;
    @ViewInject("clearing_arrow")
    private View clearingArrow;
    @ViewInject("priradex_merchant_realname_tv")
    private TextView merchantRealNameTv;
    @ViewInject("priradex_buyer_rating_stars")
    private RatingBar buyerRatingStars;
    @ViewInject("priradex_seller_rating_stars")
    private RatingBar sellerRatingStars;
    @ViewInject("priradex_buyer_rating_stars_text")
    private TextView buyerRatingStarsText;
    @ViewInject("priradex_seller_rating_stars_text")
    private TextView sellerRatingStarsText;
    /**
     * Bound to the same layout id as clearingArrow. This field is the one toggled: initView hides
     * it, and showMerchant shows it only for the owner.
     */
    @ViewInject("clearing_arrow")
    private View clearingArrowAlt;
    @ViewInject("priradex_comment_summary")
    private View commentSummaryAlt;
    @ViewInject("ixdafen_buy_turn_over_tv")
    private TextView ixdafenBuyTurnOverTv;
    @ViewInject("ixdafen_buy_trade_count_tv")
    private TextView ixdafenBuyTradeCountTv;
    @ViewInject("scrollView")
    private ScrollView scrollView;
    @ViewInject("ixdafen_sale_turn_over_tv")
    private TextView ixdafenSaleTurnOverTv;
    @ViewInject("ixdafen_sale_trade_count_tv")
    private TextView ixdafenSaleTradeCountTv;
    @ViewInject("clearing_summary_layout")
    private View clearingSummaryLayout;
    @ViewInject("ixdafen_clearing_summary_layout")
    private View ixdafenClearingSummaryLayout;
    /**
     * Holds the chat and call buttons, which are shown and given listeners only when the viewer is
     * not the owner.
     */
    @ViewInject("merchant_action_btn_container")
    private View merchantActionBtnContainer;
    @ViewInject("chat_btn")
    private View chatBtn;
    @ViewInject("call_btn")
    private View callBtn;
    @ViewInject("tv_signature")
    private TextView tvSignature;
    @ViewInject("tv_address")
    private TextView tvAddress;


    /**
     * Read from the extra_product_id intent extra, defaulting to 0. shouldInit stops
     * initialisation unless the value is above zero, so every request below runs with a positive
     * id.
     */
    private long productId;
    /**
     * Null until the first successful product response, and replaced on each reload. Menu, click
     * and stick handlers check it before use.
     */
    private GoodsSpotProductBo productBo;
    /**
     * Filled by loadAgents, which is called only for sale listings, so it stays null for buy
     * listings or when the request fails.
     */
    private List<Merchant> agents;
    /**
     * Keeps the first non-null default delivery returned. It is passed, possibly null, to the
     * ordering dialog.
     */
    private UserDelivery userDelivery;
    /**
     * Keeps the first non-null default payment returned. It is handed to the ordering dialog and
     * may still be null.
     */
    private Payment payment;
    /**
     * Created in initToolbar. The toolbar click handler that shows it only runs on a tap, after
     * initToolbar has finished.
     */
    private MenuPopupWindow menuPopup;

    public List<Merchant> getAgents() {
        return agents;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ixdafen_activity_product_detail;
    }

    /**
     * The extra key must match the one read in shouldInit. The start goes through IntentThrottle
     * rather than startActivity directly.
     */
    public static void launch(Context context, long productId) {
        Intent intent = new Intent(context, IxdaFenProductDetailActivity.class);
        intent.putExtra("extra_product_id", productId);
        IntentThrottle.startActivity(context, intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed when the caller is not an Activity context, such as a
     * service or a notification handler.
     */
    public static void launchInNewTask(Context context, long productId, boolean newTask) {
        Intent intent = new Intent(context, IxdaFenProductDetailActivity.class);
        intent.putExtra("extra_product_id", productId);
        if (newTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        IntentThrottle.startActivity(context, intent);
    }

    /**
     * Placing an order from the ordering dialog posts this event. The page moves on to that
     * order's detail and closes itself, so Back does not return to the listing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void orderingFinish(IxdaFenPutOrderSuccessEvent event) {
        IxdaFenOrderDetailActivity.open(this, event.getOrderId());
        finish();
    }

    /**
     * Ignores edits to other products. Action 8 only changes the controls in place; any other
     * action refetches the whole product through loadProduct.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editProduct(EditIxdaFenProductEvent event) {
        if (event.getProductId() == this.productId) {
            // 8: 商品已删除
            if (event.getEditAction() == 8) {
                orderingBtn.setText("已删除");
                orderingBtn.setEnabled(false);
                manageBtn.setVisibility(View.GONE);
                if (editBtn != null) {
                    editBtn.setVisibility(View.GONE);
                }
            } else {
                loadProduct();
            }
        }
    }

    private Product product;
    /**
     * Set by applyProductAttributes. A flag whose attribute is missing from a response keeps its
     * previous value across reloads.
     */
    private boolean ownerTypeFlag;
    private boolean topStatusFlag;
    private boolean lockStatusFlag;

    @Override
    protected boolean shouldInit() {
        // Registration happens before the id check, so it also occurs when init is refused;
        // onDestroy unregisters. shareHelper must exist here because loadProduct later sets its
        // listener.
        EventBus.getDefault().register(this);
        shareHelper = new ShareDialog(this, ShareContentType.SHARE_TYPE_IXDAFEN_PRODUCT);
        productId = getIntent().getLongExtra("extra_product_id", 0);
        // False when the extra is missing (default 0) or not positive, which stops the page from
        // loading anything.
        return productId > 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        // The menu holds a single more button. Its tap opens menuPopup instead of acting directly.
        toolbar.inflateMenu(R.menu.ixdafen_menu_more_btn);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_product_detail_more) {
                    View moreBtn = toolbar.findViewById(R.id.menu_product_detail_more);
                    // The arrow's layout params give the right margin used to line the popup arrow
                    // up under the button.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) menuPopup.getUpArrow().getLayoutParams();
                    //偏移量= 箭头宽度/2 - itemView宽度/2 + right
                    int xoff = menuPopup.getArrowWidth() / 2 + layoutParams.rightMargin - moreBtn.getWidth() / 2;
                    PopupWindowCompat.showAsDropDown(menuPopup, moreBtn, xoff, 0, Gravity.RIGHT);
                }
                // Returning false leaves the menu event unconsumed for any other handler.
                return false;
            }
        });
        // The order items are added in fixes their positions: 0 is 比价 and 1 is 分享. onItemSelected
        // relies on those numbers.
        List<MenuPopupItem> items = new ArrayList<>();
        MenuPopupItem bijiaItem = new MenuPopupItem();
        bijiaItem.setTitle("比价");
        Bitmap bijiaImg = BitmapFactory.decodeResource(getResources(), R.drawable.ixdafen_menu_bijia_icon);
        bijiaItem.setIcon(bijiaImg);
        items.add(bijiaItem);
        MenuPopupItem shareItem = new MenuPopupItem();
        shareItem.setTitle("分享");
        Bitmap shareImg = BitmapFactory.decodeResource(getResources(), R.drawable.ixdafen_menu_share_icon);
        shareItem.setIcon(shareImg);
        items.add(shareItem);
        menuPopup = new MenuPopupWindow<MenuPopupItem>(this, items, 0, 0, false, DensityUtils.dpToPx(this, 12f));
        menuPopup.setOnItemSelectedListener(new MenuPopupWindow.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                if (position == 0) {
                    openSingleProductPager();
                } else if (position == 1) {
                    // Sharing waits for a loaded product, because loadProduct is what gives
                    // shareHelper its ProductShareBuilder.
                    if (productBo != null && productBo.getProduct() != null) {
                        shareHelper.show();
                    }
                }
            }
        });
    }

    /**
     * Builds a ProductMeta from the loaded product's meta id, baike id, name and category and
     * opens the single-product pager. It returns true without navigating when nothing is loaded
     * and false after launching; the menu caller ignores the result.
     */
    private boolean openSingleProductPager() {
        if (productBo == null || productBo.getProduct() == null) {
            return true;
        }
        ProductMeta meta = new ProductMeta();
        meta.setProductMetaId(productBo.getProduct().getProductMetaId());
        meta.setBaikeMetaId(productBo.getProduct().getBaikeMetaId());
        // The name is copied only when a description exists; otherwise the meta keeps no name.
        if (productBo.getProduct().getProductDesc() != null) {
            meta.setName(productBo.getProduct().getProductDesc().getName());
        }
        meta.setCateLevel1(productBo.getProduct().getCategory());
        IxdaFenSingleProductPagerActivity.start(activity, meta);
        return false;
    }

    /**
     * 商品描述部分
     */
    @ViewInject("baike_btn")
    private View baikeButton;
    @ViewInject("baike_arrow")
    private View baikeArrow;
    @ViewInject("meta_name_tv")
    private TextView metaNameTv;
    @ViewInject("goods_img")
    private ImageView goodsImg;
    @ViewInject("img_count_tv")
    private TextView imgCountTv;
    @ViewInject("remark_tv")
    private TextView remarkTv;
    @ViewInject("category_container")
    private CustomContainerGridLayout categoryContainer;
    @ViewInject("category_divider")
    private View categoryDivider;
    @ViewInject("money_label_tv")
    private TextView moneyLabelTv;
    @ViewInject("money_tv")
    private TextView moneyTv;
    @ViewInject("quantity_tv")
    private TextView quantityTv;
    @ViewInject("min_deal_tv")
    private TextView minDealTv;
    @ViewInject("min_deal_quantity_type")
    private TextView minDealQuantityType;
    @ViewInject("trade_means_tv")
    private TextView tradeMeansTv;
    @ViewInject("postage_payer_tv")
    private TextView postagePayerTv;
    @ViewInject("deadline_tv")
    private TextView deadlineTv;

    /**
     * 货源部分
     */
    @ViewInject("agent_layout")
    private View agentLayout;
    @ViewInject("agent_info_tv")
    private TextView agentInfoTv;
    @ViewInject("agent_delivery_address_tv")
    private TextView agentDeliveryAddressTv;
    private ShareDialog shareHelper;

    @Override
    protected void initView() {
        // Fills every @ViewInject field. Until this runs those fields are null, so it must come
        // before any view is touched, including the next line.
        ViewInjector.inject(this);
        clearingArrowAlt.setVisibility(View.GONE);
    }

    @Override
    protected void initListeners() {
        // These views route taps to this activity's onClick. chatBtn, callBtn and
        // priradexClearingSummary get listeners later, in showMerchant, depending on ownership.
        orderingBtn.setOnClickListener(this);
        manageBtn.setOnClickListener(this);
        editBtn.setOnClickListener(this);
        stickBtn.setOnClickListener(this);
        priradexCommentSummary.setOnClickListener(this);
        userSourceBtn.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // Content and the ordering bar stay hidden until loadProduct's onFinish shows them.
        showLoading();
        scrollView.setVisibility(View.GONE);
        orderingLayout.setVisibility(View.GONE);
        loadProduct();
        // Delivery and payment are fetched only for a logged-in user. A later login through the
        // ordering button fetches them again.
        if (UserPrefs.isLoggedIn(this)) {
            loadUserDelivery();
            loadPayment();
        }
    }

    private void loadPayment() {
        StoreApi.getDefaultUserPayment(this, new ResponseCallback<DataResponse<Payment>>() {
            @Override
            protected void onSuccess(DataResponse<Payment> data) {
                if (data.success()) {
                    Payment payment = data.getData();
                    // Only fills the field while it is still null, so a second fetch after login
                    // does not replace an earlier value. A null result leaves it unchanged.
                    if (payment != null && IxdaFenProductDetailActivity.this.payment == null) {
                        IxdaFenProductDetailActivity.this.payment = payment;
                    }
                }
            }
        });
    }

    private void loadUserDelivery() {
        StoreApi.getDefaultUserDelivery(this, new ResponseCallback<DataResponse<UserDelivery>>() {
            @Override
            protected void onSuccess(DataResponse<UserDelivery> data) {
                if (data.success()) {
                    UserDelivery userDelivery = data.getData();
                    if (userDelivery != null && IxdaFenProductDetailActivity.this.userDelivery == null) {
                        IxdaFenProductDetailActivity.this.userDelivery = userDelivery;
                    }
                }
            }
        });
    }

    private void loadAgents() {
        // The cache-policy string is passed straight to StoreApi. A failed or unsuccessful
        // response leaves agents as it was.
        StoreApi.listSpotAgents(this, "network_else_cache", new ResponseCallback<DataResponse<List<Merchant>>>() {
            @Override
            protected void onSuccess(DataResponse<List<Merchant>> data) {
                if (data.success()) {
                    agents = data.getData();
                }
            }
        });
    }

    private void loadProduct() {
        StoreApi.getSpotProductDetail(this, productId, null, new ResponseCallback<DataResponse<GoodsSpotProductBo>>() {

            @Override
            protected void onSuccess(DataResponse<GoodsSpotProductBo> data) {
                if (data.success()) {
                    // data.getData() may be null even on success. Each show method, and the steps
                    // below, check for that before dereferencing.
                    productBo = data.getData();
                    product = productBo != null ? productBo.getProduct() : null;
                    // showProductInfo and showMerchant both write the merchant header views;
                    // showMerchant runs second, so its values are the ones left on screen.
                    showProductInfo(productBo);
                    showMerchant(productBo);
                    showAgent(productBo);
                    showAttributes(productBo);
                    // Agents are requested only for sale listings, the same flag that switches the
                    // price label to 出售价.
                    if (productBo != null && product != null && BooleanUtils.unboxBoolean(product.getSaleBuyFlag())) {
                        loadAgents();
                    }
                    if (productBo != null) {
                        // A new share builder is set on each load so sharing uses the latest
                        // product.
                        shareHelper.setListener(new ProductShareBuilder(activity, product));
                    }
                    if (product != null) {
                        // This must run after showMerchant. That method resets orderingBtn to 下单
                        // and enabled, and a locked product then overrides it here with 已锁定 and
                        // disabled.
                        applyProductAttributes(product);
                    }
                }
            }

            @Override
            protected void onFinish() {
                hideLoading();
                orderingLayout.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 详情页根据商品属性调整显示
     */
    private void applyProductAttributes(Product product) {
        // Reads each attribute's option value id as a boolean flag. For example, attributes
        // owner_type=3 and lock_status=0 give ownerTypeFlag true and lockStatusFlag false, and
        // leave topStatusFlag unchanged. An empty or null list skips applyActionButtonState
        // entirely.
        List<ProductAttribute> attributes = product.getProductAttributes();
        if (!CollectionUtils.isEmpty(attributes)) {
            for (ProductAttribute attribute : attributes) {
                switch (attribute.getOptionName()) {
                    case OWNER_TYPE_KEY:
                        // Any non-zero option value id counts as set; only 0 clears the flag.
                        ownerTypeFlag = !(attribute.getOptionValueId() == 0);
                        break;
                    case TOP_STATUS_KEY:
                        topStatusFlag = !(attribute.getOptionValueId() == 0);
                        break;
                    case LOCK_STATUS_KEY:
                        // This is the last case, so the missing break has no effect.
                        lockStatusFlag = !(attribute.getOptionValueId() == 0);
                }
            }
            applyActionButtonState();
        }
    }

    /***
     * 根据商品属性状态调整按钮显示
     */
    private void applyActionButtonState() {
        if (ownerTypeFlag) {
            manageBtn.setVisibility(View.VISIBLE);
        } else {
            manageBtn.setVisibility(View.GONE);
        }
        // Only disables the button. A later reload re-enables it through showMerchant before this
        // check runs again.
        if (lockStatusFlag) {
            //已锁定
            orderingBtn.setText("已锁定");
            orderingBtn.setEnabled(false);
        }
    }

    /**
     * 是否现货用户及现货账户基本信息
     */
    private void showMerchant(GoodsSpotProductBo bo) {
        // Hides the whole seller block when the product has no merchant. Otherwise it fills the
        // block and sets up the owner or visitor controls.
        Merchant merchant = getMerchant(bo);
        if (merchant == null) {
            merchantLayout.setVisibility(View.GONE);
        } else {
            merchantLayout.setVisibility(View.VISIBLE);
            // longOrZero turns a null id into 0, which hides the source button.
            if (LongUtils.longOrZero(merchant.getThirdpartyUserId()) <= 0) {
                userSourceBtn.setVisibility(View.GONE);
            } else {
                userSourceBtn.setVisibility(View.VISIBLE);
            }
            clearingSummaryLayout.setVisibility(View.GONE);
            ixdafenClearingSummaryLayout.setVisibility(View.VISIBLE);
            costDepositTv.setVisibility(View.GONE);
            priradexMerchantIdentityIv.setImageResource(R.drawable.ixdafen_selector_store_icon);
            if (merchant.getUser() != null) {
                merchantHeadIv.loadImage(ViewHelper.toAvatarUrl(merchant.getUser().getAvatar()), ViewHelper.isSpecialUser(merchant.getUser()));
                priradexMerchantNameTv.setText(merchant.getUser().getUserName());
            }
            merchantRealNameTv.setText(merchant.getMerchantName());
            merchantPhoneTv.setText(merchant.getMerchantMobile());
            // The identity icon shows its selected state when either the buyer or the seller
            // review has been passed.
            priradexMerchantIdentityIv.setSelected(BooleanUtils.unboxBoolean(merchant.isPassSGBuyerReview())
                    || BooleanUtils.unboxBoolean(merchant.isPassSGSellerReview()));
            // The star bars use a 0–50 scale, so the average is multiplied by 10 and truncated.
            // For example, 4.37 becomes progress 43, about 4.3 stars, and a null average becomes
            // 0.
            buyerRatingStars.setMax(50);       //设置为5颗星
            buyerRatingStars.setProgress((int) (FloatUtils.floatOrZero(merchant.getSgBuyerReviewAvg()) * 10));      //设置初始的颗数
            sellerRatingStars.setMax(50);       //设置为5颗星
            sellerRatingStars.setProgress((int) (FloatUtils.floatOrZero(merchant.getSgSellerReviewAvg()) * 10));      //设置初始的颗数
            // Text shows the same average to one decimal, e.g. 4.3 → "4.3".
            buyerRatingStarsText.setText(String.format("%.1f", FloatUtils.floatOrZero(merchant.getSgBuyerReviewAvg())));
            sellerRatingStarsText.setText(String.format("%.1f", FloatUtils.floatOrZero(merchant.getSgSellerReviewAvg())));
            ixdafenBuyTurnOverTv.setText(merchant.getSgBuyerTurnoverStr());
            ixdafenBuyTradeCountTv.setText(merchant.getSgBuyerTradeCountStr());
            ixdafenSaleTurnOverTv.setText(merchant.getSgSellerTurnoverStr());
            ixdafenSaleTradeCountTv.setText(merchant.getSgTradeCountStr());
            // Admin rights come from the user stored in UserPrefs, not from the product response.
            if (UserUtils.isAdmin(UserPrefs.loadUser(activity))) {
                stickBtn.setVisibility(View.VISIBLE);
                // bo.getProduct() is non-null here, because getMerchant only returns a merchant
                // when a product exists.
                if (bo.getProduct().isSticky()) {
                    stickBtn.setText("取消置顶");
                } else {
                    stickBtn.setText("置顶");
                }
            } else {
                stickBtn.setVisibility(View.GONE);
            }
            // For the owner, the ordering button becomes delete and edit is shown. onClick calls
            // isOwnMerchant again to pick delete over order.
            if (isOwnMerchant(merchant)) {
                toolbar.setTitleText("现货信息");
                orderingBtn.setText("删除");
                editBtn.setVisibility(View.VISIBLE);
                merchantActionBtnContainer.setVisibility(View.GONE);
                // The clearing summary is only made clickable here; for visitors it never gets a
                // listener.
                priradexClearingSummary.setOnClickListener(this);
                clearingArrowAlt.setVisibility(View.VISIBLE);
            } else {
                toolbar.setTitleText("下单");
                Product product = bo.getProduct();
                // Without availability, quantity and date both default to 0, so isExpired is true
                // and the button reads 已过期. With availability, getDateAvailable() is dereferenced
                // directly.
                int availableQuantity = product.getProductAvailability() == null ? 0 : IntegerUtils.intOrZero(product.getProductAvailability().getQuantity());
                long dateAvailable = product.getProductAvailability() == null ? 0 : product.getProductAvailability().getDateAvailable().getTime();
                // Expired means the available-until time is already in the past. For example, a
                // date one hour ago gives a negative difference, so isExpired is true.
                boolean isExpired = dateAvailable - System.currentTimeMillis() < 0 ? true : false;
                // Sold-out is checked first. Quantity 0 with a past date shows 已成交, not 已过期;
                // quantity 5 with a past date shows 已过期.
                if (product.getProductAvailability() != null && availableQuantity == 0) {
                    orderingBtn.setEnabled(false);
                    orderingBtn.setText("已成交");
                } else if (isExpired) {
                    orderingBtn.setEnabled(false);
                    orderingBtn.setText("已过期");
                } else {
                    orderingBtn.setEnabled(true);
                    orderingBtn.setText("下单");
                }
                editBtn.setVisibility(View.GONE);
                merchantActionBtnContainer.setVisibility(View.VISIBLE);
                clearingArrowAlt.setVisibility(View.GONE);
                // Chat and call get listeners only in the visitor branch, matching the container
                // shown just above.
                chatBtn.setOnClickListener(this);
                callBtn.setOnClickListener(this);
            }
            String address = merchant.getUser() != null ? merchant.getUser().getAddress() : null;
            String signiture = merchant.getUser() != null ? merchant.getUser().getSigniture() : null;
            // Blank or null values are replaced by fixed placeholder texts before display.
            address = StringUtils.isBlank(address) ? "暂未设置" : address;
            signiture = StringUtils.isBlank(signiture) ? "这家伙很懒, 什么都没留下" : signiture;
            tvAddress.setText(address);
            tvSignature.setText(signiture);
        }
    }

    /**
     * A merchant with a null user id is compared as 0 against the current user.
     */
    private boolean isOwnMerchant(Merchant merchant) {
        return merchant != null && UserPrefs.isCurrentUser(this, LongUtils.longOrZero(merchant.getUserId()));
    }

    /**
     * Clears the grid before refilling it, so a reload does not stack duplicate attribute views.
     * With a non-null bo, getProduct() is dereferenced without a check.
     */
    private void showAttributes(GoodsSpotProductBo bo) {
        if (bo != null) {
            List<ProductAttributeVo> attributeVos = bo.getProduct().getAttributeForDisp();
            categoryContainer.removeAllViews();
            if (!CollectionUtils.isEmpty(attributeVos)) {
                categoryContainer.setVisibility(View.VISIBLE);
                categoryDivider.setVisibility(View.VISIBLE);
                // A fresh adapter is set on each load instead of updating the old one.
                ProductAttributeAdapter adapter = new ProductAttributeAdapter(activity);
                categoryContainer.setAdapter(adapter);
                adapter.setItems(attributeVos);
                adapter.notifyDataSetChanged();
            } else {
                // 属性为空时, 将此区块隐藏
                categoryContainer.setVisibility(View.GONE);
                categoryDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The agent block starts hidden and is shown only for buy listings, where the sale flag does
     * not unbox to true, that carry an agent.
     */
    private void showAgent(GoodsSpotProductBo bo) {
        agentLayout.setVisibility(View.GONE);
        if (bo != null && bo.getProduct() != null && !BooleanUtils.unboxBoolean(bo.getProduct().getSaleBuyFlag())) {
            if (bo.getAgent() != null) {
                agentLayout.setVisibility(View.VISIBLE);
                agentInfoTv.setText(bo.getAgent().getMerchantName());
            }
        }

    }

    /**
     * Fills the description, price, quantity, terms, header and picture views from the product.
     * Nothing happens when the product is missing.
     */
    private void showProductInfo(GoodsSpotProductBo bo) {
        if (bo != null && bo.getProduct() != null) {
            final Product product = bo.getProduct();
            // A non-zero baike id makes the baike row open a web detail page for that id.
            // Otherwise the arrow is hidden and the row is made unclickable.
            if (LongUtils.longOrZero(product.getBaikeMetaId()) != 0) {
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
            if (product.getProductDesc() != null) {
                metaNameTv.setText(product.getProductDesc().getName());
            }
            if (product.getProductAvailability() != null) {
                remarkTv.setText(product.getProductAvailability().getRemark());
                // A null price falls back to an empty string, leaving only the currency sign.
                moneyTv.setText("￥ " + NumberFormatter.valueOrFallback(product.getProductAvailability().getProductPrice(), ""));
                quantityTv.setText(IntegerUtils.formatIntegerOrZero(product.getProductAvailability().getQuantity()));
                // Separable listings show their minimum lot, labelled 成倍. Otherwise the full
                // quantity must go together. For example, quantity 100 with min 10 shows 成倍 / 10
                // when separable and 一起走 / 100 when not.
                if (BooleanUtils.unboxBoolean(product.getProductAvailability().getSeparable())) {
                    minDealQuantityType.setText("成倍");
                    minDealTv.setText(IntegerUtils.formatIntegerOrZero(product.getProductAvailability().getMinQuantity()));
                } else {
                    minDealQuantityType.setText("一起走");
                    minDealTv.setText(IntegerUtils.formatIntegerOrZero(product.getProductAvailability().getQuantity()));
                }
                // Only the guarantee order type shows 担保交易; every other transaction type shows
                // 自行交易.
                if (product.getTransactionType() == Order.OrderTypeDef.YOUBIQUAN_GURANTEE) {
                    tradeMeansTv.setText("担保交易");
                } else {
                    tradeMeansTv.setText("自行交易");
                }
                if (BooleanUtils.unboxBoolean(product.getProductAvailability().getFreeShipping())) {
                    postagePayerTv.setText("出售方支付");
                } else {
                    postagePayerTv.setText("求购方支付");
                }
                // The millisecond timestamp is divided by 1000, so formatTimestamp receives
                // seconds.
                deadlineTv.setText(DateUtil.formatTimestamp(product.getProductAvailability().getDateAvailable().getTime() / 1000, "yyyy-MM-dd HH:mm"));

            }
            if (BooleanUtils.unboxBoolean(product.getSaleBuyFlag())) {
                moneyLabelTv.setText("TA的出售价");
            } else {
                moneyLabelTv.setText("TA的求购价");
            }
            // Fills the same header views as showMerchant. Only this method makes the header open
            // the merchant detail page.
            if (bo.getProduct().getMerchant() != null && bo.getProduct().getMerchant().getUser() != null) {
                final Merchant merchant = bo.getProduct().getMerchant();
                merchantHeadIv.loadImage(ViewHelper.toAvatarUrl(merchant.getUser().getAvatar()), ViewHelper.isSpecialUser(merchant.getUser()));
                priradexMerchantNameTv.setText(merchant.getUser().getUserName());
                merchantRealNameTv.setText(merchant.getMerchantName());
                merchantPhoneTv.setText(merchant.getMerchantMobile());
                // The user id is captured as a final so the listener below can use it; a null id
                // becomes 0.
                final long merchantUserId = LongUtils.longOrZero(bo.getProduct().getMerchant().getUser().getUserId());
                merchantTopInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IxdaFenMerchantDetailActivity.startByUid(activity, merchantUserId);
                    }
                });
            }
            // Resets the count badge and the image click before each fill, so a reload with fewer
            // pictures does not keep the old badge or viewer.
            imgCountTv.setVisibility(View.GONE);
            goodsImg.setOnClickListener(null);
            String url = "";
            if (!TextUtils.isEmpty(product.getPictures())) {
                // Pictures are one comma-separated string. For example, "a.jpg,b.jpg,c.jpg" gives
                // 3 urls: the first is shown large and the badge reads 3. A single picture shows
                // no badge.
                final String[] picUrls = product.getPictures().toString().split(",");
                if (picUrls != null && picUrls.length > 0) {
                    url = ViewHelper.toLargeUrl(picUrls[0]);
                    if (picUrls.length > 1) {
                        imgCountTv.setVisibility(View.VISIBLE);
                        imgCountTv.setText(String.valueOf(picUrls.length));
                    }
                    goodsImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<ImageModel> imageModels = new ArrayList<>();
                            // The viewer gets every url in its raw form, not the toLargeUrl
                            // version, and opens at the first one.
                            for (int i = 0; i < picUrls.length; i++) {
                                ImageModel imageModel = new ImageModel();
                                imageModel.setUrl(picUrls[i]);
                                imageModels.add(imageModel);
                            }
                            ShowPicsActivity.startWithList(activity, imageModels, 0, null);
                        }
                    });
                }
            }

            // The loader is called even when url stays empty, so the image view is updated on
            // every refresh.
            ImageLoader.getInstance().displayImage(url, goodsImg, DisplayOptionsFactory.defaultIconOptions());
        }
    }

    /**
     * Removes the listing on the server. On success it broadcasts DeleteIxdaFenProductEvent with
     * this id and closes the page after a delay. A failure response shows the server message, and
     * a network error only dismisses the loading dialog.
     */
    private void deleteProduct() {
        tipDialog.showLoading("删除中..");
        StoreApi.removeSpotProduct(activity, productId, new ResponseCallback<Response>() {
            @Override
            protected void onSuccess(Response data) {
                if (data.success()) {
                    tipDialog.showSuccess("删除成功");
                    EventBus.getDefault().post(new DeleteIxdaFenProductEvent(productId));
                    ActivityUtils.finishDelayed(activity);
                } else {
                    tipDialog.showError(data.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                tipDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK, which needs them to finish share flows
        // started from shareHelper.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v == editBtn) {
            IxdaFenPublishActivity.startForProduct(this, productId);
        } else if (v == manageBtn) {
            if (productBo != null) {
                // The manage screen gets the current top and lock flags read from the product
                // attributes.
                IxdaFenManageActivity.start(this, productId, productBo.getProduct(), topStatusFlag, lockStatusFlag);
            }
        } else if (v == orderingBtn) {
            // 登录, 下单
            Merchant merchant = getMerchant(productBo);
            if (merchant != null) {
                // The body runs only when loginWithListener returns true. The listener path only
                // reloads product, delivery and payment, so after logging in the user must tap
                // again to continue.
                if (LoginManager.getInstance().loginWithListener(this, new LoginManager.LoginListener() {
                    @Override
                    public void onLoginSuccess(boolean wasAutoLogin) {
                        loadProduct();
                        loadUserDelivery();
                        loadPayment();
                    }
                })) {
                    // Ownership is checked again here, not taken from the button text, to choose
                    // between delete and order.
                    if (isOwnMerchant(merchant)) {
                        // 删除
                        DialogFactory.newAlertDialogBuilder(this)
                                .setMessage("确定删除吗?")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteProduct();
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                    } else {
                        // 下单
                        if (productBo != null) {
                            // The mode number passed is picked from the product's sale flag. The
                            // ordering dialog opens only after the helper confirms.
                            IxdaFenHelper.startPublish(this, productBo.getProduct().getSaleBuyFlag() ? 10 : 11, new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    // The dialog receives whatever delivery and payment have
                                    // loaded so far, either of which may be null.
                                    new IxdaFenOrderingDialog(activity, productBo, userDelivery, payment).show();
                                }
                            });
                        }
                    }
                }

            }
        } else if (v == chatBtn) {
            User merchantUser = getMerchantUser(productBo);
            if (merchantUser != null) {
                // The merchant user id is converted to a string, with null as "0", for the chat
                // call.
                final String userId = LongUtils.formatLongOrZero(merchantUser.getUserId());
                final String userName = merchantUser.getUserName();
                // Unlike ordering, the login listener here goes straight on to open the private
                // chat after a successful login.
                if (LoginManager.getInstance().loginWithListener(this, new LoginManager.LoginListener() {
                    @Override
                    public void onLoginSuccess(boolean wasAutoLogin) {
                        RongIM.getInstance().startPrivateChat(activity, userId, userName);
                    }
                })) {
                    RongIM.getInstance().startPrivateChat(activity, userId, userName);
                }
            }
        } else if (v == callBtn) {
            Merchant merchant = getMerchant(productBo);
            String phoneNum = null;
            if (merchant != null) {
                phoneNum = merchant.getMerchantMobile();
                if (!TextUtils.isEmpty(phoneNum)) {
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call itself.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
                    startActivity(intent);
                }
            }
        } else if (v == priradexCommentSummary) {
            User merchantUser = getMerchantUser(productBo);
            if (merchantUser != null) {
                // Opens the comment list for the merchant's user id, with a null id sent as 0.
                PriradexCommentListActivity.start(this,
                        2,
                        0,
                        LongUtils.longOrZero(merchantUser.getUserId()));
            }
        } else if (v == priradexClearingSummary) {
            User merchantUser = getMerchantUser(productBo);
            if (merchantUser != null) {
                IxdaFenMerchantClearingActivity.start(this, LongUtils.longOrZero(merchantUser.getUserId()));
            }
        } else if (v == userSourceBtn) {
            Merchant merchant = getMerchant(productBo);
            if (merchant != null) {
                IxdaFenThirdPartyUserDetailActivity.start(this, LongUtils.longOrZero(merchant.getThirdpartyUserId()));
            }
        } else if (v == stickBtn) {
            if (productBo == null || productBo.getProduct() == null) {
                return;
            }
            // The request sent depends on the locally held sticky state, which stickProduct and
            // unstickProduct keep in step.
            if (productBo.getProduct().isSticky()) {
                unstickProduct();
            } else {
                stickProduct();
            }
        }
    }

    /**
     * Asks the server to stick the listing. On success it marks the local product sticky, flips
     * the button text and posts IxdafenStickyStatusChangedEvent so other screens can refresh. A
     * failure response shows the server message, and a network error only dismisses the dialog.
     */
    private void stickProduct() {
        tipDialog.showLoading("置顶中..");
        ApiEndpoints.stickProduct(this, productId, new ResponseCallback<Response>() {
            @Override
            protected void onSuccess(Response data) {
                if (data.success()) {
                    tipDialog.showSuccess("已置顶");
                    // Updating the local flag keeps the next tap in onClick choosing unstick,
                    // without a reload.
                    productBo.getProduct().setSticky(true);
                    stickBtn.setText("取消置顶");
                    EventBus.getDefault().post(new IxdafenStickyStatusChangedEvent());
                } else {
                    tipDialog.showError(data.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                tipDialog.dismiss();
            }
        });
    }

    /**
     * Mirror of stickProduct. On success it clears the local sticky flag, restores the 置顶 text and
     * posts the same change event.
     */
    private void unstickProduct() {
        tipDialog.showLoading("取消置顶中..");
        ApiEndpoints.unstickProduct(this, productId, new ResponseCallback<Response>() {
            @Override
            protected void onSuccess(Response data) {
                if (data.success()) {
                    tipDialog.showSuccess("已取消置顶");
                    productBo.getProduct().setSticky(false);
                    stickBtn.setText("置顶");
                    EventBus.getDefault().post(new IxdafenStickyStatusChangedEvent());
                } else {
                    tipDialog.showError(data.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                tipDialog.dismiss();
            }
        });
    }

    /**
     * Returns the merchant's user, or null when the bo, product, merchant or user is missing, so
     * callers need only one null check.
     */
    private User getMerchantUser(GoodsSpotProductBo bo) {
        if (bo != null && bo.getProduct() != null) {
            Product product = bo.getProduct();
            if (product.getMerchant() != null && product.getMerchant().getUser() != null) {
                return product.getMerchant().getUser();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the product's merchant, or null when the bo, product or merchant is missing.
     */
    private Merchant getMerchant(GoodsSpotProductBo bo) {
        if (bo != null && bo.getProduct() != null) {
            Product product = bo.getProduct();
            if (product.getMerchant() != null) {
                return product.getMerchant();
            }
        }
        return null;
    }
}
