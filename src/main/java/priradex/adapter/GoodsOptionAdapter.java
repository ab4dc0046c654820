/*
 * Shows goods options as padded, centered, bordered labels, and tapping one opens the product
 * pager for a category hierarchy. The click passes the adapter's category id, the item id of the
 * adapter's selected item, and the tapped option's name and id. The owner therefore has to set
 * both the category id and the selected item before any label is tapped.
 */
package priradex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.velnorel.common.utils.DensityUtils;
import com.velnorel.priradex.ui.ixdafen.IxdaFenProductPagerByCategoryActivity;
import com.zx.datamodels.goods.bean.entity.GoodsOptionItem;

import app.photo.ui.BaseListAdapter;
import app.util.ResourceUtil;

public class GoodsOptionAdapter extends BaseListAdapter<GoodsOptionItem, GoodsOptionAdapter.OptionHolder> {


    /**
     * Read when a label is clicked, not when it is bound. Changing it later therefore affects taps
     * on rows already on screen.
     */
    private long categoryId;

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Read only inside the click handler, for its item id, which becomes the middle level of the
     * hierarchy passed to the pager.
     */
    private GoodsOptionItem selectedItem;

    public GoodsOptionAdapter(Context context) {
        super(context, OptionHolder.class);
    }

    public GoodsOptionItem getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(GoodsOptionItem selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public void bindView(int position, View view, ViewGroup viewGroup, final GoodsOptionItem item, OptionHolder holder) {

        holder.label.setText(item.getItemName());
        int verticalPadding = DensityUtils.dpToPx(getContext(), 5);
        int horizontalPadding = DensityUtils.dpToPx(getContext(), 10);
        holder.label.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        holder.label.setGravity(Gravity.CENTER);
        holder.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        holder.label.setTextColor(Color.parseColor("#1a1a1a"));
        holder.label.setBackgroundResource(ResourceUtil.getDrawableResource(getContext(), "border_orange_with_radius"));


        // A new listener is set on each bind and replaces the one from the item the recycled row
        // showed before. The tapped option is captured through the final parameter.
        holder.label.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IxdaFenProductPagerByCategoryActivity.startWithHierarchy(getContext(), categoryId, selectedItem.getItemId(), item.getItemName(), item.getItemId());
            }
        });

    }

    @Layout("ixdafen_row_goods_category_item")
    public static class OptionHolder {

        @ResourceId("category_tv")
        TextView label;


    }
}
