// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.entity.scene;

import org.andengine.input.touch.TouchEvent;

/** Gets a scene's touches; returns true when it took the touch. */
public interface IOnSceneTouchListener {
    boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent);
}
