// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.util.modifier.ease;

/** Maps the time passed within a duration to the share (0 to 1) of the change done. */
public interface IEaseFunction {
    float getPercentage(float pSecondsElapsed, float pDuration);
}
