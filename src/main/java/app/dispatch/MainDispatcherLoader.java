/*
 * Builds the main coroutine dispatcher from a factory and decides what happens when that fails.
 * With DEBUG off, a failure is rethrown as is instead of being wrapped in a MissingMainDispatcher
 * placeholder, which isMissing would detect through getImmediate.
 */
package app.dispatch;

import java.util.List;

import kotlin.KotlinNothingValueException;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.internal.MainDispatcherFactory;

public abstract class MainDispatcherLoader {
    private static final boolean DEBUG = false;

    /**
     * With DEBUG false this never returns: a null cause raises the missing-module error, and any
     * other cause is rethrown unchanged.
     */
    static final MissingMainDispatcher missingDispatcher(Throwable cause, String hintOnError) {
        if (DEBUG) {
            return new MissingMainDispatcher(cause, hintOnError);
        } else {
            if (cause == null) {
                throwMissingMain();
                // Unreachable, since throwMissingMain always throws; the statement only satisfies
                // the compiler.
                throw new KotlinNothingValueException();
            } else {
                throw sneakyThrow(cause);
            }
        }
    }

    public static final boolean isMissing(MainCoroutineDispatcher dispatcher) {
        return dispatcher.getImmediate() instanceof MissingMainDispatcher;
    }

    public static final Void throwMissingMain() {
        throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
    }

    public static final MainCoroutineDispatcher tryCreateDispatcher(MainDispatcherFactory factory, List factories) {
        try {
            return factory.createDispatcher(factories);
        } catch (Throwable cause) {
            return missingDispatcher(cause, factory.hintOnError());
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so even checked throwables escape without being declared.
        throw (T) thrown;
    }
}
