// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.engine.handler.timer;

import org.andengine.engine.handler.IUpdateHandler;

/**
 * Calls its callback once the given seconds have passed on the ticks it is updated with. A
 * repeating one starts again and fires as many times as whole periods have passed.
 */
public class TimerHandler implements IUpdateHandler {
    private final float mTimerSeconds;
    private final boolean mAutoReset;
    private final ITimerCallback mTimerCallback;
    private float mSecondsElapsed;
    private boolean mTimerCallbackTriggered;

    public TimerHandler(final float pTimerSeconds, final ITimerCallback pTimerCallback) {
        this(pTimerSeconds, false, pTimerCallback);
    }

    public TimerHandler(final float pTimerSeconds, final boolean pAutoReset, final ITimerCallback pTimerCallback) {
        this.mTimerSeconds = pTimerSeconds;
        this.mAutoReset = pAutoReset;
        this.mTimerCallback = pTimerCallback;
    }

    @Override
    public void onUpdate(final float pSecondsElapsed) {
        if (this.mAutoReset) {
            this.mSecondsElapsed += pSecondsElapsed;
            if (this.mTimerSeconds <= 0) {
                this.mSecondsElapsed = 0;
                this.mTimerCallback.onTimePassed(this);
                return;
            }
            while (this.mSecondsElapsed >= this.mTimerSeconds) {
                this.mSecondsElapsed -= this.mTimerSeconds;
                this.mTimerCallback.onTimePassed(this);
            }
        } else if (!this.mTimerCallbackTriggered) {
            this.mSecondsElapsed += pSecondsElapsed;
            if (this.mSecondsElapsed >= this.mTimerSeconds) {
                this.mTimerCallbackTriggered = true;
                this.mTimerCallback.onTimePassed(this);
            }
        }
    }

    @Override
    public void reset() {
        this.mTimerCallbackTriggered = false;
        this.mSecondsElapsed = 0;
    }
}
