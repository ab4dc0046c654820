/*
 * Lists goods categories with a divider between rows. It marks as selected the row whose category
 * id equals selectedId, setting the selected state on the whole row view rather than on one child.
 */
package ixdafen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.zx.datamodels.goods.bean.entity.GoodsCategory;

import app.photo.ui.BaseListAdapter;
import app.util.IntegerUtils;

public class SearchCategoryAdapter extends BaseListAdapter<GoodsCategory, SearchCategoryAdapter.SearchCategoryViewHolder> {
    public SearchCategoryAdapter(Context context) {
        super(context, SearchCategoryViewHolder.class);
    }

    /**
     * Stays 0 until setSelectedId is called; it is compared with the category id after
     * IntegerUtils.intOrZero converts that id.
     */
    private int selectedId;

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public void bindView(int position, View convertView, ViewGroup parent, GoodsCategory entity, SearchCategoryViewHolder holder) {
        holder.title.setText(entity.getCateName());
        // True for every row except the last, so the last row gets no divider.
        if (position < getCount() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        if (selectedId == IntegerUtils.intOrZero(entity.getCateId())) {
            convertView.setSelected(true);
        } else {
            convertView.setSelected(false);
        }
    }

    @Layout("ixdafen_search_cate_item")
    public static final class SearchCategoryViewHolder {
        @ResourceId("title_tv")
        TextView title;
        @ResourceId("divider")
        View divider;
    }
}
