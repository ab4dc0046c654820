/*
 * Binds each TermItem to a row with a title, an optional description and an optional image, and
 * makes the whole row open the item's target through DeepLinkRouter using its object type, object
 * id and name. The holder class, passed to the base adapter in the constructor, names its row
 * layout and child views through annotations.
 */
package subject;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.photo.ui.BaseListAdapter;
import app.support.DeepLinkRouter;
import app.util.DisplayOptionsFactory;
import app.util.ViewHelper;
import app.util.ViewUtils;

import com.velnorel.base.adapter.annotation.Layout;
import com.velnorel.base.adapter.annotation.ResourceId;
import com.zx.datamodels.content.bean.entity.TermItem;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SubjectItemAdapter extends BaseListAdapter<TermItem, SubjectItemAdapter.SubjectItemHolder> {

    public SubjectItemAdapter(Context context) {
        super(context, SubjectItemHolder.class);
    }

    @Override
    public void bindView(int position, View view, ViewGroup parent, final TermItem entity, SubjectItemHolder holder) {
        holder.title.setText(entity.getItemName());
        ViewUtils.setTextOrHide(holder.description, entity.getItemDesc());
        // Rows are recycled, so the image is hidden explicitly when the URL is empty; otherwise
        // the row would keep the picture of an earlier item.
        if (!TextUtils.isEmpty(entity.getItemImage())) {
            holder.image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(ViewHelper.toDisplayUrl(entity.getItemImage()), holder.image, DisplayOptionsFactory.grayPlaceholderOptions());
        } else {
            holder.image.setVisibility(View.GONE);
        }
        // A new listener is set on every bind and replaces the one from the view's previous item,
        // so a click always uses this entity.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DeepLinkRouter.dispatchWithExtra(context, entity.getObjType().intValue(), entity.getObjId(), entity.getItemName());
            }
        });
    }

    @Layout(value = "row_subject_item")
    public static class SubjectItemHolder {

        @ResourceId("subject_img")
        ImageView image;

        @ResourceId("subject_title_tv")
        TextView title;

        @ResourceId("subject_desc_tv")
        TextView description;

    }
}
