package app.dispatch;

import app.dispatch.n_2;
import app.dispatch.o_2;

/**
 * Every method forwards its arguments unchanged to n_2 or o_2 and adds no checks of its own.
 */
public abstract class SystemProps {

    public static final int getSYSTEM_PROP_DEFAULT_PARALLELISM() {
        return n_2.a();
    }

    public static final int systemProp(String propertyName, int defaultValue, int minValue, int maxValue) {
        return o_2.a(propertyName, defaultValue, minValue, maxValue);
    }

    public static final long systemProp(String propertyName, long defaultValue, long minValue, long maxValue) {
        return o_2.b(propertyName, defaultValue, minValue, maxValue);
    }

    public static final String systemProp(String propertyName) {
        return n_2.b(propertyName);
    }

    public static final boolean systemProp(String propertyName, boolean defaultValue) {
        return o_2.c(propertyName, defaultValue);
    }

    /**
     * mask and marker are passed through untouched; this class never reads them.
     */
    public static int systemProp$default(String propertyName, int defaultValue, int minValue, int maxValue, int mask, Object marker) {
        return o_2.d(propertyName, defaultValue, minValue, maxValue, mask, marker);
    }

    public static long systemProp$default(String propertyName, long defaultValue, long minValue, long maxValue, int mask, Object marker) {
        return o_2.e(propertyName, defaultValue, minValue, maxValue, mask, marker);
    }
}
