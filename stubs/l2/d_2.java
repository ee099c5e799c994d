// Stand-in for a renamed library class that app.dispatch uses: written from its calls.
package l2;

/** String helpers. */
public final class d_2 {

    private d_2() {
    }

    /** Concatenates the two. */
    public static String j(String a, Object b) {
        return a + b;
    }
}
