// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.input.touch.detector;

import org.andengine.input.touch.TouchEvent;

/** Recognises a gesture from the touches it is handed. */
public abstract class BaseDetector {
    /** Returns true when the touch was used. */
    public abstract boolean onTouchEvent(TouchEvent pTouchEvent);

    /** Forgets the gesture in progress. */
    public abstract void reset();
}
