package com.velnorel.youbiquan.ui.market;

import android.support.v4.app.Fragment;
import android.view.View;

import com.velnorel.youbiquan.ui.MainActivity;

import org.robolectric.Robolectric;

/**
 * The market screens as the app reaches them: its main screen's "market" and "elective" tabs, and
 * a stock's detail opened from a market's price list.
 */
public abstract class StockScreens extends MarketScreens {
    protected MainActivity main;

    /** The main screen's tab with the tag, selected as a user taps it. */
    protected <T extends Fragment> T tab(String tag, Class<T> type) {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle(200);
        }
        main.selectTab(tag);
        idle(200);
        return type.cast(main.getSupportFragmentManager().findFragmentByTag(tag));
    }

    @Override
    protected String describe() {
        return main == null ? "" : texts(main.getWindow().getDecorView()).toString();
    }

    /** The price list of the market page the market tab shows now. */
    protected static CollectionListFragment2 currentList(CollectionsMainFragment tab) {
        for (Fragment fragment : tab.getChildFragmentManager().getFragments()) {
            if (fragment instanceof CollectionListFragment2 && fragment.isAdded() && fragment.getArguments() != null
                    && fragment.getArguments().getInt("cur_page") == tab.getCurrentPage()) {
                return (CollectionListFragment2) fragment;
            }
        }
        return null;
    }

    /**
     * The market tab, the market's page opened from its tab and the stock's row tapped: the stock
     * detail the app then starts.
     */
    protected CollectionDetailActivity openStock(final String market, final String stock) throws InterruptedException {
        final CollectionsMainFragment tab = tab("market", CollectionsMainFragment.class);
        final View tabs = tab.getView().findViewById(cc.fentefen.youbiquan.R.id.pagerTabView);
        await(market + "'s tab", new Check() {
            public boolean holds() {
                return findText(tabs, market) != null;
            }
        });
        tap(findText(tabs, market));
        await(stock + " in the list", new Check() {
            public boolean holds() {
                CollectionListFragment2 list = currentList(tab);
                return list != null && list.listView != null && findText(list.listView, stock) != null;
            }
        });
        pause();
        tapRow(currentList(tab).listView, stock);
        return startNext(main, CollectionDetailActivity.class);
    }
}
