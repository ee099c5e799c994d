package app.dispatch;

/**
 * Reads the machine's processor count and system properties.
 */
public final class n_2 {

    private n_2() {
    }

    public static int a() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * A property that may not be read gives null, like one that is not set.
     */
    public static String b(String propertyName) {
        try {
            return System.getProperty(propertyName);
        } catch (SecurityException e) {
            return null;
        }
    }
}
