/*
 * Turns BigDecimal values into display strings with at most two fraction digits and no trailing
 * zeros, or returns a fallback string for null.
 */
package app.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DecimalUtils {


    public static String formatDecimal(BigDecimal num) {
        return formatDecimalWithDefault(num, "- -");

    }

    public static String formatDecimalWithDefault(BigDecimal num, String defaultFormatValue) {
        String value;
        if (num != null) {

            value = num.toString();
            // 只去掉小数部分末尾的0
            if (value.contains(".")) {
                // Strips trailing zeros and then a dangling point, so 1.50 becomes 1.5 and 2.000
                // becomes 2.
                value = value.replaceAll("0+?$", "").replaceAll("[.]$", "");
            }
            String[] vals = value.split("\\.");

            // Only a fraction longer than two digits is reformatted with the "0.00" pattern, so
            // 3.14159 gives 3.14.
            if (vals.length != 2 || vals[1].length() > 2) {
                if (vals.length >= 2) {
                    DecimalFormat df = new DecimalFormat("0.00");
                    value = df.format(num);
                }

            }

        } else{
            value = defaultFormatValue;
        }
        return value;
    }

}
