// Stand-in for a renamed library class that app.dispatch uses: written from its calls.
package f2;

/** Marker for a coroutine context. */
public interface e_2 {
}
