/*
 * Builds the action view for a toolbar menu item. The view is a frame styled as an action button,
 * holding one text view with the item's title and an optional left icon. The text is white and
 * turns light grey while pressed, and an optional rounded background can be shown. The static
 * helpers reach that text view as child 0 of the action view to change its title, icon or color
 * after the view exists. CustomToolbar creates these providers and forwards clicks on the view to
 * the menu.
 */
package com.velnorel.base.widget.toolbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velnorel.common.utils.DensityUtils;

import app.util.ResourceUtil;

/***
 * @see CustomToolbar#addMenuItem(int, int, int, CharSequence)
 */
public class RightTextMenuItemProivder extends ActionProvider {

    /**
     * Chooses the rounded background and 6dp horizontal padding; without it the horizontal padding
     * is 0.
     */
    private boolean isShowBg;

    public RightTextMenuItemProivder(Context context, boolean showBg) {
        super(context);
        this.isShowBg = showBg;
    }

    /**
     * Only the MenuItem overload below builds a view; this one returns null.
     */
    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    @SuppressLint("NewApi")
    public View onCreateActionView(MenuItem forItem) {
        // 自定义自己的View，然后修改一些属性,如文本颜色
        FrameLayout frameLayout = new FrameLayout(getContext(), null, ResourceUtil.getAttrResource(getContext(), "actionButtonStyle"));
        AppCompatTextView actionMenuTextView = new AppCompatTextView(getContext(), null,
                ResourceUtil.getAttrResource(getContext(), "actionMenuTextAppearance"));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        actionMenuTextView.setLayoutParams(layoutParams);
        actionMenuTextView.setText(forItem.getTitle());
        // Top and bottom padding is 2dp in every case.
        int padding = DensityUtils.dpToPx(getContext(), 2f);
        int horizontalPadding = 0;
        if (isShowBg) {
            horizontalPadding = DensityUtils.dpToPx(getContext(), 6f);
            actionMenuTextView.setBackgroundResource(ResourceUtil.getDrawableResource(getContext(), "app_shape_tran_round_bg"));
        }
        actionMenuTextView.setPadding(horizontalPadding, padding, horizontalPadding, padding);
        actionMenuTextView.setTextColor(createTextColorStateList());
        // The icon is read once here; later icon changes need setLeftIcon.
        if (forItem.getIcon() != null) {
            // 前置图标
            actionMenuTextView.setCompoundDrawablesWithIntrinsicBounds(forItem.getIcon(), null, null, null);
        }
        frameLayout.addView(actionMenuTextView);
        return frameLayout;
    }

    @Override
    public boolean onPerformDefaultAction() {
        // Returns true, so the provider reports the default action as handled.
        return true;
    }

    private ColorStateList createTextColorStateList() {
        int pressedColor = 0xffdddddd;
        int normalColor = 0xffffffff;
        // The pressed row must come first: the empty state set matches any state, so if it came
        // first it would always win.
        return new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{pressedColor, normalColor});
    }

    /**
     * A rounded shape with 10dp corners, a 1dp white stroke and a transparent fill.
     */
    private Drawable createBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(DensityUtils.dpToPx(getContext(), 10f));
        gradientDrawable.setStroke(DensityUtils.dpToPx(getContext(), 1f), Color.WHITE);
        gradientDrawable.setColor(Color.TRANSPARENT);
        return gradientDrawable;
    }

    /**
     * Does nothing for an item with no action view, or one that is not a ViewGroup; otherwise it
     * assumes child 0 is the text view built in onCreateActionView.
     */
    public static void setLeftIcon(MenuItem menuItem) {
        View actionView = MenuItemCompat.getActionView(menuItem);
        if (actionView != null) {
            if (actionView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) actionView;
                TextView textView = (TextView) viewGroup.getChildAt(0);
                if (textView != null) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(menuItem.getIcon(), null, null, null);
                }
            }
        }
    }

    /**
     * Copies the item's current title into the action view's text view, under the same assumptions
     * as setLeftIcon.
     */
    public static void setTitle(MenuItem menuItem) {
        View actionView = MenuItemCompat.getActionView(menuItem);
        if (actionView != null) {
            if (actionView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) actionView;
                TextView textView = (TextView) viewGroup.getChildAt(0);
                if (textView != null) {
                    textView.setText(menuItem.getTitle());
                }
            }
        }
    }

    /**
     * A single color replaces the pressed and normal color list set when the view was built.
     */
    public static void setTitleColor(MenuItem menuItem, @ColorInt int colorRes) {
        View actionView = MenuItemCompat.getActionView(menuItem);
        if (actionView != null) {
            if (actionView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) actionView;
                TextView textView = (TextView) viewGroup.getChildAt(0);
                if (textView != null) {
                    textView.setTextColor(colorRes);
                }
            }
        }
    }
}
