// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.entity.modifier;

/** Alpha from 1 to 0. */
public class FadeOutModifier extends AlphaModifier {
    public FadeOutModifier(final float pDuration) {
        super(pDuration, 1, 0);
    }
}
