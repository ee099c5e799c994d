// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.entity.text;

/** Whether a text breaks its lines to fit its auto-wrap width: not at all, or between words. */
public enum AutoWrap {
    /**
     * AndEngine also has LETTERS and CJK; this stub does not.
     */
    NONE,
    WORDS
}
