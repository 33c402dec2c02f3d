package util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class MoneyUtils {

    private MoneyUtils() {
    }

    /**
     * Converts a store amount in micro-units to currency units, e.g. 990000 / 1000000.0 = 0.99.
     * Trailing zeros are dropped.
     */
    public static BigDecimal fromMicros(long micros, double unit) {
        BigDecimal value = BigDecimal.valueOf(micros).divide(BigDecimal.valueOf(unit), 6, RoundingMode.HALF_UP)
                .stripTrailingZeros();
        return value.scale() < 0 ? value.setScale(0) : value;
    }
}
