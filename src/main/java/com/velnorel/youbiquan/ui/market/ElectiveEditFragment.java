/*
 * Lets the signed-in user delete and reorder followed items, then uploads the whole resulting
 * list. Rows come from QuoteApi.getFollowedPrices into an EditStockOrderAdapter, which a
 * drag-and-drop manager wraps. A broadcast that the collection changed triggers a reload. Deleting
 * rows, or calling setEdited, sets the edited flag, and every successful load clears it. The
 * container calls saveChanges: with no edits it reports "unchanged" at once; otherwise it sends
 * each row's market and code in display order and reports success after a short delay.
 */
package com.velnorel.youbiquan.ui.market;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;

import app.callback.ResponseCallback;

import cc.fentefen.youbiquan.R;

import app.api.QuoteApi;
import app.api2.ApiRequests;
import app.market.adapter.EditStockOrderAdapter;
import app.prefs.UserPrefs;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.velnorel.base.recyclerview.DividerItemDecoration;
import com.velnorel.base.ui.fragment.BaseFragment;
import com.velnorel.base.widget.PageAlertView;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.common.utils.NetworkUtils;
import com.velnorel.youbiquan.model.market.BisMarketPriceDT;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.common.response.Response;
import com.zx.datamodels.market.bean.entity.MarketPriceDT;
import com.zx.datamodels.market.bean.entity.SimpleStock;

import java.util.ArrayList;
import java.util.List;

public class ElectiveEditFragment extends BaseFragment {


    /**
     * Lets other code mark the list as changed so that saveChanges uploads it.
     */
    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    /**
     * Called with false at once when nothing was edited, and with true after a successful upload.
     * It is not called when the upload fails.
     */
    public interface OnEditFinishedListener {
        public void onFinished(boolean changed);
    }

    private RecyclerViewDragDropManager dragDropManager;
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerView recyclerView;
    private View deleteButton;
    private PageAlertView alertView;
    private EditStockOrderAdapter adapter;

    private int type;
    /**
     * Set by deletions or setEdited, and cleared on each successful load; saveChanges sends
     * nothing while it is false.
     */
    private boolean edited;
    private View rootLayout;
    private LinearLayoutManager layoutManager;

    public static ElectiveEditFragment newInstance(int type)  {
        ElectiveEditFragment fragment = new ElectiveEditFragment() ;
        Bundle args = new Bundle() ;
        args.putInt("extra_type",type) ;
        fragment.setArguments(args);
        return fragment ;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_elective_collections_edit;
    }

    @Override
    protected boolean shouldLoadContent() {
        if(getArguments() != null) {
            type = getArguments().getInt("extra_type") ;
        }
        // findViews wraps the adapter with this manager and attaches it, so the manager must exist
        // by then.
        dragDropManager = new RecyclerViewDragDropManager();
        // The cast requires the shadow drawable to be a nine-patch.
        dragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(getContext(), R.drawable.stock_drag_shaddow));
        return super.shouldLoadContent();
    }

    @Override
    protected void findViews() {
        rootLayout = rootView.findViewById(R.id.rootView);
        deleteButton = rootView.findViewById(R.id.del_btn);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        alertView = (PageAlertView) rootView.findViewById(R.id.alert);

        adapter = new EditStockOrderAdapter(this);
        // The RecyclerView gets the wrapped adapter, so drags go through the manager while the
        // rows stay in the inner adapter.
        wrappedAdapter = dragDropManager.createWrappedAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(wrappedAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDivider(new ColorDrawable(getResources().getColor(R.color.page_bg)));
        dividerItemDecoration.setSize(DensityUtils.dpToPx(getActivity(),1.0F));
        recyclerView.addItemDecoration(dividerItemDecoration);
        dragDropManager.attachRecyclerView(recyclerView);

        // the detail page has no bottom tab bar to leave room for
        if(type == ElectiveContainerFragment.TYPE_DETAIL)  {
            rootLayout.setPadding(0,0,0,0);
        }  else {
            rootLayout.setPadding(0,0,0,getResources().getDimensionPixelSize(R.dimen.tabbar_height));
        }
    }

    @Override
    protected void initData() {
        showLoadingView();
        loadData("network_else_cache");
    }

    /**
     * Enables the button at the first selected row it finds, and disables it when there is none,
     * including for an empty list.
     */
    public void updateDeleteButton() {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).isSelected()) {
                deleteButton.setEnabled(true);
                return;
            }
        }
        deleteButton.setEnabled(false);
    }

    @Override
    protected void bindListeners() {
        deleteButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Walks from the end so that a removal does not shift indices still to be
                        // visited. For example, with rows 0 to 3 and rows 1 and 3 selected,
                        // removing 3 and then 1 leaves rows 0 and 2.
                        for (int i = adapter.getItemCount() - 1; i >= 0; i--) {
                            if (adapter.getItem(i).isSelected()) {
                                adapter.getItems().remove(i);
                                adapter.notifyItemRemoved(i);

                            }
                        }
                        adapter.notifyDataSetChanged();
                        edited = true;
                        updateDeleteButton();
                    }
                });
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        // A reload that succeeds replaces the rows and clears edited, so any unsaved local order
        // is dropped.
        if ("action_my_elective_collection_changed".equals(intent.getAction()))  {
            loadData("network_else_cache");
        }
    }

    @Override
    protected void registerActions(IntentFilter actionFilter) {
        actionFilter.addAction("action_my_elective_collection_changed");
    }

    @Override
    public void onDestroyView() {
        // Closes a save dialog that may still be showing when the view goes away.
        loadingDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Nulling the manager after release keeps onPause from cancelling a drag on a released
        // manager.
        if (dragDropManager != null) {
            dragDropManager.release();
            dragDropManager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (dragDropManager != null) {
            dragDropManager.cancelDrag();
        }
        super.onPause();
    }

    @Override
    protected boolean isToolbarHidden() {
        // The container owns the toolbar, so this child shows none.
        return true;
    }

    private void loadData(String mode) {
        // Loads the signed-in user's list, whatever user the container was given.
        QuoteApi.getFollowedPrices(getActivity(), UserPrefs.getUserId(getActivity()),-1, 0, 0, null,  mode, new ResponseCallback() {

            @Override
            protected void onSuccess(Object data) {
                onResponse((DataResponse<List<MarketPriceDT>>) data);
            }

            protected void onResponse(DataResponse<List<MarketPriceDT>> response) {
                // An unsuccessful response leaves the rows, the alert and the edited flag as they
                // were.
                if (response.success()) {
                    List<MarketPriceDT> models = response.getData();
                    // On a null or empty result the adapter's rows are cleared and the empty alert
                    // is shown.
                    if(!CollectionUtils.isEmpty(models)) {
                        adapter.setStocks(models);
                        alertView.hide();
                    } else {
                        adapter.setStocks(new ArrayList<MarketPriceDT>());
                        alertView.showAlert("没有收藏过藏品", R.drawable.app_alert_common);
                    }
                    adapter.notifyDataSetChanged();
                    updateDeleteButton();
                    // The freshly loaded order counts as saved.
                    edited = false;
                }
            }

            @Override
            protected void onError(VolleyError error) {
                // The error alert appears only when there are no rows to show; with rows already
                // loaded, the failure is silent.
                if (alertView != null && adapter.getItemCount() == 0) {
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        alertView.showNetworkError();
                    } else {
                        alertView.showServerError();
                    }
                    alertView.setClickable(false);
                }
            }

            @Override
            protected void onFinish() {
                hideLoadingView();
            }
        });
    }

    /**
     * Sends the full list rather than a diff, so the server receives both deletions and the new
     * order. For example, rows A, B, C with B deleted and C dragged first send [C, A].
     */
    public void saveChanges(final OnEditFinishedListener listener) {
        if(edited == false) {
            if(listener != null) {
                listener.onFinished(false);
            }
            return ;
        }
        List<BisMarketPriceDT> models = adapter.getItems();
        List<SimpleStock>   stocks = new ArrayList<>() ;
        for (int i = 0; i < models.size(); i++) {
            SimpleStock stock = new SimpleStock() ;
            stock.setMarket(models.get(i).getMarketPriceDT().getMarket());
            stock.setStockCode(models.get(i).getMarketPriceDT().getStockCode());
            stocks.add(stock) ;
        }
        loadingDialog.showLoading("更新中..");
        ApiRequests.updateStockFollows(getActivity(), stocks,new ResponseCallback() {
            @Override
            protected void onSuccess(Object data) {
                onResponse((DataResponse<Response>) data);
            }

            protected void onResponse(DataResponse<Response> response) {
                if (response.success()) {
                    loadingDialog.showSuccess("更新成功");
                    if(listener != null) {
                        // The 300 ms delay lets the success message show before the container
                        // swaps back. The reload then refreshes these rows for the next time the
                        // editor is attached. With a null listener, neither step happens.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                              listener.onFinished(true);
                                loadData("network_else_cache");
                            }
                        },300);
                    }
                } else {
                    // A rejected update shows the server message and does not call the listener,
                    // so the container stays in edit mode.
                    loadingDialog.showError(response.getMsg());
                }
            }

            @Override
            protected void onError(VolleyError error) {
                // After a network error edited stays true, so the next save sends the same list
                // again.
                loadingDialog.dismiss();
            }
        });
    }

}
