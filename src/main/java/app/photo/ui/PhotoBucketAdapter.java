/*
 * Lists photo albums, each item pairing an album name with its photo paths. Every row shows the
 * name followed by the photo count, and loads the first path from local storage through
 * ImageLoader as a cover, using a downsampled decode cached in memory.
 */
package app.photo.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;
import app.util.ResourceUtil;

import java.util.List;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 相册适配器类
 */
public class PhotoBucketAdapter extends InflatingAdapter<Pair<String, List<String>>, PhotoBucketAdapter.BucketViewHolder> {

    /**
     * 展示配置
     */
    private DisplayImageOptions displayOptions;

    public PhotoBucketAdapter(Context context) {
        super(context, ResourceUtil.getLayoutResource(context, "app_photo_bucket_item"),
                BucketViewHolder.class);
        // 初始化 显示配置
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // Decodes covers at one eighth of the width and height, so a 4000 by 3000 photo becomes
        // 500 by 375 pixels.
        decodeOptions.inSampleSize = 8;
        decodeOptions.inJustDecodeBounds = false;
        displayOptions = new DisplayImageOptions.Builder().decodingOptions(decodeOptions)
                .cacheInMemory(true).showImageOnLoading(R.drawable.app_local_photo_default_icon)
                .showImageOnFail(R.drawable.app_local_photo_default_icon).build();
    }

    @Override
    public void bindView(int position, View convertView, ViewGroup parent, Pair<String, List<String>> item, BucketViewHolder holder) {
        // An item keyed by this sentinel string is the combined album and gets a fixed label
        // instead of its key; in both branches the count comes from the list size.
        if ("all_photo_key_111111111111".equals(item.first)) {
            holder.nameView.setText(Html.fromHtml("所有图片&nbsp;&nbsp;<font size='10'>(" + item.second.size() + ")</font>"));
        } else {
            holder.nameView.setText(Html.fromHtml(item.first + "&nbsp;&nbsp;<font size='10'>(" + item.second.size() + ")</font>"));
        }
        // Takes the first path as the cover, so every album list must hold at least one path.
        ImageLoader.getInstance().displayImage("file://" + item.second.get(0),
                holder.coverView, displayOptions);
    }

    /**
     * 相册信息 显示控件
     */
    public static class BucketViewHolder {
        /**
         * 相册封面
         */
        public ImageView coverView;
        /**
         * 相册名
         */
        public TextView nameView;

        public BucketViewHolder(View view) {
            coverView = (ImageView) view.findViewById(R.id.img_icon);
            nameView = (TextView) view.findViewById(R.id.img_package);
        }
    }
}
