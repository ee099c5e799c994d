package app.dispatch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import f2.e_2;
import s2.v_2;

public class MainDispatcherLoaderTest {

    private static g_2 factory(v_2 made, RuntimeException failure) {
        return new g_2() {
            @Override
            public v_2 createDispatcher(List factories) {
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
        v_2 dispatcher = new v_2() {
            @Override
            public v_2 M() {
                return this;
            }

            @Override
            public void a(e_2 context, Runnable block) {
                block.run();
            }
        };
        v_2 made = MainDispatcherLoader.tryCreateDispatcher(factory(dispatcher, null), Collections.emptyList());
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
        IllegalStateException thrown = assertThrows(IllegalStateException.class, () -> missing.a(null, () -> { }));
        assertTrue(thrown.getMessage().endsWith("failed to initialize. hint"));
        assertThrows(IllegalStateException.class, () -> new MissingMainDispatcher(null, null).r(null));
    }
}
