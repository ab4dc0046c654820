/*
 * Computes an end time by adding a count of minutes, hours, days, months or years to a start time
 * through DateUtil.
 */
package com.zx.datamodels.utils;

import java.util.Date;

public class PropsUtils {

    /**
     * 计算截止时间
     * @param startTime
     * @param duration
     * @param timeUnit minute，hour，day，month，year
     * @return
     */
    public static Date calEndTime(Date startTime,int duration,String timeUnit){
        // An unrecognized unit leaves endTime null, so the caller gets null instead of an error; a
        // null timeUnit makes the string switch throw NullPointerException.
        Date endTime = null;
        switch (timeUnit) {
            case "minute":
                endTime = DateUtil.addMinutes(startTime, duration);
                break;
            case "hour":
                // Hours are turned into minutes, so a duration of 3 becomes addMinutes(start,
                // 180).
                endTime = DateUtil.addMinutes(startTime, duration * 60);
                break;
            case "day":
                endTime = DateUtil.addDay(startTime, duration);
                break;
            case "month":
                endTime = DateUtil.addMonth(startTime, duration);
                break;
            case "year":
                endTime = DateUtil.addYear(startTime, duration);
                break;
        }

        return endTime;
    }

}
