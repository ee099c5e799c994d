// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import java.util.HashMap;
import java.util.Map;

/** The regions of a texture pack by id. */
public class TexturePackTextureRegionLibrary {
    private final Map<Integer, TexturePackTextureRegion> mRegions = new HashMap<>();

    public void put(final TexturePackTextureRegion pTexturePackTextureRegion) {
        this.mRegions.put(pTexturePackTextureRegion.getId(), pTexturePackTextureRegion);
    }

    /** The region with this id, or null. */
    public TexturePackTextureRegion get(final int pId) {
        return this.mRegions.get(pId);
    }
}
