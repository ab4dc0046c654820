/*
 * Binds a product offer row whose look depends on whether the offer sells or buys, on the
 * adapter's mode and on the offer's availability. The sell/buy flag picks the price label and its
 * color; the availability fills deadline, remark, price and quantities; mode 1 shows the title
 * line and a sticky button for the current user's own offers, while any other mode shows attribute
 * tags in a flow layout. A final pass overlays a sold-out or expired mark and hides the sticky
 * button when either applies.
 */
package priradex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.velnorel.base.ui.props.PropsDetailActivity;
import com.velnorel.base.widget.FlowLayout;
import com.velnorel.common.utils.CollectionUtils;
import com.zx.datamodels.store.entity.Order;
import com.zx.datamodels.store.entity.Product;
import com.zx.datamodels.store.vo.ProductAttributeVo;

import app.photo.ui.BaseListAdapter;
import app.prefs.UserPrefs;
import app.util.IntegerUtils;
import app.util.LongUtils;
import app.util.NumberFormatter;
import app.util.ResourceUtil;
import app.util.StatEvents;
import cc.fentefen.youbiquan.R;

import java.util.ArrayList;
import java.util.List;

public class ProductOfferAdapter extends BaseListAdapter<Product, ProductOfferAdapter.ProductOfferHolder> {

    /**
     * 1 enables the title line and sticky button; any other value shows tags instead.
     */
    private int mode;

    public ProductOfferAdapter(Context context, int mode) {
        super(context, ProductOfferHolder.class);
        this.mode = mode;
    }

    @Override
    public void bindView(int position, View convertView, ViewGroup parent, Product data, ProductOfferAdapter.ProductOfferHolder holder) {

        // A null flag is treated as selling, with a blue label, symbol and price; false gives the
        // buying label in orange.
        if(data.getSaleBuyFlag() == null || data.getSaleBuyFlag()){
            holder.priceLabel.setText("出售价");
            int color = getContext().getResources().getColor(ResourceUtil.getColorResource(getContext(), "blue"));
            holder.priceText.setTextColor(color);
            holder.priceLabel.setTextColor(color);
            holder.symbolText.setTextColor(color);
        } else{
            holder.priceLabel.setText("求购价");
            int color = getContext().getResources().getColor(ResourceUtil.getColorResource(getContext(), "orange"));
            holder.priceText.setTextColor(color);
            holder.priceLabel.setTextColor(color);
            holder.symbolText.setTextColor(color);
        }

        // Hidden up front so the title line appears only when mode is 1 and a description exists.
        holder.exchangeNameText.setVisibility(View.GONE);
        if (data.getProductDesc() != null) {
            holder.productNameText.setText(data.getProductDesc().getName());
            if(mode == 1){
                holder.exchangeNameText.setText(data.getProductDesc().getTitle());
                holder.exchangeNameText.setVisibility(View.VISIBLE);
            }
        }

        if(data.getSaleBuyFlag() == null || data.getSaleBuyFlag()){
            holder.priceLabel.setText("出售价");
            int color = getContext().getResources().getColor(ResourceUtil.getColorResource(getContext(), "blue"));
            holder.priceText.setTextColor(color);
            holder.priceLabel.setTextColor(color);
            holder.priceLabel.setTextColor(color);
        } else{
            holder.priceLabel.setText("求购价");
            int color = getContext().getResources().getColor(ResourceUtil.getColorResource(getContext(), "orange"));
            holder.priceText.setTextColor(color);
            holder.priceLabel.setTextColor(color);
            holder.priceLabel.setTextColor(color);
        }

        // Without an availability, the deadline, remark and price texts are cleared and the
        // quantity texts show "- -".
        if (data.getProductAvailability() != null) {
            holder.deadlineText.setText(data.getProductAvailability().getDateAvailableStr());
            if(TextUtils.isEmpty(data.getProductAvailability().getRemark())){
                holder.remarkText.setText("没有添加备注");
            } else {
                holder.remarkText.setText("备注:  " + data.getProductAvailability().getRemark());
            }
            // The price goes into both price texts, each falling back to a dash when missing.
            holder.priceText.setText(NumberFormatter.formatValueOrDash(data.getProductAvailability().getProductPrice()));
            holder.priceHoldText.setText(NumberFormatter.formatValueOrDash(data.getProductAvailability().getProductPrice()));
            // Quantity and total show "- -" when null.
            holder.quantityText.setText(IntegerUtils.stringOr(data.getProductAvailability().getQuantity(), "- -"));
            holder.amountText.setText(IntegerUtils.stringOr(data.getProductAvailability().getQuantityTotal(), "- -"));
        } else {
            holder.deadlineText.setText("");
            holder.remarkText.setText("");
            holder.priceText.setText("");
            holder.priceHoldText.setText("");
            holder.quantityText.setText("- -");
            holder.amountText.setText("- -");
        }

        if(mode == 1){
            // A sticky offer shows the button disabled; otherwise it is shown enabled only when
            // the merchant is the current user.
            if(data.isSticky()){
                holder.stickyButton.setVisibility(View.VISIBLE);
                holder.stickyButton.setEnabled(false);
            } else if(data.getMerchant() != null && UserPrefs.isCurrentUser(getContext(), LongUtils.longOrZero(data.getMerchant().getUserId()))){
                holder.stickyButton.setVisibility(View.VISIBLE);
                holder.stickyButton.setEnabled(true);
                // The click is logged as a stat event before the detail screen opens for this
                // product id, with a null id sent as 0.
                holder.stickyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatEvents.logEventWithLabel(getContext(), "click_trueteeship_top_btn_275", "包托商主页");
                        PropsDetailActivity.start(getContext(), 3L, 151, LongUtils.longOrZero(data.getProductId()));
                    }
                });
            } else{
                holder.stickyButton.setVisibility(View.GONE);
            }
            holder.flowLayout.setVisibility(View.GONE);
        } else {
            holder.stickyButton.setVisibility(View.GONE);

            // Tags are built from every non-empty attribute value in display order, then one tag
            // for the transaction type when it matches either known order type; a null type counts
            // as 0.
            List<String> attributeValues = new ArrayList<>();
            List<ProductAttributeVo> attributeVos = data.getAttributeForDisp();
            if (!CollectionUtils.isEmpty(attributeVos)) {
                for (int i = 0; i < attributeVos.size(); i++) {
                    List<ProductAttributeVo.ProductAttributeValue> values = attributeVos.get(i).getAttributeValues();
                    if (!CollectionUtils.isEmpty(values)) {
                        for (int j = 0; j < values.size(); j++) {
                            String value = values.get(j).getAttributeValue();
                            if (!TextUtils.isEmpty(value)) {
                                attributeValues.add(values.get(j).getAttributeValue());
                            }
                        }
                    }
                }
            }
            // For attribute values A and an empty string plus a type matching the first order
            // type, the layout gets two tags: A and the trade-type tag.
            if (IntegerUtils.intOrZero(data.getTransactionType()) == Order.OrderTypeDef.YOUBIQUAN_GURANTEE.intValue()) {
                attributeValues.add("担保交易");
            } else if (IntegerUtils.intOrZero(data.getTransactionType()) == Order.OrderTypeDef.PAY_YOUSELF.intValue()) {
                attributeValues.add("自行交易");
            }
            fillTags(holder.flowLayout, attributeValues);
            holder.flowLayout.setVisibility(View.VISIBLE);
        }

        // A null availability gives quantity 0 but is excluded from the sold-out check below,
        // while a null quantity inside a present availability counts as sold out.
        int quantity = data.getProductAvailability() != null ? IntegerUtils.intOrZero(data.getProductAvailability().getQuantity()) : 0;
        // Expired means a deadline strictly before now; an offer with no availability or no
        // deadline is never expired.
        boolean expired = data.getProductAvailability() != null && data.getProductAvailability().getDateAvailable() != null
                && data.getProductAvailability().getDateAvailable().getTime() - System.currentTimeMillis() < 0;

        // Sold out wins over expired: an offer with zero quantity and a past deadline gets the
        // sold-out mark. Either mark hides the sticky button even if the mode branch showed it.
        if (data.getProductAvailability() != null && quantity == 0) {
            holder.markImage.setVisibility(View.VISIBLE);
            holder.markImage.setImageResource(R.drawable.ixdafen_sold_out_mark);
            holder.stickyButton.setVisibility(View.GONE);
        } else if (expired) {
            holder.markImage.setVisibility(View.VISIBLE);
            holder.markImage.setImageResource(R.drawable.ixdafen_expired_mark);
            holder.stickyButton.setVisibility(View.GONE);
        } else{
            // With no mark the sticky button keeps whatever the mode branch set.
            holder.markImage.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the views from the previous bind before inflating one tag view per non-empty string;
     * an empty or null list leaves the layout empty.
     */
    private void fillTags(FlowLayout flowLayout, List<String> tags) {
        flowLayout.removeAllViews();
        if (!CollectionUtils.isEmpty(tags)) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (int i = 0; i < tags.size(); i++) {
                if (!TextUtils.isEmpty(tags.get(i))) {
                    // Inflated with no parent, so the tag view's layout params come from the flow
                    // layout's defaults when it is added.
                    View itemView = inflater.inflate(R.layout.ixdafen_row_product_flowlayout_item, null);
                    TextView textView = (TextView) itemView.findViewById(R.id.tag_tv);
                    textView.setText(tags.get(i));
                    flowLayout.addView(itemView);
                }
            }
        }
    }

    @Layout("priradex_row_offer_item")
    public static class ProductOfferHolder {
        @ResourceId("priradex_product_name_tv")
        private TextView productNameText;
        @ResourceId("exchange_name_tv")
        private TextView exchangeNameText;
        @ResourceId("priradex_price_label")
        private TextView priceLabel;
        @ResourceId("priradex_symbol_tv")
        private TextView symbolText;
        @ResourceId("priradex_price_tv")
        private TextView priceText;
        @ResourceId("priradex_price_tv_hold_place")
        private TextView priceHoldText;
        @ResourceId("priradex_quantity_layout")
        private View quantityLayout;
        @ResourceId("priradex_amount_tv")
        private TextView amountText;
        @ResourceId("priradex_quantity_tv")
        private TextView quantityText;
        @ResourceId("deadline_tv")
        private TextView deadlineText;
        @ResourceId("remark_tv")
        private TextView remarkText;
        @ResourceId("sticky_btn")
        private ImageView stickyButton;
        @ResourceId("mark_iv")
        private ImageView markImage;
        @ResourceId("flowLayout")
        private FlowLayout flowLayout;
    }
}
