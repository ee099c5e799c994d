// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.opengl.texture;

/** A texture; loading only flips a flag. */
public interface ITexture {
    void load();

    void unload();

    boolean isLoadedToHardware();

    int getWidth();

    int getHeight();
}
