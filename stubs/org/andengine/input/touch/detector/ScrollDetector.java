// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.input.touch.detector;

import org.andengine.input.touch.TouchEvent;

/**
 * Recognises a drag. A down (or, without one, the first move) sets the start point. Once a move
 * is farther than the trigger distance from it, the listener hears onScrollStarted with the
 * distance from the start point; each later move gives onScroll, and the up (or cancel) gives
 * onScrollFinished, each with the distance since the previous point. Distances are in scene
 * coordinates.
 */
public class ScrollDetector extends BaseDetector {
    private static final float TRIGGER_SCROLL_MINIMUM_DISTANCE_DEFAULT = 10;
    /**
     * Always pointer 0; AndEngine reports the touch's own pointer id.
     */
    private static final int POINTER_ID = 0;

    private final IScrollDetectorListener mScrollDetectorListener;
    private float mTriggerScrollMinimumDistance = TRIGGER_SCROLL_MINIMUM_DISTANCE_DEFAULT;
    private boolean mTracking;
    private boolean mScrolling;
    private float mLastX;
    private float mLastY;

    public ScrollDetector(final IScrollDetectorListener pScrollDetectorListener) {
        this.mScrollDetectorListener = pScrollDetectorListener;
    }

    public void setTriggerScrollMinimumDistance(final float pTriggerScrollMinimumDistance) {
        this.mTriggerScrollMinimumDistance = pTriggerScrollMinimumDistance;
    }

    @Override
    public void reset() {
        this.mTracking = false;
        this.mScrolling = false;
    }

    @Override
    public boolean onTouchEvent(final TouchEvent pTouchEvent) {
        final float x = this.getX(pTouchEvent);
        final float y = this.getY(pTouchEvent);
        switch (pTouchEvent.getAction()) {
            case TouchEvent.ACTION_DOWN:
                this.start(x, y);
                return true;
            case TouchEvent.ACTION_MOVE:
                if (!this.mTracking) {
                    this.start(x, y);
                    return true;
                }
                final float distanceX = x - this.mLastX;
                final float distanceY = y - this.mLastY;
                if (this.mScrolling) {
                    this.mLastX = x;
                    this.mLastY = y;
                    this.mScrollDetectorListener.onScroll(this, POINTER_ID, distanceX, distanceY);
                } else if (Math.hypot(distanceX, distanceY) > this.mTriggerScrollMinimumDistance) {
                    this.mScrolling = true;
                    this.mLastX = x;
                    this.mLastY = y;
                    this.mScrollDetectorListener.onScrollStarted(this, POINTER_ID, distanceX, distanceY);
                }
                return true;
            case TouchEvent.ACTION_UP:
            case TouchEvent.ACTION_CANCEL:
                final boolean scrolling = this.mScrolling;
                this.reset();
                if (scrolling) {
                    this.mScrollDetectorListener.onScrollFinished(this, POINTER_ID, x - this.mLastX, y - this.mLastY);
                }
                return true;
            default:
                return false;
        }
    }

    private void start(final float pX, final float pY) {
        this.mTracking = true;
        this.mScrolling = false;
        this.mLastX = pX;
        this.mLastY = pY;
    }

    /** The touch's x as this detector measures it. */
    protected float getX(final TouchEvent pTouchEvent) {
        return pTouchEvent.getX();
    }

    /** The touch's y as this detector measures it. */
    protected float getY(final TouchEvent pTouchEvent) {
        return pTouchEvent.getY();
    }

    /** Hears the drags a scroll detector recognises. */
    public interface IScrollDetectorListener {
        void onScrollStarted(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY);

        void onScroll(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY);

        void onScrollFinished(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY);
    }
}
