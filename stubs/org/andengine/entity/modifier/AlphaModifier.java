// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/** Moves an entity's alpha from one value to another, evenly over the duration. */
public class AlphaModifier extends DurationEntityModifier {
    private final float mFromAlpha;
    private final float mToAlpha;

    public AlphaModifier(final float pDuration, final float pFromAlpha, final float pToAlpha) {
        super(pDuration, null);
        this.mFromAlpha = pFromAlpha;
        this.mToAlpha = pToAlpha;
    }

    @Override
    void onProgress(final IEntity pItem, final float pSecondsElapsed, final float pDuration) {
        final float percentage = pSecondsElapsed >= pDuration ? 1 : pSecondsElapsed / pDuration;
        pItem.setAlpha(this.mFromAlpha + (this.mToAlpha - this.mFromAlpha) * percentage);
    }
}
