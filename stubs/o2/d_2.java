// Stand-in for a renamed library class that app.dispatch uses: written from its calls.
package o2;

/** Range helpers. */
public final class d_2 {

    private d_2() {
    }

    /** The value, at least the minimum. */
    public static int a(int value, int minimum) {
        return Math.max(value, minimum);
    }
}
