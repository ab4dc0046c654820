package com.velnorel.base.model;

import android.widget.TextView;

/**
 * Mutable description of one bottom-sheet button: its text, colour id, icon, type and visibility,
 * plus the TextView once one is bound through setUiBtn.
 */
public class SlideFromBottomDialogButtonModel {

    private String text;
    /**
     * Stays 0 unless set here or through the two-argument constructor.
     */
    private int colorId;
    private int icon;
    /**
     * An int with no meaning defined in this class; it is 0 until setType is called.
     */
    private int type;
    /**
     * A button starts visible, and only setVisible(false) hides it.
     */
    private boolean visible = true;
    /**
     * Unlike the plain-data fields, this holds a live view, and it stays null until setUiBtn is
     * called.
     */
    private TextView uiBtn;

    public SlideFromBottomDialogButtonModel() {
    }

    public SlideFromBottomDialogButtonModel(String text) {
        this.text = text;
    }

    public SlideFromBottomDialogButtonModel(String text, int colorId) {
        this.text = text;
        this.colorId = colorId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getColorId() {
        return colorId;
    }

    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public TextView getUiBtn() {
        return uiBtn;
    }

    public void setUiBtn(TextView uiBtn) {
        this.uiBtn = uiBtn;
    }
}
