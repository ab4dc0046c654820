/*
 * Builds a grid of menu cells from MenuItem objects and later updates their badges.
 * layoutMenuItems clears this layout and adds one horizontal row per line, with 1 px divider views
 * between rows and between cells. createMenuItemView inflates each cell and tags it with the
 * item's tag. setRedDotVisible and setDigitBadge find a cell through findViewWithTag, so they
 * depend on layoutMenuItems having built a cell with that tag.
 */
package com.velnorel.youbiquan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import java.util.ArrayList;
import java.util.List;

public class MineMenuGridLayout extends LinearLayout {

    public MineMenuGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MineMenuGridLayout(Context context) {
        super(context);
    }

    /**
     * 按每行列数将菜单项排成网格, 返回已添加的菜单项视图.
     */
    public List<View> layoutMenuItems(List<MenuItem> menuItems, int columnsPerRow) {
        // Old rows are removed first, so a null or empty list leaves the layout empty and returns
        // null rather than an empty list.
        this.removeAllViews();
        if (menuItems == null || menuItems.size() == 0) {
            return null;
        }
        List<View> menuItemViews = new ArrayList<View>();
        final int itemCount = menuItems.size();
        // totalItemCount保证每行的列数一致, 不足的部分不显示
        int totalItemCount = menuItems.size() % columnsPerRow != 0 ? (menuItems.size() / columnsPerRow + 1) * columnsPerRow : itemCount;
        LinearLayout rowLayout = null;
        for (int i = 0; i < totalItemCount; i++) {
            // A new row starts at each multiple of columnsPerRow. With 9 slots and 3 columns, rows
            // start at 0, 3 and 6, and a divider goes before every row but the first.
            if (i % columnsPerRow == 0) {
                rowLayout = new LinearLayout(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                );
                rowLayout.setOrientation(HORIZONTAL);
                rowLayout.setLayoutParams(layoutParams);
                if (i != 0) {
                    View rowDivider = new View(getContext());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    rowDivider.setLayoutParams(lp);
                    rowDivider.setBackgroundColor(getResources().getColor(R.color.divider));
                    this.addView(rowDivider);
                }
                this.addView(rowLayout);
            }
            // Slots past the end of the list get null, which createMenuItemView turns into an
            // invisible cell that still takes its space in the row.
            MenuItem menuItem = i <= menuItems.size() - 1 ? menuItems.get(i) : null;
                View menuItemView = createMenuItemView(menuItem);
                // createMenuItemView never returns null, so placeholders are added as well and
                // also appear in the returned list.
                if (menuItemView != null) {
                    rowLayout.addView(menuItemView);
                    int vIndex = i % columnsPerRow;
                    // No column divider follows the last cell of a row. With 3 columns, the row
                    // holds cells at indices 0, 2 and 4 and dividers at 1 and 3.
                    if (vIndex != columnsPerRow - 1) {
                        View columnDivider = new View(getContext());
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
                        columnDivider.setLayoutParams(lp);
                        columnDivider.setBackgroundColor(getResources().getColor(R.color.divider));
                        rowLayout.addView(columnDivider);
                    }
                    menuItemViews.add(menuItemView);
                }

        }
        return menuItemViews;
    }

    public View createMenuItemView(MenuItem menuItem) {
        View menuItemView;
        if (menuItem == null) {
            menuItemView = LayoutInflater.from(getContext()).inflate(R.layout.row_menu_item, this, false);
            // INVISIBLE rather than GONE, so the placeholder keeps its size in the row.
            menuItemView.setVisibility(INVISIBLE);
        } else {
            menuItemView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.row_menu_item, this, false);
            TextView title = (TextView) menuItemView.findViewById(R.id.menu_title);
            ImageView icon = (ImageView) menuItemView.findViewById(R.id.menu_icon);
            TextView digitBadge = (TextView) menuItemView.findViewById(R.id.menu_digit_badge);
            TextView redDotBadge = (TextView) menuItemView.findViewById(R.id.menu_badge_red_dot);
            menuItemView.setTag(menuItem.tag);
            if (menuItem.title != null) {
                title.setText(menuItem.title);
            }
            if (menuItem.clickListener != null) {
                menuItemView.setOnClickListener(menuItem.clickListener);
            }
            // Only a positive resource id shows the icon; 0 or below hides it.
            if (menuItem.iconResId > 0) {
                icon.setVisibility(VISIBLE);
                icon.setImageResource(menuItem.iconResId);
            } else {
                icon.setVisibility(GONE);
            }
            if (menuItem.showRedDot) {
                redDotBadge.setVisibility(VISIBLE);
            } else {
                redDotBadge.setVisibility(GONE);
            }
            // Any non-zero count, including a negative one, shows the digit badge with that
            // number.
            if (menuItem.badgeCount == 0) {
                digitBadge.setVisibility(GONE);
            } else {
                digitBadge.setVisibility(VISIBLE);
                digitBadge.setText(String.valueOf(menuItem.badgeCount));
            }
        }
        return menuItemView;
    }

    public void setRedDotVisible(String menuItemTag, boolean visible) {
        View badgeView = findViewWithTag(menuItemTag).findViewById(R.id.menu_badge_red_dot);
        badgeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDigitBadge(String menuItemTag, int badgeNum) {
        TextView badgeView = (TextView) findViewWithTag(menuItemTag).findViewById(R.id.menu_digit_badge);
        // Unlike createMenuItemView, a count of zero or below hides the badge here, and the text
        // is set either way.
        badgeView.setVisibility(badgeNum > 0 ? View.VISIBLE : View.GONE);
        badgeView.setText(String.valueOf(badgeNum));
    }

    /**
     * A plain holder that createMenuItemView reads once, so changing its fields later does not
     * update a cell already built. The constructor leaves badgeCount at 0 and showRedDot at false.
     */
    public static class MenuItem {
        public String tag;
        public String title;
        public int iconResId;
        public int badgeCount;
        public boolean showRedDot;
        public OnClickListener clickListener;

        public MenuItem(String tag, String title, int iconResId, OnClickListener clickListener) {
            this.tag = tag;
            this.title = title;
            this.iconResId = iconResId;
            this.clickListener = clickListener;
        }
    }
}
