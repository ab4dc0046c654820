// Stand-in for MPAndroidChart's BarLineScatterCandleBubbleDataProvider (com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider),
// written from the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;

/**
 * What renderers read from a chart with x and y axes.
 */
public interface BarLineScatterCandleBubbleDataProvider extends ChartInterface {

    Transformer getTransformer(YAxis.AxisDependency axis);

    int getLowestVisibleXIndex();

    int getHighestVisibleXIndex();

    int getMaxVisibleCount();
}
