/*
 * Hosts the trade screen as five tabs: buy, sell, revoke, hold and more. Each page is created on
 * demand from its position. The fragment also owns the title bar. Its left button opens exchange
 * selection, its center shows the name from the latest sticky TradeExchangeEvent, and its right
 * button opens a logout menu. Keyboard show and hide events from the root layout are passed to
 * every listener that a page has added. Logging out of the current account or of all accounts
 * calls the server and updates the session on success, then returns to the main activity after 300
 * ms through a Handler whose callbacks onDestroy removes.
 */
package com.velnorel.trade.ui.trade;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;

import com.velnorel.base.model.SlideFromBottomDialogButtonModel;
import com.velnorel.base.widget.OnKeyboardShowListener;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.trade.model.BisAccount;
import com.velnorel.trade.model.eventBus.TradeExchangeEvent;
import com.velnorel.trade.ui.TradeExchangeListActivity;
import com.velnorel.trade.widget.TradeLinearLayoutFitSysWin;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.trade.request.BasicTradeToken;

import cc.fentefen.youbiquan.R;
import app.account.ExpiredLoginCallback;
import app.account.TradeSessionManager;
import app.api.TradeApi;
import app.dialog.BottomButtonDialog;
import app.list.LazyLoadFragment;
import app.list.TabFragment;
import app.util.DialogFactory;
import app.util.StatEvents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TradeTabFragment extends TabFragment {

    /**
     * These indices are both the positions in TAB_TITLES and the cases in createPage, so
     * reordering tabs means changing all three together.
     */
    public static final int TAB_BUY = 0;
    public static final int TAB_SELL = 1;
    public static final int TAB_REVOKE = 2;
    public static final int TAB_HOLD = 3;
    public static final int TAB_MORE = 4;

    private static final String[] TAB_TITLES = {"买入",
            "卖出", "撤单", "持仓", "更多"};

    private View leftView;
    private View rightView;
    private TextView centerView;
    private TradeLinearLayoutFitSysWin rootLayout;
    /**
     * 标题菜单
     */
    private BottomButtonDialog exchangeDialog;

    private Handler handler = new Handler();

    private TradeExchangeEvent exchangeEventHolder;
    /**
     * Listeners are called in the order they were added; a listener added twice is called twice.
     */
    private List<OnKeyboardShowListener> keyboardListeners = new ArrayList<>();

    public void addKeyboardListener (OnKeyboardShowListener listener) {
        keyboardListeners.add(listener);
    }

    public static TradeTabFragment newInstance(int defaultPage) {
        TradeTabFragment fragment = new TradeTabFragment();
        Bundle bundle = new Bundle();
        // The starting tab is passed under "extra_default_page" and read by both onContentReady
        // and getInitialIndex.
        bundle.putInt("extra_default_page", defaultPage);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onContentReady(boolean hasData) {
        int defaultPage = TAB_BUY;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when the key is absent, which is TAB_BUY, so a missing argument
            // keeps the buy tab.
            defaultPage = bundle.getInt("extra_default_page");
        }
        // The page is switched before super.onContentReady, so the parent finishes setup with the
        // requested tab already selected.
        if (defaultPage != selectedIndex) {
            setCurrentIndex(defaultPage);
        }

        super.onContentReady(hasData);

        // This call has no isRegistered guard, so it relies on onDestroyView unregistering before
        // content becomes ready again; registering also delivers any sticky exchange event to
        // exchangeChange at once.
        EventBus.getDefault().register(this);
        if (TradeSessionManager.getInstance().getCurrentAccount() != null) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // A navigation still pending after logout must not run once the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.trade_tab_fragment;
    }

    @Override
    protected void initLayout() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.trade_tab_main_titlebar_view, null);
        toolbar.addCustomView(view);
        leftView = view.findViewById(R.id.left_tv);
        rightView = view.findViewById(R.id.right_tv);
        centerView = (TextView) view.findViewById(R.id.center_tv);

        // This fragment handles both clicks, and onClick tells the two views apart by identity.
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
    }

    @Override
    protected void findViews() {
        super.findViews();
        rootLayout = (TradeLinearLayoutFitSysWin) rootView.findViewById(R.id.trade_root_layout);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        rootLayout.setOnkeyboardShowListener(new OnKeyboardShowListener() {
            @Override
            public void onKeyboardShow(boolean isShown) {
                if (!CollectionUtils.isEmpty(keyboardListeners)) {
                    // The list is read by index on each event, so listeners added later are
                    // included on the next keyboard change.
                    for (int i = 0; i < keyboardListeners.size(); i++) {
                        OnKeyboardShowListener eachListener = keyboardListeners.get(i);
                        eachListener.onKeyboardShow(isShown);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected LazyLoadFragment createPage(int pos) {
        LazyLoadFragment fragment = null;
        switch (pos) {
            case TAB_BUY:
                // Buy and sell share TradeFragment and differ only by the second argument, 1 for
                // buy and 2 for sell; a position outside 0 to 4 returns null.
                fragment = TradeFragment.newInstance(pos, 1);
                break;
            case TAB_SELL:
                fragment = TradeFragment.newInstance(pos, 2);
                break;
            case TAB_REVOKE:
                fragment = RevokeOrderFragment.newInstance(pos);
                break;
            case TAB_HOLD:
                fragment = OwnedStockFragment.newInstance(pos);
                break;
            case TAB_MORE:
                fragment = TradeFunctionFragment.newInstance(pos);
                break;
        }
        return fragment;
    }

    @Override
    protected List<String> getTabTitles() {
        // A new ArrayList is returned each time, so a caller that changes it never touches the
        // shared static array.
        return new ArrayList<>(Arrays.asList(TAB_TITLES));
    }

    @Override
    protected int getInitialIndex() {
        int defaultPage = TAB_BUY;
        Bundle bundle = getArguments();
        if (bundle != null) {
            defaultPage = bundle.getInt("extra_default_page");
        }
        return defaultPage;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void exchangeChange(TradeExchangeEvent event) {
        // The reference check skips a redelivered sticky event; the title is set only when its
        // view exists.
        if (exchangeEventHolder != event) {
            exchangeEventHolder = event;
            if (centerView != null) {
                centerView.setText(event.getExchange().getName());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == leftView) {
            StatEvents.logEvent(getActivity(), "click_trade_switch_exchange_btn_270");
            TradeExchangeListActivity.start(getActivity(), TradeExchangeListActivity.TYPE_FROM_LIST);
        } else if (v == rightView) {
            showTitleMenu();
        }
    }

    private void showTitleMenu() {
        // The menu is built on the first tap and reused after that, so its buttons and listener
        // are set up once.
        if (exchangeDialog != null) {
            exchangeDialog.show();
        } else {
            ArrayList<SlideFromBottomDialogButtonModel> buttons = new ArrayList<>();

            SlideFromBottomDialogButtonModel button1 = new SlideFromBottomDialogButtonModel();
            button1.setText("注销当前账号");
            SlideFromBottomDialogButtonModel button2 = new SlideFromBottomDialogButtonModel();
            button2.setText("注销全部账号");

            buttons.add(button1);
            buttons.add(button2);

            exchangeDialog = new BottomButtonDialog(getActivity(), null, R.color.common_desc, buttons);
            exchangeDialog.setClickListener(new BottomButtonDialog.ButtonClickListener() {
                @Override
                public void onClickPb(final int index) {

                    DialogFactory.newAlertDialogBuilder(getActivity())
                            .setTitle("你确定注销吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (index) {
                                case 0:
                                    // 注销当前账号
                                    StatEvents.logEventWithLabel(getActivity(), "click_trade_logout_270", "当前");
                                    logoutCurrent();
                                    break;
                                case 1:
                                    // 注销全部账号
                                    StatEvents.logEventWithLabel(getActivity(), "click_trade_logout_270", "全部");
                                    logoutAll();
                                    break;
                            }
                        }
                    }).setNegativeButton("取消", null).show();
                    // The menu closes as soon as the confirmation alert opens; choosing cancel in
                    // the alert does nothing further.
                    exchangeDialog.dismiss();
                }
            });
            exchangeDialog.show();
        }
    }

    private void logoutAll() {
        // Tokens for every stored session are sent in one request, which ends all of them
        // together.
        List<BasicTradeToken> tokens = TradeSessionManager.getInstance().getTradeTokens();
        loadingDialog.showLoading("注销中..");

        TradeApi.logoutAll(getActivity(), tokens,
                new ExpiredLoginCallback(getActivity()) {
                    @Override
                    protected void onSuccess(Object data) {
                        handleResponse((DataResponse) data);
                    }

                    protected void handleResponse(DataResponse response) {
                        if (response.success()) {
                            loadingDialog.showSuccess("注销成功");
                            // The session is cleared on success only; an error response keeps
                            // every account and shows the server message.
                            TradeSessionManager.getInstance().clearAll();
                            // The 300 ms delay gives the success message time to show before
                            // navigation starts.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(getContext().getResources().getString(R.string.base_action_MainActivity));
                                    // CLEAR_TOP with the "main" select tag brings the main
                                    // activity forward, removes the screens above it and selects
                                    // its main tab.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("extra_select_tag", "main");
                                    getContext().startActivity(intent);
                                }
                            }, 300);
                        } else {
                            loadingDialog.showError(response.getMsg());
                        }
                    }

                    @Override
                    protected void onError(VolleyError error) {
                        // A network error just closes the loading dialog; the session is not
                        // touched.
                        loadingDialog.dismiss();
                    }
                });
    }

    private void logoutCurrent() {
        BisAccount account = TradeSessionManager.getInstance().getCurrentAccount();
        loadingDialog.showLoading("注销中..");
        TradeApi.logout(getActivity(), account,
                new ExpiredLoginCallback(getActivity()) {
                    @Override
                    protected void onSuccess(Object data) {
                        handleResponse((DataResponse) data);
                    }

                    protected void handleResponse(DataResponse response) {
                        if (response.success()) {
                            loadingDialog.showSuccess("注销成功");
                            // Only the current account is removed; any other logged-in accounts
                            // stay in the session.
                            TradeSessionManager.getInstance().removeCurrentAccount();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(getActivity().getResources().getString(R.string.base_action_MainActivity));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("extra_select_tag", "main");
                                    getActivity().startActivity(intent);

                                    // After returning to main, the exchange list opens with
                                    // TYPE_RETURN_MAIN so the user can choose an exchange again.
                                    TradeExchangeListActivity.start(getActivity(), TradeExchangeListActivity.TYPE_RETURN_MAIN);
                                }
                            }, 300);
                        } else {
                            loadingDialog.showError(response.getMsg());
                        }
                    }

                    @Override
                    protected void onError(VolleyError error) {
                        // As with logoutAll, a network error closes the loading dialog and leaves
                        // the account logged in.
                        loadingDialog.dismiss();
                    }
                });
    }
}
