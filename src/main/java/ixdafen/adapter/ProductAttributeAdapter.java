/*
 * Lists product attributes, one row per attribute, showing the attribute name and its values as
 * plain TextViews in a FlowLayout. A divider separates rows and is hidden on the last one.
 */
package ixdafen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.velnorel.base.widget.FlowLayout;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.DensityUtils;
import com.zx.datamodels.store.vo.ProductAttributeVo;

import app.photo.ui.BaseListAdapter;
import cc.fentefen.youbiquan.R;

import java.util.List;

public class ProductAttributeAdapter extends BaseListAdapter<ProductAttributeVo, ProductAttributeAdapter.AttributeViewHolder> {

    public ProductAttributeAdapter(Context context) {
        super(context, AttributeViewHolder.class);


    }

    @Override
    public void bindView(int index, View convertView, ViewGroup parent, ProductAttributeVo item, AttributeViewHolder holder) {
        holder.nameView.setText(item.getAttributeName());
        bindValues(holder.optionsLayout,item.getAttributeValues());

        // Only the last row hides its divider; the others set VISIBLE explicitly because convert
        // views are reused. For example, with 3 attributes only index 2 hides it.
        if(index==getCount()-1){
            holder.dividerView.setVisibility(View.GONE);
        }else{
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The values are rebuilt on every bind, skipping null entries and empty values; each value
     * gets the black_content_text appearance and a right padding of 10dp converted to pixels,
     * which spaces the values inside the flow layout.
     */
    private void bindValues(FlowLayout flowLayout,List<ProductAttributeVo.ProductAttributeValue> values){
        flowLayout.removeAllViews();
        if(!CollectionUtils.isEmpty(values)){
            TextView valueView;
            for(int i = 0; i<values.size();i++){
                if(values.get(i)!=null &&!TextUtils.isEmpty(values.get(i).getAttributeValue())) {
                    valueView = new TextView(getContext());
                    valueView.setTextAppearance(getContext(), R.style.black_content_text);
                    valueView.setPadding(0, 0, DensityUtils.dpToPx(getContext(), 10.0F), 0);
                    valueView.setText(values.get(i).getAttributeValue());
                    flowLayout.addView(valueView);
                }
            }
        }
    }

    /**
     * The annotations name the row layout and the view resources that fill these fields.
     */
    @Layout("ixdafen_row_product_detail_cate_item")
    public static final class AttributeViewHolder{
        @ResourceId("cate_name_tv")
        private TextView nameView;
        @ResourceId("cate_options_layout")
        private FlowLayout optionsLayout;
        @ResourceId("divider")
        private View dividerView;
    }




}
