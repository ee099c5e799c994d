// Stand-in for a renamed library class that app.dispatch uses: written from its calls.
package d2;

/** Thrown on a path that cannot be reached. */
public class c_2 extends RuntimeException {

    public c_2() {
    }
}
