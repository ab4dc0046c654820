// Stand-in for MPAndroidChart's IDataSet (com.github.mikephil.charting.interfaces.datasets.IDataSet),
// written from the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * A labelled series of entries drawn against one y axis.
 */
public interface IDataSet<T extends Entry> {

    float getYMin();

    float getYMax();

    int getEntryCount();

    /**
     * Sets the y minimum and maximum from the entries whose x index lies in [start, end].
     */
    void calcMinMax(int start, int end);

    /**
     * The entry at the given x index, or the one nearest to it; null when the set is empty.
     */
    T getEntryForXIndex(int xIndex);

    T getEntryForIndex(int index);

    int getEntryIndex(Entry e);

    String getLabel();

    boolean isHighlightEnabled();

    void setHighlightEnabled(boolean enabled);

    boolean isDrawValuesEnabled();

    void setDrawValues(boolean enabled);

    List<Integer> getColors();

    int getColor();

    int getColor(int index);

    YAxis.AxisDependency getAxisDependency();

    void setAxisDependency(YAxis.AxisDependency dependency);

    ValueFormatter getValueFormatter();

    void setValueFormatter(ValueFormatter f);

    int getValueTextColor();

    void setValueTextColor(int color);

    float getValueTextSize();

    void setValueTextSize(float size);

    boolean isVisible();

    void setVisible(boolean visible);
}
