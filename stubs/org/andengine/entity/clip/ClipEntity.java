// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.entity.clip;

import org.andengine.entity.Entity;

/** A box its children would be clipped to when drawn; nothing is drawn, so it only keeps its size. */
public class ClipEntity extends Entity {
    private final float mClipWidth;
    private final float mClipHeight;

    public ClipEntity(final float pX, final float pY, final float pWidth, final float pHeight) {
        super(pX, pY);
        this.mClipWidth = pWidth;
        this.mClipHeight = pHeight;
    }
}
