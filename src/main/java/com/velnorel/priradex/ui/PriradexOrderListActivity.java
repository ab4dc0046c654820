/*
 * Hosts a pager fragment of orders built from a type and an order-status type taken from the
 * intent. The toolbar holds a "筛选" (filter) item that opens a popup with three entries: all, buy
 * orders and sell orders. These map saleBuyFlag to null, false and true, and getSaleBuyFlag
 * exposes the flag. When the selection actually changes the flag, listeners are told in one of two
 * ways: type 1 sends a local broadcast, and type 2 posts an EventBus event.
 */
package com.velnorel.priradex.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.PopupWindow;

import com.velnorel.base.ui.fragment.BaseFragmentContainerActivity;
import com.velnorel.base.view.MenuPopupItem;
import com.velnorel.base.view.MenuPopupWindow;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.priradex.model.eventBus.IxdaFenOrderFilterChangedEvent;

import org.greenrobot.eventbus.EventBus;

import cc.fentefen.youbiquan.R;
import app.util.IntentThrottle;

import java.util.ArrayList;
import java.util.List;

public class PriradexOrderListActivity extends BaseFragmentContainerActivity {

    private int orderStatusType;
    /**
     * Also chooses how filter changes are announced: 1 sends a local broadcast and 2 posts an
     * EventBus event. Any other value sends nothing. It defaults to 0.
     */
    private int type;

    private MenuPopupWindow filterPopup;
    /**
     * A three-state flag where null means all orders, false means buy orders and true means sell
     * orders. It starts null, which matches the "全部" (all) item selected below.
     */
    private Boolean saleBuyFlag;

    public Boolean getSaleBuyFlag() {
        return saleBuyFlag;
    }

    public static void start(Context context, int type, int orderStatusType) {
        start(context, type, orderStatusType, false);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed when the given context is not an Activity, for example when
     * starting from a service or a receiver.
     */
    public static void start(Context context, int type, int orderStatusType, boolean newTask) {
        Intent intent = new Intent(context, PriradexOrderListActivity.class);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_order_status_type", orderStatusType);

        if (newTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        IntentThrottle.startActivity(context, intent);
    }

    @Override
    public Fragment createFragment() {
        // Reads the fields set in shouldInit, so that method must run before this one.
        return PriradexOrderListPagerFragment.newInstance(type, orderStatusType);
    }

    @Override
    protected boolean shouldInit() {
        type = getIntent().getIntExtra("extra_type", 0);
        orderStatusType = getIntent().getIntExtra("extra_order_status_type", 0);
        return true;
    }

    @Override
    protected void initToolbar() {
        toolbar.setTitleText(getString(R.string.priradex_orders));
        setupBackNavigation();

        // The popup and its listeners are built only once, even if initToolbar runs again.
        if (filterPopup == null) {
            final List<MenuPopupItem> items = new ArrayList<>();
            MenuPopupItem item1 = new MenuPopupItem();
            item1.setTitle("全部");
            item1.setSelected(true);

            MenuPopupItem item2 = new MenuPopupItem();
            item2.setTitle("买单");

            MenuPopupItem item3 = new MenuPopupItem();
            item3.setTitle("卖单");

            items.add(item1);
            items.add(item2);
            items.add(item3);
            // The 5 dp value is converted to pixels for the current screen density before it
            // reaches the popup.
            filterPopup = new MenuPopupWindow(this, items, DensityUtils.dpToPx(this, 5.0F));
            filterPopup.setSelectedIndex(0);
            filterPopup.setOnItemSelectedListener(new MenuPopupWindow.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    MenuPopupItem selected = items.get(position);
                    // Each branch notifies only when the flag really changes. Picking buy orders
                    // twice sets false and notifies the first time, then does nothing the second
                    // time. Going from null to buy does notify, because Boolean.FALSE.equals(null)
                    // is false.
                    if (position == 0) {
                        if (saleBuyFlag != null) {
                            saleBuyFlag = null;
                            if (type == 1) {
                                LocalBroadcastManager.getInstance(PriradexOrderListActivity.this).sendBroadcast(new Intent("action_priradex_order_filter_changed"));
                            } else if (type == 2) {
                                EventBus.getDefault().post(new IxdaFenOrderFilterChangedEvent());
                            }
                        }
                    } else if (position == 1) {
                        if (!Boolean.FALSE.equals(saleBuyFlag)) {
                            saleBuyFlag = false;
                            if (type == 1) {
                                LocalBroadcastManager.getInstance(PriradexOrderListActivity.this).sendBroadcast(new Intent("action_priradex_order_filter_changed"));
                            } else if (type == 2) {
                                EventBus.getDefault().post(new IxdaFenOrderFilterChangedEvent());
                            }
                        }
                    } else if (position == 2) {
                        if (!Boolean.TRUE.equals(saleBuyFlag)) {
                            saleBuyFlag = true;

                            if (type == 1) {
                                LocalBroadcastManager.getInstance(PriradexOrderListActivity.this).sendBroadcast(new Intent("action_priradex_order_filter_changed"));
                            } else if (type == 2) {
                                EventBus.getDefault().post(new IxdaFenOrderFilterChangedEvent());
                            }
                        }

                    }

                    // Id 1 is the filter menu item added below. Its title follows every selection,
                    // including one that leaves the flag unchanged.
                    toolbar.setMenuItemTitle(1, items.get(position).getTitle());
                }
            });
            filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        }

        // Group 0, item id 1, order 1. Both the click listener and setMenuItemTitle depend on id
        // 1.
        toolbar.addMenuItem(0, 1, 1, "筛选");

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    // The popup is anchored to the action view of menu item 1.
                    filterPopup.showAsDropDown(MenuItemCompat.getActionView(toolbar.getMenu().findItem(1)));
                }
                return false;
            }
        });
    }

    /**
     * Replaces the title set in initToolbar.
     */
    public void setToolbarTitle(String title) {
        toolbar.setTitleText(title);
    }
}
