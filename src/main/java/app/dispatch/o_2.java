package app.dispatch;

/**
 * Typed system properties with defaults. A value that is set but can't be parsed, or lies
 * outside [minValue, maxValue], is an error.
 */
public final class o_2 {

    private o_2() {
    }

    public static int a(String propertyName, int defaultValue, int minValue, int maxValue) {
        return (int) b(propertyName, (long) defaultValue, (long) minValue, (long) maxValue);
    }

    public static long b(String propertyName, long defaultValue, long minValue, long maxValue) {
        String value = n_2.b(propertyName);
        if (value == null) {
            return defaultValue;
        }
        long parsed;
        try {
            parsed = Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new IllegalStateException("System property '" + propertyName + "' has unrecognized value '" + value + "'");
        }
        if (parsed < minValue || parsed > maxValue) {
            throw new IllegalStateException("System property '" + propertyName + "' should be in range " + minValue + ".." + maxValue + ", but is '" + parsed + "'");
        }
        return parsed;
    }

    public static boolean c(String propertyName, boolean defaultValue) {
        String value = n_2.b(propertyName);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    /**
     * Bit 4 of mask stands for a left-out minValue (1), bit 8 for a left-out maxValue.
     */
    public static int d(String propertyName, int defaultValue, int minValue, int maxValue, int mask, Object marker) {
        if ((mask & 4) != 0) {
            minValue = 1;
        }
        if ((mask & 8) != 0) {
            maxValue = Integer.MAX_VALUE;
        }
        return a(propertyName, defaultValue, minValue, maxValue);
    }

    public static long e(String propertyName, long defaultValue, long minValue, long maxValue, int mask, Object marker) {
        if ((mask & 4) != 0) {
            minValue = 1L;
        }
        if ((mask & 8) != 0) {
            maxValue = Long.MAX_VALUE;
        }
        return b(propertyName, defaultValue, minValue, maxValue);
    }
}
