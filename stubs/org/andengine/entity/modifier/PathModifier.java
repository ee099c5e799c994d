// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

/**
 * Moves an entity's position along a path over the duration: the eased share of the duration
 * passed is the share of the path's length covered.
 */
public class PathModifier extends DurationEntityModifier {
    private final Path mPath;
    private final IEaseFunction mEaseFunction;

    public PathModifier(final float pDuration, final Path pPath) {
        this(pDuration, pPath, null);
    }

    public PathModifier(final float pDuration, final Path pPath, final IEaseFunction pEaseFunction) {
        super(pDuration, null);
        this.mPath = pPath;
        this.mEaseFunction = pEaseFunction;
    }

    @Override
    void onProgress(final IEntity pItem, final float pSecondsElapsed, final float pDuration) {
        final float percentage;
        if (pSecondsElapsed >= pDuration) {
            percentage = 1;
        } else if (this.mEaseFunction != null) {
            // The ease here spans the whole path; AndEngine eases each segment on its own.
            percentage = this.mEaseFunction.getPercentage(pSecondsElapsed, pDuration);
        } else {
            percentage = pSecondsElapsed / pDuration;
        }
        this.mPath.moveTo(pItem, percentage);
    }

    /** The points of a path, added in order with to(x, y). */
    public static class Path {
        private final float[] mCoordinatesX;
        private final float[] mCoordinatesY;
        private int mCount;

        public Path(final int pLength) {
            this.mCoordinatesX = new float[pLength];
            this.mCoordinatesY = new float[pLength];
        }

        public Path to(final float pX, final float pY) {
            this.mCoordinatesX[this.mCount] = pX;
            this.mCoordinatesY[this.mCount] = pY;
            this.mCount++;
            return this;
        }

        /** Puts the entity at the given share (0 to 1) of the path's length. */
        void moveTo(final IEntity pItem, final float pPercentage) {
            // A path with fewer than two points is not refused here, unlike AndEngine's
            // PathModifier, which throws on it.
            if (this.mCount == 0) {
                return;
            }
            float length = 0;
            for (int i = 1; i < this.mCount; i++) {
                length += this.segmentLength(i);
            }
            float remaining = length * pPercentage;
            for (int i = 1; i < this.mCount; i++) {
                final float segmentLength = this.segmentLength(i);
                if (remaining <= segmentLength && segmentLength > 0) {
                    final float share = remaining / segmentLength;
                    pItem.setPosition(
                            this.mCoordinatesX[i - 1] + (this.mCoordinatesX[i] - this.mCoordinatesX[i - 1]) * share,
                            this.mCoordinatesY[i - 1] + (this.mCoordinatesY[i] - this.mCoordinatesY[i - 1]) * share);
                    return;
                }
                remaining -= segmentLength;
            }
            pItem.setPosition(this.mCoordinatesX[this.mCount - 1], this.mCoordinatesY[this.mCount - 1]);
        }

        private float segmentLength(final int pIndex) {
            final float dx = this.mCoordinatesX[pIndex] - this.mCoordinatesX[pIndex - 1];
            final float dy = this.mCoordinatesY[pIndex] - this.mCoordinatesY[pIndex - 1];
            return (float) Math.sqrt(dx * dx + dy * dy);
        }
    }
}
