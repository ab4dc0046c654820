/*
 * Converts second-based Unix timestamps, Calendar values and packed decimal integers into display
 * strings, mostly Chinese month, weekday and relative-time labels. Every formatted date or clock
 * time goes through formatTimestamp and its one shared SimpleDateFormat, whose pattern is reset on
 * each call; formatDate, formatRelativeTime and formatRelativeDay all reach it that way. The day
 * tests isToday and isYesterday build Calendars in the default time zone and compare them with
 * isSameDay, and the relative formatters pick their wording from those tests. The integer
 * formatters split values such as 93005 or 20121010 by division and remainder and zero-pad the
 * parts.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * Shared by every formatTimestamp call, which overwrites its pattern each time, so no caller
     * may rely on the pattern a previous call left behind.
     */
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    
    /**
     * 月份
     * 
     * @param month 月，从0到11
     * @return
     */
    public static String getChineseMonthName(int month) {
        // The index follows Calendar.MONTH, where 0 is January; any value outside 0 to 11 falls
        // through the switch and returns null.
        String s = null;
        switch (month) {
        case 0:
            s = "一月";
            break;
        case 1:
            s = "二月";
            break;
        case 2:
            s = "三月";
            break;
        case 3:
            s = "四月";
            break;
        case 4:
            s = "五月";
            break;
        case 5:
            s = "六月";
            break;
        case 6:
            s = "七月";
            break;
        case 7:
            s = "八月";
            break;
        case 8:
            s = "九月";
            break;
        case 9:
            s = "十月";
            break;
        case 10:
            s = "十一月";
            break;
        case 11:
            s = "十二月";
            break;
        }
        return s;
    }
    
    /**
     * 星期
     * 
     * @param day 日，从1到7
     * @return
     */
    public static String getChineseWeekdayName(int day) {
        // Values follow Calendar.DAY_OF_WEEK, where 1 is Sunday, so 1 gives 星期日 and 7 gives 星期六;
        // any other value returns null.
        String s = null;
        switch (day) {
        case 1:
            s = "星期日";
            break;
        case 2:
            s = "星期一";
            break;
        case 3:
            s = "星期二";
            break;
        case 4:
            s = "星期三";
            break;
        case 5:
            s = "星期四";
            break;
        case 6:
            s = "星期五";
            break;
        case 7:
            s = "星期六";
            break;
        }
        return s;
    }

    /**
     * 格式化时间戳特定格式 yyyy-MM-dd HH:mm:ss
     * 
     * @param timestamp
     * @return
     */
    public static String formatTimestamp(long timestamp) {
        // A null pattern makes the two-argument overload use yyyy-MM-dd HH:mm:ss.
        return formatTimestamp(timestamp, null);
    }

    /**
     * 格式化日期特定格式 yyyy-MM-dd HH:mm:ss
     * 
     * @param time
     * @return
     */
    public static String formatDate(Date time) {
        return formatDate(time, null);
    }

    /**
     * 格式化日期
     * 
     * @param time
     * @param pattern
     * @return
     */
    public static String formatDate(Date time, String pattern) {
        // A null date gives an empty string instead of a formatted value.
        if (time == null)
            return "";
        // Milliseconds are cut to whole seconds here and multiplied back in formatTimestamp, so
        // the sub-second part is lost: 1500 ms is printed as if it were 1000 ms.
        return formatTimestamp(time.getTime() / 1000, pattern);
    }

    /**
     * @param timestamp 时间戳 (秒)
     * @param pattern 若为null，则为pattern为: yyyy-MM-dd HH:mm:ss
     * @return
     */
    public static String formatTimestamp(long timestamp, String pattern) {
        // The pattern is applied before every format so that one left by an earlier call, such as
        // HH:mm from formatRelativeTime, does not carry into this one.
        if (pattern == null)
            dateTimeFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
        else
            dateTimeFormat.applyPattern(pattern);
        // Seconds are turned back into milliseconds as a long; the output uses the default locale
        // and time zone.
        return dateTimeFormat.format(new Date(timestamp * 1000));
    }

    /**
     * 是否为当前时间的当天
     * 
     * @param timestamp 秒为单位
     * @return
     */
    public static boolean isToday(long timestamp) {
        // Both calendars use the default time zone, so today means the local calendar day, not the
        // last 24 hours.
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTimeInMillis(timestamp * 1000);
        return isSameDay(targetCalendar, Calendar.getInstance());
    }

    /**
     * 是否为当前时间的前一天
     * 
     * @param timestamp 秒为单位
     * @return
     */
    public static boolean isYesterday(long timestamp) {
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTimeInMillis(timestamp * 1000);

        Calendar yestodayCalendar = Calendar.getInstance();
        // Calendar.add rolls across month and year ends, so on January 1 this gives December 31 of
        // the previous year.
        yestodayCalendar.add(Calendar.DATE, -1);

        return isSameDay(targetCalendar, yestodayCalendar);
    }

    /**
     * 当前时间是否为同一天
     * 
     * @param calendar1
     * @param calendar2
     * @return
     */
    public static boolean isSameDay(Calendar calendar1, Calendar calendar2) {
        // Null on either side counts as not the same day.
        if (calendar1 == null || calendar2 == null) {
            return false;
        }

        // Each calendar's fields are read in its own time zone; year, month and day of month must
        // all match.
        if (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)
                && calendar1.get(Calendar.DATE) == calendar2.get(Calendar.DATE)) {
            return true;
        }
        return false;
    }
    
    /**
     * 时间戳是否是同一年
     * 
     * @param timestamp 秒为单位
     * @return
     */
    public static boolean isSameYear(long timestamp) {
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTimeInMillis(timestamp * 1000);

        Calendar currentCalendar = Calendar.getInstance();

        // Only the year field is compared, so any moment in the current local calendar year
        // matches, future ones included.
        return targetCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR);
    }
    
    /**
     * 与当前时间相对间隔时间<br/>
     * <p>
     * 30秒前<br/>
     * 5分钟前<br/>
     * 5小时前<br/>
     * 昨天23:13<br/>
     * 09-12 12:34<br/>
     * 2011-11-11<br/>
     * </p>
     * 
     * @param timestamp 时间戳 (秒)
     * @return
     */
    public static String formatRelativeTime(long timestamp) {
        long currentTime = System.currentTimeMillis() / 1000;
        // Positive when the timestamp is in the past; a timestamp ahead of the device clock gives
        // a negative value.
        long distanceTime = currentTime - timestamp;

        // Future times and a zero distance are both shown as 1秒前, so the label never shows 0 or a
        // negative count.
        if (distanceTime < 0)
            return "1秒前";
        if (distanceTime == 0)
            return "1秒前";
        // Each band truncates: 59 seconds prints 59秒前, 3599 seconds prints 59分钟前, and 7300 seconds
        // prints 2小时前.
        if (distanceTime < 60)
            return distanceTime + "秒前";
        else if (distanceTime < 60 * 60) {
            return (distanceTime / 60) + "分钟前";
        } else if (distanceTime < 60 * 60 * 24) {
            return (distanceTime / 60 / 60) + "小时前";

        } else {
            // Past 24 hours the calendar date decides: a time 30 hours ago that fell on
            // yesterday's date gets 昨天 plus HH:mm, older times in this year get MM-dd HH:mm, and
            // earlier years get the full date.
            if (isYesterday(timestamp)) {
                return "昨天 " + formatTimestamp(timestamp, "HH:mm");
            } else if (isSameYear(timestamp)) {
                return formatTimestamp(timestamp, "MM-dd HH:mm");
            } else {
                return formatTimestamp(timestamp, "yyyy-MM-dd");
            }
        }
    }
    
    /**
     * 相对的天 (今天、昨天、11-20)
     * 
     * @param timestamp 时间戳 (秒)
     * @return
     */
    public static String formatRelativeDay(long timestamp) {
        // Today is tested first, then yesterday; any other day, past or future, falls back to
        // month and day.
        if (isToday(timestamp))
            return "今天";
        if (isYesterday(timestamp))
            return "昨天";
        return formatTimestamp(timestamp, "MM-dd");
    }
    
    /**
     * 格式化时间点(秒) HH:mm:ss
     * 
     * @param timeOfDay 时间点(秒)  000000 - 235959
     * @param isSecondwithSecond
     */
    public static String formatTimeOfDay(int timeOfDay,boolean isSecondwithSecond) {
        // Example: 93005 splits into second 5, minute 30 and hour 9 and prints 09:30:05, or 09:30
        // when seconds are not wanted; the modulo on the hour drops any digits above the sixth.
        int second = timeOfDay % 100;
        int minute = (timeOfDay / 100) % 100;
        int hour = (timeOfDay / 10000) % 100;
        String sHour = String.valueOf(hour);
        String sMinute = String.valueOf(minute);
        String sSecond = String.valueOf(second);

        // Only single-digit parts are padded and no range check is made, so a minute part of 99
        // prints as 99.
        if (sHour.length() == 1) {
            sHour = "0" + sHour;
        }

        if (sMinute.length() == 1) {
            sMinute = "0" + sMinute;
        }
        if (sSecond.length() == 1) {
            sSecond = "0" + sSecond;
        }
        
        if(isSecondwithSecond)
            return sHour+":"+sMinute+":"+sSecond;
        else
            return sHour+":"+sMinute;
    }
    
    /** 格式化时间点(分) HH:mm */
    public static String formatHourMinute(int timeHourMinute) {
        // Example: 905 gives minute 5 and hour 9, printed as 09:05.
        int minute = timeHourMinute % 100;
        int hour = (timeHourMinute / 100) % 100;

        String sHour = String.valueOf(hour);
        String sMinute = String.valueOf(minute);

        if (sHour.length() == 1) {
            sHour = "0" + sHour;
        }

        if (sMinute.length() == 1) {
            sMinute = "0" + sMinute;
        }

        return sHour + ":" + sMinute;
    }
    
    /** 格式化时间点(秒) HH:mm:ss */
    public static String formatHourMinuteSecond(int timeHourMinuteSecond) {
        // Same split as formatTimeOfDay, with seconds always shown: 235959 prints 23:59:59.
        int second = timeHourMinuteSecond % 100;
        int minute = (timeHourMinuteSecond / 100) % 100;
        int hour = (timeHourMinuteSecond / 10000) % 100;
        String sHour = String.valueOf(hour);
        String sMinute = String.valueOf(minute);
        String sSecond = String.valueOf(second);

        if (sHour.length() == 1) {
            sHour = "0" + sHour;
        }

        if (sMinute.length() == 1) {
            sMinute = "0" + sMinute;
        }
        if (sSecond.length() == 1) {
            sSecond = "0" + sSecond;
        }
        
        return sHour+":"+sMinute+":"+sSecond;
    }
    
    /**
     * 格式化时间点
     * 
     * @param timePoint 时间点 yyyyMMdd，如20121010
     * @param isYearWithYear
     * @param isDayWithDay
     * @return
     */
    public static String formatDateNumber(int timePoint,boolean isYearWithYear,boolean isDayWithDay) {
        // Zero means no date and returns the placeholder string instead of numbers.
        if (timePoint == 0)
            return "- -";
        // Example: 20121010 gives day 10, month 10 and year 2012; with both flags set it prints
        // 2012-10-10, without the year 10-10, and without the day 2012-10.
        int day = timePoint % 100;
        int month = (timePoint / 100) % 100;
        int year = timePoint / 10000;
        // The year is not padded, so 5000101 splits into year 500 and prints as 500-01-01.
        String sYear = String.valueOf(year);
        String sMonth = String.valueOf(month);
        String sDay = String.valueOf(day);

        if (sMonth.length() == 1)
            sMonth = "0" + sMonth;

        if (sDay.length() == 1)
            sDay = "0" + sDay;

        String result = "";
        if (isYearWithYear) {
            result = result + sYear + "-";
        }
        
        result = result + sMonth;
        if (isDayWithDay) {
            result = result +"-" + sDay;
        }
        return result;
    }
    
    /**
     * 格式化全日期 2013-02-03
     * 
     * @param timePoint
     * @return
     */
    public static String formatFullDate(int timePoint) {
        // Both flags are on, so 20130203 prints 2013-02-03.
        return formatDateNumber(timePoint, true, true);
    }
}
