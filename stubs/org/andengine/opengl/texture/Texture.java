// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.opengl.texture;

/** A texture of a given size; load() and unload() flip a flag, nothing is uploaded. */
public class Texture implements ITexture {
    private final int mWidth;
    private final int mHeight;
    private boolean mLoadedToHardware;

    public Texture(final TextureManager pTextureManager, final int pWidth, final int pHeight,
            final TextureOptions pTextureOptions) {
        this.mWidth = pWidth;
        this.mHeight = pHeight;
    }

    @Override
    public void load() {
        // Loaded at once; AndEngine queues it on the TextureManager.
        this.mLoadedToHardware = true;
    }

    @Override
    public void unload() {
        this.mLoadedToHardware = false;
    }

    @Override
    public boolean isLoadedToHardware() {
        return this.mLoadedToHardware;
    }

    @Override
    public int getWidth() {
        return this.mWidth;
    }

    @Override
    public int getHeight() {
        return this.mHeight;
    }
}
