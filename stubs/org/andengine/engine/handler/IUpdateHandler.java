// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.engine.handler;

/** Something the engine or an entity runs on every tick. */
public interface IUpdateHandler {
    void onUpdate(float pSecondsElapsed);

    void reset();
}
