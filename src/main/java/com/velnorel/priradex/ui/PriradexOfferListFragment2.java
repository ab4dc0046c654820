/*
 * Shows a paged list of store offers. The query depends on two values: the offer type from
 * "extra_type" and the inherited pageIndex. Together they choose the buy/sell filter and the
 * empty-list text. Every load goes through loadFromSource into offerAdapter, which findViews
 * builds. resetPaging always reloads with "network_else_cache", and nextPage loads with a null
 * mode. EventBus events and, for the buy type, local broadcasts trigger reloads. An exchange
 * filter change that arrives while the page is hidden sets needsReload; onPrimaryAction or a
 * failed load consumes it, and only a successful response clears it.
 */
package com.velnorel.priradex.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.list.BaseListFragment;
import app.store.StoreApi2;
import com.velnorel.base.model.eventBus.BuyPropsSuccessEvent;
import com.velnorel.priradex.model.eventBus.DeleteIxdaFenProductEvent;
import com.velnorel.priradex.model.eventBus.PublishIxdaFenProductEvent;
import com.velnorel.priradex.model.eventBus.SelectedExchangeIdsChangedEvent;
import com.velnorel.priradex.model.eventBus.IxdafenStickyStatusChangedEvent;
import com.zx.datamodels.common.response.DataResponse;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import priradex.adapter.StoreProductAdapter;
import cc.fentefen.youbiquan.R;

public class PriradexOfferListFragment2 extends BaseListFragment {


    private StoreProductAdapter offerAdapter;
    private List<String> selectedExchangeIds;
    private Boolean isSelling;//isSelling = true:出售的商品　false:求购的产品
    private int offerType;
    private String emptyMessage;

    private final static int MODE_NONE = 0;
    private final static int MODE_BUY = 1;
    private final static int MODE_SELL = 2;

    /**
     * Set when a reload was requested while the list could not show it; only the success callback
     * in loadFromSource clears it.
     */
    boolean needsReload = false;




    @Subscribe(threadMode = ThreadMode.MAIN)
    public void stickyStatusChanged(IxdafenStickyStatusChangedEvent event) {
        // Applies only to the sell-type list on page 0; other pages and types keep their current
        // data.
        if (offerType != MODE_SELL || pageIndex != 0) return;
        resetPaging();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void exchangeIdsChanged(SelectedExchangeIdsChangedEvent event){
        // Only the buy-type list that the event's type matches takes the new exchange filter.
        if(event.getType() != offerType || offerType != MODE_BUY){
            return;
        }
        selectedExchangeIds = event.getSelectedExchangeIdList();
        if(!viewCreated || !isCurrentPage()){
            needsReload = true;
        }else{
            super.resetPaging();
            loadFromSource("network_only");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void buyPropsSuccess(BuyPropsSuccessEvent event){
        // Only events whose group id is 3 reload the list; all others are ignored.
        if (event.getPropsGroupId() != 3) return;
        resetPaging();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deletedProduct(DeleteIxdaFenProductEvent event){
        if(offerType != MODE_SELL) return;
        resetPaging();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void publishProduct(PublishIxdaFenProductEvent event){
        if(offerType != MODE_SELL) return;
        resetPaging();
    }

    public static PriradexOfferListFragment2 newInstance(int type,int pageIndex){
        PriradexOfferListFragment2 instance = new PriradexOfferListFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type",type);
        bundle.putInt("cur_page",pageIndex);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    protected boolean shouldLoadContent(){
        super.shouldLoadContent();
        if(getArguments() != null){
            // A missing argument falls back to MODE_BUY; with no arguments at all, offerType keeps
            // its current value, which is 0 on a new instance.
            offerType = getArguments().getInt("extra_type", MODE_BUY);
        }
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // Page 0 sends a null isSelling, page 1 sends false and page 2 sends true. On page 0, a
        // type other than MODE_BUY or MODE_SELL leaves emptyMessage null. A pageIndex outside 0..2
        // leaves both fields unchanged.
        switch (pageIndex) {
            case 0:
                isSelling = null;
                if(offerType == MODE_BUY) {
                    emptyMessage= "没有正包托的藏品";
                }else if(offerType == MODE_SELL){
                    emptyMessage = "没有现货信息";
                }
                break;
            case 1:
                isSelling = false;
                emptyMessage = "没有求购信息";
                break;
            case 2:
                isSelling = true;
                emptyMessage="没有出售信息";
                break;
        }
        return true;
    }



    @Override
    protected boolean isToolbarHidden(){
        return true;
    }

    @Override
    protected void findViews() {
        super.findViews();
        offerAdapter = new StoreProductAdapter(getActivity(), 1, offerType);
        listView.setAdapter(offerAdapter);
    }

    @Override
    protected void onContentReady(boolean success) {
        // A failed load while a reload is pending retries straight away from the network only.
        if(!success && needsReload){
            super.resetPaging();
            loadFromSource("network_only");
        }
    }

    @Override
    public void onPrimaryAction() {
        super.onPrimaryAction();
        // Applies a filter change that arrived while this page was not the current one.
        if(needsReload){
            super.resetPaging();
            loadFromSource("network_only");
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        switch (intent.getAction()) {
            case "action_delete_priradex_offer":
            case "action_publish_priradex_offer":
            case "action_edit_priradex_offer":
                resetPaging();
                break;
            default:
                break;
        }
    }

    @Override
    protected void registerActions(IntentFilter intentFilter) {
        if(getArguments() != null){
            // Reads the type itself rather than relying on shouldLoadContent having set it. Only
            // the buy-type list listens for the three offer broadcasts handled in
            // onBroadcastReceived.
            offerType = getArguments().getInt("extra_type",MODE_BUY);
        }
        if(offerType == MODE_BUY) {
            intentFilter.addAction("action_delete_priradex_offer");
            intentFilter.addAction("action_edit_priradex_offer");
            intentFilter.addAction("action_publish_priradex_offer");
        }
    }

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
    protected void loadFromSource(String sourceMode) {
        // isSelling is null on page 0, and selectedExchangeIds is null until a filter event
        // arrives; both are passed as they are. The callback fills offerAdapter and shows
        // emptyMessage with the alert icon when nothing comes back.
        StoreApi2.pullProducts(getActivity(), isSelling,null,offerType,selectedExchangeIds,null,currentPage, startPos, sourceMode, new DataResponseCallback(offerAdapter,emptyMessage,R.drawable.app_alert_common) {
            @Override
            public void onSuccess(DataResponse response) {
                super.onSuccess(response);
                needsReload = false;
            }
        });
    }


}
