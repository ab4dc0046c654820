// Stand-in for MPAndroidChart's BubbleEntry (com.github.mikephil.charting.data.BubbleEntry), written
// from the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.data;

/**
 * One bubble: a value at an x index with a size.
 */
public class BubbleEntry extends Entry {

    private float mSize = 0f;

    public BubbleEntry(int xIndex, float val, float size) {
        super(val, xIndex);
        this.mSize = size;
    }

    public float getSize() {
        return mSize;
    }

}
