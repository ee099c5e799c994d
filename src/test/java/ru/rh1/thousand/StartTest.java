/*
 * Checks on Robolectric that the app first shows the loading scene and, one second later, the
 * board scene with the menu entries New game, Settings and Rules. The Continue entry is absent
 * because no game has started yet.
 */
package ru.rh1.thousand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHost.SCREEN)
public class StartTest {

    @Test
    public void menuFollowsTheLoadingScene() {
        GameHost host = new GameHost();
        host.idle(1);
        assertEquals("loading", host.sceneName());
        host.idle(1);
        assertEquals("board", host.sceneName());
        List<String> texts = host.texts();
        // A text begins with its quoted string, so matching the quoted prefix does not hit a
        // longer label that merely starts the same way. The whole list serves as the failure
        // message.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("\"New game\"")));
        assertTrue(texts.stream().anyMatch(t -> t.startsWith("\"Settings\"")));
        assertTrue(texts.stream().anyMatch(t -> t.startsWith("\"Rules\"")));
        // No game runs yet, so there is nothing to continue.
        assertFalse(texts.stream().anyMatch(t -> t.startsWith("\"Continue\"")));
    }
}
