/*
 * Overlay that darkens everything except one anchor view and draws a tip image near it. A show
 * method first records the anchor's screen position and asks TipUtil for the hole shape, the tip
 * image and where to draw it; onDraw then paints a dark layer, erases a circle or rounded
 * rectangle over the anchor and draws the image. A finished or cancelled touch hides the overlay
 * and notifies the dismiss listener.
 */
package com.velnorel.base.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velnorel.common.utils.StringUtils;

import app.util.TipUtil;

public class TipsView extends View {
    /**
     * Anchor whose bounds define the clear hole; stored by prepareTips and read in onDraw.
     */
    private View anchorView;
    /**
     * Anchor's top-left in screen coordinates, used unchanged as this view's coordinates, so the
     * hole lines up only when this view starts at the screen origin.
     */
    private int[] anchorLocation;
    /**
     * Top-left of the tip image as [x, y], supplied by TipUtil.
     */
    private int[] bitmapPosition;
    private Paint maskPaint;
    private Paint bitmapPaint;
    private Bitmap tipBitmap;
    private DismissListener dismissListener;
    /**
     * True draws a circular hole, false a rounded rectangle; chosen per feature in prepareTips.
     */
    private boolean circleShape = false;

    public TipsView(Context context) {
        super(context);
        initView();
    }

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setOnDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private void initView() {
        setFocusable(true);
        // 绘制遮罩层
        maskPaint = new Paint();
        bitmapPaint = new Paint();
        // 过滤位图的操作
        bitmapPaint.setFilterBitmap(true);
        // 使用抗锯齿功能
        bitmapPaint.setAntiAlias(true);
        // Transparent background so only the layer drawn in onDraw is visible.
        this.setBackgroundColor(0x00000000);
    }

    /**
     * Returns false when prepareTips rejects the input; on success the listener is replaced and a
     * redraw is requested.
     */
    public boolean showTips(Activity activity, String tipFeature, View anchorView, DismissListener dismissListener) {
        boolean result;
        if (prepareTips(activity, tipFeature, anchorView)) {
            this.dismissListener = dismissListener;
            invalidate();
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public boolean showOrRefreshTips(Activity activity, String tipFeature, View anchorView, DismissListener dismissListener) {
        boolean result = false;
        if (this.getVisibility() == View.VISIBLE) {// 如果当前提示的View正显示，则只刷新位置，不涉及动画过程，否则会有延迟
            result = showTips(activity, tipFeature, anchorView, dismissListener);
        } else {
            // When hidden, setting VISIBLE is enough to trigger the first draw with the prepared
            // state.
            result = prepareTips(activity, tipFeature, anchorView);
            if (result) {
                this.dismissListener = dismissListener;
                this.setVisibility(View.VISIBLE);
                result = true;
            }
        }
        return result;
    }

    private boolean prepareTips(Activity activity, String tipFeature, View anchorView) {
        boolean result = true;
        // A null activity or anchor, or an empty feature key, rejects the tip before any field
        // changes.
        if (activity == null || StringUtils.isEmpty(tipFeature) || anchorView == null) {
            return false;
        }
        this.anchorView = anchorView;
        anchorLocation = new int[2];
        // 设置前一个参照物的位置
        if (anchorView != null) {
            anchorView.getLocationOnScreen(anchorLocation);
        }
        // A negative coordinate rejects the tip, but anchorView and anchorLocation have already
        // been replaced by then.
        if (anchorLocation[0] < 0 || anchorLocation[1] < 0) {
            return false;
        }
        circleShape = TipUtil.isNewAccountOrPriradexTip(tipFeature);
        int resId = TipUtil.getTipIconResId(activity, tipFeature, anchorLocation);
        // Decoded again on every prepare; the previous bitmap is simply dropped.
        tipBitmap = BitmapFactory.decodeResource(getResources(), resId);
        // Anchor bounds go to TipUtil in screen coordinates: a 120x80 view at (40, 300) becomes
        // Rect(40, 300, 160, 380).
        bitmapPosition = TipUtil.getTipPosition(activity, tipFeature, new Rect(anchorLocation[0], anchorLocation[1],
                anchorLocation[0] + anchorView.getWidth(), anchorLocation[1] + anchorView.getHeight()), resId);
        return result;
    }

    public void hide() {
        this.setVisibility(View.GONE);
    }

    /**
     * Always returns true, so the overlay consumes every touch and views beneath get none while it
     * is shown.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.setVisibility(View.GONE);
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                break;
            default:
        }
        return true;
    }

    protected void onDraw(Canvas canvas) {
        if (tipBitmap != null && bitmapPosition != null) {
            // A bitmap of zero size can't be created, so drawing waits until the view has been
            // measured.
            if (getMeasuredWidth() == 0 || getMeasuredHeight() == 0) {
                return;
            }
            // Drawing into a separate bitmap lets CLEAR erase pixels of the dark layer only,
            // leaving a hole the content below shows through.
            Bitmap bmp = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            // 默认填充0xBB000000的颜色作为遮罩
            int color = 0xBB000000;
            // Alpha 0xBB is 187 of 255, about 73% opaque black.
            c.drawColor(color);
            maskPaint.setFilterBitmap(true);
            maskPaint.setAntiAlias(true);
            maskPaint.setAlpha(0xFF);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // 将选择功能按钮区域，单独填成透明，即显示其背景色（原先是遮罩）
            RectF rectF = new RectF(anchorLocation[0], anchorLocation[1], anchorLocation[0] + anchorView.getWidth(), anchorLocation[1]
                    + anchorView.getHeight());
            if (circleShape) {
                float circleX = rectF.centerX();
                float circleY = rectF.centerY();
                // The radius is half the anchor width, so a 120x80 anchor gets a 60px circle that
                // reaches past its top and bottom.
                float circleRadio = rectF.width() / 2;
                c.drawCircle(circleX, circleY, circleRadio, maskPaint);
            } else {
                // Rectangular holes use 8px corner radii.
                c.drawRoundRect(rectF, 8, 8, maskPaint);
            }

            // 除当前操作的功能按钮外的其他区域，仍是遮罩色
            // 绘制对应的提示内容
            c.drawBitmap(tipBitmap, bitmapPosition[0], bitmapPosition[1], bitmapPaint);
            // The finished layer is copied onto the view in one call, at its origin.
            canvas.drawBitmap(bmp, 0, 0, bitmapPaint);
        }
    }

    public interface DismissListener {
        void onDismiss();
    }
}
