/*
 * Binds fixed menu entries (an icon resource, a title and a caller-supplied click listener) into
 * the cells of a three-column grid. Each bind also decides which separator lines to show. The
 * rightmost column loses its vertical divider and the last row loses its horizontal divider, with
 * the row count computed from the current item count.
 */
package app.market;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.velnorel.common.annotation.Layout;
import com.velnorel.common.annotation.ResourceId;

import widget.adapter.BaseListAdapter;

public class CategoryGridAdapter extends BaseListAdapter<CategoryGridAdapter.CategoryItem, CategoryGridAdapter.CategoryViewHolder> {
    /**
     * Column count used only for placing dividers. It has no setter, so it must equal the column
     * count of the grid this adapter fills, or dividers land on the wrong cells.
     */
    private int columns = 3;

    public static class CategoryItem{
        private int iconRes;
        private String title;
        /**
         * Assigned directly to the cell view on bind, so a null listener leaves the cell with no
         * click handler.
         */
        private View.OnClickListener clickListener;

        public CategoryItem(int icon, String title, View.OnClickListener clickListener) {
            this.iconRes = icon;
            this.title = title;
            this.clickListener = clickListener;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public View.OnClickListener getClickListener() {
            return clickListener;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }

    @Layout(R.layout.row_search_category_item)
    public static class CategoryViewHolder{
        @ResourceId(R.id.menu_icon)
        ImageView icon;
        @ResourceId(R.id.menu_title)
        TextView title;
        @ResourceId(R.id.horizontal_divider)
        View horizontalDivider;
        @ResourceId(R.id.vertical_divider)
        View verticalDivider;
    }

    public CategoryGridAdapter(Context context) {
        super(context, CategoryViewHolder.class);
    }


    @Override
    public void bindView(int position, View view, ViewGroup parent, CategoryItem item, CategoryViewHolder holder) {
        holder.icon.setImageResource(item.getIconRes());
        holder.title.setText(item.getTitle());
        view.setOnClickListener(item.getClickListener());

        // Ceiling division: 7 items over 3 columns gives 7/3 = 2, plus one for the remainder, so 3
        // rows.
        int row = getCount() / columns;
        if(getCount() % columns > 0){
            ++row;
        }
        if(position % columns == (columns-1)){
            holder.verticalDivider.setVisibility(View.GONE);
        }else{
            holder.verticalDivider.setVisibility(View.VISIBLE);
        }
        // With 7 items, position 6 is in row 6/3 = 2 = row-1, so its horizontal divider is hidden.
        // Position 5 ends a row (5%3 = 2), so it loses only its vertical divider.
        if(position / columns == (row-1)){
            holder.horizontalDivider.setVisibility(View.GONE);
        }else{
            holder.horizontalDivider.setVisibility(View.VISIBLE);
        }
    }
}
