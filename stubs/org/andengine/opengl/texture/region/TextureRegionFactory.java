// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

/** Makes regions of a texture. */
public final class TextureRegionFactory {
    private TextureRegionFactory() {
    }

    public static TextureRegion extractFromTexture(final ITexture pTexture, final int pTextureX,
            final int pTextureY, final int pWidth, final int pHeight) {
        return new TextureRegion(pTexture, pTextureX, pTextureY, pWidth, pHeight);
    }
}
