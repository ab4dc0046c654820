/*
 * Turns a list of product metas passed in the intent into editable offers, lets the user fill them
 * in through OfferEditAdapter, and publishes them as one HostProductPricesRequest. offerType picks
 * the toolbar title and the buy or sell flag of the request. The publish menu item runs
 * PriradexHelper.startPriradexAction, and only its onConfirm leads to submitOffers, which
 * validates every row before sending anything. Remarks edited on another screen come back as a
 * local broadcast and are written into the row the adapter marks as being edited. When publishing
 * succeeds, the activity broadcasts its own action and finishes after a delay.
 */
package com.velnorel.priradex.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;

import com.velnorel.base.common.viewContainer.CustomContainerGridLayout;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;
import com.velnorel.base.widget.FrameLayoutFitSysWin;
import com.velnorel.base.widget.OnKeyboardShowListener;
import com.velnorel.priradex.model.BisOfferModel;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.store.entity.HostStockProductMeta;
import com.zx.datamodels.store.entity.ProductAvailability;
import com.zx.datamodels.store.request.HostProductPricesRequest;

import app.util.ToastUtil;
import app.util.InputValidator;
import app.util.IntegerUtils;
import app.util.ActivityUtils;
import app.util.IntentThrottle;
import app.store.StoreApi2;
import app.callback.ResponseCallback;
import com.android.volley.VolleyError;
import app.priradex.common.PriradexHelper;
import app.priradex.common.ConfirmCallback;
import cc.fentefen.youbiquan.R;
import priradex.adapter.OfferEditAdapter;
import com.velnorel.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class PriradexPublishOfferActivity extends SwipeBackActivity {

    public static final String extraOfferListKey = "extra_offer_list";

    /**
     * offerType 10 follows the buy path (setSaleBuyFlag false); any other value follows the sell
     * path.
     */
    public static void start(Context context, int offerType, ArrayList<HostStockProductMeta> offerList) {
        Intent intent = new Intent(context, PriradexPublishOfferActivity.class);
        intent.putExtra("extra_type", offerType);
        intent.putExtra(extraOfferListKey, offerList);
        IntentThrottle.startActivity(context, intent);
    }

    private int offerType;
    /**
     * Created on the thread that builds the activity; the keyboard listener uses it to defer the
     * scroll.
     */
    private Handler handler = new Handler();

    private ScrollView scrollView;
    private CustomContainerGridLayout offerContainer;
    private OfferEditAdapter offerAdapter;

    private FrameLayoutFitSysWin sysWinLayout;

    /**
     * Filled in shouldInit and added to the adapter in initView, so shouldInit must run first.
     */
    private ArrayList<BisOfferModel> offers = new ArrayList<BisOfferModel>();

    @Override
    protected boolean shouldInit() {
        // A missing type extra defaults to 10, which is the buy mode.
        offerType = getIntent().getIntExtra("extra_type", 10);
        ArrayList<HostStockProductMeta> productMetas = (ArrayList<HostStockProductMeta>) getIntent().getSerializableExtra(
                extraOfferListKey);
        // A null or empty list finishes the activity, because there is nothing to publish.
        if (CollectionUtils.isEmpty(productMetas)) {
            finish();
            return false;
        }

        BisOfferModel offerModel;
        for (int i = 0; i < productMetas.size(); i++) {
            offerModel = new BisOfferModel();
            HostStockProductMeta productMeta = productMetas.get(i);
            offerModel.setHostStockProductMeta(productMeta);
            ProductAvailability productAvailability = new ProductAvailability();
            // Each offer starts with only the product id and default date set. Price and
            // quantities stay unset, so submitOffers rejects the offer until the user fills them
            // in.
            productAvailability.setProductMetaId(productMeta.getHostStockProductId());
            productAvailability.setDateAvailable(productMeta.getDefaultAvaiDate());
            offerModel.setProductAvailability(productAvailability);
            offers.add(offerModel);
        }

        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.priradex_activity_publish_offer;
    }

    @Override
    protected void initToolbar() {
        if (offerType == 10) {
            toolbar.setTitle("我要求购");
        } else {
            toolbar.setTitle("我要出售");
        }
        setupBackNavigation();
        // Item id 1 is the id the click listener checks for.
        toolbar.addMenuItem(0, 1, 1, "发布");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == 1) {

                    // Submission runs only after startPriradexAction calls onConfirm.
                    PriradexHelper.startPriradexAction(activity, offerType, new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            submitOffers();
                        }
                    });
                }
                // The listener returns false for every item, including the publish item it
                // handled.
                return false;
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();

        scrollView = (ScrollView) findViewByName("mScrollView");

        offerContainer = (CustomContainerGridLayout) findViewByName("offer_container");
        sysWinLayout = (FrameLayoutFitSysWin) findViewByName("frameLayoutFitSysWin");

        offerAdapter = new OfferEditAdapter(this, offerType);
        offerContainer.setAdapter(offerAdapter);

        offerAdapter.addItems(offers);
        offerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initListeners() {
        sysWinLayout.setOnkeyboardShowListener(new OnKeyboardShowListener() {
            @Override
            public void onKeyboardShow(boolean keyboardShow) {
                if (keyboardShow) {
                    // Posting defers the scroll until after this keyboard callback returns,
                    // instead of scrolling inside it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            View view = getCurrentFocus();
                            if (view != null) {
                                // The focused view's tag is read as the row index inside
                                // offerContainer. An index past the last child stops the scroll.
                                int position = (Integer) view.getTag();

                                if (position >= offerContainer.getChildCount()) {
                                    return;
                                }

                                View mMarketItemView = offerContainer.getChildAt(position);
                                if (null != mMarketItemView) {
                                    // Scrolling to the row's top edge brings the row holding the
                                    // focused field to the top of the scroll view.
                                    int top = mMarketItemView.getTop();
                                    scrollView.smoothScrollTo(0, top);
                                }

                            }

                        }
                    });

                }

            }
        });
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        final String action = intent.getAction();
        switch (action) {
        case "action_update_priradex_remark":
            String replyContent = intent.getStringExtra("tag_update_text_content");
            // A missing text extra is treated as an empty remark before validation.
            if (replyContent == null) {
                replyContent = "";
            }
            if (InputValidator.isValidRemark(activity, replyContent)) {
                // The remark is stored only when the editing position is inside the adapter's
                // range, so a position of -1 or one left over from a stale edit is ignored.
                if (offerAdapter.getEditingPosition() >= 0 && offerAdapter.getEditingPosition() < offerAdapter.getCount()) {
                    offerAdapter.getItem(offerAdapter.getEditingPosition()).getProductAvailability().setRemark(replyContent);
                    offerAdapter.notifyDataSetChanged();
                }
            }
            break;

        default:
            break;
        }
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter intentFilter) {
        // This is the only action registered, and it matches the one case in onBroadcastReceived.
        intentFilter.addAction("action_update_priradex_remark");
        return true;
    }

    private void submitOffers() {
        List<ProductAvailability> productAvailabilities = new ArrayList<ProductAvailability>();
        // Rows are checked in order, and the first failing row aborts the whole submission with a
        // toast naming its stock. The checks are a null price, then quantity at or below 0, then
        // minimum quantity at or below 0, then minimum above quantity. Null quantities count as 0.
        // For example, quantity 10 with minimum 20 fails the last check, while 10 and 10 passes.
        for (int i = 0; i < offerAdapter.getCount(); i++) {
            ProductAvailability productAvailability = offerAdapter.getItem(i).getProductAvailability();
            if (productAvailability.getProductPrice() == null) {
                ToastUtil.showShortToast(activity, "请填写" + offerAdapter.getItem(i).getHostStockProductMeta().getStockName() + "的报价");
                return;
            } else if (IntegerUtils.intOrZero(productAvailability.getQuantity()) <= 0) {
                ToastUtil.showShortToast(activity, offerAdapter.getItem(i).getHostStockProductMeta().getStockName() + "的数量必须大于0");
                return;
            } else if (IntegerUtils.intOrZero(productAvailability.getMinQuantity()) <= 0) {
                ToastUtil.showShortToast(activity, offerAdapter.getItem(i).getHostStockProductMeta().getStockName() + "的最小下单数量必须大于0");
                return;
            } else if (IntegerUtils.intOrZero(productAvailability.getMinQuantity()) > IntegerUtils.intOrZero(productAvailability
                    .getQuantity())) {
                ToastUtil.showShortToast(activity, offerAdapter.getItem(i).getHostStockProductMeta().getStockName() + "的最小下单数量必须小于总数量");
                return;
            }
            productAvailabilities.add(productAvailability);
        }

        // The loading tip appears only after every row has passed validation.
        tipDialog.showLoading("发布中..");

        HostProductPricesRequest publishRequest = new HostProductPricesRequest();
        publishRequest.setAvailabilities(productAvailabilities);
        if (offerType == 10) {
            publishRequest.setSaleBuyFlag(false);// 买入
        } else {
            publishRequest.setSaleBuyFlag(true);// 卖出
        }
        sendPublishRequest(publishRequest);

    }

    private void sendPublishRequest(HostProductPricesRequest publishRequest) {

        StoreApi2.publishHostProduct(activity, publishRequest, new ResponseCallback<Response>() {
            @Override
            protected void onSuccess(Response response) {
                handleResponse(response);
            }

            protected void handleResponse(Response response) {
                if (response.success()) {
                    tipDialog.showSuccess("发布成功");
                    // Other screens are told about the publication through a local broadcast
                    // before this one closes with a delay.
                    localBroadcastManager.sendBroadcast(new Intent("action_publish_priradex_offer"));
                    ActivityUtils.finishDelayed(activity);
                } else {
                    tipDialog.showError(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError apiError) {
                // A network error only dismisses the dialog, so the screen stays open with all
                // entered values kept.
                tipDialog.dismiss();
            }
        });

    }
}
