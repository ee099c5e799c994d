package app.table;

import android.util.DisplayMetrics;

import org.andengine.engine.options.resolutionpolicy.IResolutionPolicy;

import ru.rh1.thousand.MainActivity;

/**
 * The camera is a fixed 1920x1080 space that fills the whole display. On a display that is not
 * 16:9 the camera is scaled to cover it and the overflow is cut off, half on each side: on a
 * narrower display the left and right edges, on a wider one the top and bottom. The getters give
 * the visible part of the camera space; on a 16:9 display it is all of it, with no offsets.
 */
public class ResolutionPolicy implements IResolutionPolicy {
    private static final float CAMERA_WIDTH = 1920;
    private static final float CAMERA_HEIGHT = 1080;

    /** The part cut off on each side, in camera units. */
    private final float offsetX;
    private final float offsetY;

    /**
     * Built from onCreateEngineOptions, before the activity reads the display metrics itself, so
     * the display size is read here. The game runs in landscape: the longer side is the width.
     */
    public ResolutionPolicy(MainActivity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Taking the max and min keeps the width as the longer side even when the metrics are
        // reported in portrait.
        float displayWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
        float displayHeight = Math.min(metrics.widthPixels, metrics.heightPixels);

        float cutX = 0;
        float cutY = 0;
        // Without a display size the whole camera counts as visible.
        if (displayWidth > 0 && displayHeight > 0) {
            // The aspect ratios are compared by cross-multiplying, with no division. A 2400x1080
            // display is wider: cutY = 1080 - 1920 * 1080 / 2400 = 216, so offsetY is 108.
            if (displayWidth * CAMERA_HEIGHT > displayHeight * CAMERA_WIDTH)
                cutY = CAMERA_HEIGHT - CAMERA_WIDTH * displayHeight / displayWidth; // wider than 16:9
            else
                cutX = CAMERA_WIDTH - CAMERA_HEIGHT * displayWidth / displayHeight; // 16:9 or narrower
        }
        this.offsetX = cutX / 2f;
        this.offsetY = cutY / 2f;
    }

    /** Width cut off on the left. */
    public float getOffsetX() {
        return this.offsetX;
    }

    /** Height cut off at the top. */
    public float getOffsetY() {
        return this.offsetY;
    }

    /** Left edge of the visible part. */
    public float getLeft() {
        return this.offsetX;
    }

    /** Right edge of the visible part. */
    public float getRight() {
        return CAMERA_WIDTH - this.offsetX;
    }

    /** Top edge of the visible part. */
    public float getTop() {
        return this.offsetY;
    }

    /** Top edge of the visible part, for dialogs that move up to it. */
    public float getTopOffset() {
        // Same value as getTop().
        return this.offsetY;
    }

    /** Bottom edge of the visible part. */
    public float getBottom() {
        return CAMERA_HEIGHT - this.offsetY;
    }

    /** Bottom edge of the visible part, for the player's own row. */
    public float getVisibleBottom() {
        // Same value as getBottom().
        return CAMERA_HEIGHT - this.offsetY;
    }

    /** Height of the camera space down to the bottom edge of the visible part. */
    public float getHeight() {
        // Equal to getBottom(): the camera space starts at 0.
        return CAMERA_HEIGHT - this.offsetY;
    }

    /** Width cut off on both sides together; wide panels shrink by it to stay inside the view. */
    public float getMarginWidth() {
        return 2 * this.offsetX;
    }
}
