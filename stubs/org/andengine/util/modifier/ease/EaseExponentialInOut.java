// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.util.modifier.ease;

/** Exponential ease in and out: slow at both ends, fast in the middle. */
public class EaseExponentialInOut implements IEaseFunction {
    private static EaseExponentialInOut sInstance;

    private EaseExponentialInOut() {
    }

    public static EaseExponentialInOut getInstance() {
        if (sInstance == null) {
            sInstance = new EaseExponentialInOut();
        }
        return sInstance;
    }

    @Override
    public float getPercentage(final float pSecondsElapsed, final float pDuration) {
        if (pDuration <= 0 || pSecondsElapsed >= pDuration) {
            return 1;
        }
        if (pSecondsElapsed <= 0) {
            return 0;
        }
        final float t = pSecondsElapsed / pDuration;
        if (t < 0.5f) {
            return 0.5f * (float) Math.pow(2, 20 * t - 10);
        }
        return 1 - 0.5f * (float) Math.pow(2, -20 * t + 10);
    }
}
