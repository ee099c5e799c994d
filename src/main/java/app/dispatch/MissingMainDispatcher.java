package app.dispatch;

import f2.e_2;
import s2.j_2;
import s2.v_2;

/**
 * Placeholder dispatcher. a() and r() always throw, and M() returns this so that isMissing can
 * recognise it.
 */
final class MissingMainDispatcher extends v_2 implements j_2 {
    private final Throwable cause;
    private final String message;

    @Override
    public v_2 M() {
        return this;
    }

    public MissingMainDispatcher(Throwable cause, String message) {
        this.cause = cause;
        this.message = message;
    }

    @Override
    public void a(e_2 context, Runnable block) {
        this.dispatchFailed(context, block);
    }

    public Void dispatchFailed(e_2 context, Runnable block) {
        return this.throwInitFailure();
    }

    @Override
    public boolean r(e_2 context) {
        this.throwInitFailure();
        // throwInitFailure always throws; this only gives the method an exit the compiler accepts.
        throw new d2.c_2();
    }

    @Override
    public String toString() {
        return "Dispatchers.Main[missing" + (this.cause != null ? l2.d_2.j(", cause=", this.cause) : "") + ']';
    }

    /**
     * Null cause means the module is absent. Otherwise the cause is wrapped, with message appended
     * after ". " when it is non-null.
     */
    private final Void throwInitFailure() {
        if (this.cause == null) {
            return MainDispatcherLoader.throwMissingMain();
        } else {
            String detail = this.message != null ? l2.d_2.j(". ", this.message) : "";
            String reason = l2.d_2.j("Module with the Main dispatcher had failed to initialize", detail);
            throw new IllegalStateException(reason, this.cause);
        }
    }
}
