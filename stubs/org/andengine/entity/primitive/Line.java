// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.entity.primitive;

import org.andengine.entity.shape.Shape;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** A line from (x1, y1) to (x2, y2); its position is the first end. */
public class Line extends Shape {
    private static final float LINE_WIDTH_DEFAULT = 1;

    private final float mX2;
    private final float mY2;
    private final float mLineWidth;

    public Line(final float pX1, final float pY1, final float pX2, final float pY2, final VertexBufferObjectManager pVertexBufferObjectManager) {
        this(pX1, pY1, pX2, pY2, LINE_WIDTH_DEFAULT, pVertexBufferObjectManager);
    }

    public Line(final float pX1, final float pY1, final float pX2, final float pY2, final float pLineWidth, final VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX1, pY1);
        this.mX2 = pX2;
        this.mY2 = pY2;
        this.mLineWidth = pLineWidth;
    }
}
