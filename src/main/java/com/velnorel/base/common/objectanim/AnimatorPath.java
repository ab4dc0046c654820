package com.velnorel.base.common.objectanim;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The points an ObjectAnimator walks through with PathEvaluator, in the order they were added.
 */
public class AnimatorPath {

    private ArrayList<PathPoint> points = new ArrayList<PathPoint>();

    public void moveTo(float x, float y) {
        points.add(PathPoint.moveTo(x, y));
    }

    public void lineTo(float x, float y) {
        points.add(PathPoint.lineTo(x, y));
    }

    public Collection<PathPoint> getPoints() {
        return points;
    }
}
