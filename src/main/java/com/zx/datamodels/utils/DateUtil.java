/*
 * Static helpers for converting between Date, Calendar, Timestamp, strings and yyyyMMdd-style
 * integers, and for shifting dates or snapping them to the start of a minute, hour, day, week,
 * month or year. Most methods build a fresh Calendar in the default time zone and locale, so
 * results depend on the JVM's local zone. Formatting goes either through per-thread
 * SimpleDateFormat holders or through a new SimpleDateFormat for each call. friendlyFormat and
 * convertFromMillToAsLarge turn times and durations into Chinese display text, using the day
 * truncation and millisecond constants defined here.
 */
package com.zx.datamodels.utils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    public static final int MILLISECOND_PER_MINUTE = 60 * 1000;
    public static final long MILLISECOND_PER_HOUR = 60L * MILLISECOND_PER_MINUTE;
    public static final long MILLISECOND_PER_DAY = 24L * MILLISECOND_PER_HOUR;
    public static final long MILLISECOND_PER_WEEK = 7L * MILLISECOND_PER_DAY;
    /**
     * Month and year lengths are fixed approximations of 30 and 365 days, used only as duration
     * buckets; they do not follow the calendar.
     */
    public static final long MILLISECOND_PER_MONTH = 30L * MILLISECOND_PER_DAY;
    public static final long MILLISECOND_PER_YEAR = 365L * MILLISECOND_PER_DAY;

    public static final int HOURS_OF_DAY = 24;
    public static final int SECONDS_OF_HALF_HOUR = 30 * 60;
    public static final int SECONDS_OF_DAY = 24 * 60 * 60;


    public static final int TYPE_DAY = 1;   // 按天算日期
    public static final int TYPE_WEEK = 2;  // 按周算日期
    /**
     * Each ThreadLocal hands every thread its own SimpleDateFormat, because one SimpleDateFormat
     * instance must not be used by several threads at once; callers must call get() and not keep
     * the instance across threads.
     */
    public static final ThreadLocal<SimpleDateFormat> ymdNoDash = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyyMMdd");
        }
    };

    public static final ThreadLocal<SimpleDateFormat> ymdHmNoDash = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyMMddHHmm");
        }
    };

    public static final ThreadLocal<SimpleDateFormat> ymdHmDash = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
    };

    public static final ThreadLocal<SimpleDateFormat> mdDash = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("MM-dd");
        }
    };

    public static final ThreadLocal<SimpleDateFormat> ymdDash = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    public static final ThreadLocal<SimpleDateFormat> mdSplash = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("M/d");
        }
    };

    public static final ThreadLocal<SimpleDateFormat> ymdHmsDash = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    public static final ThreadLocal<SimpleDateFormat> hmsDash = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("HH:mm:ss");
        }
    };

    public static final ThreadLocal<SimpleDateFormat> ymdHDash = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH");
        }
    };

    public static final ThreadLocal<SimpleDateFormat> YYYY_MM_DD = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy_MM_dd");
        }
    };
    public static final ThreadLocal<SimpleDateFormat> YYYYMMDash = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM");
        }
    };
    public static final ThreadLocal<SimpleDateFormat> YYYYMMDDhmsDash = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyyMMddHHmmss");
        }
    };

    private static final ThreadLocal<SimpleDateFormat> hhmm = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("HH:mm");
        }
    };

    /**
     * Midnight 1998-01-01 in the local zone, the origin for getDayOffset. It is declared after
     * ymdDash because static fields initialize in text order and ymdDash must already exist here.
     */
    private static final long startMillis = DateUtil.toDate("1998-01-01", DateUtil.ymdDash.get()).getTime();
    private static final long hour24InMillis = 24 * 60 * 60 * 1000L;

    /**
     * Two formatter instances in one static array, so every thread that reads the array gets the
     * same two objects; main and TimeFormatter pick between them by index parity.
     */
    public static final SimpleDateFormat[] yyyyMMddFormat = {new SimpleDateFormat("yyyyMMddHHmmss"), new SimpleDateFormat("yyyyMMdd HH:mm:ss")};

    /**
     * 参数示例：20150802
     */
    public static Date int2date(int dateInt) {
        // Zero or a negative value means the current time rather than a date.
        if (dateInt <= 0)
            return new Date();
        // A value with other than eight digits, or one that does not parse, makes parse print a
        // stack trace and return null.
        return parse(String.valueOf(dateInt), "yyyyMMdd");
    }

    public static Date parse(String str, String pattern) {
        Date ret = null;
        // SimpleDateFormat is lenient by default, so an out-of-range field such as day 32 rolls
        // over into the next month instead of failing.
        DateFormat fmt = new SimpleDateFormat(pattern);
        try {
            ret = fmt.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String formatDate(Date d, String pattern) {
        if (d == null)
            d = new Date();
        DateFormat fmt = new SimpleDateFormat(pattern); // 根据Pattern格式化时间
        String ret = fmt.format(d);
        return ret;
    }

    public static int date2int(Date d) {
        if (d == null)
            d = new Date();
        String ret = formatDate(d, "yyyyMMdd");
        // For 2015-08-02 the formatted string is "20150802", giving the int 20150802.
        return Integer.valueOf(ret);
    }

    /**
     * 将 calendar 转换成 字符串
     */
    public static String toString(Calendar calendar,
                                  SimpleDateFormat simpleDateFormat) {
        return simpleDateFormat.format(calendar.getTime());
    }


    /**
     * 将时间对应的毫秒数转换成 字符串
     *
     * @param timeInMills      毫秒数
     * @param simpleDateFormat 格式
     */
    public static String toString(long timeInMills,
                                  SimpleDateFormat simpleDateFormat) {
        return simpleDateFormat.format(timeInMills);
    }

    /**
     * 将date转换成 字符串
     */
    public static String toString(Date date, SimpleDateFormat simpleDateFormat) {

        if (date == null) {
            return "";
        } else {
            return simpleDateFormat.format(date);
        }
    }

    /**
     * 将 calendar 转换成int
     */
    public static int toDayInt(Calendar calendar) {
        // Calendar months are zero-based, hence the +1: 2015-08-02 gives 2015*10000 + 8*100 + 2 =
        // 20150802.
        return calendar.get(Calendar.YEAR) * 10000
                + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DATE);
    }

    /**
     * 将 date 转换成int
     */
    public static int toDayInt(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return toDayInt(calendar);
    }

    /**
     * 将字符串转换成Date, 字符串为空时返回当前时间, 解析错误时返回null
     */
    public static Date toDate(String str, SimpleDateFormat simpleDateFormat) {

        if (StringUtils.isEmpty(str)) {
            return new Date();
        }

        try {
            return simpleDateFormat.parse(str);
        } catch (ParseException e) {
            return null;
        }
    }


    /**
     * 得到days前的日期的beginning时间.
     * eg : today 2016-01-02 20:20 days = 1, return 2016-01-01 00:00
     */
    public static Date startTimeOfDaysBefore(Date date, int days) {
        // Negative days move forward. For 2016-01-02 20:20 and days = 1, the truncated day
        // 2016-01-02 00:00 becomes 2016-01-01 00:00.
        Calendar before = truncateToDate(date);
        before.add(Calendar.DATE, -days);
        return before.getTime();
    }

    /**
     * 得到 months 月前的这个月的月初时间
     *
     * @param date 跟据date 来算
     */
    public static Date startTimeOfMonthBefore(Date date, int months) {
        Calendar before = Calendar.getInstance();
        before.setTime(date);
        // For 2016-03-15 10:00 and months = 1, this gives 2016-02-15, and the lines below move it
        // to 2016-02-01 00:00.
        before.add(Calendar.MONTH, -months);
        before.set(Calendar.DAY_OF_MONTH, 1);
        before.set(Calendar.HOUR_OF_DAY, 0);
        before.set(Calendar.MINUTE, 0);
        before.set(Calendar.SECOND, 0);
        before.set(Calendar.MILLISECOND, 0);
        return before.getTime();
    }

    /**
     * * 得到 week 周前的这一周的周一
     *
     * @param date 跟据date 来算
     */
    public static Date startTimeOfWeeksBefore(Date date, int week) {
        Calendar before = Calendar.getInstance();
        before.setFirstDayOfWeek(Calendar.MONDAY);
        before.setTime(date);
        // Going back by WEEK_OF_MONTH moves whole weeks. The week is taken to start on Monday,
        // so a Sunday input maps to the Monday six days before it.
        before.add(Calendar.WEEK_OF_MONTH, -week);
        // For Wednesday 2016-01-06 and week = 1, the add gives Wednesday 2015-12-30 and this line
        // moves it to Monday 2015-12-28.
        before.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        before.set(Calendar.HOUR_OF_DAY, 0);
        before.set(Calendar.MINUTE, 0);
        before.set(Calendar.SECOND, 0);
        before.set(Calendar.MILLISECOND, 0);
        return before.getTime();
    }

    /**
     * 得到 年前的这一年的1月1日
     *
     * @param date 跟据date 来算
     */
    public static Date startTimeOfYearsBefore(Date date, int year) {
        Calendar before = Calendar.getInstance();
        before.setTime(date);
        before.set(Calendar.HOUR_OF_DAY, 0);
        before.set(Calendar.MINUTE, 0);
        before.set(Calendar.SECOND, 0);
        before.set(Calendar.MILLISECOND, 0);
        // January 1 is set before the year shift: for 2016-07-20 and year = 1 this yields
        // 2015-01-01 00:00.
        before.set(Calendar.MONTH, 0);
        before.set(Calendar.DAY_OF_MONTH, 1);
        before.add(Calendar.YEAR, -year);
        return before.getTime();
    }

    /**
     * 得到minutes分钟前的时间.
     */
    public static Date startTimeOfMinutesBefore(Date date, int minutes) {
        Calendar before = Calendar.getInstance();
        before.setTime(date);
        // Seconds are cleared but milliseconds are kept, so the result is a whole minute only up
        // to the milliseconds.
        before.set(Calendar.SECOND, 0);
        before.add(Calendar.MINUTE, -minutes);
        return before.getTime();
    }

    /**
     * 得到hours小时前的时间.
     */
    public static Date startTimeOfHoursBefore(Date date, int hours) {
        Calendar before = Calendar.getInstance();
        before.setTime(date);
        // Minutes and seconds are cleared before the shift: 14:37:20 with hours = 2 gives 12:00:20
        // minus the seconds, that is 12:00 plus the original milliseconds.
        before.set(Calendar.MINUTE, 0);
        before.set(Calendar.SECOND, 0);
        before.add(Calendar.HOUR_OF_DAY, -hours);
        return before.getTime();
    }

    /**
     * 计算day天有多少毫秒.
     */
    public static long dayToMilliSeconds(int day) {
        // MILLISECOND_PER_DAY is a long, so the product is computed in long and large day counts
        // do not overflow int.
        return day * MILLISECOND_PER_DAY;
    }

    /**
     * @param date date
     * @return 返回date对应的分钟粒度索引, 索引格式: yyMMddHH + 0 + 分钟的十位数
     */
    public static long toMinuteIndex(Date date) {
        // "yyMMddHHmm" gives ten digits, e.g. 2015-08-02 14:37 becomes "1508021437".
        String minutesIndexStr = ymdHmNoDash.get().format(date);
        int minuteTens = Integer.valueOf(minutesIndexStr.substring(minutesIndexStr.length() - 2)) / 10; // [0, 5]
        // The last two digits are replaced with "0" plus the tens of minutes: "37" gives 3, so the
        // example yields 1508021403, and every minute from 30 to 39 shares that index.
        long minIndex = Long.valueOf(minutesIndexStr.substring(0, minutesIndexStr.length() - 2) + "0" + minuteTens);
        return minIndex;
    }

    /**
     * 返回endDate与startDate相差的天数, 如2014-10-31到2014-11-05将返回5
     */
    public static int getDayOffset(Date startDate, Date endDate) {
        // Both dates count fixed 24-hour blocks from the local 1998-01-01 midnight, so times on
        // the same local day share a block unless a clock shift lies between them.
        long start = (startDate.getTime() - startMillis) / hour24InMillis;
        long end = (endDate.getTime() - startMillis) / hour24InMillis;
        return (int) (end - start);
    }

    /**
     * 将12:00 转换成 720
     */
    public static int convertTimeStringToMinutes(String time) {
        // A string without a colon throws ArrayIndexOutOfBoundsException and a non-numeric part
        // throws NumberFormatException; segments after the second, such as seconds in "12:00:30",
        // are ignored.
        String[] segs = time.split(":");
        int hours = Integer.valueOf(segs[0]);
        int minutes = Integer.valueOf(segs[1]);
        return hours * 60 + minutes;
    }

    /**
     * 得到当前的小时*60 + 分钟
     */
    public static int getCurrentTimeMinutes() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) * 60
                + now.get(Calendar.MINUTE);
    }

    /**
     * 返回 当前时间的小时
     */
    public static int getHour(Date currentTime) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * 返回 当前时间的分钟
     */
    public static int getMinute(Date currentTime) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);
        return cal.get(Calendar.MINUTE);

    }

    /**
     * 设置当前时间的小时
     */
    public static Date setHour(int hour, Date currentTime) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);
        // Calendar is lenient by default, so an hour of 25 rolls over to 01:00 on the next day
        // rather than failing.
        cal.set(Calendar.HOUR_OF_DAY, hour);
        return cal.getTime();
    }

    /**
     * 设置当前时间的分钟
     */
    public static Date setMinute(int minte, Date currentTime) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);
        // A minute value outside 0..59 rolls over into the hour, as with setHour.
        cal.set(Calendar.MINUTE, minte);
        return cal.getTime();
    }

    /**
     * 得到当前时间
     */
    public static Timestamp getCurrentTimestamp() {
        return new Timestamp(System.currentTimeMillis());
    }

    /**
     * 距离start还有多少毫秒
     */
    public static long getCountDown(Date start) {
        // The result is negative once start has passed.
        return start.getTime() - System.currentTimeMillis();
    }

    public static long getCurrentTotalMinutes() {
        // Whole minutes since the epoch, truncated; the value does not depend on the time zone.
        return System.currentTimeMillis() / DateUtil.MILLISECOND_PER_MINUTE;
    }

    public static long getDateTotalMinutes(Date date) {
        return date.getTime() / DateUtil.MILLISECOND_PER_MINUTE;
    }

    public static String friendlyFormat(Timestamp timestamp) {
        if (timestamp == null) {
            return ":)";
        }
        // Converting to a plain Date is needed because passing the Timestamp on directly would
        // choose this same overload again and recurse.
        return friendlyFormat(new Date(timestamp.getTime()));
    }

    /**
     * 将时间显示得更友好, 若是今天显示 小时:分钟, 2分钟内显示 刚刚, 30分钟内显示 ** 分钟前,
     * 昨天显示 昨天 小时:分钟, 前天显示 前天 小时：分钟, 其余显示 年-月-日
     */
    public static String friendlyFormat(Date timestamp) {
        if (timestamp == null) {
            return ":)";
        }

        String ret = null;
        Calendar cal = Calendar.getInstance();
        // HH:mm is the default output and is kept whenever no branch below replaces it.
        ret = hhmm.get().format(timestamp);
        if (ymdDash.get().format(cal.getTime())
                .equals(ymdDash.get().format(timestamp))) { // 判断是不是今天
            // Whole hours between now and timestamp; 0 means under an hour, and a timestamp later
            // today gives 0 or a negative value.
            int hour = (int) ((cal.getTimeInMillis() - timestamp.getTime()) / (1000 * 60 * 60));
            if (hour <= 0) {// 1小时以内
                // A future timestamp makes this negative, so it falls into the "刚刚" branch.
                int minut = (int) ((cal.getTimeInMillis() - timestamp.getTime()) / (1000 * 60));
                if (minut > 30) {
                    ret = ret;
                } else if (minut < 2) {
                    ret = "刚刚";
                } else {
                    ret = minut + "分钟前";
                }

            }
        } else {
            // Both sides are truncated to local midnight before dividing, so the difference counts
            // calendar days: now 2016-01-03 09:00 and timestamp 2016-01-01 23:00 give 2 and "前天
            // 23:00".
            int days = (int) ((startTimeOfDaysBefore(cal.getTime(), 0).getTime() - startTimeOfDaysBefore(timestamp,
                    0).getTime()) / (1000 * 60 * 60 * 24));// 前天或昨天
            if (days == 1) {
                ret = "昨天 " + ret;
            } else if (days == 2) {
                ret = "前天 " + ret;
            } else {
                // Dates three or more days back, and any future date on another day, show as
                // yyyy-MM-dd.
                ret = toString(timestamp, ymdDash.get());
            }

        }
        return ret;
    }

    /**
     * 跟据date增加month个月
     */
    public static Date addMonth(Date date, int month) {
        if (date == null) {
            return null;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.add clamps the day to the target month's length, so Jan 31 plus one month lands
        // on the last day of February.
        cal.add(Calendar.MONTH, month);
        return cal.getTime();
    }

    /**
     * 跟据date增加year年
     */
    public static Date addYear(Date date, int year) {

        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.YEAR, year);
        return cal.getTime();
    }

    /**
     * 跟据date增加day天
     */
    public static Date addDay(Date date, int day) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, day);
        return cal.getTime();
    }

    /**
     * 给时间加分钟
     */
    public static Date addMinutes(Date date, int minutes) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MINUTE, minutes);
        return cal.getTime();
    }

    public static int toNumberPresentation(int y, int m, int day) {
        // Unlike the Calendar fields, m here is one-based: (2015, 8, 2) gives 20150802.
        return y * 10000 + m * 100 + day;
    }

    public static int toNumberPresentationThisMonthMin(int y, int m) {
        return y * 10000 + m * 100 + 1;
    }

    public static int toNumberPresentationThisMonthMax(int y, int m) {
        // Day 31 is used for every month, so for shorter months the value is not a real date,
        // though it is still greater than the value of any real day in that month.
        return y * 10000 + m * 100 + 31;
    }

    /**
     * 跟据date增加seconds秒
     */
    public static Date addSeconds(Date date, int seconds) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.SECOND, seconds);
        return cal.getTime();
    }


    /**
     * 根据你输入的Date来截断到DATE
     */
    private static Calendar truncateToDate(Date date) {
        // The result keeps the date's year, month and day in the local zone with all time fields
        // set to zero.
        Calendar before = Calendar.getInstance();
        before.setTime(date);
        before.set(Calendar.HOUR_OF_DAY, 0);
        before.set(Calendar.MINUTE, 0);
        before.set(Calendar.SECOND, 0);
        before.set(Calendar.MILLISECOND, 0);
        return before;
    }

    /**
     * 将英文时间转换为中文
     */
    public static String convertEnglishTimeToCH(String subTimeRepresentEn) {

        if (StringUtils.isEmpty(subTimeRepresentEn)) {
            return "";
        }

        // The match is exact and case-sensitive; any other unit gives an empty string.
        if (subTimeRepresentEn.equals("day")) {
            return "天";
        } else if (subTimeRepresentEn.equals("month")) {
            return "月";
        } else if (subTimeRepresentEn.equals("year")) {
            return "年";
        } else if (subTimeRepresentEn.equals("week")) {
            return "周";
        }

        return "";
    }

    /**
     * 传入毫秒数，返回多久时间后可购买的描述，如 3 天后可购买
     */
    public static String convertFromMillToAsLarge(Long millisLarge) {

        String strToReturn = "";

        if (millisLarge == null) {
            return strToReturn;
        }

        // The largest unit that fits is chosen and the quotient truncated: 3 days (259200000 ms)
        // is below the 30-day month but at least a day, giving "3 天后可购买".
        if (millisLarge >= MILLISECOND_PER_YEAR) {
            strToReturn = millisLarge / MILLISECOND_PER_YEAR + " 年";
        } else if (millisLarge >= MILLISECOND_PER_MONTH) {
            strToReturn = millisLarge / MILLISECOND_PER_MONTH + " 月";
        } else if (millisLarge >= MILLISECOND_PER_DAY) {
            strToReturn = millisLarge / MILLISECOND_PER_DAY + " 天";
        } else if (millisLarge >= MILLISECOND_PER_HOUR) {
            strToReturn = millisLarge / MILLISECOND_PER_HOUR + " 小时";
        } else {
            // Under one minute gives "0 分钟", and a negative value also falls through to this
            // branch.
            strToReturn = millisLarge / MILLISECOND_PER_MINUTE + " 分钟";
        }

        strToReturn += "后可购买";

        return strToReturn;
    }

    public static void main(String[] args) {
        for (int i = 0; i < 10000; ++i) {
            // Each of the 10000 threads formats the current time with one of the two shared
            // formatters in yyyyMMddFormat, chosen by index parity.
            Thread t = new Thread(new TimeFormatter(i));
            t.start();
        }
    }

    public static class TimeFormatter implements Runnable {
        private int index;

        public TimeFormatter(int i) {
            index = i;
        }

        @Override
        public void run() {
            // An even index uses the "yyyyMMddHHmmss" formatter and an odd index uses "yyyyMMdd
            // HH:mm:ss".
            String time = DateUtil.toString(Calendar.getInstance(), yyyyMMddFormat[index % 2]);
            System.out.println(time);
        }
    }
}
