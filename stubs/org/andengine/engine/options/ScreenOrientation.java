// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.engine.options;

/** The orientation the game asks for. */
public enum ScreenOrientation {
    /**
     * AndEngine also has fixed and portrait orientations.
     */
    LANDSCAPE_SENSOR
}
