/*
 * Fills rows of recent finished orders with the first product's name, price and quantity, the
 * buyer, the seller and the finish time. A mode fixed at construction picks the secondary label.
 * Mode 1 shows the product title at once, mode 2 fetches the category name asynchronously, and any
 * other mode hides the label. The order is stored as the label's tag so that a late category
 * callback can tell whether the row now shows another order.
 */
package priradex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.velnorel.common.utils.CollectionUtils;
import com.zx.datamodels.store.entity.Order;

import app.photo.ui.BaseListAdapter;
import app.priradex.common.GoodsCategoryLoader;
import app.util.DateUtil;
import app.util.LongUtils;
import app.util.NumberFormatter;

/**
 * 最近成交
 */
public class DealHistoryAdapter extends BaseListAdapter<Order, DealHistoryAdapter.DealHistoryHolder> {

    // mode 1 显示商品标题, 2 异步加载类别名称
    private int mode;

    public DealHistoryAdapter(Context context, int mode) {
        super(context, DealHistoryHolder.class);
        this.mode = mode;
    }

    @Override
    public void bindView(int position, View view, ViewGroup viewGroup, Order item, final DealHistoryHolder holder) {


        // The label is hidden first so a recycled row never shows a label left from its previous
        // order. The tag set next marks which order the row currently shows.
        holder.exchangeName.setVisibility(View.GONE);
        final Order boundOrder = item;
        holder.exchangeName.setTag(boundOrder);
        if (!CollectionUtils.isEmpty(item.getOrderProducts())) {
            holder.productName.setText(item.getOrderProducts().get(0).getProductName());

            if (mode == 1) {
                holder.exchangeName.setText(item.getOrderProducts().get(0).getProductTitle());
                holder.exchangeName.setVisibility(View.VISIBLE);
            } else if (mode == 2) {
                holder.exchangeName.setVisibility(View.GONE);
                GoodsCategoryLoader.loadCategoryName(getContext(), LongUtils.longOrZero(item.getOrderProducts().get(0).getCategory()), new GoodsCategoryLoader.CategoryNameCallback() {
                    @Override
                    public void onCategoryName(String categoryName) {
                        // This compares the tag with the captured order by identity. If the row
                        // was recycled for another order before the load finished, the tag differs
                        // and the result is dropped. An empty name leaves the label hidden.
                        if (holder.exchangeName.getTag() != boundOrder) {
                            return;
                        }
                        if(!TextUtils.isEmpty(categoryName)) {
                            holder.exchangeName.setText(categoryName);
                            holder.exchangeName.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                holder.exchangeName.setVisibility(View.GONE);
            }
            holder.dealPrice.setText(NumberFormatter.formatValueOrDash(item.getOrderProducts().get(0).getProductPrice()));
            holder.dealQuantity.setText(String.valueOf(item.getOrderProducts().get(0).getDeliveryQuanlity()));
        }

        if (item.getUser() != null) {
            holder.buyer.setText(item.getUser().getUserName());
        } else {
            holder.buyer.setText("");
        }

        // The seller name is shown only when both a merchant and a seller user exist. Otherwise
        // the field is cleared.
        if (item.getMerchant() != null && item.getSellerUser() != null) {
            holder.seller.setText(item.getSellerUser().getUserName());
        } else {
            holder.seller.setText("");
        }


        // The finish time in milliseconds is divided into whole seconds before formatting. For
        // example, 1,500,000,000,000 ms becomes 1,500,000,000.
        holder.dealTime.setText(DateUtil.formatTimestamp(item.getOrderDateFinished().getTime() / 1000, "yyyy-MM-dd HH:mm"));


        // The last row hides its divider. With 5 rows, position 4 hides it and positions 0 to 3
        // show it.
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Layout("priradex_row_store_deal_history_item")
    public static class DealHistoryHolder {

        @ResourceId("product_name_tv")
        TextView productName;

        @ResourceId("exchange_name_tv")
        TextView exchangeName;

        @ResourceId("deal_price_tv")
        TextView dealPrice;

        @ResourceId("deal_quantity_tv")
        TextView dealQuantity;

        @ResourceId("buyer_tv")
        TextView buyer;

        @ResourceId("deal_time_tv")
        TextView dealTime;

        @ResourceId("seller_tv")
        TextView seller;

        @ResourceId("divider")
        View divider;

    }
}
