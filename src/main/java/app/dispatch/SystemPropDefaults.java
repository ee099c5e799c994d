package app.dispatch;

import kotlinx.coroutines.internal.SystemPropsKt;

/**
 * The default-argument forms of SystemPropsKt.systemProp. The library's own systemProp$default
 * methods are synthetic, so Java code cannot call them; these do the same and then read the
 * property through SystemPropsKt.
 */
final class SystemPropDefaults {

    private SystemPropDefaults() {
    }

    /**
     * Bit 4 of mask stands for a left-out minValue (1), bit 8 for a left-out maxValue.
     */
    static int systemProp$default(String propertyName, int defaultValue, int minValue, int maxValue, int mask, Object marker) {
        // Bits 1 and 2 are not checked. The name and the default value always come from the
        // arguments.
        if ((mask & 4) != 0) {
            minValue = 1;
        }
        if ((mask & 8) != 0) {
            maxValue = Integer.MAX_VALUE;
        }
        return SystemPropsKt.systemProp(propertyName, defaultValue, minValue, maxValue);
    }

    /**
     * The same rule for long properties: a left-out minimum is 1L and a left-out maximum is
     * Long.MAX_VALUE.
     */
    static long systemProp$default(String propertyName, long defaultValue, long minValue, long maxValue, int mask, Object marker) {
        if ((mask & 4) != 0) {
            minValue = 1L;
        }
        if ((mask & 8) != 0) {
            maxValue = Long.MAX_VALUE;
        }
        return SystemPropsKt.systemProp(propertyName, defaultValue, minValue, maxValue);
    }
}
