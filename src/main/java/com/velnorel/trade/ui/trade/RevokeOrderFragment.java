/*
 * Shows the current trade account's revocable orders in one unpaged list and cancels an order once
 * the user confirms it in a dialog. The fragment listens for the sticky TradeAccountEvent only
 * while its tab is active. It registers when content is ready on the selected tab or on a primary
 * action, and unregisters on a secondary action or when the view is destroyed. A new account event
 * reloads the list through the server query. A successful cancel removes that order from the
 * adapter on the spot instead of querying again.
 */
package com.velnorel.trade.ui.trade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;

import com.velnorel.base.widget.pullToRefresh.PullRefreshListView;
import com.velnorel.trade.model.BisAccount;
import com.velnorel.trade.model.eventBus.TradeAccountEvent;
import com.velnorel.trade.model.eventBus.TradeExchangeEvent;
import com.velnorel.trade.ui.TradeListFragment2;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.trade.common.vo.CancelEntrustVo;
import com.zx.datamodels.trade.common.vo.RevocableOrderVo;

import app.account.ExpiredLoginCallback;
import app.account.TradeSessionManager;
import app.adapter.RevocableOrderAdapter;
import app.api.TradeApi;
import app.dialog2.EntrustConfirmDialog;
import app.list.TabFragment;
import app.util.StatEvents;

import cc.fentefen.youbiquan.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RevokeOrderFragment extends TradeListFragment2 {

    private RevocableOrderAdapter adapter;
    private LayoutInflater inflater;
    private TradeExchangeEvent exchangeEvent;
    private TradeAccountEvent accountEvent;

    /**
     * The tab position is stored in the arguments under "cur_page".
     */
    public static RevokeOrderFragment newInstance(int page) {
        RevokeOrderFragment fragment = new RevokeOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("cur_page", page);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onContentReady(boolean hasData) {
        // Registration happens only when this page is the parent's current tab, so a preloaded but
        // hidden page does not react to account changes; the cast requires the parent fragment to
        // be a TabFragment.
        if (pageIndex == ((TabFragment) getParentFragment()).getCurrentIndex()) {
            // EventBus throws if the same subscriber registers twice, so every register and
            // unregister here is guarded by isRegistered.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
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
        StatEvents.logEventWithLabel(getActivity(), "click_trade_main_tab_270", "撤单");
        // resetPaging is overridden below to reload the orders, so each return to this tab
        // refreshes the list.
        resetPaging();
        // Registering delivers the latest sticky TradeAccountEvent at once; if it is a different
        // object from the one held, accountChange starts a second load after the one from
        // resetPaging.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onSecondaryAction() {
        super.onSecondaryAction();
        // While unregistered, account switches are missed, but the next primary action reloads
        // through resetPaging anyway.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void accountChange(TradeAccountEvent event) {
        // The comparison is by reference, so the same sticky event redelivered on re-registration
        // is ignored, while any newly posted event object triggers a reload.
        if (accountEvent != event) {
            accountEvent = event;
            loadRevocableOrders();
        }
    }

    @Override
    protected boolean isToolbarHidden() {
        return true;
    }

    @Override
    protected void findViews() {
        StatEvents.logEventWithLabel(getActivity(), "click_trade_main_tab_270", "撤单");
        super.findViews();
        inflater = LayoutInflater.from(getActivity());
        // The header is added as not selectable, so tapping it does not count as an order click.
        listView.addHeaderView(inflater.inflate(R.layout.trade_include_revoke_order_header, null), null, false);

        // Bottom padding of one tab bar height, with clipping off, lets the last row scroll clear
        // of the tab bar while content still draws under it.
        listView.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.tabbar_height));
        listView.setClipToPadding(false);

        adapter = new RevocableOrderAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();

        listView.setCustomItemClickListener(new PullRefreshListView.OnCustomItemClickListener() {
            @Override
            public void onCustomItemClick(AdapterView<?> parent, View view, int position, long id) {
                final RevocableOrderVo order = adapter.getItem(position);

                // dialog mode follows the order's business type
                int type = 0;
                // Business type 1 opens the dialog in mode 3 and type 2 in mode 4; any other value
                // falls back to mode 0.
                if (1 == order.getBusinessType()) {
                    type = 3;
                } else if (2 == order.getBusinessType()) {
                    type = 4;
                }

                EntrustConfirmDialog dialog = new EntrustConfirmDialog(getContext(), new EntrustConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                StatEvents.logEvent(getActivity(), "click_trade_chicang_revoke_order_270");
                                // The cancel request is sent only from the confirm callback;
                                // dismissing the dialog sends nothing.
                                revokeOrder(order);
                            }
                        });
                dialog.showOrder(type, order.getOtcName(), order.getOtcCode(), order.getEntrustPrice(), order.getEntrustAmount());
            }
        });

    }

    private void revokeOrder(final RevocableOrderVo order) {
        BisAccount account = TradeSessionManager.getInstance().getCurrentAccount();
        // The loading text stays until the callback replaces it with a success or an error
        // message.
        loadingDialog.showLoading("撤单中..");
        TradeApi.cancelEntrust(getActivity(), account, order.getEntrustNo(),
                new ExpiredLoginCallback(getActivity()) {
                    @Override
                    protected void onSuccess(Object data) {
                        handleResponse((DataResponse<CancelEntrustVo>) data);
                    }

                    protected void handleResponse(DataResponse<CancelEntrustVo> response) {
                        super.onSuccess(response);
                        if (response.success()) {
                            loadingDialog.showSuccess("撤单成功");
                            // The order is removed by reference from the adapter's own list, so
                            // the row disappears without another server query.
                            adapter.getItems().remove(order);
                            adapter.notifyDataSetChanged();
                        } else {
                            // A failed response shows the server's message, and the list is left
                            // unchanged.
                            loadingDialog.showError(response.getMsg());
                        }
                    }

                    @Override
                    protected void onError(VolleyError error) {
                        // On a network error the user is told the revoke failed.
                        super.onError(error);
                        loadingDialog.showError("撤单失败");
                    }
                });

    }

    @Override
    protected void resetPaging() {
        super.resetPaging();
        loadFromSource("network_else_cache");
    }

    @Override
    protected boolean isPagingEnabled() {
        // Paging is off, so one query returns the whole order list.
        return false;
    }

    @Override
    protected void loadFromSource(String strategy) {
        // The strategy is ignored: each load goes to the server for the current account.
        loadRevocableOrders();
    }

    private void loadRevocableOrders() {
        BisAccount account = TradeSessionManager.getInstance().getCurrentAccount();
        // ListCallback receives the adapter to fill, plus the empty-state text and icon for an
        // account with no orders.
        TradeApi.queryRevocableOrders(getActivity(), account,
                new ListCallback<DataResponse<List<RevocableOrderVo>>>(getActivity(), adapter,
                        "没有委托", R.drawable.app_alert_common) {
                });
    }
}
