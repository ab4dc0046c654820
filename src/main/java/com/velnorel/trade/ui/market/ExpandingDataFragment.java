/*
 * Hosts three child panels under one radio group: a WuDangFragment, a DealDetailFragment and a
 * DealPieFragment. Each panel is created on its first selection and afterwards detached and
 * re-attached in the same container instead of being recreated. The tab buttons start disabled and
 * are enabled once a matching sticky TradeCodeInfoEvent or StockInfoEvent arrives after
 * registration in onContentReady. The type argument is passed to the panels, sets the right
 * panel's width and chooses the analytics event name a tab switch logs. A static helper measures
 * the height the expanded area needs.
 */
package com.velnorel.trade.ui.market;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.inject.ViewInjector;
import cc.fentefen.youbiquan.R;
import app.util.StatEvents;

import com.velnorel.base.ioc.anotation.ViewInject;
import com.velnorel.base.ui.fragment.BaseFragment;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.trade.model.eventBus.StockInfoEvent;
import com.velnorel.trade.model.eventBus.TradeCodeInfoEvent;
import com.velnorel.trade.utils.kline.KLineStatistics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 展开的五档、明细、成交页面
 */
public class ExpandingDataFragment extends BaseFragment {

    @ViewInject("radioGroup")
    private RadioGroup tabGroup;

    @ViewInject("wd_btn")
    private RadioButton depthButton;

    @ViewInject("mx_btn")
    private RadioButton detailButton;

    @ViewInject("cj_btn")
    private RadioButton dealButton;

    @ViewInject("right_layout")
    private View rightLayout;

    /**五档tab*/
    private static final int TAB_DEPTH = 10;

    /**明细tab*/
    private static final int TAB_DETAIL = 11;

    /**成交tab*/
    private static final int TAB_DEAL = 12;

    /**
     * Created lazily in showDepth and kept for re-attachment. The item listener can arrive either
     * before or after this panel exists.
     */
    private WuDangFragment depthFragment;

    private DealDetailFragment detailFragment;

    private WuDangFragment.OnWuDangItemClickListener depthItemListener;

    private DealPieFragment dealFragment;

    /**
     * Read from the arguments in onCreate, so it is set before findViews uses it. Events must
     * carry the same type to be accepted.
     */
    private int type;

    private TradeCodeInfoEvent tradeCodeEvent;

    private StockInfoEvent stockInfoEvent;

    /**
     * Holds one of the TAB_ constants. It starts at 0, so the first show call always runs its
     * transaction.
     */
    private int currentTab;

    /**
     * The child currently attached; it is detached before another child is shown.
     */
    private Fragment currentFragment;

    /**
     * Stores the listener and applies it now if the depth panel exists; otherwise showDepth
     * applies it when it creates the panel.
     */
    public void setOnWuDangItemClickListener(WuDangFragment.OnWuDangItemClickListener listener) {
        this.depthItemListener = listener;
        if (depthFragment != null) {
            depthFragment.setOnWuDangItemClickListener(depthItemListener);
        }
    }

    public static ExpandingDataFragment newInstance(int type) {
        ExpandingDataFragment fragment = new ExpandingDataFragment();
        Bundle args = new Bundle();
        args.putInt("extra_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.trade_fragment_expanding_data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("extra_type");
        }
    }

    /**
     * Measures one row and the radio group off-screen, with a width of exactly 0 and unconstrained
     * height. Example: a 30 px row, 12 dp at density 2 (24 px) and a 40 px group give 30 * 10 + 24
     * + 1 + 40 = 365 px.
     */
    public static int measureExpandingHeight(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View wuIndexView = inflater.inflate(R.layout.trade_row_market_wudang_item, null);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        wuIndexView.measure(widthSpec, heightSpec);
        int wuIndexHeight = wuIndexView.getMeasuredHeight();

        View tabRadioGroup = inflater.inflate(R.layout.trade_expanding_data_radio_group, null);
        tabRadioGroup.measure(widthSpec, heightSpec);
        int groupHeight = tabRadioGroup.getMeasuredHeight();

        return wuIndexHeight * 10 + DensityUtils.dpToPx(context, 12) + 1 + groupHeight;
    }

    @Override
    protected void findViews() {
        ViewInjector.injectViews(this, rootView);
        // The tabs stay disabled until a matching stock event enables them.
        depthButton.setEnabled(false);
        detailButton.setEnabled(false);
        dealButton.setEnabled(false);

        // Type 2 uses the wide panel width from KLineStatistics; every other type uses the default
        // width.
        if (type == 2) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rightLayout.getLayoutParams();
            lp.width = DensityUtils.dpToPx(getActivity(), KLineStatistics.wideWidth);
            rightLayout.setLayoutParams(lp);
        } else {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rightLayout.getLayoutParams();
            lp.width = DensityUtils.dpToPx(getActivity(), KLineStatistics.defaultWidth);
            rightLayout.setLayoutParams(lp);
        }
    }

    @Override
    protected void bindListeners() {
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The event name depends on type: 2, 3 and 4 each have their own, and any other
                // type uses the first. The label names the chosen tab.
                String event = "click_stock_portrait_extra_radio_btn_260";
                if (type == 2) {
                    event = "click_stock_landscape_extra_radio_btn_260";
                } else if (type == 3) {
                    event = "click_stock_trade_buy_extra_radio_btn_270";
                } else if (type == 4) {
                    event = "click_stock_trade_sell_extra_radio_btn_270";
                }
                if (checkedId == R.id.wd_btn) {
                    StatEvents.logEventWithLabel(getActivity(), event, "五档");
                    showDepth();
                } else if (checkedId == R.id.mx_btn) {
                    StatEvents.logEventWithLabel(getActivity(), event, "明细");
                    showDetail();
                } else if (checkedId == R.id.cj_btn) {
                    StatEvents.logEventWithLabel(getActivity(), event, "成交");
                    showDeal();
                }
            }
        });
    }

    @Override
    protected void onContentReady(boolean loadedCache) {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Matches on type alone. Comparing with the previous event by identity ignores a sticky event
     * that is delivered again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void stockChange(TradeCodeInfoEvent event) {
        if (type == event.getType()
                && tradeCodeEvent != event) {
            tradeCodeEvent = event;
            depthButton.setEnabled(true);
            detailButton.setEnabled(true);
            dealButton.setEnabled(true);
        }
    }

    /**
     * Unlike the trade-code overload, this one also requires the event to be tagged with the host
     * activity's hashCode.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void stockChange(StockInfoEvent event) {
        if (type == event.getType() && getActivity().hashCode() == event.getCurActivityTag() && stockInfoEvent != event) {
            this.stockInfoEvent = event;
            depthButton.setEnabled(true);
            detailButton.setEnabled(true);
            dealButton.setEnabled(true);
        }
    }

    /**
     * The depth panel is shown first, even while the tabs are still disabled.
     */
    @Override
    protected void initData() {
        showDepth();
    }

    /**
     * Does nothing if depth is already showing. Otherwise it detaches the current child, then adds
     * the panel on first use or re-attaches it, which keeps the existing instance instead of
     * creating a new one.
     */
    private void showDepth() {
        if (currentTab != TAB_DEPTH) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (currentFragment != null) {
                transaction.detach(currentFragment);
            }
            if (depthFragment == null) {
                depthFragment = WuDangFragment.newInstance(type);
                if (depthItemListener != null) {
                    depthFragment.setOnWuDangItemClickListener(depthItemListener);
                }
                transaction.add(R.id.sub_container, depthFragment);
            } else {
                transaction.attach(depthFragment);
            }
            // Allowing state loss lets a tab switch commit even after the host's state was saved,
            // but such a switch may not survive a restore.
            transaction.commitAllowingStateLoss();
            currentFragment = depthFragment;
            currentTab = TAB_DEPTH;
        }
    }

    /**
     * Same detach, add-or-attach pattern as showDepth; the pie panel takes no type.
     */
    private void showDeal() {
        if (currentTab != TAB_DEAL) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (currentFragment != null) {
                transaction.detach(currentFragment);
            }

            if (dealFragment == null) {
                dealFragment = DealPieFragment.newInstance();
                transaction.add(R.id.sub_container, dealFragment);
            } else {
                transaction.attach(dealFragment);
            }
            transaction.commitAllowingStateLoss();
            currentFragment = dealFragment;
            currentTab = TAB_DEAL;
        }
    }

    /**
     * Same pattern, creating the detail panel with this fragment's type.
     */
    private void showDetail() {
        if (currentTab != TAB_DETAIL) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (currentFragment != null) {
                transaction.detach(currentFragment);
            }
            if (detailFragment == null) {
                detailFragment = DealDetailFragment.newInstance(type);
                transaction.add(R.id.sub_container, detailFragment);
            } else {
                transaction.attach(detailFragment);
            }
            transaction.commitAllowingStateLoss();
            currentFragment = detailFragment;
            currentTab = TAB_DETAIL;
        }
    }
}
