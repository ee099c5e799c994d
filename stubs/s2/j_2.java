// Stand-in for a renamed library class that app.dispatch uses: written from its calls.
package s2;

/** Marker for a dispatcher that can run with a delay. */
public interface j_2 {
}
