/*
 * Builds an avatar widget from two children stacked in one layout: a round image view that fills
 * the layout and a small badge pinned to its bottom-right corner. The constructors read optional
 * frame and maximum-size attributes, then initViews creates both children once. Each of the two
 * loadImage methods and setImageResource puts a picture in the round view and shows or hides the
 * badge in the same step. On every measure the badge is resized to a fraction of the width offered
 * to this layout.
 */
package com.velnorel.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.makeramen.roundedimageview.RoundedImageView;
import com.velnorel.common.utils.DensityUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cc.fentefen.youbiquan.R;

import app.util.ResourceUtil;
import app.util.DisplayOptionsFactory;

public class PersonHeadImageView extends RelativeLayout {

    /**
     * Round image child, created in initViews and never reassigned, so getHead always returns the
     * same instance.
     */
    private RoundedImageView head;
    /**
     * Badge child that starts hidden and is toggled by the load methods.
     */
    private ImageView verifiedIcon;
    /**
     * Width in pixels (50dp) above which the badge takes 2/7 of the width instead of 1/3.
     */
    private int sizeThreshold;
    /**
     * Whether the round image gets a white border; read from XML and changed by setShowFrame.
     */
    private boolean showFrame;
    /**
     * Requested border width in pixels; values below 1dp are raised to 1dp when the border is
     * applied.
     */
    private float frameWidth;

    /**
     * Returns the badge view so callers can change its picture or visibility directly.
     */
    public ImageView getvImg() {
        return verifiedIcon;
    }

    /**
     * Construction from code skips the styled attributes, so no border and no maximum size are
     * applied.
     */
    public PersonHeadImageView(Context context) {
        super(context);
        initViews(0, 0);
    }

    public PersonHeadImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read before initViews because it checks showFrame and frameWidth; missing
     * attributes fall back to no border and zero sizes.
     */
    public PersonHeadImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PersonHeadImageView, defStyle, 0);
        showFrame = a.getBoolean(R.styleable.PersonHeadImageView_showFrame, false);
        frameWidth = a.getDimension(R.styleable.PersonHeadImageView_frameWidth, 0);
        float maxWidth = a.getDimension(R.styleable.PersonHeadImageView_maxwidth, 0);
        float maxHeight = a.getDimension(R.styleable.PersonHeadImageView_maxheight, 0);
        // Recycling hands the TypedArray back to the system, so it must not be read after this
        // line.
        a.recycle();
        initViews(maxWidth, maxHeight);
    }

    private void initViews(float maxWidth, float maxHeight) {
        sizeThreshold = DensityUtils.dpToPx(getContext(), 50);
        head = new RoundedImageView(getContext());
        LayoutParams headParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        headParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        head.setLayoutParams(headParams);
        head.setAdjustViewBounds(true);
        head.setScaleType(ImageView.ScaleType.CENTER_CROP);
        head.setOval(true);
        // The default avatar is set as the background, so it shows behind transparent or
        // still-loading images.
        head.setBackgroundResource(ResourceUtil.getDrawableResource(getContext(), "app_generic_avatar_default"));
        if (showFrame) {
            // 有边框
            head.setBorderColor(getResources().getColor(ResourceUtil.getColorResource(getContext(), "white")));
            int px = DensityUtils.dpToPx(getContext(), 1);
            // The border is at least 1dp: with frameWidth 0 on a screen where 1dp is 3px, the
            // border is 3px.
            head.setBorderWidth(frameWidth >= px ? frameWidth : px);
        }
        // A zero size means the attribute was absent, so no limit is set; the int cast drops any
        // fractional pixel.
        if (maxWidth > 0)
            head.setMaxWidth((int) maxWidth);
        if (maxHeight > 0)
            head.setMaxHeight((int) maxHeight);
        addView(head);

        verifiedIcon = new ImageView(getContext());
        final LayoutParams headerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Top and left margins are 20 raw pixels; the badge's width and height are set later in
        // onMeasure.
        int vigourPadding = 20;
        headerParams.leftMargin = vigourPadding;
        headerParams.topMargin = vigourPadding;
        // -1 is RelativeLayout.TRUE, so these rules pin the badge to the layout's bottom-right
        // corner.
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,-1);
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
        verifiedIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        verifiedIcon.setLayoutParams(headerParams);
        verifiedIcon.setImageResource(ResourceUtil.getDrawableResource(getContext(), "app_verified"));
        addView(verifiedIcon);
        // Added hidden so nothing shows until a load call asks for the badge.
        verifiedIcon.setVisibility(View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width is used: the badge is square and sized from the width offered by the
        // parent.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        final ViewGroup.LayoutParams headerParams = verifiedIcon.getLayoutParams();
        // Example where 50dp is 150px: a 210px width gives a 60px badge (210*2/7), a 120px width
        // gives 40px (120/3).
        if (w > sizeThreshold) {
            headerParams.width = w * 2 / 7;
            headerParams.height = w * 2 / 7;
        } else {
            headerParams.width = w / 3;
            headerParams.height = w / 3;
        }
        verifiedIcon.setLayoutParams(headerParams);
        // The badge's params change before super.onMeasure so the children are measured with the
        // new size in this same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public RoundedImageView getHead() {
        return head;
    }

    public void setOval(boolean oval) {
        head.setOval(oval);
    }

    /**
     * Unlike the XML flag, which only initViews applies, this sets or removes the border on the
     * existing round view at any time; turning it off sets width 0 and leaves the color as it was.
     */
    public void setShowFrame(boolean showFrame) {
        this.showFrame = showFrame;
        if (showFrame) {
            head.setBorderColor(getResources().getColor(ResourceUtil.getColorResource(getContext(), "white")));
            int px = DensityUtils.dpToPx(getContext(), 1);
            head.setBorderWidth(frameWidth >= px ? frameWidth : px);
        } else {
            head.setBorderWidth(0f);
        }

    }

    /**
     * Hands the URL to the shared Universal Image Loader with the caller's options, then sets the
     * badge visibility from vipImg.
     */
    public void loadImage(String url, boolean vipImg, DisplayImageOptions tmpOptions) {
        ImageLoader.getInstance().displayImage(url, head, tmpOptions);
        
        if (vipImg) {
            verifiedIcon.setVisibility(View.VISIBLE);
        } else {
            verifiedIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Same as the three-argument form but with the app's generic avatar display options.
     */
    public void loadImage(String url, boolean vipImg) {
        ImageLoader.getInstance().displayImage(url, head, DisplayOptionsFactory.genericAvatarOptions(getContext()));
        if (vipImg) {
            verifiedIcon.setVisibility(View.VISIBLE);
        } else {
            verifiedIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Sets a local drawable directly without the image loader, and updates the badge the same way
     * the load methods do.
     */
    public void setImageResource(int resourceId, boolean vipImg) {
        head.setImageResource(resourceId);
        if (vipImg) {
            verifiedIcon.setVisibility(View.VISIBLE);
        } else {
            verifiedIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 设置圆角
     * 
     * @param cornerRadius
     */
    public void setCorner(float cornerRadius) {
        head.setCornerRadius(cornerRadius);
        // This clears oval after setting the corner radius, so a later setOval(true) goes back to a circle.
        head.setOval(false);
    }

}
