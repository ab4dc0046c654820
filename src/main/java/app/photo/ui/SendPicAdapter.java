/*
 * Builds the draggable thumbnails of pictures attached to a post, loading remote or local files
 * through ImageLoader with a flat gray placeholder. In edit mode each picture gets a delete corner
 * that drops it from both the adapter's items and the static PhotoSelection list, then keeps the
 * trailing add-photo placeholder in step. An item marked ignored is that placeholder and shows the
 * add icon.
 */
package app.photo.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cc.fentefen.youbiquan.R;
import app.util.PhotoSelection;

import com.velnorel.base.common.drag.DragSortFragment;
import com.velnorel.base.common.drag.DragTableAdapter;
import com.velnorel.base.common.drag.ViewAttr;
import com.velnorel.base.model.SendPicModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片适配器
 */
public class SendPicAdapter extends DragTableAdapter<SendPicModel> {
    /**
     * 图片展示配置
     */
    private DisplayImageOptions displayOptions;

    /**
     * Layout Inflater
     */
    private LayoutInflater inflater;
    /**
     * When true, a lone placeholder left after the last deletion is kept instead of removed.
     */
    private boolean keepPlaceholder = false;

    private Activity activity;
    /**
     * true 可以编辑图片
     * false 不可编辑图片
     */
    private boolean editable;

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * 构造函数
     */
    public SendPicAdapter(DragSortFragment<SendPicModel> fragment, boolean keepHolder) {
        super(fragment);
        this.keepPlaceholder = keepHolder;
        activity = fragment.getActivity();
        inflater = LayoutInflater.from(fragment.getActivity());
        // 图片展示配置
        int color = activity.getResources().getColor(R.color.c_eee);
        // RGB_565 uses two bytes per pixel instead of four, halving bitmap memory for thumbnails.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(new ColorDrawable(color))
                .showImageOnFail(new ColorDrawable(color))
                .showImageOnLoading(new ColorDrawable(color))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    @Override
    public View createView(final int position, ViewGroup parent, final SendPicModel item, ViewAttr<SendPicModel> attr) {
        View view = inflater.inflate(R.layout.app_send_view_photo_item, null);
        ImageView photoView = (ImageView) view.findViewById(R.id.photo_iv);
        View delCorner = view.findViewById(R.id.del_photo_corner_icon);
        // Read-only mode shows every item as a picture with no delete corner, ignored items
        // included.
        if (!editable) {
            delCorner.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(item.getFile()) && item.getFile().startsWith("http")) {
                ImageLoader.getInstance().displayImage(item.getFile(), photoView, displayOptions);
            } else {
                ImageLoader.getInstance().displayImage("file://" + item.getFile(), photoView, displayOptions);
            }
        } else if (item.isIgnored()) {
            photoView.setImageResource(R.drawable.app_send_add_photo_icon);
            delCorner.setVisibility(View.GONE);
        } else {
            delCorner.setVisibility(View.VISIBLE);
            delCorner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Relies on the position captured when this view was created; notifyChanged at
                    // the end redraws the items after the list changes.
                    SendPicModel model = getItem(position);
                    String filePath = model.getFile();
                    PhotoSelection.selectedPhotos.remove(filePath);

                    getItems().remove(position);
                    // If only one entry remains and its file is empty, it is the placeholder
                    // alone, and it is removed unless keepPlaceholder is set.
                    if (getItems().size() == 1
                            && TextUtils.isEmpty(getItems().get(0).getFile()) && !keepPlaceholder) {
                        getItems().remove(0);
                    } else if (getItems().size() == 8 && !TextUtils.isEmpty(getItems().get(getItems().size() - 1).getFile())) {
                        // Reached when eight entries remain and the last holds a file, meaning no
                        // placeholder sits at the end: one is appended, so deleting one of nine
                        // pictures leaves eight plus the add tile.
                        SendPicModel placeholder = new SendPicModel();
                        placeholder.setIgnored(true);
                        getItems().add(placeholder);
                    }
                    notifyChanged();

                }
            });
            // 图片加载
            if (!TextUtils.isEmpty(item.getFile()) && item.getFile().startsWith("http")) {
                ImageLoader.getInstance().displayImage(item.getFile(), photoView, displayOptions);
            } else {
                ImageLoader.getInstance().displayImage("file://" + item.getFile(), photoView, displayOptions);
            }

        }
        return view;
    }
}
