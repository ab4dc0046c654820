/*
 * Backs a three-column photo picker grid whose first cell is a camera tile and whose remaining
 * cells show the adapter's photo paths shifted by one. Selection lives in the static
 * PhotoSelection.selectedPhotos list, so each cell reads it when bound, and its select icon adds
 * or removes the path there, asking the owning activity whether more may be added. An optional
 * listener is told after every change.
 */
package app.photo.ui;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cc.fentefen.youbiquan.R;
import app.util.PhotoSelection;

import com.velnorel.base.ui.photo.PhotoSelectActivity;
import com.velnorel.common.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 相册照片Grid Adapter
 */
public class PhotoGridAdapter extends BaseAdapter {
    /**
     * 相册内容
     */
    private List<String> photos = new ArrayList<String>();
    /**
     * Layout Inflater
     */
    private LayoutInflater inflater;

    /**
     * 照片大小
     */
    private int itemSize;
    /**
     * 展示配置
     */
    private DisplayImageOptions displayOptions;

    private BitmapFactory.Options decodeOptions;

    /**
     * Optional; when null, selection changes are made without notice.
     */
    private OnPhotoSelectListener listener;

    private PhotoSelectActivity activity;

    public void setSelectListener(OnPhotoSelectListener l) {
        this.listener = l;
    }

    /**
     * 构造函数
     */
    public PhotoGridAdapter(PhotoSelectActivity activity, int w) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        // Cell side in pixels is the width minus 10dp, split three ways; for a width of 1080 at
        // density 3, (1080 - 30) / 3 = 350.
        itemSize = (w - DensityUtils.dpToPx(activity, 10.0F)) / 3;
        // 初始化 图片加载配置
        decodeOptions = new BitmapFactory.Options();
        // Decodes thumbnails at one sixteenth of each dimension.
        decodeOptions.inSampleSize = 16;
        decodeOptions.inJustDecodeBounds = false;
        displayOptions = new DisplayImageOptions.Builder().decodingOptions(decodeOptions)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.app_local_photo_default_icon)
                .showImageOnFail(R.drawable.app_local_photo_default_icon)
                .displayer(new FadeInBitmapDisplayer(100)).build();
    }

    /**
     * 添加照片
     */
    public void addPhotos(List<String> paths) {
        // A null list is ignored; other paths are appended after those already held, duplicates
        // included.
        if (paths != null) {
            photos.addAll(paths);
        }
    }

    public static interface OnPhotoSelectListener {
        public void onSelectChanged(int index, boolean add);
    }

    /**
     * 清除照片
     */
    public void clearPhotos() {
        photos.clear();
    }

    /**
     * 获取照片
     */
    public List<String> getPhotos() {
        // Returns the live backing list, so changes made through it show on the next redraw.
        return photos;
    }

    @Override
    public int getCount() {
        // One more than the photo count, to make room for the camera tile at position 0; an empty
        // adapter still has one cell.
        return photos.size() + 1;
    }

    public String getPhoto(int position) {
        // Position 0 is the camera tile and has no photo, so null is returned; position n maps to
        // photos index n - 1.
        if (position == 0) {
            return null;
        } else {
            return photos.get(position - 1);
        }
    }

    @Override
    public Object getItem(int position) {
        return getPhoto(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GridViewHolder finalHolder;
        if (convertView == null) {
            finalHolder = new GridViewHolder();
            convertView = inflater.inflate(R.layout.app_photo_view_select_row_item, null, false);
            finalHolder.imageView = (ImageView) convertView.findViewById(R.id.iv);
            finalHolder.cameraView = (ImageView) convertView.findViewById(R.id.camera_iv);
            finalHolder.selectView = (ImageView) convertView.findViewById(R.id.select_icon);
            finalHolder.coverView = convertView.findViewById(R.id.cover_view);
            convertView.setTag(finalHolder);
        } else {
            finalHolder = (GridViewHolder) convertView.getTag();
        }

        // set the size
        convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
        // Recycled views may have shown a photo or the camera before, so every branch sets the
        // visibility of all four child views.
        if (position == 0) {
            finalHolder.cameraView.setVisibility(View.VISIBLE);
            finalHolder.imageView.setVisibility(View.GONE);
            finalHolder.selectView.setVisibility(View.GONE);
            finalHolder.coverView.setVisibility(View.GONE);
        } else {
            // 第一个 imageview 用来拍照
            final String path = photos.get(position - 1);
            // 显示相册中相片
            if (!TextUtils.isEmpty(path) && path.startsWith("http")) {
                ImageLoader.getInstance().displayImage(path, finalHolder.imageView, displayOptions);
            } else {
                ImageLoader.getInstance().displayImage("file://" + path, finalHolder.imageView, displayOptions);
            }
            finalHolder.selectView.setVisibility(View.VISIBLE);
            // 是否已经选择
            boolean selected = PhotoSelection.isSelected(path);
            finalHolder.selectView.setSelected(selected);
            // The cover overlay tracks the selected state, dimming photos already chosen.
            finalHolder.coverView.setVisibility(selected ? View.VISIBLE : View.GONE);
            finalHolder.imageView.setVisibility(View.VISIBLE);
            finalHolder.cameraView.setVisibility(View.GONE);
            final boolean finalSelected = selected;
            finalHolder.selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the icon's current state rather than the value captured at bind time,
                    // since earlier clicks on this cell may have toggled it.
                    if (finalHolder.selectView.isSelected()) {
                        PhotoSelection.selectedPhotos.remove(path);
                        finalHolder.selectView.setSelected(false);
                        finalHolder.coverView.setVisibility(View.GONE);
                    } else {
                        // Adding is refused when the activity reports no room, and the listener is
                        // then not called.
                        if (!activity.canSelectMore()) {
                            return;
                        }
                        PhotoSelection.selectedPhotos.add(path);
                        finalHolder.selectView.setSelected(true);
                        finalHolder.coverView.setVisibility(View.VISIBLE);
                    }
                    if (listener != null) {
                        // The position passed here counts the camera tile, so the photo index is
                        // position - 1.
                        listener.onSelectChanged(position, finalHolder.selectView.isSelected());
                    }
                }
            });

        }
        return convertView;
    }

    /**
     * 相册照片
     */
    public static class GridViewHolder {
        /**
         * 照片控件
         */
        ImageView imageView;
        /**
         * 拍照控件
         */
        ImageView cameraView;
        /**
         * 选择图标
         */
        ImageView selectView;
        /**
         * 照片蒙层
         */
        View coverView;
    }
}
