// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.engine.handler.timer;

/** Called when a timer's time has passed. */
public interface ITimerCallback {
    void onTimePassed(TimerHandler pTimerHandler);
}
