/*
 * Adds double-tap detection to a view by routing its touch events through a GestureDetector that
 * reports to the given listener.
 */
package app.util;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class DoubleTapHelper {
    public static View attachDoubleTap(View target, GestureDetector.OnDoubleTapListener listener) {
        View result = null;
        // A null target returns null; otherwise the same view comes back.
        if(target == null){
            return result;
        }
        result = target;
        final GestureDetector detector = new GestureDetector(target.getContext(),new GestureDetector.SimpleOnGestureListener());
        detector.setOnDoubleTapListener(listener);
        // This replaces any touch listener already set on the view.
        target.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
        return result;
    }
}
