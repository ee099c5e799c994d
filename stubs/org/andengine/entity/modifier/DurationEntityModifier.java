// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/**
 * The common part of the modifiers that change one property over a duration: the first update
 * starts it (listener told), each update sets the property for the share of the duration passed,
 * and the update that reaches the end finishes it (listener told once). A zero duration finishes
 * on its first update.
 */
abstract class DurationEntityModifier implements IEntityModifier {
    private final float mDuration;
    private final IEntityModifierListener mListener;
    private float mSecondsElapsed;
    private boolean mStarted;
    private boolean mFinished;

    DurationEntityModifier(final float pDuration, final IEntityModifierListener pListener) {
        this.mDuration = pDuration;
        this.mListener = pListener;
    }

    @Override
    public float getDuration() {
        return this.mDuration;
    }

    @Override
    public boolean isFinished() {
        return this.mFinished;
    }

    @Override
    public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
        if (this.mFinished) {
            return 0;
        }
        if (!this.mStarted) {
            this.mStarted = true;
            this.onStarted(pItem);
            if (this.mListener != null) {
                this.mListener.onModifierStarted(this, pItem);
            }
        }
        final float secondsRemaining = this.mDuration - this.mSecondsElapsed;
        final float secondsUsed;
        if (pSecondsElapsed >= secondsRemaining) {
            secondsUsed = Math.max(0, secondsRemaining);
            this.mSecondsElapsed = this.mDuration;
        } else {
            secondsUsed = Math.max(0, pSecondsElapsed);
            this.mSecondsElapsed += secondsUsed;
        }
        this.onProgress(pItem, this.mSecondsElapsed, this.mDuration);
        if (this.mSecondsElapsed >= this.mDuration) {
            this.mFinished = true;
            if (this.mListener != null) {
                this.mListener.onModifierFinished(this, pItem);
            }
        }
        return secondsUsed;
    }

    /** Called on the first update, before the listener hears of the start. */
    void onStarted(final IEntity pItem) {
    }

    /** Sets the property for the given seconds passed of the duration (equal at the end). */
    abstract void onProgress(IEntity pItem, float pSecondsElapsed, float pDuration);
}
