/*
 * Fills each order-list row from a BizOrder: first product's name and quantity, price, total,
 * status, dealer name and position, an ownership badge, and a horizontal strip of action buttons
 * rebuilt by bindActionButtons. The constructor's orderType (1 or 2) decides whether the product
 * title is shown, whether a delete/recover button is prepended, and whether taps go through
 * OrderActionHelper or OrderActionHandler. setDeleteMode only changes which button later binds
 * prepend, so rows already on screen keep their old button until bound again. Colours and screen
 * width are read once in the constructor and reused by every bind.
 */
package priradex.adapter;

import android.content.res.ColorStateList;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.velnorel.base.ui.BaseActivity;
import com.velnorel.priradex.ui.PriradexOrderDetailActivity;
import com.velnorel.priradex.ui.ixdafen.order.IxdaFenOrderDetailActivity;
import com.zx.datamodels.store.entity.BizOrder;
import com.zx.datamodels.store.entity.Order;
import com.zx.datamodels.store.entity.OrderAction;
import com.zx.datamodels.store.entity.OrderProduct;

import app.photo.ui.BaseListAdapter;
import app.prefs.UserPrefs;
import app.priradex.common.OrderActionHandler;
import app.priradex.common.OrderActionHelper;
import app.util.DecimalUtils;
import app.util.LongUtils;
import app.util.NumberFormatter;
import cc.fentefen.youbiquan.R;

import java.util.ArrayList;
import java.util.List;

public class OrderRecordAdapter extends BaseListAdapter<BizOrder,OrderRecordAdapter.OrderRecordViewHolder> {

    /**
     * Kept as a BaseActivity because both action handlers are passed this activity.
     */
    private BaseActivity activity;

    /**
     * Only 1 and 2 have their own branches; with any other value the title is hidden, row taps do
     * nothing, and button taps go to OrderActionHandler.
     */
    private int orderType;//1: 托管订单, 2: 现货订单

    private LayoutInflater inflater;

    /**
     * Text colours per action style: selectedTextColor for style 1, normalTextColor for style 3,
     * defaultTextColor for every other style.
     */
    private ColorStateList selectedTextColor;
    private ColorStateList normalTextColor;
    private int defaultTextColor;

    /**
     * Display width in pixels, taken once here and used as the minimum width of each row's action
     * frame.
     */
    private int screenWidth;
    private boolean deleteMode;//当前是否是删除订单模式.默认是不处于删除模式,true为处于删除模式.

    public OrderRecordAdapter(BaseActivity context,int orderType) {
        super(context,OrderRecordViewHolder.class);
        this.activity = context;
        this.orderType = orderType;

        this.inflater = LayoutInflater.from(activity);

        // Looked up once so that binds reuse the same colour objects instead of resolving
        // resources per row.
        this.selectedTextColor = activity.getResources().getColorStateList(R.color.app_selector_white_orange_pressed);
        this.normalTextColor = activity.getResources().getColorStateList(R.color.app_selector_white_888_pressed);
        this.defaultTextColor = activity.getResources().getColor(R.color.c_888);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;
    }

    /**
     * Read only by bindActionButtons for orderType 2 rows.
     */
    public void setDeleteMode(boolean mode){
        this.deleteMode = mode;
    }

    @Override
    public void bindView(int position, View convertView, ViewGroup parent, final BizOrder bizOrder, OrderRecordViewHolder holder) {

        final Order order = bizOrder.getOrder();

        // Every field below reads index 0 of getOrderProducts(), so each order must carry at least
        // one product or get(0) throws.
        holder.stockNameTv.setText(order.getOrderProducts().get(0).getProductName());
        if(orderType == 1){
            //托管订单显示商品标题
            holder.exchangeNameTv.setText(order.getOrderProducts().get(0).getProductTitle());
            holder.exchangeNameTv.setVisibility(View.VISIBLE);
        } else {
            holder.exchangeNameTv.setVisibility(View.GONE);
        }
        holder.dealerPositionTv.setText(bizOrder.getDealerPosition());
        // 交易商名称
        holder.dealerNameTv.setText(bizOrder.getDealerName());

        // 数量
        String quantityStr = String.valueOf(order.getOrderProducts().get(0).getProductQuantity());
        holder.quantityTv.setText(quantityStr);
        // 单价
        holder.priceTv.setText(NumberFormatter.formatNullable(order.getOrderProducts().get(0).getProductPrice(), false, false, ""));

        //总金额
        holder.totalAmountTv.setText(DecimalUtils.formatDecimal(order.getOrderTotal()));
        holder.orderStatusTv.setText(order.getOrderStatusStr());

        // Makes the frame inside the horizontal scroll view at least one screen wide, so its
        // content never ends short of the visible width.
        holder.actionFrame.setMinimumWidth(screenWidth);
        //按订单是否属于当前用户显示不同的类型标签
        Long userId = UserPrefs.getUserId(getContext());
        if(bizOrder.getOrder().getUserId().equals(userId)){
            holder.typeTv.getBackground().setLevel(1);
            holder.typeTv.setText("");
        } else {
            holder.typeTv.getBackground().setLevel(2);
            holder.typeTv.setText("");
        }

        // Buttons are rebuilt on every bind because recycled rows still hold the previous order's
        // buttons.
        bindActionButtons(holder,order);

        // Re-registered on each bind so a reused view never keeps the previous order's listener. A
        // list-item action from the server takes priority over opening the detail screen; a null
        // order id reaches the detail screen as 0.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(orderType == 1){
                    if (bizOrder.getOrder().getListItemAction() != null) {
                        OrderActionHelper.handleOrderAction(activity, order, bizOrder.getOrder().getListItemAction());
                    } else {
                        PriradexOrderDetailActivity.start(v.getContext(), LongUtils.longOrZero(order.getOrderId()));
                    }
                } else if(orderType == 2){
                    if (bizOrder.getOrder().getListItemAction() != null) {
                        OrderActionHandler.handleOrderAction(activity, order, bizOrder.getOrder().getListItemAction());
                    } else {
                        IxdaFenOrderDetailActivity.open(v.getContext(), LongUtils.longOrZero(order.getOrderId()));
                    }
                }
            }
        });

    }

    /*动态处理动作列表*/
    private void bindActionButtons(OrderRecordViewHolder holder, Order order) {
        // Cleared first; otherwise a recycled row would add this order's buttons after the old
        // ones.
        final LinearLayout layout = holder.actionContainer;
        layout.removeAllViews();

        if (order != null) {

            List<OrderAction> actions = new ArrayList<OrderAction>();

            // Type 2 rows get one locally built action placed before the server's actions, marked
            // by a native_action_ URL: delete (style 3) while in delete mode, recover (style 1)
            // otherwise.
            if (orderType == 2){
                //加入现货模块特有的动作
                OrderAction action = new OrderAction();
                if(deleteMode){
                    action.setActionName(getContext().getString(R.string.ixdafen_order_delete_btn));
                    action.setClickable(true);
                    action.setActionUrl("native_action_delete");
                    action.setStyle(3);
                    actions.add(action);
                } else {
                    action.setActionName(getContext().getString(R.string.ixdafen_order_recover_btn));
                    action.setClickable(true);
                    action.setActionUrl("native_action_recover");
                    action.setStyle(1);
                    actions.add(action);
                }
            }

            // getActions() must not return null, since addAll would throw on it.
            actions.addAll(order.getActions());

            for (int i = 0; i < actions.size(); i++) {
                final OrderAction orderAction = actions.get(i);
                // Inflated against the container with attachToRoot false, so the button gets the
                // container's layout params but is only attached by the addView at the end of this
                // iteration.
                View itemView = inflater.inflate(R.layout.ixdafen_row_action_btn_item, layout, false);
                TextView actionButton = (TextView) itemView.findViewById(R.id.order_action_btn);

                // 动作按钮的名称
                actionButton.setText(orderAction.getActionName());

                // 动作
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Non-clickable actions are still drawn, but their taps are ignored.
                        if (orderAction.isClickable()) {
                            if(orderType == 1){
                                OrderActionHelper.handleOrderAction(activity, order, orderAction);
                            }
                            else {
                                OrderActionHandler.handleOrderAction(activity, order, orderAction);
                            }
                        }
                    }
                });

                // 主题
                switch (orderAction.getStyle()) {
                    // Style picks both the background level and the text colour. For example, the
                    // prepended delete action (style 3) gets level 2 with normalTextColor, recover
                    // (style 1) gets level 1 with selectedTextColor, and a style such as 2 falls
                    // to level 3 with the plain grey.
                    case 1:
                        actionButton.getBackground().setLevel(1);
                        actionButton.setTextColor(selectedTextColor);
                        break;
                    case 3:
                        actionButton.getBackground().setLevel(2);
                        actionButton.setTextColor(normalTextColor);
                        break;
                    default:
                        actionButton.getBackground().setLevel(3);
                        actionButton.setTextColor(defaultTextColor);
                        break;
                }
                layout.addView(itemView);
            }

            // Waits until the new buttons are laid out, then scrolls the strip to its right end.
            // The listener removes itself first so it runs once per bind, and returning true lets
            // that frame draw.
            layout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    layout.getViewTreeObserver().removeOnPreDrawListener(this);
                    holder.actionScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                    return true;
                }
            });
        }
    }

    @Layout("priradex_order_records_item")
    public static class OrderRecordViewHolder{

        @ResourceId("stock_name_tv")
        private TextView stockNameTv;
        @ResourceId("exchange_name_tv")
        private TextView exchangeNameTv;
        @ResourceId("priradex_order_list_dealer_name")
        private TextView dealerNameTv;
        @ResourceId("product_quantity_tv")
        private TextView quantityTv;
        @ResourceId("product_price_tv")
        private TextView priceTv;
        @ResourceId("total_amount_tv")
        private TextView totalAmountTv;
        @ResourceId("order_status_tv")
        private TextView orderStatusTv;
        @ResourceId("priradex_order_list_dealer_position")
        private TextView dealerPositionTv;
        @ResourceId("priradex_order_type")
        private TextView typeTv;
        @ResourceId("action_btn_scrollview")
        private HorizontalScrollView actionScrollView;
        @ResourceId("action_btn_framelayout")
        private View actionFrame;
        @ResourceId("action_btn_container")
        private LinearLayout actionContainer;

    }


}
