// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.opengl.texture;

/** How a texture would be filtered; kept only as a name. */
public class TextureOptions {
    public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions();
}
