/*
 * Shows the agent order pager fragment for an order status type taken from the launch intent, and
 * adds a toolbar "筛选" item that opens a three-entry filter popup (all, guaranteed,
 * non-guaranteed). The chosen filter is kept in orderType and exposed through getOrderType. Each
 * time the choice actually changes, an IxdaFenAgentOrderFilterChangedEvent with no payload is
 * posted on the default EventBus. createFragment relies on orderStatusType having been read from
 * the intent in shouldInit.
 */
package com.velnorel.priradex.ui.ixdafen.order;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupWindow;

import app.util.IntentThrottle;

import com.velnorel.base.ui.fragment.BaseFragmentContainerActivity;
import com.velnorel.base.view.MenuPopupItem;
import com.velnorel.base.view.MenuPopupWindow;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.priradex.model.eventBus.IxdaFenAgentOrderFilterChangedEvent;
import com.zx.datamodels.store.entity.Order;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import cc.fentefen.youbiquan.R;

public class IxdaFenAgentOrderPagerActivity extends BaseFragmentContainerActivity {

    /**
     * Built once inside initToolbar and reused on later calls because of the null check there.
     */
    private MenuPopupWindow filterPopup;

    public Integer getOrderType() {
        return orderType;
    }

    /**
     * Null means the "全部" (all) entry is selected. Otherwise it holds one of the two
     * Order.OrderTypeDef constants chosen in the popup.
     */
    private Integer orderType;


    /**
     * Starts the screen from an existing task, without FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(Context context,int orderType){
        startWithNewTask(context,orderType,false);
    }

    /**
     * Set newTask when the context is not an Activity, because Android requires
     * FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
     */
    public static void startWithNewTask(Context context,int orderType,boolean newTask){
        Intent intent=new Intent(context,IxdaFenAgentOrderPagerActivity.class);
        intent.putExtra("extra_order_status_type",orderType);
        if (newTask){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        IntentThrottle.startActivity(context,intent);
    }

    /**
     * Status type passed to the pager fragment. It is 0 when the launch intent has no
     * "extra_order_status_type" extra.
     */
    private int orderStatusType;

    @Override
    public Fragment createFragment() {
        return IxdaFenAgentOrderPagerFragment.newInstance(orderStatusType);
    }

    @Override
    protected boolean shouldInit() {
        // Reads the same extra key that startWithNewTask writes, before the fragment is created
        // from it.
        orderStatusType = getIntent().getIntExtra("extra_order_status_type", 0);
        return true;
    }

    @Override
    protected void initToolbar() {
        toolbar.setTitle(getString(R.string.priradex_orders));
        setupBackNavigation();

        if (filterPopup == null) {
            List<MenuPopupItem> items = new ArrayList<>();
            MenuPopupItem menuItemAll = new MenuPopupItem();
            menuItemAll.setTitle("全部");
            menuItemAll.setSelected(true);
            MenuPopupItem menuItemPay = new MenuPopupItem();
            menuItemPay.setTitle("担保");
            MenuPopupItem menuItemNoPay = new MenuPopupItem();
            menuItemNoPay.setTitle("非担保");
            items.add(menuItemAll);
            items.add(menuItemPay);
            items.add(menuItemNoPay);

            filterPopup = new MenuPopupWindow<>(this,items, DensityUtils.dpToPx(this,5.0F));
            // Index 0 matches the initial null orderType, so the popup and the stored filter agree
            // at start.
            filterPopup.setSelectedIndex(0);
            filterPopup.setOnItemSelectedListener(new MenuPopupWindow.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    // Each case posts an event only when the value differs from the current one,
                    // so tapping the already selected entry posts nothing.
                    switch (position){
                        case 0:
                            if(orderType != null){
                                orderType = null;
                                EventBus.getDefault().post(new IxdaFenAgentOrderFilterChangedEvent());
                            }
                            break;
                        case 1:
                            if(orderType != Order.OrderTypeDef.YOUBIQUAN_GURANTEE){
                                orderType = Order.OrderTypeDef.YOUBIQUAN_GURANTEE;
                                EventBus.getDefault().post(new IxdaFenAgentOrderFilterChangedEvent());
                            }
                            break;
                        case 2:
                            if(orderType != Order.OrderTypeDef.PAY_YOUSELF){
                                orderType = Order.OrderTypeDef.PAY_YOUSELF;
                                EventBus.getDefault().post(new IxdaFenAgentOrderFilterChangedEvent());
                            }
                            break;
                        default:
                            break;
                    }
                }
            });

            filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
        }

        // Item id 1 is what the click listener and findItem(1) below look for.
        toolbar.addMenuItem(Menu.NONE,1, 1,"筛选");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                if(menuItem.getItemId() == 1){
                    // Anchors the popup under the action view of the filter item, shifted 10 dp
                    // left after dp-to-pixel conversion.
                    filterPopup.showAsDropDown(MenuItemCompat.getActionView(toolbar.getMenu().findItem(1)), -DensityUtils.dpToPx(activity,10.0F), 0);
                }
                return false;
            }
        });
    }
}
