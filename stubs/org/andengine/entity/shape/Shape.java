// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.entity.shape;

import org.andengine.entity.Entity;

/** An entity that would be drawn; the blend function is only stored, and dispose only marks it. */
public abstract class Shape extends Entity {
    private int mBlendFunctionSource;
    private int mBlendFunctionDestination;
    private boolean mDisposed;

    public Shape(final float pX, final float pY) {
        super(pX, pY);
    }

    public void setBlendFunction(final int pBlendFunctionSource, final int pBlendFunctionDestination) {
        this.mBlendFunctionSource = pBlendFunctionSource;
        this.mBlendFunctionDestination = pBlendFunctionDestination;
    }

    public void dispose() {
        this.mDisposed = true;
    }
}
