// Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting.components.XAxis), written from
// the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The x axis: one label per x index, of which every mAxisLabelModulus-th is drawn.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    protected List<String> mValues = new ArrayList<String>();

    /** width of the widest label, in pixels; set by the renderer */
    public int mLabelWidth = 1;
    /** height of the labels, in pixels; set by the renderer */
    public int mLabelHeight = 1;

    /** free space between labels, in characters */
    private int mSpaceBetweenLabels = 4;

    /** draw every n-th label; computed unless labels to skip are set */
    public int mAxisLabelModulus = 1;

    private boolean mIsAxisModulusCustom = false;
    private boolean mAvoidFirstLastClipping = false;
    protected float mLabelRotationAngle = 0f;
    private XAxisPosition mPosition = XAxisPosition.TOP;

    public XAxis() {
        super();
        mYOffset = Utils.convertDpToPixel(4f);
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }

    public float getLabelRotationAngle() {
        return mLabelRotationAngle;
    }

    /**
     * @param spaceCharacters free space between two drawn labels, in characters
     */
    public void setSpaceBetweenLabels(int spaceCharacters) {
        mSpaceBetweenLabels = spaceCharacters;
    }

    public int getSpaceBetweenLabels() {
        return mSpaceBetweenLabels;
    }

    /**
     * Draws one label, then skips the given number of labels, and so on.
     */
    public void setLabelsToSkip(int count) {
        if (count < 0) {
            count = 0;
        }
        mIsAxisModulusCustom = true;
        mAxisLabelModulus = count + 1;
    }

    public boolean isAxisModulusCustom() {
        return mIsAxisModulusCustom;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        mAvoidFirstLastClipping = enabled;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return mAvoidFirstLastClipping;
    }

    public void setValues(List<String> values) {
        mValues = values == null ? new ArrayList<String>() : values;
    }

    public List<String> getValues() {
        return mValues;
    }

    /**
     * The longest label, used to measure the label width.
     */
    public String getLongestLabel() {
        String longest = "";
        for (int i = 0; i < mValues.size(); i++) {
            String text = mValues.get(i);
            if (text != null && longest.length() < text.length()) {
                longest = text;
            }
        }
        return longest;
    }
}
