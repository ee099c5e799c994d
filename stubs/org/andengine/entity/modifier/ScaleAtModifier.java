// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/** Moves an entity's scale from one value to another, evenly over the duration, about the given centre. */
public class ScaleAtModifier extends DurationEntityModifier {
    private final float mFromScale;
    private final float mToScale;
    private final float mScaleCenterX;
    private final float mScaleCenterY;

    public ScaleAtModifier(final float pDuration, final float pFromScale, final float pToScale, final float pScaleCenterX, final float pScaleCenterY) {
        this(pDuration, pFromScale, pToScale, pScaleCenterX, pScaleCenterY, null);
    }

    public ScaleAtModifier(final float pDuration, final float pFromScale, final float pToScale, final float pScaleCenterX, final float pScaleCenterY, final IEntityModifierListener pEntityModifierListener) {
        super(pDuration, pEntityModifierListener);
        this.mFromScale = pFromScale;
        this.mToScale = pToScale;
        this.mScaleCenterX = pScaleCenterX;
        this.mScaleCenterY = pScaleCenterY;
    }

    @Override
    void onStarted(final IEntity pItem) {
        pItem.setScaleCenter(this.mScaleCenterX, this.mScaleCenterY);
    }

    @Override
    void onProgress(final IEntity pItem, final float pSecondsElapsed, final float pDuration) {
        final float percentage = pSecondsElapsed >= pDuration ? 1 : pSecondsElapsed / pDuration;
        pItem.setScale(this.mFromScale + (this.mToScale - this.mFromScale) * percentage);
    }
}
