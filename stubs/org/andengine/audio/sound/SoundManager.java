// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.audio.sound;

/** The engine's sounds; the game plays its own, so there is nothing to release. */
public class SoundManager {
    /**
     * Empty here; AndEngine's releases every loaded sound.
     */
    public void releaseAll() {
    }
}
