/*
 * Feeds a RecyclerView with goods categories, each shown as a fixed-width cell holding a title and
 * a rounded logo image. The constructor measures the display once and splits its width into
 * COLUMN_COUNT equal parts. onCreateViewHolder gives every inflated cell that width, and
 * onBindViewHolder fills the cell from the list held by setCategories.
 */
package ixdafen.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zx.datamodels.goods.bean.entity.GoodsCategory;

import app.util.DisplayOptionsFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import cc.fentefen.youbiquan.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {
    public static final int COLUMN_COUNT = 4;
    private final LayoutInflater inflater;
    private List<GoodsCategory> categories = new ArrayList<>();
    private Context context;
    private int itemWidth;

    public CategoryAdapter(Activity context) {
        this.context = context;
        int displayWidth = context.getWindowManager().getDefaultDisplay().getWidth();
        // Integer division, so a 1080 px wide display gives 270 px cells, and any remainder pixels
        // are left unused.
        itemWidth = displayWidth / COLUMN_COUNT;

        inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list do
     * not reach the adapter; no observers are notified here.
     */
    public void setCategories(List<GoodsCategory> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout's own root size is not applied; the next line
        // supplies the column width and a wrap-content height (-2).
        View itemView = inflater.inflate(R.layout.ixdafen_row_cate_item, null);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, -2));
        return new CategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CategoryViewHolder
        // instances.
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder)holder;
        bindCategory(categoryViewHolder, position);
    }

    public void bindCategory(CategoryViewHolder holder, int position) {
        GoodsCategory category = categories.get(position);

        holder.title.setText(category.getCateName());
        ImageLoader.getInstance().displayImage(category.getCateLogo(), holder.icon, DisplayOptionsFactory.roundOptions());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView icon;

        public CategoryViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.cate_title);
            icon = (ImageView) view.findViewById(R.id.cate_icon);
        }
    }
}
