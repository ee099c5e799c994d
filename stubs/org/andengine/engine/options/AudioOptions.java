// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.engine.options;

/** Whether the game wants sound. */
public class AudioOptions {
    private boolean mNeedsSound;

    public AudioOptions setNeedsSound(final boolean pNeedsSound) {
        this.mNeedsSound = pNeedsSound;
        return this;
    }

    public boolean needsSound() {
        return this.mNeedsSound;
    }
}
