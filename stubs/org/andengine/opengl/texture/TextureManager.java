// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.opengl.texture;

/** Passed to every texture; nothing is uploaded without rendering. */
public class TextureManager {
}
