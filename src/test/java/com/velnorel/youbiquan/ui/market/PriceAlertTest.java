/*
 * Sets and edits a price alert through its screens and checks the server's copy after each step. A
 * stock's detail screen opens the alert form, and enterSalePrice fills in the sale price and
 * confirms it. The tests then read the toast text, the backend's alert list for the user and
 * whether the form is finishing. The first test saves an alert, finds it in the list opened from
 * the "mine" screen and edits it there. The second test reopens the stock, opens the form on the
 * saved alert, and checks that a lower price leaves the saved value alone.
 */
package com.velnorel.youbiquan.ui.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.velnorel.base.widget.toolbar.CustomToolbar;
import com.velnorel.youbiquan.ui.user.MineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 4, price alerts: from a stock's detail the alert button opens the alert form; a sale price
 * not above the current price or one that is no number is refused, a valid one is saved on the
 * server; the alert shows in the user's alert list (opened from the "mine" screen), and editing
 * it there changes it on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PriceAlertTest extends StockScreens {

    /**
     * Used for both a new alert and an edited one. It does not wait, so each caller idles or
     * awaits before it reads the toast or the backend.
     */
    private void enterSalePrice(SetEarlyWarningActivity form, String price) {
        EditText sale = (EditText) form.findViewById(R.id.sale_target_price_et);
        sale.setText(price);
        form.findViewById(R.id.sure_btn).performClick();
    }

    @Test
    public void setSeeAndChangeAnAlert() throws Exception {
        final Store.Account me = login("13800000041", "盯盘人");
        final CollectionDetailActivity detail = openStock("东方邮币", "生肖猴大版");
        await("the quote", new Check() {
            public boolean holds() {
                return "132.40".equals(StockDetailTest.text(detail, R.id.current_value_tv));
            }
        });
        await("the basic info", new Check() {
            public boolean holds() {
                return findText(detail.findViewById(R.id.actionBtnContainer), "分享") != null;
            }
        });

        // the alert button in the title bar opens the form for this stock
        detail.findViewById(R.id.collection_warning_btn).performClick();
        final SetEarlyWarningActivity form = startNext(detail, SetEarlyWarningActivity.class);
        assertEquals("生肖猴大版", ((android.widget.TextView) form.findViewById(R.id.stock_name_tv)).getText().toString());
        assertEquals("132.40", ((android.widget.TextView) form.findViewById(R.id.current_value_tv)).getText().toString());

        // refused: a sale price below the current one, and one that is no number
        enterSalePrice(form, "120");
        // Gives the refusal toast time to appear before the latest toast is read.
        idle(100);
        assertEquals("卖出目标价不能低于当前价格132.4", ShadowToast.getTextOfLatestToast());
        // A lone dot is not a number, yet it brings the same toast as 120, so the test checks the
        // message text and not which rule refused it.
        enterSalePrice(form, ".");
        idle(100);
        assertEquals("卖出目标价不能低于当前价格132.4", ShadowToast.getTextOfLatestToast());
        // The longer wait lets any save that was sent anyway reach the backend before the test
        // asserts that the list is still empty.
        idle(500);
        assertTrue(backend.markets().alerts(me.userId).isEmpty());
        assertFalse(form.isFinishing());

        // saved
        enterSalePrice(form, "140");
        await("the alert saved", new Check() {
            public boolean holds() {
                return backend.markets().alerts(me.userId).size() == 1;
            }
        });
        // Market 1 and code 600001 are the same pair that the detail test writes as "1-600001" for
        // comments and "1:600001" for watch-list keys.
        JsonObject saved = backend.markets().alerts(me.userId).get(0);
        assertEquals("600001", saved.get("stockCode").getAsString());
        assertEquals(1, saved.get("market").getAsInt());
        assertEquals(140.0, saved.get("destSalePrice").getAsDouble(), 0.001);
        // isAlert is kept as the string "1", not as a number or boolean, so it is compared as
        // text.
        assertEquals("1", saved.get("isAlert").getAsString());
        await("the form closed", new Check() {
            public boolean holds() {
                return form.isFinishing();
            }
        });

        // the user's alert list, from the home tab's user button and the "mine" screen's menu
        detail.finish();
        main.selectTab("main");
        idle(200);
        tap(main.findViewById(R.id.user_layout));
        final MineActivity mine = startNext(main, MineActivity.class);
        await("the mine menu", new Check() {
            public boolean holds() {
                return findText(mine.getWindow().getDecorView(), "我的预警") != null;
            }
        });
        tap(findText(mine.getWindow().getDecorView(), "我的预警"));
        final EarlyWarningListActivity list = startNext(mine, EarlyWarningListActivity.class);
        await("the alert list", new Check() {
            public boolean holds() {
                return findText(list.pullListView, "生肖猴大版") != null;
            }
        });
        List<String> row = texts(list.pullListView);
        assertTrue(row.toString(), row.contains("(600001)") && row.contains("132.40") && row.contains("东方邮币"));
        // The list shows the target as " ~ 140.00", with two decimals and a leading space, but the
        // edit form below shows "140".
        assertTrue(row.toString(), row.contains(" ~ 140.00"));

        // change it: edit mode, the row's menu, 编辑, a new sale price
        CustomToolbar toolbar = (CustomToolbar) list.findViewById(R.id.navigationBar);
        // Menu item id 1 turns the list into edit mode. Without this, tapping the row opens no
        // menu with 编辑.
        toolbar.getMenu().performIdentifierAction(1, 0);
        tapRow(list.pullListView, "生肖猴大版");
        idle(100);
        // The row tap shows a dialog. findList digs its ListView out of the dialog window so that
        // the 编辑 row can be tapped.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull(menu);
        pause();
        tapRow(findList(menu.getWindow().getDecorView()), "编辑");
        SetEarlyWarningActivity edit = startNext(list, SetEarlyWarningActivity.class);
        // The edit form is filled from the saved alert, so 140.0 comes back as "140", not
        // "140.00".
        assertEquals("140", ((EditText) edit.findViewById(R.id.sale_target_price_et)).getText().toString());
        enterSalePrice(edit, "150");
        await("the alert changed", new Check() {
            public boolean holds() {
                // Exact double comparison works here because 150 is stored exactly.
                return backend.markets().alerts(me.userId).get(0).get("destSalePrice").getAsDouble() == 150.0;
            }
        });
        // Editing replaces the one alert; a second entry would mean the edit saved a new alert.
        assertEquals(1, backend.markets().alerts(me.userId).size());
    }

    @Test
    public void theAlertOfAStockRefusesASalePriceBelowTheCurrentOne() throws Exception {
        final Store.Account me = login("13800000042", "盯盘人乙");
        final CollectionDetailActivity detail = openStock("东方邮币", "生肖猴大版");
        await("the quote and the basic info", new Check() {
            public boolean holds() {
                return "132.40".equals(StockDetailTest.text(detail, R.id.current_value_tv))
                        && findText(detail.findViewById(R.id.actionBtnContainer), "分享") != null;
            }
        });
        // A first alert is saved here so that the stock already has an alert when the detail
        // screen is opened again.
        detail.findViewById(R.id.collection_warning_btn).performClick();
        final SetEarlyWarningActivity form = startNext(detail, SetEarlyWarningActivity.class);
        enterSalePrice(form, "140");
        await("the alert saved", new Check() {
            public boolean holds() {
                return backend.markets().alerts(me.userId).size() == 1;
            }
        });
        detail.finish();

        // the stock has an alert now: its alert button opens the form on that alert
        final CollectionDetailActivity again = openStock("东方邮币", "生肖猴大版");
        final android.widget.ImageView button = (android.widget.ImageView) again.findViewById(R.id.collection_warning_btn);
        // The button's drawable is checked through its resource id. The "added" drawable shows
        // that the detail screen knows about the alert before the button is tapped.
        await("the quote and the alert mark", new Check() {
            public boolean holds() {
                return "132.40".equals(StockDetailTest.text(again, R.id.current_value_tv))
                        && button.getDrawable() != null && org.robolectric.Shadows.shadowOf(button.getDrawable())
                        .getCreatedFromResId() == R.drawable.titlebar_collections_warning_added;
            }
        });
        button.performClick();
        final SetEarlyWarningActivity edit = startNext(again, SetEarlyWarningActivity.class);
        // The form loads the saved price after it opens, so the test waits for "140" before typing
        // over it.
        await("the alert", new Check() {
            public boolean holds() {
                return "140".equals(((EditText) edit.findViewById(R.id.sale_target_price_et)).getText().toString());
            }
        });
        enterSalePrice(edit, "120");
        idle(500);
        assertEquals("卖出目标价不能低于当前价格132.4", ShadowToast.getTextOfLatestToast());
        // After the refusal, the server still holds 140 and the form stays open for another try.
        assertEquals(140.0, backend.markets().alerts(me.userId).get(0).get("destSalePrice").getAsDouble(), 0.001);
        assertFalse(edit.isFinishing());
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * ListView found, in child order. It returns null if there is none.
     */
    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
