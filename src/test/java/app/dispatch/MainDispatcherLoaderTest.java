/*
 * Checks how MainDispatcherLoader turns a MainDispatcherFactory into the main coroutine
 * dispatcher. A factory that returns a dispatcher gives that same object, and it is not reported
 * missing. A factory that throws has its very exception rethrown. A MissingMainDispatcher is
 * reported missing and throws IllegalStateException when used.
 */
package app.dispatch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.internal.MainDispatcherFactory;

public class MainDispatcherLoaderTest {

    /**
     * Builds a factory that throws failure when one is given and otherwise returns made; its
     * priority and hint are fixed.
     */
    private static MainDispatcherFactory factory(MainCoroutineDispatcher made, RuntimeException failure) {
        return new MainDispatcherFactory() {
            @Override
            public int getLoadPriority() {
                return 0;
            }

            @Override
            public MainCoroutineDispatcher createDispatcher(List factories) {
                if (failure != null) {
                    throw failure;
                }
                return made;
            }

            @Override
            public String hintOnError() {
                return "hint";
            }
        };
    }

    @Test
    public void workingFactoryGivesItsDispatcher() {
        // This dispatcher runs each block at once on the calling thread.
        MainCoroutineDispatcher dispatcher = new MainCoroutineDispatcher() {
            @Override
            public MainCoroutineDispatcher getImmediate() {
                return this;
            }

            @Override
            public void dispatch(CoroutineContext context, Runnable block) {
                block.run();
            }
        };
        MainCoroutineDispatcher made = MainDispatcherLoader.tryCreateDispatcher(factory(dispatcher, null), Collections.emptyList());
        assertSame(dispatcher, made);
        assertFalse(MainDispatcherLoader.isMissing(made));
    }

    @Test
    public void failingFactoryRethrowsItsCause() {
        IllegalArgumentException cause = new IllegalArgumentException("broken");
        IllegalArgumentException thrown = assertThrows(IllegalArgumentException.class,
                () -> MainDispatcherLoader.tryCreateDispatcher(factory(null, cause), Collections.emptyList()));
        assertSame(cause, thrown);
    }

    @Test
    public void missingDispatcherFailsOnUse() {
        MissingMainDispatcher missing = new MissingMainDispatcher(new RuntimeException("x"), "hint");
        assertTrue(MainDispatcherLoader.isMissing(missing));
        IllegalStateException thrown = assertThrows(IllegalStateException.class, () -> missing.dispatch(null, () -> { }));
        // The hint given to the constructor ends the message.
        assertTrue(thrown.getMessage().endsWith("failed to initialize. hint"));
        // Even with no cause and no hint, asking whether dispatch is needed throws.
        assertThrows(IllegalStateException.class, () -> new MissingMainDispatcher(null, null).isDispatchNeeded(null));
    }
}
