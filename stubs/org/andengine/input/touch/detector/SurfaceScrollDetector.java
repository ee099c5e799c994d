// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.input.touch.detector;

import android.view.MotionEvent;

import org.andengine.input.touch.TouchEvent;

/**
 * A scroll detector that measures on the surface (the view, in pixels): it reads the touch's
 * MotionEvent when the touch has one, else the scene coordinates.
 */
public class SurfaceScrollDetector extends ScrollDetector {
    public SurfaceScrollDetector(final IScrollDetectorListener pScrollDetectorListener) {
        super(pScrollDetectorListener);
    }

    @Override
    protected float getX(final TouchEvent pTouchEvent) {
        final MotionEvent motionEvent = pTouchEvent.getMotionEvent();
        // Falls back to scene coordinates; AndEngine needs the MotionEvent.
        return motionEvent != null ? motionEvent.getX() : pTouchEvent.getX();
    }

    @Override
    protected float getY(final TouchEvent pTouchEvent) {
        final MotionEvent motionEvent = pTouchEvent.getMotionEvent();
        return motionEvent != null ? motionEvent.getY() : pTouchEvent.getY();
    }
}
