/*
 * Gives Java code static access to the coroutine library's system property readers. It exposes the
 * default parallelism as the processor count, plus typed lookups for int, long, String and boolean
 * properties.
 */
package app.dispatch;

import kotlinx.coroutines.internal.SystemPropsKt;

/**
 * Every method forwards its arguments unchanged to SystemPropsKt (the $default forms through
 * SystemPropDefaults, as Java cannot call the library's own) and adds no checks of its own.
 */
public abstract class SystemProps {

    /**
     * Returns the library's available-processor count, so the default parallelism is exactly that
     * count.
     */
    public static final int getSYSTEM_PROP_DEFAULT_PARALLELISM() {
        return SystemPropsKt.getAVAILABLE_PROCESSORS();
    }

    public static final int systemProp(String propertyName, int defaultValue, int minValue, int maxValue) {
        return SystemPropsKt.systemProp(propertyName, defaultValue, minValue, maxValue);
    }

    public static final long systemProp(String propertyName, long defaultValue, long minValue, long maxValue) {
        return SystemPropsKt.systemProp(propertyName, defaultValue, minValue, maxValue);
    }

    public static final String systemProp(String propertyName) {
        return SystemPropsKt.systemProp(propertyName);
    }

    public static final boolean systemProp(String propertyName, boolean defaultValue) {
        return SystemPropsKt.systemProp(propertyName, defaultValue);
    }

    /**
     * mask and marker follow the Kotlin default-argument calling convention: set bits in mask mark
     * the parameters to be replaced by their declared defaults.
     */
    public static int systemProp$default(String propertyName, int defaultValue, int minValue, int maxValue, int mask, Object marker) {
        return SystemPropDefaults.systemProp$default(propertyName, defaultValue, minValue, maxValue, mask, marker);
    }

    public static long systemProp$default(String propertyName, long defaultValue, long minValue, long maxValue, int mask, Object marker) {
        return SystemPropDefaults.systemProp$default(propertyName, defaultValue, minValue, maxValue, mask, marker);
    }
}
