/*
 * Shows the logged-in trading account's fund summary and open positions as a tab page of a parent
 * TabFragment. The list gets a header with the account, totals and balances. Every reload goes
 * through resetPaging to loadFromSource, which either starts a login or queries funds and
 * positions in one request. Reloads come from becoming the primary tab, a sticky account change,
 * or a balance-management success broadcast, and EventBus registration is held only while this
 * page is the current tab. Buy and sell on a position switch the parent tab and pass the position
 * on in a sticky event.
 */
package com.velnorel.trade.ui.trade;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.trade.model.BisAccount;
import com.velnorel.trade.model.BizFundFacadeVo;
import com.velnorel.trade.model.BizOpenPositionVo;
import com.velnorel.trade.model.eventBus.OpenPositionEvent;
import com.velnorel.trade.model.eventBus.TradeAccountEvent;
import com.velnorel.trade.model.eventBus.TradeExchangeEvent;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.trade.common.vo.CheckUserPasswdVo;
import com.zx.datamodels.trade.common.vo.FundInfoVo;
import com.zx.datamodels.trade.common.vo.OpenPositionVo;

import app.account.ExpiredLoginCallback;
import app.account.TradeSessionManager;
import app.adapter.OwnedStockAdapter;
import app.api.TradeApi;
import app.context.ContextHolder;
import app.list.PageListFragment;
import app.list.TabFragment;
import app.inject.ViewInjector;
import app.util.NumberFormatter;
import app.util.StatEvents;
import app.util.TrendColors;

import cc.fentefen.youbiquan.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OwnedStockFragment extends PageListFragment {

    @ViewInject("can_fetch_tv")
    private TextView canFetchTv;
    @ViewInject("usable_tv")
    private TextView usableTv;

    private OwnedStockAdapter positionAdapter;
    /**
     * Fund totals from the last successful query, read by updateAccountInfo.
     */
    private FundInfoVo fundInfo;

    private TradeExchangeEvent lastExchangeEvent;
    /**
     * Last handled sticky account event; sticky events are delivered again on each register, so
     * this keeps one event from reloading twice.
     */
    private TradeAccountEvent lastAccountEvent;
    /**
     * Time of the last fund reply, set before the reply is checked, so a failed reply still counts
     * as a load.
     */
    private long lastLoadTime;

    private LayoutInflater inflater;
    private View headerView;
    @ViewInject("account_tv")
    private TextView accountTv;
    @ViewInject("account_name_tv")
    private TextView accountNameTv;
    @ViewInject("replace_pwd_tv")
    private TextView replacePwdTv;
    @ViewInject("amount_money_tv")
    private TextView amountMoneyTv; // 总额
    @ViewInject("yingkui_tv")
    private TextView yingkuiTv; // 盈亏
    @ViewInject("amount_market_value_tv")
    private TextView amountMarketValueTv; // 总市值
    /**
     * At 0, any elapsed time above zero triggers a reload when the tab is selected again.
     */
    private int refreshIntervalMs = 0; // 持仓刷新时间间隔

    /**
     * Page index stored under cur_page and compared with the parent's current index.
     */
    public static OwnedStockFragment newInstance(int pageIndex) {
        OwnedStockFragment f = new OwnedStockFragment();
        Bundle args = new Bundle();
        args.putInt("cur_page", pageIndex);
        f.setArguments(args);

        return f;
    }

    @Override
    protected void onContentReady(boolean success) {
        // Registers only if this page is the parent's current tab when content becomes ready;
        // other pages register later in onPrimaryAction.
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

        StatEvents.logEventWithLabel(getActivity(), "click_trade_main_tab_270", "持仓");

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Reloads when more than refreshIntervalMs has passed; lastLoadTime starts at 0, so the
        // first selection always reloads.
        if (System.currentTimeMillis() - lastLoadTime > refreshIntervalMs) {
            resetPaging();
        }
    }

    @Override
    public void onSecondaryAction() {
        // Leaving the tab unregisters, so an account change made in the meantime arrives as a
        // sticky event on return.
        super.onSecondaryAction();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void accountChange(TradeAccountEvent event) {
        if (lastAccountEvent != event) {
            lastAccountEvent = event;
            resetPaging();
        }
    }

    @Override
    protected boolean isToolbarHidden() {
        return true;
    }

    @Override
    protected boolean isPagingEnabled() {
        // The whole position list comes in one reply, so no further pages are requested.
        return false;
    }

    @Override
    protected boolean shouldLoadContent() {
        super.shouldLoadContent();
        // Kept for findViews, which inflates the header with it, so this must run before
        // findViews.
        inflater = LayoutInflater.from(getActivity());
        return true;
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        if ("action_trade_balance_manage_success".equals(intent.getAction())) {
            resetPaging();
        }
    }

    @Override
    protected void registerActions(IntentFilter intentFilter) {
        intentFilter.addAction("action_trade_balance_manage_success");
    }

    @Override
    protected void findViews() {
        StatEvents.logEventWithLabel(getActivity(), "click_trade_main_tab_270", "持仓");

        super.findViews();
        //头部
        headerView = inflater.inflate(R.layout.trade_include_owned_stock_header, null);
        ViewInjector.injectViews(this, headerView);
        bindClickListeners();
        // The header is added as non-selectable with no data object, before the adapter is set.
        listView.addHeaderView(headerView, null, false);
        listView.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.tabbar_height));
        listView.setClipToPadding(false); // 底部预留出 tabbar 的地方
        positionAdapter = new OwnedStockAdapter(getActivity(), 3);
        listView.setAdapter(positionAdapter);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();

        // Buy switches the parent to tab 0 and sell to tab 1. The OpenPositionEvent is posted
        // sticky, so the target page gets it even if it registers after the switch.
        positionAdapter.setListener(new OwnedStockAdapter.OpenPositionListener() {
            @Override
            public void onBuy(OpenPositionVo vo) {
                ((TradeTabFragment) getParentFragment()).setCurrentIndex(0);
                StatEvents.logEventWithLabel(getActivity(), "click_trade_chicang_action_btn_270", "买");
                EventBus.getDefault().postSticky(new OpenPositionEvent(3, vo));

            }
            @Override
            public void onSell(OpenPositionVo vo) {
                ((TradeTabFragment) getParentFragment()).setCurrentIndex(1);
                StatEvents.logEventWithLabel(getActivity(), "click_trade_chicang_action_btn_270", "卖");
                EventBus.getDefault().postSticky(new OpenPositionEvent(4, vo));
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == replacePwdTv) {
            StatEvents.logEvent(getActivity(), "click_trade_chicang_modify_pwd_270");
            TradeModifyPwdActivity.launch(getActivity());
        }
    }

    private void bindClickListeners() {
        replacePwdTv.setOnClickListener(this);
    }

    @Override
    protected void resetPaging() {
        super.resetPaging();
        loadFromSource("network_only");
    }

    @Override
    protected void loadFromSource(String loadFrom) {
        // The header account lines are filled from the session before the request, even when no
        // account is selected.
        CheckUserPasswdVo loginVo = TradeSessionManager.getInstance().getCurrentAccountVo();
        if (loginVo != null) {
            //账号上显示
            if (!TextUtils.isEmpty(loginVo.getAccountContent())) {
                accountTv.setText(loginVo.getAccountContent());
            } else {
                accountTv.setText("");
            }

            if (!TextUtils.isEmpty(loginVo.getClientName())) {
                accountNameTv.setText(loginVo.getClientName());
                accountNameTv.setVisibility(View.VISIBLE);
            } else {
                accountNameTv.setText("");
            }
        }

        BisAccount currentAccount = TradeSessionManager.getInstance().getCurrentAccount();
        // With no session account, a login is started and no query is sent; cancelling the login
        // returns to the main activity's main tab and clears the activities above it.
        if (currentAccount == null) {
            TradeSessionManager.getInstance().startLoginWithListener(getActivity(), new TradeSessionManager.LoginListener() {
                @Override
                public void onLoginCancel() {
                    Intent intent = new Intent(ContextHolder.getContext().getResources().getString(R.string.base_action_MainActivity));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("extra_select_tag", "main");
                    getActivity().startActivity(intent);
                }
            });
        } else {
            TradeApi.queryFundFacade(getActivity(), currentAccount, new ExpiredLoginCallback(getActivity()) {
                @Override
                protected void onSuccess(Object obj) {
                    handleResponse((DataResponse<BizFundFacadeVo>) obj);
                }

                protected void handleResponse(DataResponse<BizFundFacadeVo> response) {
                    lastLoadTime = System.currentTimeMillis();
                    // The reply goes to ExpiredLoginCallback's own onSuccess first, before this
                    // page reads the data.
                    super.onSuccess(response);

                    if (response.success()) {
                        BizFundFacadeVo fundFacadeInfo = response.getData();
                        if (fundFacadeInfo != null) {
                            fundInfo = fundFacadeInfo.getFundInfoVo();
                            updateAccountInfo();
                            // Items are cleared even when the reply has no positions, so an empty
                            // reply empties the list; otherwise the first position is marked
                            // selected.
                            positionAdapter.clearItems();
                            if (!CollectionUtils.isEmpty(fundFacadeInfo.getOpenPositionVos())) {
                                BizOpenPositionVo vo = fundFacadeInfo.getOpenPositionVos().get(0);
                                vo.setSelected(true);// 设置第一个选中
                                positionAdapter.setItems(fundFacadeInfo.getOpenPositionVos());
                            }
                            positionAdapter.notifyDataSetChanged();
                        }
                    }
                }
                @Override
                protected void onFinish() {
                    // Runs on success or failure and ends the list's loading state.
                    listView.finishLoadMore();
                    hideLoadingView();
                }
            });
        }
    }

    private void updateAccountInfo() {
        if (fundInfo != null) {
            //总资产
            amountMoneyTv.setText(NumberFormatter.formatTwoDecimals(fundInfo.getAssetBalance()));
            //总盈亏
            yingkuiTv.setText(NumberFormatter.formatTwoDecimals(fundInfo.getIncomeBalance()));
            // Zero income uses the fixed c_333 colour; any other value takes the colour
            // TrendColors picks for it.
            if (fundInfo.getIncomeBalance() == 0) {
                yingkuiTv.setTextColor(getContext().getResources().getColor(R.color.c_333));
            } else {
                yingkuiTv.setTextColor(TrendColors.getTrendColor(getActivity(), fundInfo.getIncomeBalance()));
            }
            //总市值
            amountMarketValueTv.setText(NumberFormatter.formatTwoDecimals(fundInfo.getMarketValue()));
            //取钱额度
            canFetchTv.setText(NumberFormatter.formatTwoDecimals(fundInfo.getFetchBalance()));
            //可用额度
            usableTv.setText(NumberFormatter.formatTwoDecimals(fundInfo.getEnableBalance()));
        }
    }
}
