// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.engine.camera;

/** The fixed area of the game's coordinates that fills the view. */
public class Camera {
    /**
     * Fixed here, unlike AndEngine's movable camera.
     */
    private final float mX;
    private final float mY;
    private final float mWidth;
    private final float mHeight;

    public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
        this.mX = pX;
        this.mY = pY;
        this.mWidth = pWidth;
        this.mHeight = pHeight;
    }

    public float getX() {
        return this.mX;
    }

    public float getY() {
        return this.mY;
    }

    public float getWidth() {
        return this.mWidth;
    }

    public float getHeight() {
        return this.mHeight;
    }
}
