// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.entity.modifier;

/** Alpha from 0 to 1. */
public class FadeInModifier extends AlphaModifier {
    public FadeInModifier(final float pDuration) {
        super(pDuration, 0, 1);
    }
}
