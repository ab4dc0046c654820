/*
 * Shows one product offer: its id comes from the arguments, the detail is fetched through
 * StoreApi2, and the result fills a header with name, price, availability, remark, quantity and
 * merchant details. Once a product arrives, two tabs are set up, each an offer list for that
 * product's merchant. Tapping another offer there swaps it into the header, while tapping one of
 * the current user's own offers opens the edit screen. The product field is shared state read by
 * the header, the tabs and the click handlers. The action buttons start hidden and appear only for
 * another user's offer.
 */
package com.velnorel.priradex.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.base.widget.ActionButtonContainer;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.Merchant;
import com.zx.datamodels.store.entity.Product;
import com.zx.datamodels.store.entity.ProductAvailability;
import com.zx.datamodels.user.bean.entity.User;

import app.callback.ResponseCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.list.MagicHeaderTabFragment;
import app.login.LoginManager;
import app.prefs.UserPrefs;
import cc.fentefen.youbiquan.R;
import app.store.StoreApi2;
import app.util.ActivityUtils;
import app.util.BooleanUtils;
import app.util.DisplayOptionsFactory;
import app.util.IntentThrottle;
import app.util.IntegerUtils;
import app.util.LongUtils;
import app.util.NumberFormatter;
import app.util.ResourceUtil;
import app.util.ToastUtil;
import app.util.ViewHelper;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:包托详情
 */

public class ProductDetailFragment extends MagicHeaderTabFragment {

    /**
     * Fixed view ids for the three action buttons built in createActionButtons.
     */
    private static final int BUTTON_CHAT_ID = 1000;
    private static final int BUTTON_PHONE_ID = 1001;
    private static final int BUTTON_TRADE_ID = 1002;

    /**
     * Read from the arguments in shouldLoadContent. An absent key gives 0 from Bundle.getLong.
     */
    private long productId;
    /**
     * Null until the detail request succeeds with data. It is later replaced by the offer tapped
     * in a tab list, which then carries the original merchant.
     */
    private Product product;
    // HEAD
    private TextView costDepositTv;
    private View phoneLayout;
    private TextView merchantPhoneTv;

    // HEAD
    private View quantityLayout;
    private TextView quantityTv;
    private View merchantLayout;
    private ImageView merchantIdentityIv;

    private ViewGroup headView;
    private TextView productNameTv;
    private TextView productPriceTv;
    private TextView priceLabelTv;
    private TextView symbolTv;
    private TextView marketNameTv;
    private TextView deadlineTv;
    private View remarkLayout;
    private TextView remarkTv;

    // 商家信息
    private RoundedImageView merchantHeadIv;
    private TextView merchantNameTv;


    @Override
    protected Fragment createPage(int pageIndex) {
        // Each tab page is an offer list built by createListFragment for that tab index.
        return createListFragment(pageIndex);
    }

    /**
     * Stores the product id under extra_product_id for shouldLoadContent.
     */
    public static ProductDetailFragment newInstance(long productId) {
        ProductDetailFragment detailFragment = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putLong("extra_product_id", productId);
        detailFragment.setArguments(args);
        return detailFragment;
    }

    @Override
    protected boolean shouldLoadContent() {
        super.shouldLoadContent();
        // 此处获取到包托的ID
        Bundle args = getArguments();
        if (args != null) {
            productId = args.getLong("extra_product_id");
        }
        return true;
    }


    @Override
    protected void findViews() {
        super.findViews();
        // The buttons stay hidden until updateViews finds a merchant user other than the current
        // user.
        getActionButtonContainer().setVisibility(View.GONE);
    }

    /**
     * Pages are only set up by setupTabs after a non-null product has arrived. A missing merchant
     * or user gives a merchant user id of 0.
     */
    protected PriradexOfferListFragment createListFragment(int pageIndex) {
        // 查找某个商家的包托表
        long listMerchantUid = 0;
        if (product != null && product.getMerchant() != null
                && product.getMerchant().getUser() != null) {
            listMerchantUid = LongUtils.longOrZero(product.getMerchant().getUser().getUserId());
        }
        final PriradexOfferListFragment plf = PriradexOfferListFragment.newInstance(pageIndex,
                1, listMerchantUid);
        // The listener reads the product field at tap time rather than at creation, so it compares
        // against whatever offer the header currently shows.
        plf.setOnCustomItemClickListener(new PriradexOfferListFragment.OnProductItemClickListener() {
            @Override
            public void onProductClick(ListView lv, Product priceItem) {
                long merchantUid = 0;
                if (product != null && product.getMerchant() != null
                        && product.getMerchant().getUser() != null) {
                    merchantUid = product.getMerchant().getUser().getUserId();
                }
                // When the displayed offer belongs to the logged-in user, a tap edits the tapped
                // offer instead of previewing it.
                if (UserPrefs.isCurrentUser(getActivity(), merchantUid)) {
                    // 当前用户的包托信息
                    PriradexEditOfferActivity.start(getActivity(), LongUtils.longOrZero(priceItem.getProductId()));
                } else {
                    // 点击其他包托信息时,更新上方信息,忽略商家信息
                    if (product != null) {
                        // The tapped item gets the current merchant before it replaces product, so
                        // updateViews still finds the avatar, name and phone. The list was built
                        // for that same merchant's user id.
                        priceItem.setMerchant(product.getMerchant());
                        product = priceItem;
                    }
                    updateViews();
                    // Scrolls the tab list back to its first row after the header changes.
                    lv.smoothScrollToPosition(0);
                }
            }
        });
        return plf;
    }

    @Override
    protected List<String> getTabTitles() {
        List<String> tabList = null;
        // Returns null titles while no product is loaded. loadProduct calls setupTabs with these
        // titles only after product is non-null.
        if (product == null) {
            return null;
        }
        tabList = new ArrayList<String>();
        // Two tabs in a fixed order, buy requests first and sales second, labelled as mine or as
        // the other party's. Tab index 0 and 1 are the pageIndex handed to createListFragment.
        if (isOwnProduct()) {
            tabList.add("我的求购");
            tabList.add("我的出售");
        } else {
            tabList.add("TA的求购");
            tabList.add("TA的出售");
        }
        return tabList;
    }

    /**
     * Expects product to be non-null. A missing merchant or merchant user counts as not own.
     */
    private boolean isOwnProduct() {
        return product.getMerchant() != null
                && product.getMerchant().getUser() != null
                && UserPrefs.isCurrentUser(getActivity(), product.getMerchant().getUser().getUserId());
    }

    @Override
    protected ViewGroup createHeaderView() {
        // Inflated with no parent, then each header view is looked up by its resource name. These
        // fields must be set before bindListeners and updateViews touch them.
        headView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.priradex_product_detail_headview, null);
        productNameTv = (TextView) findChildViewByName(headView, "priradex_product_name_tv");
        productPriceTv = (TextView) findChildViewByName(headView, "priradex_product_price_tv");
        symbolTv = (TextView) findChildViewByName(headView, "priradex_symbol_tv");
        priceLabelTv = (TextView) findChildViewByName(headView, "priradex_price_label");
        marketNameTv = (TextView) findChildViewByName(headView, "market_name_tv");
        deadlineTv = (TextView) findChildViewByName(headView, "deadline_tv");
        remarkLayout = findChildViewByName(headView, "remark_layout");
        remarkTv = (TextView) findChildViewByName(headView, "remark_tv");
        merchantHeadIv = (RoundedImageView) findChildViewByName(headView, "merchant_head_iv");
        merchantNameTv = (TextView) findChildViewByName(headView, "priradex_merchant_name_tv");
        merchantIdentityIv = (ImageView) findChildViewByName(headView, "priradex_merchant_identity_iv");
        costDepositTv = (TextView) findChildViewByName(headView, "cost_deposit_tv");
        phoneLayout = findChildViewByName(headView, "phone_layout");
        merchantPhoneTv = (TextView) findChildViewByName(headView, "merchant_phone_tv");
        merchantLayout = findChildViewByName(headView, "priradex_merchant_layout");
        quantityLayout = findChildViewByName(headView, "priradex_quantity_layout");
        quantityTv = (TextView) findChildViewByName(headView, "priradex_quantity_tv");
        return headView;
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // merchantLayout comes from createHeaderView, so that must have run before this. Taps
        // reach onClick below.
        merchantLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The loading view is hidden again in the request callback's onFinish.
        showLoadingView();
        // 加载包托信息的数据
        loadProduct("cache_then_network_2");
    }

    // 获取商品信息
    private void loadProduct(String cacheMode) {
        StoreApi2.pullProductDetail(getActivity(), productId, cacheMode, new ResponseCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((DataResponse) o);
            }

            protected void handleResponse(DataResponse<Product> response) {
                // On success, product is replaced even by null data. A null product or a detached
                // fragment stops here, leaving the tabs and header as they were.
                if (response.success()) {
                    product = response.getData();
                    if (product == null || getActivity() == null) {
                        return;
                    }
                    // Tabs are built before updateViews and start on tab 0. getTabTitles relies on
                    // product being set above.
                    setupTabs(getTabTitles(), 0);
                    updateViews();
                } else if (response.getCode() == 20) {
                    ToastUtil.showShortToast(getActivity(), "该包托信息已删除");
                    ActivityUtils.finishDelayed(getActivity());
                }
            }

            @Override
            protected void onFinish() {
                hideLoadingView();
            }
        });
    }

    private void updateViews() {
        // Each part is written only when its data is present. A missing description, availability
        // or merchant leaves those views showing what an earlier product set.
        if (product == null) {
            return;
        }
        if (product.getProductDesc() != null) {
            productNameTv.setText(product.getProductDesc().getName());
            marketNameTv.setText(product.getProductDesc().getTitle());
        }
        // Only an explicit false sale/buy flag gives the buy-request label in orange. Null or true
        // falls to the blue sale styling, and the price, label and symbol share the color.
        if (product.getSaleBuyFlag() != null && product.getSaleBuyFlag() == false) {
            priceLabelTv.setText("求购价");
            int color = getActivity().getResources().getColor(ResourceUtil.getColorResource(getActivity(), "orange"));
            productPriceTv.setTextColor(color);
            priceLabelTv.setTextColor(color);
            symbolTv.setTextColor(color);
        } else {
            priceLabelTv.setText("出售价");
            int color = getActivity().getResources().getColor(ResourceUtil.getColorResource(getActivity(), "blue"));
            productPriceTv.setTextColor(color);
            priceLabelTv.setTextColor(color);
            symbolTv.setTextColor(color);
        }
        ProductAvailability pa = product.getProductAvailability();
        if (pa != null) {
            productPriceTv.setText(NumberFormatter.formatValueOrDash(pa.getProductPrice()));
            deadlineTv.setText(pa.getDateAvailableStr());
            // The remark row hides when the remark is null or empty, as judged by
            // TextUtils.isEmpty.
            if (!TextUtils.isEmpty(pa.getRemark())) {
                remarkTv.setText(pa.getRemark());
                remarkLayout.setVisibility(View.VISIBLE);
            } else {
                remarkLayout.setVisibility(View.GONE);
            }
            // A null quantity hides its row. Any other value is shown through
            // IntegerUtils.stringOr with a dash fallback.
            if (pa.getQuantity() == null) {
                quantityLayout.setVisibility(View.GONE);
            } else {
                quantityLayout.setVisibility(View.VISIBLE);
                quantityTv.setText(IntegerUtils.stringOr(pa.getQuantity(), "- -"));
            }
        }

        Merchant merchant = product.getMerchant();
        if (merchant != null) {
            if (merchant.getUser() != null) {
                // Action buttons appear only for someone else's offer. A null user id goes through
                // longOrZero before the check.
                if (!UserPrefs.isCurrentUser(getActivity(), LongUtils.longOrZero(merchant.getUser().getUserId()))) {
                    getActionButtonContainer().setVisibility(View.VISIBLE);
                }
                ImageLoader.getInstance().displayImage(ViewHelper.toAvatarUrl(merchant.getUser().getAvatar()),
                        merchantHeadIv, DisplayOptionsFactory.genericAvatarOptions(getActivity()));
                merchantNameTv.setText(merchant.getUser().getUserName());
            }

            // Both badges use the selected state to reflect the merchant's two review flags.
            merchantIdentityIv.setSelected(BooleanUtils.unboxBoolean(merchant.isPassHSMerchantReview()));
            costDepositTv.setSelected(BooleanUtils.unboxBoolean(merchant.isPassHSMarginReview()));
            // A passed margin review shows the margin label text followed directly by the amount
            // string, with no separator. Otherwise the unpaid-margin text is shown.
            if (BooleanUtils.unboxBoolean(merchant.isPassHSMarginReview())) {
                costDepositTv.setText(getString(ResourceUtil.getStringResource(getActivity(), "priradex_margin")) + merchant.getHsMarginsAmountStr());
            } else {
                costDepositTv.setText(getString(ResourceUtil.getStringResource(getActivity(), "priradex_unpaid_margin")));
            }

            // The phone row is shown only for a non-empty mobile number.
            if (!TextUtils.isEmpty(merchant.getMerchantMobile())) {
                merchantPhoneTv.setText(merchant.getMerchantMobile());
                phoneLayout.setVisibility(View.VISIBLE);
            } else {
                phoneLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected List<ActionButtonContainer.ActionButton> createActionButtons() {
        // Builds three buttons in the order chat, phone, trade. Each click handler reads product
        // at click time rather than capturing it here.
        List<ActionButtonContainer.ActionButton> buttons = new ArrayList<ActionButtonContainer.ActionButton>();
        // 聊天按钮
        ActionButtonContainer.ActionButton chatButton = new ActionButtonContainer.ActionButton();
        chatButton.setText(getString(ResourceUtil.getStringResource(getActivity(), "chat")));
        chatButton.setTextColor(ResourceUtil.getColorResource(getActivity(), "c_666"));
        chatButton.setId(BUTTON_CHAT_ID);
        chatButton.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat needs the merchant user. Without it the tap does nothing.
                if (product == null || product.getMerchant() == null
                        || product.getMerchant().getUser() == null) {
                    return;
                }
                final User user = product.getMerchant().getUser();
                final String userName = user.getUserName();
                // The merchant user's id is formatted to a string for the chat call.
                final String userId = LongUtils.formatLongOrZero(user.getUserId());
                // 传入用户信息
                if (LoginManager.getInstance().loginWithListener(getActivity(), new LoginManager.LoginListener() {
                    @Override
                    public void onLoginSuccess(boolean isAlreadyLogin) {
                        RongIM.getInstance().startPrivateChat(getActivity(), String.valueOf(userId), userName);
                    }
                })) {
                    RongIM.getInstance().startPrivateChat(getActivity(), String.valueOf(userId), userName);
                }
            }
        });
        buttons.add(chatButton);
        // 电话按钮
        ActionButtonContainer.ActionButton phoneButton = new ActionButtonContainer.ActionButton();
        phoneButton.setText(getString(ResourceUtil.getStringResource(getActivity(), "phone")));
        phoneButton.setTextColor(ResourceUtil.getColorResource(getActivity(), "c_666"));
        phoneButton.setId(BUTTON_PHONE_ID);
        phoneButton.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product == null || product.getMerchant() == null
                        || product.getMerchant().getUser() == null) {
                    return;
                }
                // Uses the DIAL action, so the number is only placed in the dialer, not called.
                Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri
                        .parse("tel:" + product.getMerchant().getMerchantMobile()));
                startActivity(phoneIntent);
            }
        });
        buttons.add(phoneButton);

        ActionButtonContainer.ActionButton tradeButton = new ActionButtonContainer.ActionButton();
        tradeButton.setText("交易方式");
        tradeButton.setTextColor(ResourceUtil.getColorResource(getActivity(), "c_666"));
        tradeButton.setId(BUTTON_TRADE_ID);
        tradeButton.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target activity's action string is read from a string resource, and fixed
                // extra_type and extra_id values are passed to it.
                Intent intent = new Intent(getContext().getString(ResourceUtil.getStringResource(getContext(), "base_action_WebInfoDetailActivity")));
                intent.putExtra("extra_type", 4);
                intent.putExtra("extra_id", 100013L);
                IntentThrottle.startActivity(getContext(), intent);
            }
        });
        buttons.add(tradeButton);

        return buttons;
    }

    @Override
    public void onClick(View v) {
        // Only merchantLayout is handled here. The merchant detail screen gets the Merchant's own
        // user id, not the nested user's id used elsewhere.
        if (v == merchantLayout) {
            if (product == null || product.getMerchant() == null) {
                return;
            }
            PriradexMerchantDetailActivity.start(getActivity(),
                    LongUtils.longOrZero(product.getMerchant().getUserId()));
        }
    }

}
