package com.velnorel.base.common.objectanim;

import android.animation.TypeEvaluator;

/**
 * Evaluates the position between two PathPoints: a LINE end point is reached along the straight
 * line from the start point, a MOVE end point is jumped to.
 */
public class PathEvaluator implements TypeEvaluator<PathPoint> {

    @Override
    public PathPoint evaluate(float t, PathPoint startValue, PathPoint endValue) {
        if (endValue.mOperation == PathPoint.LINE) {
            float x = startValue.mX + t * (endValue.mX - startValue.mX);
            float y = startValue.mY + t * (endValue.mY - startValue.mY);
            return PathPoint.moveTo(x, y);
        }
        return PathPoint.moveTo(endValue.mX, endValue.mY);
    }
}
