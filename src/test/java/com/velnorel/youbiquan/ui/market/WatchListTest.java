package com.velnorel.youbiquan.ui.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.velnorel.base.widget.toolbar.CustomToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.Store;
import cc.fentefen.youbiquan.R;

/**
 * Job 2, the watch-list tab (ElectiveContainerFragment as MainActivity's "elective" tab creates
 * it, for a logged-in user): stocks added from their detail page are listed with their prices;
 * in edit mode one is pinned to the top and another deleted, and the server keeps the list.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchListTest extends StockScreens {

    /**
     * The stocks the first test adds, in adding order, so equals(NAMES) checks both presence and
     * order.
     */
    private static final List<String> NAMES = Arrays.asList("生肖猴大版", "熊猫金卡");

    /**
     * Keeps only the texts that are one of NAMES, in view-tree order; a name shown twice appears
     * twice and fails any equals check.
     */
    private static List<String> shown(View view) {
        List<String> shown = new ArrayList<String>();
        for (String text : texts(view)) {
            if (NAMES.contains(text)) {
                shown.add(text);
            }
        }
        return shown;
    }

    /**
     * Opens the stock from the market tab, taps its add button and waits for the button text to
     * change before finishing the detail screen. Finishing it leaves main in front, so the next
     * openStock reuses the same main screen.
     */
    private void addFromDetail(String stock) throws InterruptedException {
        final CollectionDetailActivity detail = openStock("东方邮币", stock);
        final View actions = detail.findViewById(R.id.actionBtnContainer);
        await("the add button", new Check() {
            public boolean holds() {
                return findText(actions, "添加自选") != null;
            }
        });
        tap(findText(actions, "添加自选"));
        await("added", new Check() {
            public boolean holds() {
                return findText(actions, "已添加") != null;
            }
        });
        detail.finish();
        pause();
    }

    /**
     * The same menu action both opens edit mode and, called again, saves it; the test alternates
     * the calls.
     */
    private static void editItem(ElectiveContainerFragment tab) {
        CustomToolbar toolbar = (CustomToolbar) tab.getView().findViewById(R.id.navigationBar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_elective_edit, 0);
    }

    /** The row of the edit list showing the name. */
    private static View editRow(RecyclerView list, String name) {
        // Only rows currently laid out are children of the RecyclerView, so a row scrolled off
        // screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (findText(row, name) != null) {
                return row;
            }
        }
        throw new AssertionError(name + " not in " + texts(list));
    }

    @Test
    public void addFromDetailListReorderAndDelete() throws Exception {
        final Store.Account me = login("13800000031", "自选迷");
        addFromDetail("生肖猴大版");
        addFromDetail("熊猫金卡");
        assertEquals(Arrays.asList("1:600001", "1:600003"), backend.markets().followKeys(me.userId));

        // the watch-list tab lists them in the order added, with their prices
        final ElectiveContainerFragment tab = tab("elective", ElectiveContainerFragment.class);
        await("the watch-list", new Check() {
            public boolean holds() {
                return shown(tab.getView()).equals(NAMES);
            }
        });
        List<String> all = texts(tab.getView());
        assertTrue(all.toString(), all.contains("132.40") && all.contains("214.10") && all.contains("3.04%"));

        // edit: 熊猫金卡 pinned to the top, then saved
        editItem(tab);
        final View editor = tab.getView();
        await("the edit list", new Check() {
            public boolean holds() {
                RecyclerView list = (RecyclerView) editor.findViewById(R.id.recyclerView);
                return list != null && list.isShown() && shown(list).equals(NAMES);
            }
        });
        RecyclerView editList = (RecyclerView) editor.findViewById(R.id.recyclerView);
        // Pinning 熊猫金卡 moves it above 生肖猴大版, so the saved keys are expected in reverse, "1:600003"
        // before "1:600001".
        editRow(editList, "熊猫金卡").findViewById(R.id.stock_stick_btn).performClick();
        idle(500);
        editItem(tab);
        await("the new order saved", new Check() {
            public boolean holds() {
                // The stored order is awaited before the list, which is only checked once it has
                // reloaded from the server.
                return backend.markets().followKeys(me.userId).equals(Arrays.asList("1:600003", "1:600001"));
            }
        });
        await("the list in the new order", new Check() {
            public boolean holds() {
                ListView list = (ListView) tab.getView().findViewById(R.id.listView);
                return list != null && list.isShown() && shown(list).equals(Arrays.asList("熊猫金卡", "生肖猴大版"));
            }
        });

        // edit: 生肖猴大版 selected and deleted, then saved
        editItem(tab);
        await("the edit list again", new Check() {
            public boolean holds() {
                RecyclerView list = (RecyclerView) editor.findViewById(R.id.recyclerView);
                // Only the count is checked here; the order was already confirmed after the first
                // save.
                return list != null && list.isShown() && shown(list).size() == 2;
            }
        });
        // the list reloads after the save and again as it opens: a user looks before tapping
        pause();
        idle(100);
        // The list and its delete button are looked up again after the reloads, rather than
        // reusing the reference from the first edit.
        editList = (RecyclerView) editor.findViewById(R.id.recyclerView);
        View delete = editor.findViewById(R.id.del_btn);
        // Delete stays disabled until a row is selected; tapping the row selects it and enables
        // the button.
        assertFalse(delete.isEnabled());
        editRow(editList, "生肖猴大版").performClick();
        assertTrue(delete.isEnabled());
        delete.performClick();
        idle(300);
        // The row disappears from the edit list at once, but the server still holds both keys
        // until the next editItem saves.
        assertEquals(Collections.singletonList("熊猫金卡"), shown(editList));
        editItem(tab);
        await("the deletion saved", new Check() {
            public boolean holds() {
                return backend.markets().followKeys(me.userId).equals(Collections.singletonList("1:600003"));
            }
        });
        await("the list without it", new Check() {
            public boolean holds() {
                ListView list = (ListView) tab.getView().findViewById(R.id.listView);
                return list != null && list.isShown() && shown(list).equals(Collections.singletonList("熊猫金卡"));
            }
        });
    }

    @Test
    public void anotherUsersWatchListIsShownButNotEdited() throws Exception {
        Store.Account other = backend.store().createAccount("13800000032", "secret88", "老藏家");
        backend.markets().follow(other.userId, 2, "700101");
        backend.markets().follow(other.userId, 1, "600002");
        login("13800000033", "访客");
        // extra_uid names whose list is shown; the viewer logged in at the line above is a
        // different account.
        Intent open = new Intent(app, ElectiveCollectionsActivity.class).putExtra("extra_uid", other.userId);
        final ElectiveCollectionsActivity list = Robolectric.buildActivity(ElectiveCollectionsActivity.class, open).setup().get();
        await("TA's watch-list", new Check() {
            public boolean holds() {
                return findText(list.getWindow().getDecorView(), "长城纪念卡") != null;
            }
        });
        List<String> shown = texts(list.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("TA的自选") && shown.contains("山水画册") && shown.contains("18.88"));
        // Checks the row order: 山水画册 is shown above 长城纪念卡.
        assertTrue(shown.indexOf("山水画册") < shown.indexOf("长城纪念卡"));
        // The first fragment of the activity is taken as the watch-list page.
        ElectiveContainerFragment page = (ElectiveContainerFragment) list.getSupportFragmentManager().getFragments().get(0);
        CustomToolbar toolbar = (CustomToolbar) page.getView().findViewById(R.id.navigationBar);
        // The edit menu item exists on the toolbar, but it is hidden for another user's list.
        assertFalse(toolbar.getMenu().findItem(R.id.menu_elective_edit).isVisible());
    }
}
