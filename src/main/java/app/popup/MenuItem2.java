/*
 * Plain holder for a menu entry's title, optional right and left bitmaps, and a selected flag,
 * each exposed through a getter and setter with no checks.
 */
package app.popup;

import android.graphics.Bitmap;

/**
 * Desc: 菜单Item
 */

public class MenuItem2 {

    private String title;
    private Bitmap rightIcon;
    private Bitmap leftIcon;
    private boolean isSelected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Bitmap getRightIcon() {
        return rightIcon;
    }

    public void setRightIcon(Bitmap rightIcon) {
        this.rightIcon = rightIcon;
    }

    public Bitmap getLeftIcon() {
        return leftIcon;
    }

    public void setLeftIcon(Bitmap leftIcon) {
        this.leftIcon = leftIcon;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean selected) {
        this.isSelected = selected;
    }
}
