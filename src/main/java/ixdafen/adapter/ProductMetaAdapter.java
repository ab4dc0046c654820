/*
 * Lists product meta entries, each row showing the entry's level-1 category name beside its
 * display name. A divider sits under every row except the last.
 */
package ixdafen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.zx.datamodels.store.entity.ProductMeta;

import app.photo.ui.BaseListAdapter;

public class ProductMetaAdapter extends BaseListAdapter<ProductMeta, ProductMetaAdapter.ProductMetaViewHolder> {
    public ProductMetaAdapter(Context context) {
        super(context, ProductMetaViewHolder.class);
    }

    @Override
    public void bindView(int position, View convertView, ViewGroup parent, ProductMeta entity, ProductMetaViewHolder holder) {
        holder.cateName.setText(entity.getCateLevel1Name());
        holder.displayName.setText(entity.getDisplayName());
        // getCount() - 1 is the last row, and hiding its divider leaves no line below the final
        // entry; the else branch brings the divider back when a recycled row moves away from the
        // end.
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Layout("ixdafen_row_search_meta_item")
    public static class ProductMetaViewHolder {
        @ResourceId("ixdafen_cate_tv")
        private TextView cateName;
        @ResourceId("ixdafen_name_tv")
        private TextView displayName;

        @ResourceId("divider")
        private View divider;
    }
}
