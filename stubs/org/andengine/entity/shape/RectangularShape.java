// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.entity.shape;

/** A shape with a width and a height; it scales about its centre. */
public abstract class RectangularShape extends Shape {
    private float mWidth;
    private float mHeight;

    public RectangularShape(final float pX, final float pY, final float pWidth, final float pHeight) {
        super(pX, pY);
        this.mWidth = pWidth;
        this.mHeight = pHeight;
        this.setScaleCenter(pWidth / 2, pHeight / 2);
    }

    public float getWidth() {
        return this.mWidth;
    }

    public float getHeight() {
        return this.mHeight;
    }

    public float getWidthScaled() {
        return this.mWidth * this.getScaleX();
    }

    public float getHeightScaled() {
        return this.mHeight * this.getScaleY();
    }

    public void setWidth(final float pWidth) {
        this.mWidth = pWidth;
        this.setScaleCenter(this.mWidth / 2, this.mHeight / 2);
    }

    public void setHeight(final float pHeight) {
        this.mHeight = pHeight;
        this.setScaleCenter(this.mWidth / 2, this.mHeight / 2);
    }

    public void setSize(final float pWidth, final float pHeight) {
        this.mWidth = pWidth;
        this.mHeight = pHeight;
        this.setScaleCenter(this.mWidth / 2, this.mHeight / 2);
    }
}
