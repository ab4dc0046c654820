/*
 * Paged list of one merchant's product offers, fetched with StoreApi2.pullProductsByMerchant into
 * a ProductOfferAdapter. The arguments give the page index, offer type and uid; page 0 queries
 * with filter true and page 1 with false. Every reload goes through resetPaging, which fetches the
 * first page again. It runs on EventBus product delete, publish and edit events, on a props
 * purchase with group id 3, and on local broadcasts when the list shows the current user's type 1
 * offers. Item taps go to an optional OnProductItemClickListener with the tapped Product.
 */
package com.velnorel.priradex.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.list.BaseListFragment;
import app.prefs.UserPrefs;
import app.store.StoreApi2;
import app.util.ResourceUtil;
import com.velnorel.base.model.eventBus.BuyPropsSuccessEvent;
import com.velnorel.base.widget.CustomInnerListView;
import com.velnorel.priradex.model.eventBus.DeleteIxdaFenProductEvent;
import com.velnorel.priradex.model.eventBus.EditIxdaFenProductEvent;
import com.velnorel.priradex.model.eventBus.PublishIxdaFenProductEvent;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.Product;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import priradex.adapter.ProductOfferAdapter;

/**
 * 商家商品报价列表
 */
public class PriradexOfferListFragment extends BaseListFragment {

    private ProductOfferAdapter offerAdapter;
    private int offerType;
    private long uid;
    /**
     * Stays null for any page index other than 0 or 1, and is sent to the request as is.
     */
    private Boolean dataFilter;
    private boolean initialized;

    /**
     * Receives the list view and the Product at the tapped position.
     */
    public interface OnProductItemClickListener {
        void onProductClick(ListView listView, Product product);
    }

    private OnProductItemClickListener itemClickListener;

    public void setOnCustomItemClickListener(OnProductItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static PriradexOfferListFragment newInstance(int type, int offerType, long uid) {
        PriradexOfferListFragment fragment = new PriradexOfferListFragment();
        Bundle args = new Bundle();
        args.putInt("cur_page", type);
        args.putInt("extra_type", offerType);
        args.putLong("extra_uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isToolbarHidden() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void buyPropsSuccess(BuyPropsSuccessEvent event){
        if(event.getPropsGroupId() == 3L){
            resetPaging();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deletedProduct(DeleteIxdaFenProductEvent event) {
        resetPaging();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void publishProduct(PublishIxdaFenProductEvent event) {
        resetPaging();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editProduct(EditIxdaFenProductEvent event) {
        resetPaging();
    }

    @Override
    protected boolean shouldLoadContent() {
        super.shouldLoadContent();
        // Registered here and unregistered in onDestroy. EventBus throws if the same instance
        // registers twice, so shouldLoadContent must run only once per instance.
        EventBus.getDefault().register(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            uid = bundle.getLong("extra_uid");
            offerType = bundle.getInt("extra_type");
        }

        // 按当前页决定筛选条件
        switch (pageIndex) {
            case 0:
                dataFilter = true;
                break;
            case 1:
                dataFilter = false;
                break;
        }

        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void findViews() {
        super.findViews();

        offerAdapter = new ProductOfferAdapter(getActivity(), offerType);
        listView.setAdapter(offerAdapter);

    }

    @Override
    protected void bindListeners() {
        super.bindListeners();

        listView.setCustomItemClickListener(new CustomInnerListView.ItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onProductClick(listView, offerAdapter.getItem(position));
                }
            }
        });
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {

        // Every registered action triggers the same reload from the first page.
        switch (intent.getAction()) {
            case "action_apply_priradex_merchant":
            case "action_apply_priradex_margins":
            case "action_delete_priradex_offer":
            case "action_publish_priradex_offer":
            case "action_edit_priradex_offer":
                resetPaging();
                break;
        }
    }

    @Override
    protected void registerActions(IntentFilter intentFilter) {
        // Reads the arguments itself, so the check below does not depend on shouldLoadContent
        // having run first.
        Bundle bundle = getArguments();
        if (bundle != null) {
            uid = bundle.getLong("extra_uid");
            offerType = bundle.getInt("extra_type");
        }
        // Other lists register no actions, so onBroadcastReceived never fires for them.
        if (UserPrefs.isCurrentUser(getActivity(), uid) && offerType == 1) {
            intentFilter.addAction("action_apply_priradex_margins");
            intentFilter.addAction("action_apply_priradex_merchant");
            intentFilter.addAction("action_delete_priradex_offer");
            intentFilter.addAction("action_publish_priradex_offer");
            intentFilter.addAction("action_edit_priradex_offer");
        }
    }

    /**
     * A reset reloads with source "network_else_cache", while nextPage passes null.
     */
    @Override
    protected void resetPaging() {
        super.resetPaging();
        loadFromSource("network_else_cache");
    }

    @Override
    protected void nextPage() {
        super.nextPage();
        loadFromSource(null);
    }



    @Override
    protected void loadFromSource(String loadSource) {

        String alertMessage = "";

        if (offerType == 1) {
            alertMessage = "";
        } else if (offerType == 2) {
            alertMessage = "";
        }

        // The callback gets the adapter to fill, the alert message chosen by offer type and the
        // common alert drawable.
        StoreApi2.pullProductsByMerchant(getActivity(), uid, dataFilter, offerType, currentPage, startPos,
                loadSource, new DataResponseCallback<DataResponse<List<Product>>>
                        (offerAdapter, alertMessage, ResourceUtil.getDrawableResource(getActivity(), "app_alert_common")) {
                });
    }

}
