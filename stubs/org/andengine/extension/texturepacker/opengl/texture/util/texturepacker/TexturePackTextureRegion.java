// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.region.TextureRegion;

/** A region of a texture pack, known by its id. */
public class TexturePackTextureRegion extends TextureRegion {
    private final int mId;

    public TexturePackTextureRegion(final ITexture pTexture, final int pTextureX, final int pTextureY,
            final int pWidth, final int pHeight, final int pId) {
        super(pTexture, pTextureX, pTextureY, pWidth, pHeight);
        this.mId = pId;
    }

    public int getId() {
        return this.mId;
    }
}
