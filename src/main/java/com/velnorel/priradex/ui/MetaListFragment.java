/*
 * Lists market products, each shown as a section together with its metas, in a sticky-header list
 * with pull-to-refresh. loadProducts takes the selected exchange ids from the host activity,
 * fetches the products and hands them to showProducts, which rebuilds the adapter's sections. A
 * login change seen by loginObserver either reloads at once or sets pendingRefresh when the view
 * is not ready. onContentReady later runs that deferred load. The login broadcast also reloads.
 */
package com.velnorel.priradex.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import com.velnorel.base.ui.fragment.BaseFragment;
import com.velnorel.base.widget.ActionButtonContainer;
import com.velnorel.base.widget.PageAlertView;
import com.velnorel.common.utils.CollectionUtils;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.MarketHostStockProduct;

import priradex.adapter.MarketProductAdapter;
import app.callback.ResponseCallback;
import app.priradex.common.PriradexHelper;
import cc.fentefen.youbiquan.R;
import app.store.StoreApi2;
import app.util.DataSetRegistrar;
import app.util.ResourceUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MetaListFragment extends BaseFragment {
    private static final int REQUEST_CODE_FIRST = 100;
    private static final int REQUEST_CODE_SECOND = 101;
    private PtrFrameLayout refreshLayout;
    private PageAlertView alertView;
    private ActionButtonContainer actionButtonContainer;
    private MarketProductAdapter adapter;
    private StickyListHeadersListView listView;
    private View footerView;

    public static MetaListFragment newInstance() {
    	return new MetaListFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.priradex_fragment_meta_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is registered only when the host implements DataSetRegistrar, and onDestroy
        // applies the same check when unregistering.
        if (getActivity() instanceof DataSetRegistrar) {
            ((DataSetRegistrar)(getActivity())).registerObserver(loginObserver);
        }
    }

    @Override
    protected void findViews() {
        refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.ptrFrameLayout);
        alertView = (PageAlertView) rootView.findViewById(ResourceUtil.getIdResource(getActivity(), "alert"));
        actionButtonContainer = (ActionButtonContainer) rootView.findViewById(R.id.actionBtnContainer);
        // These are the same shared priradex buttons that the merchant page shows for its owner.
        List<ActionButtonContainer.ActionButton> btns = PriradexHelper.createPriradexButtons(getActivity());
        actionButtonContainer.setActions(btns);

        listView = (StickyListHeadersListView) rootView.findViewById(ResourceUtil.getIdResource(getActivity(), "priradex_listView"));
        // Headers scroll with the list instead of pinning, and dividers are removed.
        listView.setAreHeadersSticky(false);
        listView.setDividerHeight(0);
        footerView = new FrameLayout(getActivity());
        listView.addFooterView(footerView);

        adapter = new MarketProductAdapter(getActivity(), loadingDialog);
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                // A pull is allowed only while listView itself is scrolled to its top, rather than
                // the content view passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadProducts();
            }
        });
    }

    private boolean pendingRefresh = false;

    /**
     * Reloads right away once views exist. Before that, the reload is only recorded in
     * pendingRefresh.
     */
    private DataSetObserver loginObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (MetaListFragment.this.viewCreated) {
                loadProducts();
            } else {
                pendingRefresh = true;
            }
        }
    };

    @Override
    protected void onContentReady(boolean viewCreated) {
        // Runs the recorded reload when this is called with viewCreated false and a login change
        // is pending.
        if (!viewCreated && pendingRefresh) {
            loadProducts();
        }
    }

    @Override
    protected void initData() {
        showLoadingView();
        loadProducts();
    }

    private void loadProducts() {
        // Precondition: the host must be PriradexMainActivity. Any other host makes this cast
        // throw. Products are filtered by the exchanges selected there.
        List<String> idList = ((PriradexMainActivity) getActivity()).getSelectedExchangeIdList();
        StoreApi2.pullAllHostStockProducts(getActivity(),
                idList, new ResponseCallback() {

            @Override
            protected void onSuccess(Object result) {
                this.handleResponse((DataResponse<List<MarketHostStockProduct>>) result);
            }

            protected void handleResponse(DataResponse<List<MarketHostStockProduct>> response) {
                if (response.success()) {
                    List<MarketHostStockProduct> productList = response.getData();
                    showProducts(productList);
                    // pendingRefresh is cleared only on success, so a failed load leaves the
                    // deferred reload pending.
                    pendingRefresh = false;
                }
            }

            @Override
            protected void onFinish() {
                hideLoadingView();
                // Ends the loading view and the pull state on success and failure alike.
                refreshLayout.refreshComplete();
            }

        });
    }

    private void showProducts(List<MarketHostStockProduct> productList) {
        if (getActivity() == null) {
            return;
        }

        // Sections are rebuilt from scratch on every load, so products from the previous load
        // disappear.
        adapter.sections.clear();
        if (!CollectionUtils.isEmpty(productList)) {
            for (int i = 0; i < productList.size(); i++) {
                MarketHostStockProduct product = productList.get(i);
                List metas = product.getHostStockProductMetas();
                // Products without metas get no section. For example, three products where one has
                // an empty meta list give two sections. If every list is empty, the alert is still
                // hidden and the list shows nothing.
                if (!CollectionUtils.isEmpty(metas)) {
                    Pair p = new Pair<>(product, metas);
                    adapter.sections.add(p);
                }
            }
            alertView.hide();
        } else {
            alertView.showAlert(getString(ResourceUtil.getStringResource(getActivity(), "priradex_info_list_empty")), ResourceUtil.getDrawableResource(getActivity(), "app_alert_common"));
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() instanceof DataSetRegistrar) {
            ((DataSetRegistrar)(getActivity())).unregisterObserver(loginObserver);
        }
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        switch (intent.getAction()) {
            // Reloads at once on a login broadcast, without the viewCreated check that
            // loginObserver applies.
            case "action_login_success":
                loadProducts();
                break;
            default:
                break;
        }

    }

    @Override
    protected void registerActions(IntentFilter intentfilter) {
        intentfilter.addAction("action_login_success");
    }
}
