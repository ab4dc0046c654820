/*
 * Shows the trading functions offered for the current account as grouped button grids in a scroll
 * view, as one tab page of a parent TabFragment. Categories are fetched from TradeApi and rebuilt
 * in full on every load: on the first lazy load and on each new sticky exchange event. EventBus
 * registration is held only while the page is the current tab, following the parent's primary and
 * secondary actions.
 */
package com.velnorel.trade.ui.trade;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import com.velnorel.base.common.viewContainer.CustomContainerGridLayout;
import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.widget.OverScrollView;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.trade.model.BisAccount;
import com.velnorel.trade.model.eventBus.TradeExchangeEvent;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.trade.entity.TradeFuncCat;

import app.account.ExpiredLoginCallback;
import app.account.TradeSessionManager;
import app.adapter.TradeFuncAdapter;
import app.api.TradeApi;
import app.list.LazyLoadFragment;
import app.list.TabFragment;
import app.inject.ViewInjector;
import app.util.StatEvents;
import app.util.ToastUtil;

import cc.fentefen.youbiquan.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TradeFunctionFragment extends LazyLoadFragment {

    @ViewInject("scrollView")
    private OverScrollView scrollView;
    @ViewInject("function_container")
    private LinearLayout functionContainer;

    /**
     * Last handled sticky exchange event; re-registering delivers it again, and the identity check
     * then skips a reload.
     */
    private TradeExchangeEvent lastExchangeEvent;

    public static TradeFunctionFragment newInstance(int pageIndex) {
        TradeFunctionFragment f = new TradeFunctionFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("cur_page", pageIndex);
        f.setArguments(bundle);

        return f;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void exchangeChange(TradeExchangeEvent event) {
        if (lastExchangeEvent != event) {
            lastExchangeEvent = event;
            loadFuncCats();
        }
    }

    @Override
    protected void onContentReady(boolean success) {
        // Registers only when this page is already the parent's current tab.
        if (pageIndex == ((TabFragment) getParentFragment()).getCurrentIndex() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onPrimaryAction() {
        super.onPrimaryAction();
        StatEvents.logEventWithLabel(getActivity(), "click_trade_main_tab_270", "更多");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onSecondaryAction() {
        // Leaving the tab unregisters; an exchange change made in the meantime is delivered as a
        // sticky event when the tab is selected again.
        super.onSecondaryAction();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.trade_query_main_fragment;
    }

    @Override
    protected void findViews() {
        ViewInjector.injectViews(this, rootView);
        StatEvents.logEventWithLabel(getActivity(), "click_trade_main_tab_270", "更多");
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void loadFromSource(String sourceType) {
        // The lazy load and exchange changes share loadFuncCats; sourceType is not used.
        loadFuncCats();
    }

    private void loadFuncCats() {
        // The current session account is passed on as it is, with no login check here.
        BisAccount currentAccount = TradeSessionManager.getInstance().getCurrentAccount();
        TradeApi.pullTradeFuncs(getActivity(), currentAccount, new ExpiredLoginCallback(getActivity()) {
            @Override
            protected void onSuccess(Object obj) {
                handleResponse((DataResponse<List<TradeFuncCat>>) obj);
            }

            protected void handleResponse(DataResponse<List<TradeFuncCat>> response) {
                super.onSuccess(response);

                // A failed response leaves the current rows in place; network errors show a toast
                // instead.
                if (response.success()) {
                    List<TradeFuncCat> funcCats = response.getData();// 自定义显示的交易模块列表适配
                    renderFuncCats(funcCats);
                }
            }

            @Override
            protected void onError(VolleyError apiError) {
                ToastUtil.showNetworkErrorToast(getActivity());
            }
        });
    }

    /**
     * Removes all rows and inflates one per category. A category with an empty name gets no title
     * bar, and one with no functions is not added; for example, categories [A with 3 functions, B
     * with none] leave a single row for A.
     */
    private void renderFuncCats(List<TradeFuncCat> funcCats) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        functionContainer.removeAllViews();
        if (!CollectionUtils.isEmpty(funcCats)) {

            for (int i = 0; i < funcCats.size(); i++) {
                TradeFuncCat funcCat = funcCats.get(i);

                View row = inflater.inflate(R.layout.trade_row_function_btn_layout, null);
                // 标题
                View v_title = row.findViewById(R.id.grouping_title_layout);
                TextView title_tv = (TextView) row.findViewById(R.id.grouping_title_tv);
                if (!TextUtils.isEmpty(funcCat.getCatName())) {
                    v_title.setVisibility(View.VISIBLE);
                    title_tv.setText(funcCat.getCatName());

                } else {
                    v_title.setVisibility(View.GONE);
                }

                // 功能网格
                CustomContainerGridLayout customGrid = (CustomContainerGridLayout) row.findViewById(R.id.customContainerGridLayout);

                // Each row gets its own adapter bound to its own grid.
                TradeFuncAdapter adapter = new TradeFuncAdapter(getActivity());
                customGrid.setAdapter(adapter);
                if (!CollectionUtils.isEmpty(funcCat.getFuncs())) {
                    adapter.setItems(funcCat.getFuncs());
                    adapter.notifyDataSetChanged();
                    functionContainer.addView(row);
                }
            }
        }
    }
}
