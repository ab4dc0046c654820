/*
 * Binds goods categories as single text rows and highlights the row whose position matches a
 * stored selected index. The owner sets that index and must refresh the list for the colors to
 * change. The holder treats the whole row view as the text view.
 */
package priradex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnorel.common.utils.DensityUtils;
import com.zx.datamodels.goods.bean.entity.GoodsCategory;

import app.photo.ui.TextItemAdapter;

public class CategoryAdapter extends TextItemAdapter<GoodsCategory, CategoryAdapter.CategoryHolder> {

    /**
     * Starts at 0, so the first row is highlighted until the owner sets another index. An index
     * outside the list highlights no row.
     */
    private int selectedPosition;

    public CategoryAdapter(Context context) {
        super(context, CategoryHolder.class);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void bindView(int position, View view, ViewGroup viewGroup, GoodsCategory item, CategoryHolder holder) {

        holder.categoryText.setText(item.getCateName());
        int padding = DensityUtils.dpToPx(getContext(),13);
        holder.categoryText.setPadding(0,padding,0,padding);
        holder.categoryText.setGravity(Gravity.CENTER);
        holder.categoryText.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);

        // The color is set in both branches because a recycled row would otherwise keep the
        // highlight color from the row it showed before.
        if (position == selectedPosition){
            holder.categoryText.setTextColor(Color.parseColor("#FFFF8A4B"));
        }else {
            holder.categoryText.setTextColor(Color.parseColor("#1a1a1a"));
        }

    }

    public static class CategoryHolder {


        public TextView categoryText;

        public CategoryHolder(View view) {
            // The row view itself must be a TextView, or this cast throws ClassCastException.
            categoryText = (TextView) view;
        }
    }
}
