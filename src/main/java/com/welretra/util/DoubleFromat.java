/*
 * Formats a double as fixed-point text; BigDecimal.valueOf uses the double's shortest decimal
 * string, so 1.005 is rounded as written.
 */
package com.welretra.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DoubleFromat {

    /**
     * 四舍五入保留 scale 位小数, 如 fromat(1.005, 2) → "1.01"
     */
    public static String fromat(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
}
