// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.util.modifier;

/** Changes a property of an item over a duration, advanced tick by tick. */
public interface IModifier<T> {
    float getDuration();

    boolean isFinished();

    /** Advances by up to the given seconds and returns the seconds used. */
    float onUpdate(float pSecondsElapsed, T pItem);

    /** Told when a modifier starts (its first update) and when it finishes (once). */
    interface IModifierListener<T> {
        void onModifierStarted(IModifier<T> pModifier, T pItem);

        void onModifierFinished(IModifier<T> pModifier, T pItem);
    }
}
