/*
 * Wraps a support Toolbar that it creates itself inside a FrameLayout. It adds an optional
 * background image read from an attribute, top padding that clears the status bar, and a lazily
 * inflated custom title layout with title and subtitle. A thin divider is shown once both a
 * navigation icon and that title exist. The title setters share the titleLayout, titleView and
 * subtitleView fields. Menu items backed by RightTextMenuItemProivder get a click listener on
 * their custom action view, which forwards the tap through performIdentifierAction.
 */
package com.velnorel.base.widget.toolbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.common.utils.DensityUtils;

import cc.fentefen.youbiquan.R;

import app.util.DoubleTapHelper;
import app.util.ListViewUtils;
import app.util.ResourceUtil;

/**
 * 自定义头部
 */
public class CustomToolbar extends FrameLayout {

    /**
     * Created in init and added to this frame; the title layout, divider, custom views and menus
     * all go into it.
     */
    private Toolbar toolbar;

    /**
     * White at 0x33 alpha, used for the divider when it is first created.
     */
    public static final int DIVIDER_COLOR = 0x33FFFFFF;//分割线颜色

    /**
     * 标题
     */
    private TextView titleView;

    /***
     * 扩展的标题子项
     */
    private TextView subtitleView;

    /**
     * 标题布局
     */
    private View titleLayout;

    /**
     * 分割线
     */
    private View dividerLine;


    /**
     * Null until one of the title setters or setCompoundDrawables inflates the layout.
     */
    public View getTitleLayout() {
        return titleLayout;
    }


    /**
     * 背景id
     */
    private int backgroundResId;

    /**
     * Without attributes backgroundResId stays 0, so init takes the transparent branch.
     */
    public CustomToolbar(Context context) {
        super(context);
        init();
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomToolbar(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The background id must be read before init, which branches on it.
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.CustomToolbar, defStyleAttr, 0);
        backgroundResId = a.getResourceId(
                R.styleable.CustomToolbar_tb_background, 0);
        a.recycle();
        init();
    }

    @SuppressLint("NewApi")
    private void init() {
        // Order matters: this frame's padding is set before applyStatusBarPadding copies it onto
        // the toolbar, and the toolbar is added last with the layout params that call gives it.
        toolbar = new Toolbar(getContext());
        toolbar.setTitleTextColor(Color.WHITE);
        int api = Build.VERSION.SDK_INT;
        if (backgroundResId > 0) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), backgroundResId);
            if (drawable != null) {
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    bitmapDrawable.setDither(true);
                    bitmapDrawable.setFilterBitmap(true);
                    bitmapDrawable.setGravity(255);
                }
                // setBackground only exists from Jelly Bean on, so older versions use the
                // deprecated setter.
                if (api < Build.VERSION_CODES.JELLY_BEAN) {
                    toolbar.setBackgroundDrawable(drawable);
                } else {
                    toolbar.setBackground(drawable);
                }
            }
            // The frame keeps a 1px bottom padding in its own solid color, which shows as a strip
            // under the toolbar.
            setPadding(0, 0, 0, 1);
            setBackgroundColor(0xfffb9a65);
        } else {
            setPadding(0, 0, 0, 0);
            setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        applyStatusBarPadding();

        addView(toolbar);
    }

    /**
     * 包括statusbar div nav bar height
     */
    public int getActualHeight() {
        // Adds the status bar height to the navigationbar_height dimension, both in pixels; e.g.
        // 72 and 168 give 240. The result is used as the toolbar's fixed height.
        int height = getStatusBarHeight();
        height += getResources()
                .getDimensionPixelSize(
                        ResourceUtil.getDimenResource(getContext(), "navigationbar_height"));
        return height;
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Before KitKat the result is 0, and applyStatusBarPadding then leaves the toolbar alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void applyStatusBarPadding() {
        int statusBarHeight = getStatusBarHeight();
        if (statusBarHeight > 0) {
            // The toolbar's top padding is the status bar height plus this frame's top padding,
            // e.g. 72 plus 0. Its content starts below the status bar, while its height covers
            // both.
            toolbar.setPadding(getPaddingLeft(), statusBarHeight + getPaddingTop(), getPaddingRight(), getPaddingBottom());
            // 需要设置固定的高度
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, getActualHeight());
            toolbar.setLayoutParams(params);
        }
    }

    /**
     * 设置分割线颜色
     */
    public void setDividerLineColor(@ColorInt int color) {
        // Does nothing until showDividerLine has created the divider.
        if (dividerLine != null) {
            dividerLine.setBackgroundColor(color);
        }
    }

    /**
     * 设置标题，带tap管理
     */
    public TextView setTitleForListView(String title, final ListView listView) {
        setTitleWithTapCallback(title, new TitleTapListener() {
            @Override
            public void onSingleTap() {
                ListViewUtils.scrollToTop(listView, false);
            }

            @Override
            public void onDoubleTap() {
                // 连着两次
                ListViewUtils.scrollToTop(listView, true);
            }
        });
        return titleView;
    }

    /**
     * 标题点击回调
     */
    public TextView setTitleWithTapCallback(String title, final TitleTapListener listener) {
        if (TextUtils.isEmpty(title)) {
            // An empty title leaves the layout and its listeners untouched.
            return null;
        } else {
            setTitleText(title);
            // An empty click listener still marks the layout clickable; the taps themselves arrive
            // through the listener given to DoubleTapHelper.
            titleLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            DoubleTapHelper.attachDoubleTap(titleLayout, new GestureDetector.OnDoubleTapListener() {

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (listener != null) {
                        listener.onSingleTap();
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    // Returning false leaves the double tap to be reported once, through
                    // onDoubleTap.
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (listener != null) {
                        listener.onDoubleTap();
                    }
                    return true;
                }
            });
        }
        return titleView;
    }

    /**
     * 设置标题
     */
    public TextView setTitleText(String title) {
        // Inflates the title layout with the toolbar as the parent for its layout params but
        // without attaching it; it is attached later only if it has no parent. Adding a view that
        // already has a parent throws IllegalStateException.
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        if (titleLayout == null) {
            titleLayout = LayoutInflater.from(getContext()).inflate(
                    ResourceUtil.getLayoutResource(getContext(), "app_widget_toolbar_title_view"), toolbar, false);
            titleView = (TextView) titleLayout.findViewById(ResourceUtil.getIdResource(getContext(), "navigationTitle"));
            subtitleView = (TextView) titleLayout.findViewById(ResourceUtil.getIdResource(getContext(), "navigationDesc"));
        }
        // 只能添加到一个viewparent
        if (titleLayout.getParent() == null) {
            toolbar.addView(titleLayout);
        }
        titleView.setText(title);
        // The divider appears here only if the navigation icon is already set; setNavigationIcon
        // handles the opposite order.
        if (titleLayout != null && titleLayout.getParent() != null) {
            // 有导航按钮时显示分割线
            if (toolbar.getNavigationIcon() != null) {
                showDividerLine();
            }
        }
        return titleView;
    }

    /**
     * 设置二级标题
     */
    public TextView setSubtitleText(String title) {
        // Same setup as setTitleText, but it fills and shows the subtitle view and leaves the
        // title text as it is; it still returns titleView.
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        if (titleLayout == null) {
            titleLayout = LayoutInflater.from(getContext()).inflate(
                    ResourceUtil.getLayoutResource(getContext(), "app_widget_toolbar_title_view"), toolbar, false);
            titleView = (TextView) titleLayout.findViewById(ResourceUtil.getIdResource(getContext(), "navigationTitle"));
            subtitleView = (TextView) titleLayout.findViewById(ResourceUtil.getIdResource(getContext(), "navigationDesc"));
        }
        // 只能添加到一个viewparent
        if (titleLayout.getParent() == null) {
            toolbar.addView(titleLayout);
        }
        subtitleView.setVisibility(VISIBLE);
        subtitleView.setText(title);
        if (titleLayout != null && titleLayout.getParent() != null) {
            // 有导航按钮时显示分割线
            if (toolbar.getNavigationIcon() != null) {
                showDividerLine();
            }
        }
        return titleView;
    }

    private void showDividerLine() {
        // Builds the divider once, 1dp wide and 20dp high, and keeps it for later calls.
        if (dividerLine == null) {
            dividerLine = new View(getContext());
            Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(DensityUtils.dpToPx(getContext(), 1f),
                    DensityUtils.dpToPx(getContext(), 20f));
            dividerLine.setLayoutParams(layoutParams);
            dividerLine.setBackgroundColor(DIVIDER_COLOR);
        }
        if (dividerLine != null && dividerLine.getParent() == null) {
            // Index 0 puts the divider before the title layout and any other custom child of the
            // toolbar; the parent check keeps it from being added twice.
            toolbar.addView(dividerLine, 0);
        }
    }

    /**
     * 设置标题，绑定标题点击事件
     */
    public TextView setTitleWithClick(String title, OnClickListener listener) {
        // If the title is empty and no layout was inflated before, the listener is not attached.
        // Otherwise it replaces any earlier listener, including the empty one from
        // setTitleWithTapCallback.
        setTitleText(title);
        if (listener != null && titleLayout != null) {
            titleLayout.setOnClickListener(listener);
        }
        return titleView;
    }

    /**
     * 设置Compound drawable
     */
    public TextView setCompoundDrawables(int left, int top, int right, int bottom, int padding) {
        // The four sides are drawable resource ids, where 0 means none, drawn at intrinsic size
        // around the title.
        if (titleLayout == null) {
            titleLayout = LayoutInflater.from(getContext()).inflate(
                    ResourceUtil.getLayoutResource(getContext(), "app_widget_toolbar_title_view"), toolbar, false);
            titleView = (TextView) titleLayout.findViewById(ResourceUtil.getIdResource(getContext(), "navigationTitle"));
            subtitleView = (TextView) titleLayout.findViewById(ResourceUtil.getIdResource(getContext(), "navigationDesc"));
        }
        // 只能添加到一个viewparent
        if (titleLayout.getParent() == null) {
            toolbar.addView(titleLayout);
        }
        titleView.setCompoundDrawablePadding(padding);
        titleView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        if (titleLayout != null && titleLayout.getParent() != null) {
            // 有导航按钮时显示分割线
            if (toolbar.getNavigationIcon() != null) {
                showDividerLine();
            }
        }
        return titleView;
    }


    /**
     * 移除菜单
     */
    public void removeMenuItem(int id) {
        Menu menu = toolbar.getMenu();
        menu.removeItem(id);
    }

    public void setMenuItemVisible(@IdRes int id, boolean visible) {
        Menu menu = toolbar.getMenu();
        // An unknown id is ignored.
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    /**
     * Goes through setItemTitle so a provider-backed action view also shows the new title.
     */
    public void setMenuItemTitle(int id, CharSequence title) {
        Menu menu = toolbar.getMenu();
        MenuItem menuItem = menu.findItem(id);
        setItemTitle(menuItem, title);
    }


    public void setMenuItemIcon(@IdRes int id, @DrawableRes int iconResId) {
        Menu menu = toolbar.getMenu();
        MenuItem menuItem = menu.findItem(id);
        setItemIcon(menuItem, iconResId);
    }

    /**
     * The provider's action view copies the icon into its text view when the view is built, so a
     * new icon must also be pushed into that view.
     */
    public void setItemIcon(MenuItem menuItem, @DrawableRes int iconResId) {
        menuItem.setIcon(iconResId);
        ActionProvider actionProvider = MenuItemCompat.getActionProvider(menuItem);
        if (actionProvider != null) {
            if (actionProvider instanceof RightTextMenuItemProivder) {
                RightTextMenuItemProivder.setLeftIcon(menuItem);
            }
        }
    }

    /**
     * As with setItemIcon, the text view in a provider's action view holds its own copy of the
     * title.
     */
    public void setItemTitle(MenuItem menuItem, CharSequence title) {
        menuItem.setTitle(title);
        ActionProvider actionProvider = MenuItemCompat.getActionProvider(menuItem);
        if (actionProvider != null) {
            if (actionProvider instanceof RightTextMenuItemProivder) {
                RightTextMenuItemProivder.setTitle(menuItem);
            }
        }
    }

    public void setItemTitleColor(MenuItem menuItem, @ColorInt int colorRes) {
        ActionProvider actionProvider = MenuItemCompat.getActionProvider(menuItem);
        if (actionProvider != null) {
            if (actionProvider instanceof RightTextMenuItemProivder) {
                RightTextMenuItemProivder.setTitleColor(menuItem, colorRes);
            }
        }
    }

    /**
     * showBg chooses the provider's rounded background and wider horizontal padding. Once the
     * provider is set, getActionView returns the view it built. That view gets a click listener
     * that calls performIdentifierAction for this item id. SHOW_AS_ACTION_ALWAYS keeps the item
     * out of the overflow.
     */
    public MenuItem addMenuItemWithBackground(int groupId, int itemId, int order,
                                              CharSequence menuStr,
                                              boolean showBg) {
        //添加一个menuStr 所有右边文本或者图片按钮就是一个menuitem
        final MenuItem menuItem = toolbar.getMenu().add(groupId, itemId, order, menuStr);
        RightTextMenuItemProivder proivder = new RightTextMenuItemProivder(getContext(), showBg);
        MenuItemCompat.setActionProvider(menuItem, proivder);
        final View actionView = MenuItemCompat.getActionView(menuItem);
        actionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.getMenu().performIdentifierAction(menuItem.getItemId(), 0);
            }
        });
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return menuItem;
    }

    /**
     * 添加带图标的menu item
     */
    public MenuItem addMenuItemWithIcon(int groupId, int itemId, int order, CharSequence title, int iconDrawableId) {
        Menu menu = toolbar.getMenu();
        final MenuItem menuItem = menu
                .add(groupId, itemId, order, title).setIcon(iconDrawableId);
        RightTextMenuItemProivder proivder = new RightTextMenuItemProivder(getContext(), false);
        MenuItemCompat.setActionProvider(menuItem, proivder);
        final View actionView = MenuItemCompat.getActionView(menuItem);
        actionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.getMenu().performIdentifierAction(menuItem.getItemId(), 0);
            }
        });
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return menuItem;
    }

    /***
     * 添加menu文本按钮
     */
    public MenuItem addMenuItem(int groupId, int itemId, int order,
                                CharSequence menuStr) {
        return addMenuItemWithBackground(groupId, itemId, order, menuStr, false);
    }

    /**
     * 添加自定义View
     */
    public void addCustomView(View view) {
        // The view goes into the toolbar, not this frame.
        toolbar.addView(view);
    }

    /**
     * 加载菜单
     */
    public void inflateMenu(int menuId) {
        // Items whose menu resource declares a RightTextMenuItemProivder get the same click
        // forwarding as items added in code; other items keep the toolbar's own handling.
        toolbar.inflateMenu(menuId);
        // 查看是否设置了ActionProvider
        int size = toolbar.getMenu().size();
        for (int i = 0; i < size; i++) {
            final MenuItem item = toolbar.getMenu().getItem(i);
            ActionProvider actionProvider = MenuItemCompat.getActionProvider(item);
            if (actionProvider != null) {
                if (actionProvider instanceof RightTextMenuItemProivder) {
                    View view = MenuItemCompat.getActionView(item);
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toolbar.getMenu().performIdentifierAction(item.getItemId(), 0);
                        }
                    });
                }
            }
        }
    }

    /**
     * 设置标题颜色
     */
    public void setTitleTextColor(@ColorInt int color) {
        // Colors the toolbar's built-in title, not the custom titleView; setExtendsTitleColor
        // colors that one.
        toolbar.setTitleTextColor(color);
    }

    /**
     * 扩展的标题颜色
     */
    public void setExtendsTitleColor(@ColorInt int color) {
        // Does nothing before the title layout is inflated.
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    /***
     * 设置头部标题
     */
    public void setTitle(int resId) {
        // Sets the toolbar's built-in title, which is separate from the custom title layout; both
        // can show at once.
        toolbar.setTitle(resId);
    }

    public void setTitle(CharSequence title) {
        toolbar.setTitle(title);
    }

    public void setSubTitle(CharSequence title) {
        toolbar.setSubtitle(title);
    }

    public void setSubTitleTextColor(@ColorInt int color) {
        toolbar.setSubtitleTextColor(color);
    }


    public void setSubtitleTextAppearance(@StyleRes int resId) {
        toolbar.setSubtitleTextAppearance(getContext(), resId);
    }

    /**
     * 设置头部logo
     */
    public void setLogo(@DrawableRes int resId) {
        toolbar.setLogo(resId);
    }

    /**
     * 设置Logo drawable
     */
    public void setLogo(@Nullable Drawable drawable) {
        toolbar.setLogo(drawable);
    }

    /***
     * 设置头部图标
     */
    public void setNavigationIcon(@DrawableRes int resId) {
        toolbar.setNavigationIcon(resId);
        // titleView is assigned together with titleLayout, so it is non-null here; the divider is
        // added only when the custom title already has text.
        if (titleLayout != null && !TextUtils.isEmpty(titleView.getText())) {
            showDividerLine();
        }
    }

    /**
     * 设置navigation drawable logo
     */
    public void setNavigationIcon(@Nullable Drawable drawable) {
        toolbar.setNavigationIcon(drawable);
        if (titleLayout != null && !TextUtils.isEmpty(titleView.getText())) {
            showDividerLine();
        }
    }

    /**
     * 设置导航栏点击侦听
     */
    public void setNavigationOnClickListener(OnClickListener listener) {
        toolbar.setNavigationOnClickListener(listener);
    }

    public Menu getMenu() {
        return toolbar.getMenu();
    }


    /****
     * 完成右边item事件绑定
     */
    public void setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener listener) {
        // Also receives taps on provider-backed action views, which reach the menu through
        // performIdentifierAction.
        toolbar.setOnMenuItemClickListener(listener);
    }

    /***
     * 标题点击回调
     */
    public interface TitleTapListener {

        /**
         * Called after the double-tap window passes with no second tap.
         */
        void onSingleTap();

        /**
         * Called on the second tap of a double tap.
         */
        void onDoubleTap();
    }
}
