/*
 * Plain JUnit tests, without Robolectric, of NumberFormatter's static methods for large amounts
 * with units, fixed or trimmed decimals, percentages, and the dash shown for missing or zero
 * values.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * How amounts and rates are shown: units for large numbers, two decimals, and a dash for no value.
 */
public class NumberFormatterTest {

    @Test
    public void largeNumbersGetChineseUnits() {
        // 123456789 / 10^8 = 1.2345…, shown as 1.23 with 亿; 123456 / 10^4 = 12.3456, rounded to
        // 12.35 with 万; 9999.5 is below 10^4 and gets no unit.
        assertEquals("1.23亿", NumberFormatter.formatLargeNumber(123456789));
        assertEquals("12.35万", NumberFormatter.formatLargeNumber(123456));
        assertEquals("9999.5", NumberFormatter.formatLargeNumber(9999.5));
        // Zero with the flag true gives the dash instead of a number.
        assertEquals("- -", NumberFormatter.formatWithUnits(0, true));
    }

    @Test
    public void decimalsAreRoundedOrTrimmed() {
        // formatTwoDecimals pads 2.5 to 2.50, while formatTrimmedDecimal keeps 2.5.
        assertEquals("3.14", NumberFormatter.formatTwoDecimals(3.14159));
        assertEquals("2.50", NumberFormatter.formatTwoDecimals(2.5));
        assertEquals("2.5", NumberFormatter.formatTrimmedDecimal(2.5, false, false, "- -"));
        // 1.2346 to three places rounds on the fourth digit, 6, up to 1.235.
        assertEquals("1.235", NumberFormatter.formatToPrecision(1.2346, 3));
    }

    @Test
    public void missingValuesShowADash() {
        assertEquals("- -", NumberFormatter.formatPercentOrDash(null));
        assertEquals("1.50%", NumberFormatter.formatPercentOrDash(1.5));
        assertEquals("- -", NumberFormatter.formatValueOrDash(null));
        // Here 0.0 counts as no value and gives the dash, as null does for the other methods.
        assertEquals("- -", NumberFormatter.formatNonZeroTwoDecimalsOrDash(0.0));
        assertEquals("n/a", NumberFormatter.valueOrFallback(null, "n/a"));
        assertEquals(0.0, NumberFormatter.valueOrZero(null), 0.0);
        assertEquals("- -", NumberFormatter.formatBigDecimal(null));
    }
}
