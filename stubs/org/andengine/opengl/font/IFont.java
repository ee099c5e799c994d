// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.opengl.font;

/** A font that measures text; Text takes its size from it. */
public interface IFont {
    float getLineHeight();

    float measureText(CharSequence pText);
}
