/*
 * Maps price movement to colors taken from named resources: red for a rise, green for a fall and a
 * neutral color for no change. Text uses a different neutral color for no change. The double
 * overloads pick the trend from the sign of a change. getTrendBadge fills a rounded-rectangle
 * drawable with the trend color.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import com.velnorel.common.utils.DensityUtils;

/**
 * 统一获取上涨、下跌等的意境颜色
 */
public class TrendColors {

  public static int getTrendColor(Context context, Trend trend) {
    int color;
    // Color ids are looked up by name through ResourceUtil; a null trend throws when the switch is
    // reached.
    switch (trend) {
      case RISE:
        color = context.getResources().getColor(ResourceUtil.getColorResource(context, "red"));
        break;
      case FALL:
        color = context.getResources().getColor(ResourceUtil.getColorResource(context, "green"));
        break;
      case REMAIN:
        color = context.getResources().getColor(ResourceUtil.getColorResource(context, "c_aaa"));
        break;
      default:
        color = context.getResources().getColor(ResourceUtil.getColorResource(context, "c_aaa"));
        break;
    }
    return color;
  }

  public static int getTrendColor(Context context, double change) {
    // The sign decides the trend: 1.5 gives RISE, -0.5 gives FALL, and both 0 and -0.0 give
    // REMAIN; NaN fails both tests and gives FALL.
    return getTrendColor(context, change == 0 ? Trend.REMAIN : (change > 0 ? Trend.RISE : Trend.FALL));
  }

  public static int getTrendTextColor(Context context, Trend trend) {
    int color;
    switch (trend) {
      case RISE:
        color = context.getResources().getColor(ResourceUtil.getColorResource(context, "red"));
        break;
      case FALL:
        color = context.getResources().getColor(ResourceUtil.getColorResource(context, "green"));
        break;
      case REMAIN:
        // Unchanged text uses c_333 instead of the c_aaa that getTrendColor returns.
        color = context.getResources().getColor(ResourceUtil.getColorResource(context, "c_333"));
        break;
      default:
        color = context.getResources().getColor(ResourceUtil.getColorResource(context, "c_333"));
        break;
    }
    return color;
  }

  public static int getTrendTextColor(Context context, double change) {
    return getTrendTextColor(context, change == 0 ? Trend.REMAIN : (change > 0 ? Trend.RISE : Trend.FALL));
  }

  /**
   * Returns the same value as getTrendTextColor with a double.
   */
  public static int getTrendTextColorOf(Context context, double change) {
    return getTrendTextColor(context, change);
  }

  public static ShapeDrawable getTrendBadge(Context context, Trend trend) {
    // The radius is 5 converted by DensityUtils.dpToPx before being applied to every corner.
    int radius = DensityUtils.dpToPx(context, 5.0F);
    return createRoundBadge(radius, getTrendColor(context, trend));
  }

  private static ShapeDrawable createRoundBadge(int radius, int color) {
    // 顺序是：左上、右上、右下、左下
    float[] outerR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
    // Each corner takes an x and a y radius, hence eight equal values.
    RoundRectShape rr = new RoundRectShape(outerR, null, outerR);
    ShapeDrawable drawable = new ShapeDrawable(rr);
    drawable.getPaint().setColor(color);
    // Anti-aliasing smooths the edges of the rounded corners.
    drawable.getPaint().setAntiAlias(true);
    return drawable;
  }

  public enum Trend {
    RISE, FALL, REMAIN
  }
}
