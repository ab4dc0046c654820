/*
 * Shows a five-level order book, with sell levels stacked above buy levels, for one quote stream
 * chosen by the integer type passed to newInstance. It listens on the default EventBus from
 * onContentReady until onDestroyView. Code-info events set the adapter's price precision, snapshot
 * and full-quote events replace the held QuoteSnap, and an exchange event clears it. Every quote
 * change goes through refreshWuDangList, which rebuilds the row models and hands them to the grid
 * adapter. While no snapshot is held, it shows ten zero-valued placeholder rows instead.
 */
package com.velnorel.trade.ui.market;

import android.os.Bundle;
import android.text.TextUtils;

import com.velnorel.base.common.viewContainer.CustomContainerGridLayout;
import com.velnorel.base.ui.fragment.BaseFragment;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.trade.model.MarketWuDangModel;
import com.velnorel.trade.model.eventBus.QuoteAllEvent;
import com.velnorel.trade.model.eventBus.QuoteSnapEvent;
import com.velnorel.trade.model.eventBus.TradeCodeInfoEvent;
import com.velnorel.trade.model.eventBus.TradeExchangeEvent;
import com.zx.datamodels.quote.entity.QuoteSnap;

import market.MarketWuDangAdapter;
import cc.fentefen.youbiquan.R;
import app.util.LongUtils;
import app.util.NumberFormatter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WuDangFragment extends BaseFragment {

    private CustomContainerGridLayout container;

    private MarketWuDangAdapter adapter;

    /**
     * Row buffer reused across refreshes: it is cleared and refilled each time, then passed to the
     * adapter with addItems.
     */
    private List<MarketWuDangModel> models = new ArrayList<MarketWuDangModel>();

    /**
     * Stream selector read from the "extra_type" argument; the code-info, snapshot and full-quote
     * handlers drop events whose getType differs. Without arguments it stays 0.
     */
    private int type;

    private OnWuDangItemClickListener itemClickListener;

    /**
     * May be called before or after findViews: if the adapter already exists the listener is
     * forwarded now, otherwise findViews forwards it when it creates the adapter.
     */
    public void setOnWuDangItemClickListener(OnWuDangItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        if (adapter != null) adapter.setListener(this.itemClickListener);
    }

    public static WuDangFragment newInstance(int type) {

        WuDangFragment fragment = new WuDangFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", type);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void onContentReady(boolean firstTimeStart) {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Last sticky code-info event handled; the identity check below skips a repeat delivery of the
     * same sticky instance.
     */
    private TradeCodeInfoEvent tradeCodeInfoEvent;

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void stockChange(TradeCodeInfoEvent event) {
        if (type != event.getType()) return;
        if (tradeCodeInfoEvent == event) return;
        tradeCodeInfoEvent = event;

        // Decimal places used by the adapter come from the trade snapshot's floatnum.
        adapter.setPrecision(
                event.getTradeSnapVo().getFloatnum());

    }

    /**
     * Snapshot currently shown; null means the placeholder rows are displayed.
     */
    private QuoteSnap quoteSnap;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quoteSnapChange(QuoteSnapEvent event) {

        if (type != event.getType()) return;

        // Once a snapshot with a non-empty code is held, snapshots for any other code are ignored.
        // Only the held instrument updates the book until exchangeChange resets quoteSnap to null.
        if (quoteSnap != null && !TextUtils.isEmpty(quoteSnap.getCode())
                && !quoteSnap.getCode().equals(event.getQuoteSnap().getCode())) return;

        quoteSnap = event.getQuoteSnap();

        refreshWuDangList();
    }

    private QuoteAllEvent quoteAllEvent;

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void quoteSnapChange(QuoteAllEvent event) {

        if (type != event.getType()) return;

        // Full-quote events carry the hash code of an activity; only the event tagged with this
        // fragment's own activity is accepted.
        if (getActivity().hashCode() != event.getHandlerObj()) return;

        if (quoteAllEvent == event) return;

        this.quoteAllEvent = event;

        // A full-quote event with no QuoteAll is still remembered, but it leaves the current
        // snapshot and rows unchanged.
        if (quoteAllEvent.getQuoteAll() != null) {
            quoteSnap = quoteAllEvent.getQuoteAll().getSnap();
            refreshWuDangList();
        }

    }

    private TradeExchangeEvent exchangeEvent;

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void exchangeChange(TradeExchangeEvent event) {
        if (exchangeEvent == event) return;

        this.exchangeEvent = event;
        // Dropping the snapshot makes the book fall back to placeholders and lets the code filter
        // in the snapshot handler accept the next instrument's code.
        quoteSnap = null;
        refreshWuDangList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.trade_fragment_wu_dang;
    }

    @Override
    protected boolean shouldLoadContent() {

        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("extra_type");
        }

        return true;
    }

    @Override
    protected void findViews() {
        container = (CustomContainerGridLayout) rootView.findViewById(R.id.container);

        adapter = new MarketWuDangAdapter(getActivity());

        if (itemClickListener != null) {
            adapter.setListener(itemClickListener);
        }

        container.setAdapter(adapter);

        // Draws the placeholder rows, or the held snapshot, as soon as the adapter is attached.
        refreshWuDangList();
    }

    private void refreshWuDangList() {

        // Event handlers can fire while the fragment has no activity; in that case nothing is
        // rebuilt.
        if (getActivity() == null) return;

        if (quoteSnap == null) {

            // no quote yet: show five empty sell and five empty buy levels
            models.clear();
            // Rows run from 卖5 down to 卖1, then from 买1 to 买5, so index 5 is 买1, the row
            // highlighted below.
            for (int i = 5; i >= 1; i--) {
                MarketWuDangModel localSell = new MarketWuDangModel();
                localSell.setTitle("卖" + i);
                localSell.setPrice(0.0);
                localSell.setAmount(0L);
                models.add(localSell);
            }
            for (int i = 1; i <= 5; i++) {
                MarketWuDangModel localBuy = new MarketWuDangModel();
                localBuy.setTitle("买" + i);
                localBuy.setPrice(0.0);
                localBuy.setAmount(0L);
                models.add(localBuy);
            }

            adapter.setHighlightPosition(5);
            adapter.clearItems();
            adapter.addItems(models);

            adapter.notifyDataSetChanged();

        } else {

            List<Double> buyPrices = quoteSnap.getBuyPrices();
            List<Long> buyAmounts = quoteSnap.getBuyAmounts();
            List<Double> sellPrices = quoteSnap.getSellPrices();
            List<Long> sellAmounts = quoteSnap.getSellAmounts();

            // The previous close is handed to the adapter as its base price.
            adapter.setBasePrice(quoteSnap.getPreClosePrice());

            models.clear();
            if (!CollectionUtils.isEmpty(sellPrices)) {
                // Sell levels are added in reverse so the highest level sits on top: with three
                // sell prices the rows are 卖3, 卖2, 卖1.
                for (int i = sellPrices.size() - 1; i >= 0; i--) {
                    MarketWuDangModel localSell = new MarketWuDangModel();
                    localSell.setTitle("卖" + (i + 1));

                    Double price = sellPrices.get(i);
                    localSell.setPrice(NumberFormatter.valueOrZero(price));

                    // An amount is set only when the price and amount lists have the same length;
                    // otherwise the row keeps the model's default amount.
                    if (sellPrices.size() == sellAmounts.size()) {
                        localSell.setAmount(LongUtils.longOrZero(sellAmounts.get(i)));
                    }
                    models.add(localSell);
                }
            }

            // Count of sell rows, which is also the index of the first buy row: with five sells,
            // 买1 is at index 5.
            int sellSize = models.size();

            if (!CollectionUtils.isEmpty(buyPrices)) {

                for (int i = 0; i < buyPrices.size(); i++) {
                    MarketWuDangModel localBuy = new MarketWuDangModel();
                    localBuy.setTitle("买" + (i + 1));

                    Double price = buyPrices.get(i);
                    localBuy.setPrice(NumberFormatter.valueOrZero(price));
                    if (buyPrices.size() == buyAmounts.size()) {
                        localBuy.setAmount(LongUtils.longOrZero(buyAmounts.get(i)));
                    }
                    models.add(localBuy);
                }
            }

            // The highlight moves only when both sides have prices; otherwise the adapter keeps
            // its previous highlight position.
            if (!CollectionUtils.isEmpty(buyPrices) && !CollectionUtils.isEmpty(sellPrices)) {
                adapter.setHighlightPosition(sellSize);
            }

            adapter.clearItems();
            adapter.addItems(models);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the host and passed to the adapter through setListener.
     */
    public interface OnWuDangItemClickListener {
        void onItemClick(MarketWuDangModel model);
    }
}
