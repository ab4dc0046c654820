package com.velnorel.youbiquan.ui.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnorel.base.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.prefs.UserPrefs;
import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 1, the market tab (CollectionsMainFragment, as MainActivity's "market" tab hosts it): the
 * index page lists every market's index, a market's page lists its stocks, both sorted as the
 * user taps the column heads (and, for the stocks, picks in the sort menu); a logged-in user follows a market and reorders the followed ones
 * in the edit panel, and the server keeps the new order.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketTabTest extends StockScreens {

    private static final List<String> MARKETS = Arrays.asList("东方邮币", "华南文交", "北方钱币");
    private static final List<String> EAST_STOCKS = Arrays.asList("生肖猴大版", "长城纪念卡", "熊猫金卡");

    /** The names of the given set, in the order the view shows them. */
    private static List<String> shownInOrder(View view, List<String> names) {
        List<String> shown = new ArrayList<String>();
        for (String text : texts(view)) {
            if (names.contains(text)) {
                shown.add(text);
            }
        }
        return shown;
    }

    /** The tab titles in order (a tab shows its title twice: plain and selected). */
    private static List<String> tabTitles(View tabs) {
        List<String> titles = new ArrayList<String>();
        for (String text : shownInOrder(tabs, MARKETS)) {
            if (titles.isEmpty() || !titles.get(titles.size() - 1).equals(text)) {
                titles.add(text);
            }
        }
        return titles;
    }

    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded() && !fragment.isDetached()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    @Test
    public void indexAndPriceListSortAsTheUserPicks() throws Exception {
        final CollectionsMainFragment tab = tab("market", CollectionsMainFragment.class);

        // the index page: one row per market, in the exchanges' order
        await("the index page", new Check() {
            public boolean holds() {
                MarketPriceFragment index = child(tab, MarketPriceFragment.class);
                return index != null && shownInOrder(index.listView, MARKETS).size() == 3;
            }
        });
        final MarketPriceFragment index = child(tab, MarketPriceFragment.class);
        assertEquals(MARKETS, shownInOrder(index.listView, MARKETS));
        // 华南文交: (18.88 + 9.42) / (18.36 + 9.75) is 1006.76, up 0.68%
        assertTrue(texts(index.listView).toString(), texts(index.listView).contains("0.68%"));

        // change ascending, then descending
        index.getView().findViewById(R.id.sort_zdf).performClick();
        await("index by change, ascending", new Check() {
            public boolean holds() {
                return shownInOrder(index.listView, MARKETS).equals(Arrays.asList("华南文交", "东方邮币", "北方钱币"));
            }
        });
        index.getView().findViewById(R.id.sort_zdf).performClick();
        await("index by change, descending", new Check() {
            public boolean holds() {
                return shownInOrder(index.listView, MARKETS).equals(Arrays.asList("北方钱币", "东方邮币", "华南文交"));
            }
        });

        // a guest's tabs are the popular markets; the user opens 东方邮币's price list
        TextView eastTab = findText(tab.getView().findViewById(R.id.pagerTabView), "东方邮币");
        assertNotNull(texts(tab.getView().findViewById(R.id.pagerTabView)).toString(), eastTab);
        ((View) eastTab.getParent()).performClick();
        await("东方邮币's stocks", new Check() {
            public boolean holds() {
                CollectionListFragment2 list = currentList(tab);
                return list != null && list.listView != null && shownInOrder(list.listView, EAST_STOCKS).size() == 3;
            }
        });
        final CollectionListFragment2 list = currentList(tab);
        assertEquals(EAST_STOCKS, shownInOrder(list.listView, EAST_STOCKS));
        List<String> row = texts(list.listView);
        assertTrue(row.toString(), row.contains("132.40") && row.contains("3.04%"));

        list.getView().findViewById(R.id.sort_zdf).performClick();
        await("stocks by change, ascending", new Check() {
            public boolean holds() {
                return shownInOrder(list.listView, EAST_STOCKS).equals(Arrays.asList("长城纪念卡", "熊猫金卡", "生肖猴大版"));
            }
        });
        list.getView().findViewById(R.id.sort_zdf).performClick();
        await("stocks by change, descending", new Check() {
            public boolean holds() {
                return shownInOrder(list.listView, EAST_STOCKS).equals(Arrays.asList("生肖猴大版", "熊猫金卡", "长城纪念卡"));
            }
        });
        list.getView().findViewById(R.id.sort_code).performClick();
        await("stocks by code", new Check() {
            public boolean holds() {
                return shownInOrder(list.listView, EAST_STOCKS).equals(EAST_STOCKS);
            }
        });

        // the sort menu: the second "最新价", its arrow turned down, sorts by price, descending
        list.getView().findViewById(R.id.sort_newestprice_btn).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        tap(menu.getContentView().findViewWithTag("1"));
        await("stocks by price, descending", new Check() {
            public boolean holds() {
                return shownInOrder(list.listView, EAST_STOCKS).equals(Arrays.asList("熊猫金卡", "生肖猴大版", "长城纪念卡"));
            }
        });
        assertFalse(menu.isShowing());
    }

    @Test
    public void followAndReorderMarkets() throws Exception {
        final Store.Account account = login("13800000011", "藏友甲");
        final CollectionsMainFragment tab = tab("market", CollectionsMainFragment.class);
        final FragmentActivity activity = main;
        final View tabs = tab.getView().findViewById(R.id.pagerTabView);
        await("the popular markets' tabs", new Check() {
            public boolean holds() {
                return tabTitles(tabs).equals(Arrays.asList("东方邮币", "华南文交"));
            }
        });

        // the arrow opens the edit panel
        tab.getView().findViewById(R.id.more_arrow_layout).performClick();
        idle(500);
        final EditMarketsFragment panel = tab.getFragmentEditMarkets();
        assertNotNull(panel);
        final View grid = panel.getView().findViewById(R.id.un_added_market_list);
        await("the markets not followed", new Check() {
            public boolean holds() {
                return findText(grid, "北方钱币") != null;
            }
        });

        // follow 北方钱币: a tap moves it up to the followed ones
        ((View) findText(grid, "北方钱币").getParent().getParent()).performClick();
        idle(1000);
        View table = panel.getView().findViewById(R.id.dragTableLayout);
        assertEquals(Arrays.asList("东方邮币", "华南文交", "北方钱币"), shownInOrder(table, MARKETS));

        // reorder: in edit mode 东方邮币 is taken out and put back, at the end
        panel.getView().findViewById(R.id.market_edit_btn).performClick();
        idle(300);
        // the table takes a tap only when the finger is up within 200 ms of wall-clock time, which
        // a busy machine can miss: the user taps again
        for (int tap = 0; tap < 3 && findText(table, "东方邮币") != null; tap++) {
            tapOnScreen(activity, findText(table, "东方邮币"));
            idle(1000);
        }
        assertEquals(Arrays.asList("华南文交", "北方钱币"), shownInOrder(table, MARKETS));
        ((View) findText(grid, "东方邮币").getParent().getParent()).performClick();
        idle(1000);
        assertEquals(Arrays.asList("华南文交", "北方钱币", "东方邮币"), shownInOrder(table, MARKETS));

        // closing the panel saves the order on the server and rebuilds the tabs
        panel.getView().findViewById(R.id.more_arrow_view).performClick();
        await("the order saved", new Check() {
            public boolean holds() {
                return "2,3,1".equals(account.marketFollows);
            }
        });
        await("the tabs in the new order", new Check() {
            public boolean holds() {
                return tabTitles(tabs).equals(Arrays.asList("华南文交", "北方钱币", "东方邮币"));
            }
        });
        assertEquals("2,3,1", UserPrefs.getString(app, "pref_market_ids"));
    }

    @Test
    public void loggingInOnTheTabShowsTheUsersMarkets() throws Exception {
        // the user follows 北方钱币 only
        backend.store().createAccount("13800000012", "secret88", "藏友乙").marketFollows = "3";
        final CollectionsMainFragment tab = tab("market", CollectionsMainFragment.class);
        final View tabs = tab.getView().findViewById(R.id.pagerTabView);
        await("the guest's tabs", new Check() {
            public boolean holds() {
                return tabTitles(tabs).equals(Arrays.asList("东方邮币", "华南文交"));
            }
        });

        // the login screen over the main screen: the tab hears the login and shows the user's markets
        LoginActivity.start(main);
        LoginActivity login = startNext(main, LoginActivity.class);
        ((TextView) login.findViewById(R.id.phone_et)).setText("13800000012");
        ((TextView) login.findViewById(R.id.pwd_et)).setText("secret88");
        login.findViewById(R.id.login_btn).performClick();
        await("the user's tabs", new Check() {
            public boolean holds() {
                return tabTitles(tabs).equals(Arrays.asList("北方钱币"));
            }
        });
        assertEquals("3", UserPrefs.getString(app, "pref_market_ids"));
    }
}
