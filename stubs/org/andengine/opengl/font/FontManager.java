// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.opengl.font;

/** Passed to every font; nothing is uploaded without rendering. */
public class FontManager {
}
