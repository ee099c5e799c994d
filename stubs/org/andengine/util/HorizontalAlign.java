// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.util;

/** How the lines of a text are aligned; stored only. */
public enum HorizontalAlign {
    /**
     * AndEngine also has RIGHT.
     */
    LEFT,
    CENTER
}
