// Stand-in for MPAndroidChart's ChartAnimator (com.github.mikephil.charting.animation.ChartAnimator),
// written from the app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.animation;

/**
 * The animation phases the renderers scale by. The app starts no chart animation, so both phases
 * stay at 1 (everything fully drawn).
 */
public class ChartAnimator {

    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    public float getPhaseX() {
        return mPhaseX;
    }

    public float getPhaseY() {
        return mPhaseY;
    }
}
