// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.entity.scene;

import org.andengine.entity.Entity;
import org.andengine.input.touch.TouchEvent;

/** The root of what the engine shows; its touches go to its scene touch listener. */
public class Scene extends Entity {
    private IOnSceneTouchListener mOnSceneTouchListener;

    public Scene() {
    }

    public IOnSceneTouchListener getOnSceneTouchListener() {
        return this.mOnSceneTouchListener;
    }

    public void setOnSceneTouchListener(final IOnSceneTouchListener pOnSceneTouchListener) {
        this.mOnSceneTouchListener = pOnSceneTouchListener;
    }

    /** Hands the touch to the listener and returns its answer; false without a listener. */
    public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
        final IOnSceneTouchListener listener = this.mOnSceneTouchListener;
        // Unlike AndEngine's Scene, no child scene or touch area gets the touch first.
        return listener != null && listener.onSceneTouchEvent(this, pSceneTouchEvent);
    }

    /** There are no child scenes; nothing to clear. */
    public void clearChildScene() {
    }

    /** Touches go only to the scene touch listener, so there are no touch areas to clear. */
    public void clearTouchAreas() {
    }
}
