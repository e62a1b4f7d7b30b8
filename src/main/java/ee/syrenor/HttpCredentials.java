/*
 * Holds shared constants: a default rate of 15.0 as a BigDecimal, three label fields that the
 * static block sets to null, and a two-element label array.
 */
package ee.syrenor;

import java.math.BigDecimal;

public class HttpCredentials {
    public static final BigDecimal defaultRate = BigDecimal.valueOf(15.0d);
    public static final String labelFirst;
    public static final String labelSecond;
    public static final String labelThird;
    public static final String[] labels;

    static {
        labelFirst = null;
        labelSecond = null;
        labelThird = null;
        labels = new String[]{"E-raamat:", "E-ajakiri:"};
    }
}
