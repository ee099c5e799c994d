// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/** Runs its modifiers side by side on one entity; it finishes when all of them have finished. */
public class ParallelEntityModifier implements IEntityModifier {
    private final IEntityModifier[] mEntityModifiers;
    private final float mDuration;
    private boolean mFinished;

    public ParallelEntityModifier(final IEntityModifier... pEntityModifiers) {
        this.mEntityModifiers = pEntityModifiers;
        // An empty list is accepted here and finishes on its first update, unlike AndEngine's
        // ParallelModifier, which throws on it.
        float duration = 0;
        for (final IEntityModifier entityModifier : pEntityModifiers) {
            duration = Math.max(duration, entityModifier.getDuration());
        }
        this.mDuration = duration;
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
        float secondsUsed = 0;
        boolean allFinished = true;
        for (final IEntityModifier entityModifier : this.mEntityModifiers) {
            if (!entityModifier.isFinished()) {
                secondsUsed = Math.max(secondsUsed, entityModifier.onUpdate(pSecondsElapsed, pItem));
            }
            allFinished &= entityModifier.isFinished();
        }
        this.mFinished = allFinished;
        return secondsUsed;
    }
}
