/*
 * Data for one menu row: a title, two optional bitmaps and a selected flag. MenuPopupWindow places
 * rightIcon before the title and icon after it, and updates selected when rows are clicked or the
 * selection is cleared.
 */
package com.velnorel.base.view;

import android.graphics.Bitmap;

public class MenuPopupItem {

    private String title;
    private Bitmap icon;
    private Bitmap rightIcon;
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public Bitmap getRightIcon() {
        return rightIcon;
    }

    public void setRightIcon(Bitmap rightIcon) {
        this.rightIcon = rightIcon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
