// Stand-in for MPAndroidChart's Utils (com.github.mikephil.charting.utils.Utils), written from the
// app's callers; MPAndroidChart is not served by the registries used here.
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Text measuring, dp conversion and anchored text drawing shared by the charts.
 */
public abstract class Utils {

    private static DisplayMetrics metrics;

    public static void init(Context context) {
        if (metrics == null && context != null) {
            metrics = context.getResources().getDisplayMetrics();
        }
    }

    public static float convertDpToPixel(float dp) {
        if (metrics == null) {
            return dp;
        }
        return dp * metrics.density;
    }

    public static int calcTextWidth(Paint paint, String text) {
        if (text == null) {
            return 0;
        }
        return (int) paint.measureText(text);
    }

    public static int calcTextHeight(Paint paint, String text) {
        if (text == null) {
            return 0;
        }
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        int h = r.height();
        if (h <= 0) {
            // some text engines report no bounds; fall back to the font metrics
            Paint.FontMetrics fm = paint.getFontMetrics();
            h = (int) Math.ceil(fm.descent - fm.ascent);
        }
        return h;
    }

    /**
     * Draws text so that the point (x, y) lies at the given fraction of its box (anchor 0.5/0 is
     * the middle of the top edge), optionally rotated around that point.
     */
    public static void drawText(Canvas c, String text, float x, float y, Paint paint, PointF anchor,
                                float angleDegrees) {
        if (text == null || text.length() == 0) {
            return;
        }
        Paint.Align oldAlign = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.LEFT);
        float width = calcTextWidth(paint, text);
        float height = calcTextHeight(paint, text);
        float ax = anchor == null ? 0f : anchor.x;
        float ay = anchor == null ? 0f : anchor.y;
        // the baseline sits at the bottom of the box
        float dx = -width * ax;
        float dy = height - height * ay;
        if (angleDegrees != 0f) {
            c.save();
            c.translate(x, y);
            c.rotate(angleDegrees);
            c.drawText(text, dx, dy, paint);
            c.restore();
        } else {
            c.drawText(text, x + dx, y + dy, paint);
        }
        paint.setTextAlign(oldAlign);
    }

    /**
     * Rounds a number to one significant digit, for axis steps (e.g. 0.0734 gives 0.07).
     */
    public static float roundToNextSignificant(double number) {
        if (Double.isInfinite(number) || Double.isNaN(number) || number == 0.0) {
            return 0f;
        }
        float d = (float) Math.ceil(Math.log10(number < 0 ? -number : number));
        int pw = 1 - (int) d;
        float magnitude = (float) Math.pow(10, pw);
        long shifted = Math.round(number * magnitude);
        return shifted / magnitude;
    }

    /**
     * The number of decimals needed to show a step of the given size.
     */
    public static int getDecimals(float number) {
        float i = roundToNextSignificant(number);
        if (Float.isInfinite(i) || i == 0f) {
            return 0;
        }
        return (int) Math.ceil(-Math.log10(Math.abs(i))) + 2;
    }
}
