/*
 * Binds each SendCategoryModel to a cell that shows an icon and a title.
 */
package sendmenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.velnorel.common.annotation.Layout;
import com.velnorel.common.annotation.ResourceId;
import com.velnorel.youbiquan.model.common.SendCategoryModel;

import widget.adapter.BaseListAdapter;

public class SendCategoryAdapter extends BaseListAdapter<SendCategoryModel, SendCategoryAdapter.SendCategoryHolder> {

    public SendCategoryAdapter(Context context) {
        super(context, SendCategoryHolder.class);
    }

    @Override
    public void bindView(final int position, View convertView, ViewGroup parent, final SendCategoryModel bean, SendCategoryHolder holder) {
        // The value from getIcon goes directly to setImageResource as a drawable resource id, and
        // the title is set as given. The position is not used.
        holder.iconView.setImageResource(bean.getIcon());
        holder.titleView.setText(bean.getTitle());
    }

    /**
     * This holder class is passed to the constructor, and its annotations give the cell layout and
     * the view id behind each field.
     */
    @Layout(R.layout.send_category_grid_item)
    public static class SendCategoryHolder {
        @ResourceId(R.id.menu_icon)
        ImageView iconView;
        @ResourceId(R.id.menu_title)
        TextView titleView;
    }
}
