/*
 * Parses comma-separated ranges of the form start-end, where each bound is an hour-minute number
 * such as 930 or 1130. parseTimeRanges turns each range's start into a timestamp for today at that
 * time. isInTimeRange checks whether a timestamp's HHmm value falls inside any of the ranges. Both
 * methods skip malformed entries.
 */
package app.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 时间段解析
 */
public class TimeRangeUtils {

  /**
   * 解析时间段的开始时间，返回的值是当天的具体时间(取小时、分)
   */
  public static List<Long> parseTimeRanges(String str) {
    List<Long> result = new ArrayList<>();
    if (!TextUtils.isEmpty(str)) {
      String[] array = str.split(",");
      for (int i = 0; i < array.length; i++) {
        // Entries that do not split into exactly two parts are skipped; for example,
        // "930-1130,1300-1500" yields two start times.
        if (!TextUtils.isEmpty(array[i]) && array[i].contains("-")) {
          String[] innerArray = array[i].split("-");
          if (innerArray.length == 2) {
            try {
              // Only the start bound is used, and an entry whose parsing fails is dropped without
              // notice.
              String hourStr = DateUtil.formatHourMinute(Integer.parseInt(innerArray[0]));
              Date d = new SimpleDateFormat("HH:mm").parse(hourStr);
              Date currentDate = new Date();
              // Parsing only HH:mm gives a date of 1 January 1970; copying today's year, month and
              // day makes it a timestamp for today in the default time zone.
              d.setYear(currentDate.getYear());
              d.setMonth(currentDate.getMonth());
              d.setDate(currentDate.getDate());
              d.setSeconds(0); // 秒钟置位0
              result.add(d.getTime());
            } catch (Exception e) {
              ;
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * 解析时间段是否包含某个时间
   */
  public static boolean isInTimeRange(String str, long time) {
    boolean result = false;
    if (!TextUtils.isEmpty(str)) {
      Date d = new Date(time);
      // The time becomes an HHmm number, so 10:15 turns into 1015 and can be compared directly
      // with bounds like 930-1130.
      int timeInt = Integer.parseInt(new SimpleDateFormat("HHmm").format(d));
      String[] array = str.split(",");
      for (int i = 0; i < array.length; i++) {
        if (!TextUtils.isEmpty(array[i]) && array[i].contains("-")) {
          String[] innerArray = array[i].split("-");
          if (innerArray.length == 2) {
            // -1 marks a bound that failed to parse, and such entries are skipped.
            int min = -1;
            int max = -1;
            try {
              min = Integer.parseInt(innerArray[0]);
              max = Integer.parseInt(innerArray[1]);
            } catch (Exception e) {
              ;
            }
            if (min != -1 && max != -1) {
              // Both bounds are inclusive, and a range whose start is greater than its end matches
              // nothing.
              if (timeInt >= min && timeInt <= max) {
                return true;
              }
            }
          }
        }
      }
    }
    return result;
  }
}
