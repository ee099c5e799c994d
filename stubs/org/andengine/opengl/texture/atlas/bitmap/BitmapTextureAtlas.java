// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;

/** A texture that images are placed on; without rendering nothing is kept of them. */
public class BitmapTextureAtlas extends Texture {
    public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight,
            final TextureOptions pTextureOptions) {
        super(pTextureManager, pWidth, pHeight, pTextureOptions);
    }

    /** Would clear an area of the atlas; there are no pixels to clear. */
    public void addEmptyTextureAtlasSource(final int pTextureX, final int pTextureY, final int pWidth,
            final int pHeight) {
    }
}
