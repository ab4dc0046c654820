/*
 * Image area of a post, holding one ImageView and a three-column grid that are handed to
 * ViewHelper.bindImageGrid with the URL list. A tap on either opens ShowPicsActivity with the
 * tapped view's on-screen bounds as a Rect. The single image opens the first URL alone, and a grid
 * cell opens the whole list at the tapped position. Listeners capture the list passed at bind time
 * and read it when tapped.
 */
package com.velnorel.youbiquan.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velnorel.base.model.ImageModel;
import com.velnorel.base.ui.ShowPicsActivity;
import com.velnorel.common.utils.DensityUtils;

import app.util.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class ShowGridImgView extends FrameLayout {

    private ImageView imageView;
    private AvoidConflictGridView gridView;

    public ShowGridImgView(Context context) {
        super(context);
        init();
    }

    public ShowGridImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        imageView = createImageView();
        gridView = createGridView();

        addView(imageView);
        addView(gridView);
    }

    public void setImages(final List<String> images, int mWidth, boolean isTopic) {
        // A null or empty list hides the view and leaves any listeners from an earlier bind in
        // place.
        if (images == null || images.size() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);

            ViewHelper.bindImageGrid(imageView, gridView, images, mWidth, isTopic);

            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLocationOnScreen writes x to index 0 and y to index 1. The Rect adds the
                    // view's width and height to span its on-screen bounds.
                    int[] startPointInWindow = new int[2];
                    imageView.getLocationOnScreen(startPointInWindow);

                    ImageModel model = new ImageModel();
                    model.setUrl(images.get(0));
                    model.setThumbnaiUrl(ViewHelper.toSmallImageUrl(images.get(0)));

                    // The cast requires this view to have been created with an Activity context.
                    ShowPicsActivity.startWithModel(
                            (Activity) getContext(),
                            model,
                            new Rect(startPointInWindow[0], startPointInWindow[1], startPointInWindow[0] + imageView.getWidth(), startPointInWindow[1]
                                    + imageView.getHeight()));
                }
            });

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int[] startPointInWindow = new int[2];
                    view.getLocationOnScreen(startPointInWindow);

                    // A new model list is built on each tap. Unlike the single-image path, the
                    // thumbnail field uses toRawUrl.
                    ArrayList<ImageModel> imageModels = new ArrayList<ImageModel>();
                    for (int i = 0; i < images.size(); i++) {
                        ImageModel imageModel = new ImageModel();
                        imageModel.setUrl(images.get(i));
                        imageModel.setThumbnaiUrl(ViewHelper.toRawUrl(images.get(i)));
                        imageModels.add(imageModel);
                    }
                    ShowPicsActivity.startWithList((Activity) getContext(), imageModels, position, new Rect(startPointInWindow[0], startPointInWindow[1],
                            startPointInWindow[0] + view.getWidth(), startPointInWindow[1] + view.getHeight()));
                }
            });
        }
    }

    /**
     * Wrap-content image with a 5 dp right margin. adjustViewBounds keeps the aspect ratio under
     * wrap content, and CENTER_CROP fills any size set later.
     */
    private ImageView createImageView() {
        ImageView newImageView = new ImageView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = DensityUtils.dpToPx(getContext(), 5.0F);
        newImageView.setLayoutParams(layoutParams);
        newImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        newImageView.setAdjustViewBounds(true);
        return newImageView;
    }

    private AvoidConflictGridView createGridView() {
        AvoidConflictGridView newGridView = new AvoidConflictGridView(getContext());
        newGridView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // A ColorDrawable of 0 is fully transparent, so taps show no selector highlight.
        newGridView.setSelector(new ColorDrawable(0));
        // Three columns with 5 dp gaps both ways.
        newGridView.setNumColumns(3);
        newGridView.setVerticalSpacing(DensityUtils.dpToPx(getContext(), 5.0F));
        newGridView.setHorizontalSpacing(DensityUtils.dpToPx(getContext(), 5.0F));
        return newGridView;
    }

}
