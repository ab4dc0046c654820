package com.velnorel.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.ResourceUtil;

/**
 *@Description: PageAlert View
 */

public class PageAlertView extends RelativeLayout {
    // alert layout
    private LinearLayout alertLayout;
    // alert icon
    private ImageView alertImage;
    // alert content
    private TextView alertContent;
    // alert visible
    private boolean visible = false;

    public PageAlertView(Context context) {
        super(context);
        initView(context);
    }

    public PageAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * <p class="note">
     * 判断 PageAlert 可见性
     * </p>
     * @return boolean
     */
    public boolean isAlertVisible() {
        // Reflects only show and hide calls. It starts false whatever visibility alert_layout has
        // in the XML.
        return visible;
    }

    /**
     * <p class="note">
     * 初始化 PageAlert 内部view
     * </p>
     * @param context
     */
    private void initView(Context context) {
        // Inflated with a null parent, so the root's layout_ attributes are ignored and addView
        // uses default params.
        View rootView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutResource(getContext(), "app_page_alert_view"), null);
        addView(rootView);
        alertLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getIdResource(getContext(), "alert_layout"));
        alertImage = (ImageView) rootView.findViewById(ResourceUtil.getIdResource(getContext(), "alert_img"));
        alertContent = (TextView) rootView.findViewById(ResourceUtil.getIdResource(getContext(), "alert_content"));
    }

    /**
     * <p class="note">
     * 设置Alert显示内容
     * </p>
     * @param content 文案内容
     * @param imageRes 提示图片
     */
    public void setAlert(String content, int imageRes) {
        // The icon is set as a background, so it stretches to the ImageView bounds instead of
        // being scaled like a src image.
        alertImage.setBackgroundResource(imageRes);
        alertContent.setText(content);
    }

    /**
     * <p class="note">
     * 网络错误时候的样式
     * </p>
     */
    public void showNetworkError() {
        showAlert("网络不给力", ResourceUtil.getDrawableResource(getContext(),"app_alert_wifi"));
    }

    /**
     * <p class="note">
     * 服务器错误请求的样式
     * </p>
     */
    public void showServerError() {
        // Uses the same "app_alert_wifi" icon as showNetworkError; only the text differs.
        showAlert("服务器打瞌睡", ResourceUtil.getDrawableResource(getContext(),"app_alert_wifi"));
    }

    /**
     * <p class="note">
     * 显示 PageAlert
     * </p>
     */
    public void show() {
        visible = true;
        alertLayout.setVisibility(View.VISIBLE);
    }

    /**
     * <p class="note">
     * 显示 PageAlert
     * </p>
     * @param content 显示文案
     * @param iconRes 图片
     */
    public void showAlert(String content, int iconRes) {
        // Only alert_layout is toggled. This outer view's own visibility is left as it is.
        show();
        setAlert(content, iconRes);

    }

    /**
     * <p class="note">
     * 隐藏 PageAlert
     * </p>
     */
    public void hide() {
        visible = false;
        alertLayout.setVisibility(View.GONE);
    }

    public void clear() {

    }
}
