/*
 * Feeds TimeRangeUtils session strings of comma-separated HHmm-HHmm ranges, and instants built by
 * at from today's date with the given hour and minute. isInTimeRange must include both ends of
 * each range and must reject empty, non-numeric and overnight ranges. parseTimeRanges must skip an
 * unparsable entry and return each valid range's start as today's time in epoch milliseconds.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

/**
 * Trading-session strings such as "0930-1130,1330-1500": whether a time falls in a session, and
 * the start times of the sessions today.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeRangeUtilsTest {

    private static final String SESSIONS = "0930-1130,1330-1500";

    @Test
    public void bothEndsOfASessionAreIncluded() {
        assertTrue(TimeRangeUtils.isInTimeRange(SESSIONS, at(9, 30)));
        // 11:30 is the end of the first session and still matches; 15:01 is one minute past the
        // second and does not.
        assertTrue(TimeRangeUtils.isInTimeRange(SESSIONS, at(11, 30)));
        assertTrue(TimeRangeUtils.isInTimeRange(SESSIONS, at(14, 5)));
        assertFalse(TimeRangeUtils.isInTimeRange(SESSIONS, at(12, 0)));
        assertFalse(TimeRangeUtils.isInTimeRange(SESSIONS, at(15, 1)));
    }

    @Test
    public void emptyOrMalformedSessionsNeverMatch() {
        assertFalse(TimeRangeUtils.isInTimeRange("", at(10, 0)));
        assertFalse(TimeRangeUtils.isInTimeRange("abc-def", at(10, 0)));
        // A range whose end comes before its start, 23:00 to 01:00, does not wrap past midnight,
        // so 23:30 is outside.
        assertFalse(TimeRangeUtils.isInTimeRange("2300-0100", at(23, 30)));
    }

    @Test
    public void sessionStartsAreTodayAtThatTime() {
        // The appended bad entry is dropped: two valid ranges give two starts.
        List<Long> starts = TimeRangeUtils.parseTimeRanges(SESSIONS + ",bad");
        assertEquals(2, starts.size());
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(starts.get(0));
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.DAY_OF_YEAR), first.get(Calendar.DAY_OF_YEAR));
        assertEquals(9, first.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, first.get(Calendar.MINUTE));
    }

    /**
     * Only seconds are zeroed; milliseconds keep the value Calendar.getInstance() had.
     */
    private static long at(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }
}
