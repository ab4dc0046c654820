// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components.Legend), written from
// the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.components;

/**
 * The chart legend: a colour box and the label of each data set that has a label.
 */
public class Legend extends ComponentBase {

    public Legend() {
        super();
    }
}
