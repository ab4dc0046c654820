/*
 * Renders BizOrder entries as list rows that show only the order's first product: its image,
 * quantity, agent fee, remark and tags. The tags come from the product's attribute values plus an
 * order-type label. Below the product sits a horizontally scrolling strip of action buttons: one
 * local button, delete or restore depending on the deletable flag, followed by the order's own
 * actions. Each button is styled by its style code and passed to OrderActionHandler when
 * clickable. Tapping the row runs the order's list-item action if present, otherwise it opens the
 * agent order detail screen. The constructor caches the colors, an inflater and the screen width
 * for use in every bind.
 */
package ixdafen.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.velnorel.base.ui.BaseActivity;
import com.velnorel.base.widget.FlowLayout;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.priradex.ui.ixdafen.order.IxdaFenAgentOrderDetailActivity;
import com.zx.datamodels.store.entity.BizOrder;
import com.zx.datamodels.store.entity.Order;
import com.zx.datamodels.store.entity.OrderAction;
import com.zx.datamodels.store.entity.OrderProduct;
import com.zx.datamodels.store.vo.ProductAttributeVo;

import app.photo.ui.BaseListAdapter;
import cc.fentefen.youbiquan.R;
import app.priradex.common.OrderActionHandler;
import app.util.DecimalUtils;
import app.util.DisplayOptionsFactory;
import app.util.IntegerUtils;
import app.util.LongUtils;
import app.util.ViewHelper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseListAdapter<BizOrder, OrderListAdapter.OrderViewHolder>{

    /**
     * Width in pixels of the default display, read once in the constructor and used as the minimum
     * width of each row's action frame.
     */
    private int screenWidth;
    private LayoutInflater inflater;
    /**
     * Chooses which local button bindActions puts first: true gives a delete button, false a
     * restore button; it is read during binding, so it takes effect on the next bind.
     */
    private boolean deletable = false;//默认不能删除订单

    //恢复成正常显示效果的颜色
    private ColorStateList restoreTextColor;

    //恢复成被删除的订单的颜色
    private ColorStateList deleteTextColor;

    /**
     * Plain color ints used for style 4 and the default style, unlike the ColorStateLists above,
     * which vary by view state.
     */
    private int defaultTextColor;
    private int highlightTextColor;

    /**
     * context must be an Activity: it is cast to read the display metrics here, and cast to
     * BaseActivity when actions are handled.
     */
    public OrderListAdapter(Context context) {
        super(context, OrderViewHolder.class);
        inflater = LayoutInflater.from(context);
        restoreTextColor = context.getResources().getColorStateList(R.color.app_selector_white_orange_pressed);
        deleteTextColor = context.getResources().getColorStateList(R.color.app_selector_white_888_pressed);

        defaultTextColor = context.getResources().getColor(R.color.c_888);
        highlightTextColor = context.getResources().getColor(R.color.orange);

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }

    public void setDeletable(boolean deletable){
        this.deletable = deletable;
    }

    @Override
    public void bindView(int index, View convertView, ViewGroup parent, BizOrder bizOrder, OrderViewHolder holder) {
        final Order orderInfo = bizOrder.getOrder();
        //只显示第一个OrderProduct
        final OrderProduct orderProduct = orderInfo.getOrderProducts().get(0);
        holder.productNameView.setText(orderProduct.getProductName());
        String quantityText = IntegerUtils.formatIntegerOrZero(orderProduct.getProductQuantity());
        holder.quantityView.setText(quantityText);
        String imageUrl ="";
        // Clears a listener a recycled image view may still hold; this method sets no new one.
        holder.productImage.setOnClickListener(null);

        // Pictures is a comma-separated string and only its first entry is shown, converted by
        // ViewHelper.toLargeUrl; for example "a.jpg,b.jpg" loads toLargeUrl("a.jpg").
        if(!TextUtils.isEmpty(orderProduct.getPictures())){
            String[] images = orderProduct.getPictures().toString().split(",");
            if(images !=null && images.length>0){
                imageUrl = ViewHelper.toLargeUrl(images[0]);
            }
        }

        ImageLoader.getInstance().displayImage(imageUrl, holder.productImage, DisplayOptionsFactory.defaultIconOptions( ));
        holder.agencyFeeView.setText(DecimalUtils.formatDecimal(orderInfo.getAgentFee()));
        // An empty remark shows a fixed placeholder after the same prefix, so the view never keeps
        // a recycled row's text.
        if(!TextUtils.isEmpty(orderProduct.getProductRemark())) {
            holder.remarkView.setText("备注: " + orderProduct.getProductRemark());
        }else{
            holder.remarkView.setText("备注: 没有添加备注");
        }

        // Tags are collected in display order: every non-empty value across all attributes, then
        // at most one order-type label.
        List<String> tags = new ArrayList<>();

        List<ProductAttributeVo> attributes = orderProduct.getAttributeForDisp();
        if(!CollectionUtils.isEmpty(attributes)){
            for (int i = 0; i < attributes.size();i++) {
                List<ProductAttributeVo.ProductAttributeValue> values = attributes.get(i).getAttributeValues();
                if (!CollectionUtils.isEmpty(values)) {
                    for(int j = 0;j < values.size(); j++) {
                        String value = values.get(j).getAttributeValue();
                        if (!TextUtils.isEmpty(value))
                            tags.add(value);
                    }
                }
            }
        }

        // A null order type is compared as 0 through intOrZero.
        if(IntegerUtils.intOrZero(orderInfo.getOrderType()) == Order.OrderTypeDef.YOUBIQUAN_GURANTEE.intValue()){
            tags.add("担保交易");
        }else if(IntegerUtils.intOrZero(orderInfo.getOrderType()) == Order.OrderTypeDef.PAY_YOUSELF.intValue()){
            tags.add("自行交易");
        }

        bindTags(holder.tagLayout, tags);

        holder.actionFrame.setMinimumWidth(screenWidth);

        // Actions are rebuilt on every bind because the row may be a recycled view from another
        // order.
        bindActions(holder,orderInfo);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderAction action = orderInfo.getListItemAction();
                if(action!=null){
                    // A list-item action takes priority over opening the detail screen; the
                    // context is cast to BaseActivity for the handler.
                    OrderActionHandler.handleOrderAction((BaseActivity) getContext(),orderInfo,orderInfo.getListItemAction(),true);
                }else{
                    IxdaFenAgentOrderDetailActivity.start(v.getContext(), LongUtils.longOrZero(orderInfo.getOrderId()));
                }
            }
        });
    }

    private void bindActions(final OrderViewHolder holder, final Order order){
        final LinearLayout layout = holder.actionContainer;
        // Cleared first because a recycled row still holds the previous order's buttons.
        layout.removeAllViews();
        if(order!=null){
            //添加一个删除或还原订单按钮
            List<OrderAction> actions = new ArrayList<OrderAction>();
            OrderAction restoreAction = new OrderAction();
            // The local button's URL is a native_action key, and its style, 3 for delete and 1 for
            // restore, selects the matching colors in the switch below.
            if(deletable) {
                restoreAction.setActionName("删除");
                restoreAction.setClickable(true);
                restoreAction.setActionUrl("native_action_delete");
                restoreAction.setStyle(3);
            }else{
                restoreAction.setActionName("还原订单");
                restoreAction.setClickable(true);
                restoreAction.setActionUrl("native_action_recover");
                restoreAction.setStyle(1);
            }
            actions.add(restoreAction);
            // The local button always comes first, followed by the order's own actions in their
            // given order.
            actions.addAll(order.getActions());

            for(int i = 0; i < actions.size(); i++) {

                final OrderAction action = actions.get(i);
                // The button is inflated against the container for its layout params but not
                // attached; addView attaches it below.
                View itemView = inflater.inflate(R.layout.ixdafen_row_action_btn_item, layout,false);


                final TextView actionBtn = (TextView) itemView.findViewById(R.id.order_action_btn);
                actionBtn.setText(action.getActionName());
                actionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Non-clickable actions still show a button but ignore taps.
                        if (action.isClickable()) {
                            OrderActionHandler.handleOrderAction((BaseActivity) getContext(), order, action, true);
                        }
                    }
                });
                // The style code picks a background drawable level and a text color: 1 gives level
                // 1 with restoreTextColor, 3 gives level 2 with deleteTextColor, 4 gives level 3
                // with highlightTextColor, and any other value gives level 3 with
                // defaultTextColor.
                switch (action.getStyle()){
                    case 1:
                        actionBtn.getBackground().setLevel(1);
                        actionBtn.setTextColor(restoreTextColor);
                        break;
                    case 3:
                        actionBtn.getBackground().setLevel(2);
                        actionBtn.setTextColor(deleteTextColor);

                        break;
                    case 4:
                        actionBtn.getBackground().setLevel(3);
                        actionBtn.setTextColor(highlightTextColor);
                        break;
                    default:
                        actionBtn.getBackground().setLevel(3);
                        actionBtn.setTextColor(defaultTextColor);
                        break;
                }
                layout.addView(itemView);
            }
            // A one-shot pre-draw listener removes itself, then scrolls the strip fully right once
            // the new buttons are laid out, so the scroll runs after the strip has its measured
            // width.
            layout.getViewTreeObserver().addOnPreDrawListener(new android.view.ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    layout.getViewTreeObserver().removeOnPreDrawListener(this);
                    holder.actionScrollView.fullScroll(View.FOCUS_RIGHT);
                    return true;
                }
            });
        }
    }

    /**
     * The tag layout is rebuilt from scratch on each bind; empty strings are skipped again here,
     * even though the caller already filters them.
     */
    private void bindTags(FlowLayout flowLayout,List<String> tags){
        flowLayout.removeAllViews();
        if(!CollectionUtils.isEmpty(tags)){

            LayoutInflater inflater = LayoutInflater.from(getContext());

            for(int i = 0; i<tags.size();i++){
                if(!TextUtils.isEmpty(tags.get(i))) {
                    View itemView = inflater.inflate(R.layout.ixdafen_row_product_flowlayout_item, null);
                    ((TextView) itemView.findViewById(R.id.tag_tv)).setText(tags.get(i));
                    flowLayout.addView(itemView);
                }
            }
        }
    }

    /**
     * A plain holder rather than a RecyclerView holder; BaseListAdapter fills its fields from the
     * annotated resource names.
     */
    @Layout("ixdafen_row_agent_order_item")
    public static class OrderViewHolder{
        @ResourceId("product_name_tv")
        private TextView productNameView;
        @ResourceId("ixdafen_quantity_tv")
        private TextView quantityView;
        @ResourceId("goods_img")
        private ImageView productImage;
        @ResourceId("ixdafen_agency_fee_tv")
        private TextView agencyFeeView;
        @ResourceId("flowLayout")
        private FlowLayout tagLayout;
        @ResourceId("ixdafen_remark_tv")
        private TextView remarkView;
        @ResourceId("action_btn_scrollview")
        private HorizontalScrollView actionScrollView;
        @ResourceId("action_btn_framelayout")
        private View actionFrame;
        @ResourceId("action_btn_container")
        private LinearLayout actionContainer;
    }

}
