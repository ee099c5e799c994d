/*
 * Drives the menu board through GameHost. The tests cover the rules scene and the way back from
 * it, the exit question, the back key, and the question asked before a running game is replaced.
 * Each test builds its own GameHost and runs the looper for two seconds so the menu appears. It
 * then taps texts or fixed screen points and checks the scene shown, the texts and whether the
 * activity is finishing.
 */
package ru.rh1.thousand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.game.Card;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHost.SCREEN)
public class MenuTest {

    /**
     * The closing quote after the label makes it match only a whole shown text.
     */
    private static boolean shows(GameHost host, String text) {
        return host.texts().stream().anyMatch(t -> t.startsWith("\"" + text + "\""));
    }

    /**
     * A rules page is taken as the first shown text longer than 200 characters. Pages are told
     * apart by comparing these strings.
     */
    private static String rulesPage(GameHost host) {
        return host.texts().stream().filter(t -> t.length() > 200).findFirst().get();
    }

    /** A new game from the menu with the limited-version notice dismissed. */
    private static GameHost newGame() {
        GameHost host = new GameHost();
        host.idle(2);
        host.tapText("New game");
        host.idle(1);
        host.tapText("OK");
        host.idle(1);
        return host;
    }

    /**
     * Rules opened from the menu show one page and back returns to the menu. Once the talon has
     * been seen in a game, the rules open on another page, and Continue brings the running game
     * back.
     */
    @Test
    public void rulesOpenOnTheGamesLastHintAndBackReturnsToTheMenu() {
        GameHost host = new GameHost();
        host.idle(2);
        host.tapText("Rules");
        assertEquals("rules", host.sceneName());
        String general = rulesPage(host);
        host.back();
        assertEquals("board", host.sceneName());
        assertFalse(host.activity.isFinishing());

        // Played as a player would until the talon has been seen: the game then points at rule 1.
        host.tapText("New game");
        host.idle(1);
        host.tapText("OK");
        MainActivity a = host.activity;
        // At most 120 one-second steps until talon_seen is logged. Each step plays the first
        // playable card of the hand (state 3), or else taps the first of Pass, Bid or OK that
        // shows, since tapText returns false when its text is absent.
        for (int step = 0; step < 120 && a.gameHandler.state.eventLog.stream().noneMatch(e -> e.event.equals("talon_seen")); step++) {
            host.idle(1);
            if (a.waitingForMove) {
                for (int i = 0; i < a.cardDeck.cards.length; i++) {
                    Card c = a.cardDeck.cards[i];
                    if (c.state == 3 && c.sprite != null && a.moveRules.isCardPlayable(i)) {
                        host.tap(c.sprite.getX() + 10, c.sprite.getY() + 150);
                        break;
                    }
                }
            } else if (!host.tapText("Pass") && !host.tapText("Bid")) {
                host.tapText("OK");
            }
        }
        host.tap(1703, 768); // the table's menu icon
        host.tapText("Rules");
        assertNotEquals(general, rulesPage(host));
        host.back();
        host.tapText("Continue");
        assertEquals("table", host.sceneName());
        assertTrue(a.gameHandler.state.gameStarted);
    }

    /**
     * The tile at (960, 820) opens the exit question. No must close it, and Yes must finish the
     * activity.
     */
    @Test
    public void exitAsksFirstAndYesFinishesTheActivity() {
        GameHost host = new GameHost();
        host.idle(2);
        host.tap(960, 820); // the exit tile under Rules
        assertTrue(shows(host, "Leave the game?"));
        host.tapText("No");
        assertFalse(shows(host, "Leave the game?"));
        host.tap(960, 820);
        host.tapText("Yes");
        assertTrue(host.activity.isFinishing());
    }

    /**
     * The first back press closes only the question. The second, with no game started, finishes
     * the activity.
     */
    @Test
    public void backKeyClosesTheExitQuestionThenLeavesTheMenuWithoutAGame() {
        GameHost host = new GameHost();
        host.idle(2);
        host.tap(960, 820);
        host.back();
        assertFalse(shows(host, "Leave the game?"));
        assertFalse(host.activity.isFinishing());
        host.back();
        assertTrue(host.activity.isFinishing());
    }

    /**
     * The card states are kept as a string, so refusing the question is seen to leave the game
     * unchanged, while Yes shows the table with screenState 2 and deals new cards.
     */
    @Test
    public void newGameWhileAGameRunsAsksFirst() {
        GameHost host = newGame();
        host.idle(5);
        String cards = Arrays.toString(Arrays.stream(host.activity.cardDeck.cards).mapToInt(c -> c.state).toArray());
        host.back(); // to the menu
        host.tapText("New game");
        assertTrue(shows(host, "Start a new game?\\nThe current game ends."));
        host.tapText("No");
        assertEquals("board", host.sceneName());
        assertEquals(cards, Arrays.toString(Arrays.stream(host.activity.cardDeck.cards).mapToInt(c -> c.state).toArray()));

        host.tapText("New game");
        host.tapText("Yes");
        assertEquals("table", host.sceneName());
        assertEquals(2, host.activity.screenState);
        host.idle(3);
        assertNotEquals(cards, Arrays.toString(Arrays.stream(host.activity.cardDeck.cards).mapToInt(c -> c.state).toArray()));
    }
}
