/*
 * Shows one image per row from a list of URL strings, loading each through ImageLoader after
 * ViewHelper.toRawUrl rewrites it, with placeholder options from DisplayOptionsFactory.
 */
package app.photo.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.util.DisplayOptionsFactory;
import app.util.ResourceUtil;
import app.util.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 相册数据适配器类
 */
public class PicRowAdapter extends InflatingAdapter<String, PicRowAdapter.PicViewHolder> {

    private DisplayImageOptions displayOptions = DisplayOptionsFactory.grayPlaceholderOptions();

    public PicRowAdapter(Context context) {
        super(context,
                ResourceUtil.getLayoutResource(context, "app_row_pic_view"),
                PicViewHolder.class);
    }

    @Override
    public void bindView(int position, View convertView, ViewGroup parent, String url, PicViewHolder holder) {
        // Reads the item again by position instead of using the url argument; both come from the
        // same getItem call in InflatingAdapter.getView.
        String itemUrl = getItem(position);
        String rawUrl = ViewHelper.toRawUrl(itemUrl);
        // 图片加载
        ImageLoader.getInstance().displayImage(rawUrl, holder.picView, displayOptions);
    }

    /**
     * 图片 显示控件
     */
    public static class PicViewHolder {
        /**
         * 图片
         */
        public ImageView picView;

        public PicViewHolder(View view) {
            // The view id is looked up by name at run time, so the layout must contain a view
            // named pic_iv.
            this.picView = (ImageView) view.findViewById(
                    ResourceUtil.getIdResource(view.getContext(), "pic_iv"));
        }
    }
}
