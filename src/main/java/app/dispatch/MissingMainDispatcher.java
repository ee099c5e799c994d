/*
 * Stands in for a main dispatcher that could not be loaded, holding the failure cause and an
 * optional hint message. Every scheduling entry point funnels into throwInitFailure, so the error
 * surfaces at first use rather than at construction.
 */
package app.dispatch;

import kotlin.KotlinNothingValueException;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.Delay;
import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.MainCoroutineDispatcher;

/**
 * Placeholder dispatcher. dispatch(), isDispatchNeeded() and the Delay methods always throw, and
 * getImmediate() returns this so that isMissing can recognise it.
 */
final class MissingMainDispatcher extends MainCoroutineDispatcher implements Delay {
    private final Throwable cause;
    private final String message;

    @Override
    public MainCoroutineDispatcher getImmediate() {
        return this;
    }

    public MissingMainDispatcher(Throwable cause, String message) {
        this.cause = cause;
        this.message = message;
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        this.dispatchFailed(context, block);
    }

    /**
     * Declared to return Void so callers can return its result, though it never returns normally.
     */
    public Void dispatchFailed(CoroutineContext context, Runnable block) {
        return this.throwInitFailure();
    }

    @Override
    public boolean isDispatchNeeded(CoroutineContext context) {
        this.throwInitFailure();
        // Never reached, because throwInitFailure always throws; it gives the boolean method a
        // terminating path.
        throw new KotlinNothingValueException();
    }

    @Override
    public Object delay(long time, Continuation<? super Unit> continuation) {
        return this.throwInitFailure();
    }

    @Override
    public void scheduleResumeAfterDelay(long timeMillis, CancellableContinuation<? super Unit> continuation) {
        this.throwInitFailure();
    }

    @Override
    public DisposableHandle invokeOnTimeout(long timeMillis, Runnable block, CoroutineContext context) {
        this.throwInitFailure();
        throw new KotlinNothingValueException();
    }

    @Override
    public String toString() {
        // With a cause this prints Dispatchers.Main[missing, cause=<the cause's toString>];
        // without one it prints Dispatchers.Main[missing].
        return "Dispatchers.Main[missing" + (this.cause != null ? Intrinsics.stringPlus(", cause=", this.cause) : "") + ']';
    }

    /**
     * Without a cause, the generic missing-module error is thrown. With one, an
     * IllegalStateException chains it, and ". " plus the hint is appended only when the message is
     * non-null.
     */
    private final Void throwInitFailure() {
        if (this.cause == null) {
            return MainDispatcherLoader.throwMissingMain();
        } else {
            String detail = this.message != null ? Intrinsics.stringPlus(". ", this.message) : "";
            String reason = Intrinsics.stringPlus("Module with the Main dispatcher had failed to initialize", detail);
            throw new IllegalStateException(reason, this.cause);
        }
    }
}
