// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.input.touch;

import android.view.MotionEvent;

/**
 * A touch in scene (camera) coordinates. The actions have the values of android.view.MotionEvent.
 * The MotionEvent it came from, if any, is kept for what measures on the surface (the view).
 */
public class TouchEvent {
    public static final int ACTION_DOWN = 0;
    public static final int ACTION_UP = 1;
    public static final int ACTION_MOVE = 2;
    public static final int ACTION_CANCEL = 3;

    private final float mX;
    private final float mY;
    private final int mAction;
    private final MotionEvent mMotionEvent;

    private TouchEvent(final float pX, final float pY, final int pAction, final MotionEvent pMotionEvent) {
        this.mX = pX;
        this.mY = pY;
        this.mAction = pAction;
        this.mMotionEvent = pMotionEvent;
    }

    /**
     * Always makes a new event, unlike AndEngine, which takes events from a pool and reuses them.
     */
    public static TouchEvent obtain(final float pX, final float pY, final int pAction, final MotionEvent pMotionEvent) {
        return new TouchEvent(pX, pY, pAction, pMotionEvent);
    }

    public float getX() {
        return this.mX;
    }

    public float getY() {
        return this.mY;
    }

    public int getAction() {
        return this.mAction;
    }

    /** The view's MotionEvent this touch came from, or null. */
    public MotionEvent getMotionEvent() {
        return this.mMotionEvent;
    }

    public boolean isActionDown() {
        return this.mAction == ACTION_DOWN;
    }

    public boolean isActionUp() {
        return this.mAction == ACTION_UP;
    }

    public boolean isActionMove() {
        return this.mAction == ACTION_MOVE;
    }
}
