/*
 * Drives the game on Robolectric through GameHost to check the table's screens. The three seat
 * icons open the score sheet, the menu and statistics, and the back key moves between screens. The
 * limited-version notice and the rate dialog must appear only on the expected new games. Most
 * tests start from round(), which begins a game, dismisses the notice and idles until a bid or
 * give-up dialog shows. playRound() then plays as the player until a score entry is logged. Each
 * visible text is read as a quoted string followed by " (x, y)", which words() and yOf() parse.
 */
package ru.rh1.thousand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHost.SCREEN)
public class TableScreensTest {

    // The three seat icons at the table's lower right: score sheet, menu, statistics.
    private static final float ICON_Y = 768, SCORE_X = 1823, MENU_X = 1703, STATS_X = 1583;

    /** A new game from the menu, the limited-version notice dismissed, until the round waits for the player. */
    private static GameHost round() {
        GameHost host = new GameHost();
        host.idle(2);
        host.tapText("New game");
        host.idle(1);
        host.tapText("OK");
        // Idles at most 30 seconds for either dialog. If neither appears, the loop simply ends and
        // the test fails later on its own checks.
        for (int i = 0; i < 30 && !shows(host, "Your bid") && !shows(host, "Give up"); i++) {
            host.idle(1);
        }
        host.idle(1);
        return host;
    }

    /** The visible texts without their places. */
    private static String words(GameHost host) {
        // The pattern strips a trailing " (x, y)", minus signs allowed, and the sort removes
        // drawing order. Two calls can then be compared as strings to show that the table looks
        // the same after returning to it.
        return host.texts().stream().map(t -> t.replaceAll(" \\(-?[0-9]+, -?[0-9]+\\)$", "")).sorted().collect(java.util.stream.Collectors.toList()).toString();
    }

    private static boolean shows(GameHost host, String text) {
        return host.texts().stream().anyMatch(t -> t.startsWith("\"" + text + "\""));
    }

    /** Plays as the player would until the round's score is written: passes, plays a playable card, confirms. */
    private static void playRound(GameHost host) {
        MainActivity a = host.activity;
        // Takes at most 300 one-second steps and stops once the score log gets its first entry.
        for (int step = 0; step < 300 && a.gameHandler.state.scoreLog.isEmpty(); step++) {
            host.idle(1);
            if (a.waitingForMove) {
                for (int i = 0; i < a.cardDeck.cards.length; i++) {
                    app.game.Card c = a.cardDeck.cards[i];
                    // Taps the first card in state 3, with a sprite, that the move rules accept.
                    // It taps only one card per step.
                    if (c.state == 3 && c.sprite != null && a.moveRules.isCardPlayable(i)) {
                        host.tap(c.sprite.getX() + 10, c.sprite.getY() + 150);
                        break;
                    }
                }
            } else if (!host.tapText("Pass") && !host.tapText("OK")) {
                host.tapText("Give up");
            }
        }
        // The visible texts and the last game event go into the message, to show where the round
        // stalled.
        assertFalse(host.texts().toString() + a.gameHandler.state.lastEvent, a.gameHandler.state.scoreLog.isEmpty());
    }

    private static long cardsShownInHand(GameHost host) {
        // Counts the cards in state 3 whose sprite is visible and attached to a parent.
        return java.util.Arrays.stream(host.activity.cardDeck.cards)
                .filter(c -> c.state == 3 && c.sprite != null && c.sprite.isVisible() && c.sprite.hasParent()).count();
    }

    private static float yOf(GameHost host, String text) {
        // get() throws when no text matches, which fails the test. The pattern then keeps the last
        // number, the y. For example, "\"1.\" (400, 230)" gives 230.
        String found = host.texts().stream().filter(t -> t.startsWith("\"" + text + "\"")).findFirst().get();
        return Float.parseFloat(found.replaceAll(".*, (-?[0-9]+)\\)$", "$1"));
    }

    @Test
    public void scoreIconShowsTheRoundsScoresWhichScrollByDrag() {
        GameHost host = round();
        playRound(host);
        m3.ScoreEntry line = host.activity.gameHandler.state.scoreLog.get(0);
        host.tap(SCORE_X, ICON_Y);
        assertEquals("score sheet", host.sceneName());
        // The sheet's first row is expected to show the first nonzero of the three scores in the
        // first entry.
        int shown = line.score1 != 0 ? line.score1 : line.score2 != 0 ? line.score2 : line.score3;
        assertTrue(host.texts().toString(), shows(host, "1.") && shows(host, "" + shown));

        // More rounds than the sheet holds: a drag upwards moves the rows up.
        for (int round = 0; round < 15; round++) {
            // Fifteen lines are added directly, so the sheet has more rows than fit. The sheet is
            // then closed and reopened so that it shows them.
            new app.ui.ScoreDisplay(host.activity).addLine(5, 0, 10, 0, 15, 0, false);
        }
        host.tapText("OK");
        host.tap(SCORE_X, ICON_Y);
        float top = yOf(host, "1.");
        // The drag starts low on the list, where the rows are drawn.
        host.touch(android.view.MotionEvent.ACTION_DOWN, 960, 770);
        // Moves from y 770 up to 670 in 10-pixel steps. Row "1." must end up more than 50 pixels
        // higher than before.
        for (int y = 760; y >= 670; y -= 10) {
            host.touch(android.view.MotionEvent.ACTION_MOVE, 960, y);
        }
        host.touch(android.view.MotionEvent.ACTION_UP, 960, 670);
        assertTrue(host.texts().toString(), yOf(host, "1.") < top - 50);

        host.idle(1);
        assertTrue(host.tapText("OK"));
        assertEquals("table", host.sceneName());
    }

    @Test
    public void statisticsIconShowsThisGameAndTotalsAndClearEmptiesTotals() {
        GameHost host = round();
        String table = words(host);
        host.tap(STATS_X, ICON_Y); // over the bid or final bid dialog
        assertEquals("statistics", host.sceneName());
        assertTrue(shows(host, "This game") && shows(host, "Total") && shows(host, "Wins/Losses") && shows(host, "Marriages"));
        // Play time of this game and the total, which holds the time before this game too.
        assertEquals(host.texts().toString(), 2, host.texts().stream().filter(t -> t.startsWith("\"00:00\"")).count());
        // The stored total is above zero even though it is still shown as "00:00".
        assertTrue(host.activity.runningTimeTotal > 0);

        host.tapText("Clear");
        assertEquals(0, host.activity.runningTimeTotal);
        // After Clear, only this game's time still reads "00:00", so the cleared total is shown as
        // some other text.
        assertEquals(1, host.texts().stream().filter(t -> t.startsWith("\"00:00\"")).count());

        host.tapText("OK");
        assertEquals("table", host.sceneName());
        assertEquals(2, host.activity.screenState);
        assertEquals(table, words(host));
    }

    @Test
    public void menuIconShowsTheMenuAndContinueReturnsToTheGame() {
        GameHost host = round();
        String table = words(host);
        host.tap(MENU_X, ICON_Y); // over the bid or final bid dialog
        // The menu opens as the board scene, and its Continue entry resumes the running game with
        // the table unchanged.
        assertEquals("board", host.sceneName());
        assertTrue(host.tapText("Continue"));
        assertEquals("table", host.sceneName());
        assertEquals(table, words(host));
    }

    @Test
    public void backKeyMovesBetweenTheScreens() {
        GameHost host = round();
        // From the table, back leads to the board. On the board, back first closes the new game
        // question and then returns to the table. From statistics, back returns to the table, but
        // from the score sheet it leads to the board. The activity never finishes.
        host.back();
        assertEquals("board", host.sceneName());
        assertTrue(shows(host, "Continue"));
        host.tapText("New game");
        assertTrue(shows(host, "Yes"));
        host.back(); // closes the new game question
        assertFalse(shows(host, "Yes"));
        assertEquals("board", host.sceneName());
        host.back();
        assertEquals("table", host.sceneName());
        host.tap(STATS_X, ICON_Y);
        host.back();
        assertEquals("table", host.sceneName());
        host.tap(SCORE_X, ICON_Y);
        host.back();
        assertEquals("board", host.sceneName());
        assertFalse(host.activity.isFinishing());
    }

    @Test
    public void limitedVersionNoticeComesBeforeTheFirstDealOnly() {
        GameHost host = new GameHost();
        host.idle(2);
        host.tapText("New game");
        // Three seconds after New game, the notice shows and no card is in the hand. After OK,
        // cards appear within six seconds.
        host.idle(3);
        assertTrue(shows(host, "Full version"));
        assertEquals(0, cardsShownInHand(host));
        host.tapText("OK");
        host.idle(6);
        assertTrue(cardsShownInHand(host) > 0);

        host.tap(MENU_X, ICON_Y);
        host.tapText("New game");
        host.tapText("Yes");
        host.idle(1);
        assertFalse(shows(host, "Full version"));
    }

    @Test
    public void rateDialogOnTheFifthNewGameOpensTheStoreAndTheRoundGoesOn() {
        GameHost host = round();
        // The game from round() counts as the first, so the dialog must show on the fifth new game
        // only.
        for (int game = 2; game <= 5; game++) {
            host.tap(MENU_X, ICON_Y);
            host.tapText("New game");
            host.tapText("Yes");
            host.idle(1);
            assertEquals(game == 5, shows(host, "Rate"));
        }
        // Registers a resolvable app for the store's details link with this package name. The Rate
        // tap can then start it, and Robolectric records the start.
        android.content.Intent store = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("market://details?id=" + host.activity.getPackageName()));
        android.content.pm.ResolveInfo storeApp = new android.content.pm.ResolveInfo();
        storeApp.activityInfo = new android.content.pm.ActivityInfo();
        storeApp.activityInfo.packageName = "store";
        storeApp.activityInfo.name = "store.Details";
        org.robolectric.Shadows.shadowOf(host.activity.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        host.tapText("Rate");
        android.content.Intent started = org.robolectric.Shadows.shadowOf(host.activity).getNextStartedActivity();
        assertEquals(store.getData(), started.getData());
        assertFalse(shows(host, "Rate"));
        // After the dialog closes, cards are dealt within six seconds, so the round goes on.
        host.idle(6);
        assertTrue(cardsShownInHand(host) > 0);
    }
}
