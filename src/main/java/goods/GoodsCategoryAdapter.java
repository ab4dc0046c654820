/*
 * A category list adapter that shows each GoodsCategory name and marks one row as selected by its
 * position.
 */
package goods;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.velnorel.common.annotation.Layout;
import com.velnorel.common.annotation.ResourceId;
import com.zx.datamodels.goods.bean.entity.GoodsCategory;

import widget.adapter.BaseListAdapter;

public class GoodsCategoryAdapter extends BaseListAdapter<GoodsCategory,
        GoodsCategoryAdapter.GoodsCategoryHolder> {

    /**
     * The value -1 matches no position, so no row is selected until setSelectedIndex is called.
     */
    private int selectedIndex = -1;

    public GoodsCategoryAdapter(Context context) {
        super(context, GoodsCategoryHolder.class);
    }

    /**
     * This does not call notifyDataSetChanged, so rows already on screen show the new selection
     * only after the list rebinds them.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    @Override
    public void bindView(int position, View convertView, ViewGroup parent, GoodsCategory
            bean, GoodsCategoryHolder holder) {
        holder.categoryText.setText(bean.getCateName());
        // The selected state is set on every bind, both on and off, so a recycled view never keeps
        // another row's selection.
        if (position == selectedIndex) {
            holder.categoryText.setSelected(true);
        } else {
            holder.categoryText.setSelected(false);
        }
    }

    @Layout(R.layout.row_baike_category_item)
    public static class GoodsCategoryHolder {
        @ResourceId(R.id.category_tv)
        TextView categoryText;
    }

}
