// Stand-in for a renamed library class that app.dispatch uses: written from its calls.
package s2;

import f2.e_2;

/** A dispatcher: runs blocks in some context. */
public abstract class v_2 {

    public v_2() {
    }

    /** The immediate form of this dispatcher. */
    public abstract v_2 M();

    /** Dispatches the block in the context. */
    public abstract void a(e_2 context, Runnable block);

    /** Whether the block must be dispatched rather than run at once. */
    public boolean r(e_2 context) {
        return true;
    }
}
