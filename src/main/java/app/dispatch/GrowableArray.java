/*
 * Maps integer indices to objects in an atomic array. Reads beyond the end return null. A write
 * beyond the end copies every slot into a larger array, then publishes that array through the
 * volatile field.
 */
package app.dispatch;

import java.util.concurrent.atomic.AtomicReferenceArray;

import kotlin.ranges.RangesKt;

public final class GrowableArray {

    private volatile AtomicReferenceArray<Object> array;

    public GrowableArray(int size) {
        this.array = new AtomicReferenceArray<>(size);
    }

    public final int size() {
        return this.array.length();
    }

    public final Object get(int index) {
        AtomicReferenceArray<Object> array = this.array;
        return index < array.length() ? array.get(index) : null;
    }

    public final void set(int index, Object value) {
        AtomicReferenceArray<Object> old = this.array;
        int oldLength = old.length();
        if (index < oldLength) {
            old.set(index, value);
        } else {
            // Index 9 on length 4 gives max(10, 8) = 10 slots, so the array at least doubles each
            // time it grows.
            int newLength = RangesKt.coerceAtLeast(index + 1, oldLength * 2);
            AtomicReferenceArray<Object> array = new AtomicReferenceArray<>(newLength);

            for (int i = 0; i < oldLength; ++i) {
                array.set(i, old.get(i));
            }

            array.set(index, value);
            this.array = array;
        }
    }

}
