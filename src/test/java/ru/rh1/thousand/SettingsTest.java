/*
 * Tests the settings list on the board and the dialogs and panels its rows open. Before each test
 * a fresh GameHost opens Settings from the menu, which gives screenState 3; each dialog has its
 * own screenState, and closing it returns to 3. Changes are checked both in the default shared
 * preferences and in the activity's preferences object, and some are followed into a new game. The
 * list is moved by real touch sequences with short wall-clock sleeps in between. After each test
 * the BillingService paid flag is set back to false.
 */
package ru.rh1.thousand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import billing.BillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import view.CardAnimator;

/** The settings list on the board, the dialogs its rows open, and the agreements panel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHost.SCREEN)
public class SettingsTest {
    private GameHost host;

    @Before
    public void openSettingsFromTheMenu() {
        host = new GameHost();
        host.idle(2);
        assertTrue(host.tapText("Settings"));
        assertEquals(3, host.activity.screenState);
    }

    /**
     * A drag from y 1000 to 300 must lift the row by more than 400 pixels. Tapping the checkbox
     * then writes large_cards, and a new game shows at least seven rank labels.
     */
    @Test
    public void listScrollsAndACheckBoxTakesEffectInTheGame() {
        float before = y("Large card marks");
        drag(1000, 300);
        assertTrue(y("Large card marks") < before - 400);
        assertTrue(host.tapText("Large card marks"));
        assertTrue(prefs().getBoolean("large_cards", false));
        assertTrue(host.activity.preferences.getFlag("large_cards"));

        host.back();
        startGame();
        // Each card in the hand now carries its large rank letter.
        List<String> ranks = Arrays.asList("A", "K", "Q", "J", "10", "9");
        // The text between the opening quote and the next quote is compared with the ranks.
        long labels = host.texts().stream().filter(t -> ranks.contains(t.substring(1, t.indexOf('"', 1)))).count();
        assertTrue(host.texts().toString(), labels >= 7);
    }

    /**
     * A deck picked and saved is stored, and a later pick dismissed with Cancel leaves the stored
     * deck unchanged.
     */
    @Test
    public void deckIsSavedOnlyBySave() {
        scrollTo("Card deck");
        assertTrue(host.tapText("Card deck"));
        assertEquals(6, host.activity.screenState);
        host.tap(835, 500); // the second deck
        assertTrue(host.tapText("Save"));
        waitFor(() -> host.activity.screenState == 3);
        // The second deck is stored as 2; the default of 1 would show that nothing was saved.
        assertEquals(2, prefs().getInt("THOUSAND_DECK_GRAPHICS", 1));
        assertFalse(host.activity.boardController.settings.deckDialog.isVisible());

        assertTrue(host.tapText("Card deck"));
        host.tap(1085, 500); // the third deck
        assertTrue(host.tapText("Cancel"));
        assertEquals(3, host.activity.screenState);
        assertEquals(2, prefs().getInt("THOUSAND_DECK_GRAPHICS", 1));
    }

    /**
     * Levels are stored from zero: the third level for player 1 is saved as 2, and the second
     * level for player 2 as 1. A new game must read the same values.
     */
    @Test
    public void difficultyIsStoredAndUsedFromTheNextGame() {
        assertTrue(host.tapText("Difficulty"));
        host.tap(545 + 514 + 75, 140 + 190 + 75); // the third level for player 1
        host.tap(545 + 336 + 75, 140 + 470 + 75); // the second level for player 2
        assertTrue(host.tapText("Save"));
        assertEquals(3, host.activity.screenState);
        assertEquals(2, prefs().getInt("GAMEPLAY_DIFFICULTY_1", 0));
        assertEquals(1, prefs().getInt("GAMEPLAY_DIFFICULTY_2", 0));

        host.back();
        startGame();
        assertEquals(2, (int) host.activity.preferences.getInteger("GAMEPLAY_DIFFICULTY_1"));
        assertEquals(1, (int) host.activity.preferences.getInteger("GAMEPLAY_DIFFICULTY_2"));
    }

    /**
     * The slot already holds "You", so typing b, o, b appends to it. "Youbob" is stored as
     * player_name_3 and shown at the table.
     */
    @Test
    public void aTypedPlayerNameIsStoredAndShownAtTheTable() {
        assertTrue(host.tapText("Player names"));
        host.tap(1300, 615); // the slot beside "You"
        assertEquals(14, host.activity.screenState);
        assertTrue(host.tapText("b"));
        assertTrue(host.tapText("o"));
        assertTrue(host.tapText("b"));
        host.tap(1270, 790); // ok key
        assertEquals(13, host.activity.screenState);
        assertEquals("Youbob", prefs().getString("player_name_3", null));
        assertTrue(host.tapText("OK"));
        assertEquals(3, host.activity.screenState);

        host.back();
        startGame();
        assertTrue(shows("Youbob"));
    }

    /**
     * The About panel shows "1000 1.0" only while it is open.
     */
    @Test
    public void aboutOpensAndCloses() {
        scrollTo("About");
        assertTrue(host.tapText("About"));
        assertEquals(9, host.activity.screenState);
        assertTrue(shows("1000 1.0"));
        assertTrue(host.tapText("OK"));
        assertEquals(3, host.activity.screenState);
        assertFalse(shows("1000 1.0"));
    }

    /**
     * Ten shuffleDeck calls on a new CardAnimator must give ten Reshuffle lines in the game
     * history. A drag from 740 to 540 must then move the list up by more than 120 pixels.
     */
    @Test
    public void historyShowsTheMovesOfTheGameAndScrolls() {
        host.back();
        startGame();
        CardAnimator recorder = new CardAnimator(host.activity);
        for (int i = 0; i < 10; i++) {
            recorder.shuffleDeck();
        }
        host.back();
        assertTrue(host.tapText("Settings"));
        scrollTo("Game history");
        assertTrue(host.tapText("Game history"));
        assertEquals(16, host.activity.screenState);
        assertTrue(shows("1. Round"));
        assertEquals(10, host.texts().stream().filter(t -> t.startsWith("\"Reshuffle\"")).count());

        float top = y("1. Round");
        drag(740, 540); // on the lower part of the list
        assertTrue(y("1. Round") < top - 120);
        assertTrue(host.tapText("OK"));
        assertEquals(3, host.activity.screenState);
        assertFalse(shows("1. Round"));
    }

    /**
     * Statistics is a scene of its own, and OK goes back to the board with the settings still
     * open.
     */
    @Test
    public void statisticsOpenFromTheSettingsAndReturnThere() {
        scrollTo("Statistics");
        assertTrue(host.tapText("Statistics"));
        assertEquals("statistics", host.sceneName());
        assertTrue(shows("Wins/Losses"));
        assertTrue(host.tapText("OK"));
        assertEquals("board", host.sceneName());
        assertEquals(3, host.activity.screenState);
    }

    /**
     * While BillingService is not paid, Buy shows the refusal and the data loader stays on the
     * limited version.
     */
    @Test
    public void buyingTheFullVersionIsRefusedByTheBillingService() {
        scrollTo("Full version");
        assertTrue(host.tapText("Full version"));
        assertEquals(10, host.activity.screenState);
        assertTrue(host.tapText("Buy"));
        assertTrue(shows("Purchases are not\\navailable right now."));
        assertFalse(host.activity.dataLoader.isFullVersion());
        assertTrue(host.tapText("OK"));
        assertEquals(3, host.activity.screenState);
    }

    /**
     * Without payment, a paid checkbox only asks for the purchase, and the refused purchase turns
     * nothing on. The paid value row opens the same purchase dialog, screenState 10.
     */
    @Test
    public void agreementsWarnFirstAndUnpaidOptionsAskForThePurchase() {
        openAgreements();
        assertTrue(host.tapText("No leading trumps"));
        assertTrue(shows("This option needs\\nthe full version."));
        assertTrue(host.tapText("Buy"));
        assertTrue(shows("Purchases are not\\navailable right now."));
        assertTrue(host.tapText("OK"));
        assertEquals(4, host.activity.screenState);
        assertFalse(host.activity.preferences.getFlag("agr_trumps_no_opp_trumps"));

        scrollTo("Minimum score to bid");
        assertTrue(host.tapText("Minimum score to bid"));
        assertEquals(10, host.activity.screenState);
        assertTrue(host.tapText("Cancel"));
        assertEquals(4, host.activity.screenState);
        // Neither option reached the stored preferences.
        assertFalse(prefs().getBoolean("agr_trumps_no_opp_trumps", false) || prefs().getBoolean("agr_penalty_skip_bidding", false));
    }

    /**
     * When paid, turning on Lead trumps first switches No leading trumps off in both stores.
     * Leaving the agreements with back then starts a game that was not running before.
     */
    @Test
    public void paidCheckBoxSwitchesOffItsPartnerAndTheChangeStartsANewGame() {
        BillingService.setPaidForTests(true);
        openAgreements();
        assertTrue(host.tapText("No leading trumps"));
        assertTrue(prefs().getBoolean("agr_trumps_no_opp_trumps", false));
        assertTrue(host.tapText("Lead trumps first"));
        assertTrue(host.activity.preferences.getFlag("agr_trumps_should_opp_trumps"));
        assertFalse(prefs().getBoolean("agr_trumps_no_opp_trumps", true));
        assertFalse(host.activity.preferences.getFlag("agr_trumps_no_opp_trumps"));

        assertFalse(host.activity.gameHandler.state.gameStarted);
        host.back();
        host.idle(1);
        assertEquals(3, host.activity.screenState);
        assertTrue(host.activity.gameHandler.state.gameStarted);
    }

    /**
     * The on/off row and two + taps save 10. A - dismissed with Cancel keeps 10. Turning the
     * option off again clears the value, so getInteger returns null. Low talon starts at 5, and
     * six - taps give -1, which is held at 0.
     */
    @Test
    public void paidOptionValueIsSteppedWithinItsBoundsAndSavedOrCancelled() {
        BillingService.setPaidForTests(true);
        openAgreements();
        scrollTo("Minimum score to bid");
        assertTrue(host.tapText("Minimum score to bid"));
        assertEquals(5, host.activity.screenState);
        assertTrue(host.tapText("Players below this score must pass")); // the on/off row
        assertTrue(host.tapText("+"));
        assertTrue(host.tapText("+"));
        assertTrue(host.tapText("Save"));
        assertEquals(4, host.activity.screenState);
        assertTrue(prefs().getBoolean("agr_penalty_skip_bidding", false));
        assertEquals(10, prefs().getInt("agr_penalty_skip_bidding_value", 0));
        assertEquals(10, (int) host.activity.preferences.getInteger("agr_penalty_skip_bidding_value"));

        assertTrue(host.tapText("Minimum score to bid"));
        assertTrue(host.tapText("-"));
        assertTrue(host.tapText("Cancel"));
        assertEquals(10, (int) host.activity.preferences.getInteger("agr_penalty_skip_bidding_value"));

        assertTrue(host.tapText("Minimum score to bid"));
        assertTrue(host.tapText("Players below this score must pass"));
        assertTrue(host.tapText("Save"));
        assertFalse(host.activity.preferences.getFlag("agr_penalty_skip_bidding"));
        assertEquals(null, host.activity.preferences.getInteger("agr_penalty_skip_bidding_value"));

        scrollTo("Low talon"); // 0 to 30 by 1, 5 at first
        assertTrue(host.tapText("Low talon"));
        for (int i = 0; i < 6; i++) {
            assertTrue(host.tapText("-"));
        }
        assertTrue(host.texts().contains("\"0\" (944, 525)"));
    }

    @Test
    public void resetAgreementsAsksThenRestoresTheDefaults() {
        BillingService.setPaidForTests(true);
        openAgreements();
        scrollTo("Reset agreements");
        assertTrue(host.tapText("Four nines bonus"));
        assertTrue(prefs().getBoolean("agr_misc_bonus_for_49", false));
        assertTrue(host.tapText("Reset agreements"));
        assertTrue(host.tapText("Yes"));
        // waitFor is used until the board's touch listener is the agreements panel again, which
        // shows the list was reloaded.
        waitFor(() -> host.activity.boardScene.getOnSceneTouchListener() == host.activity.boardController.agreements);
        assertFalse(prefs().getBoolean("agr_misc_bonus_for_49", true));
        assertFalse(host.activity.preferences.getFlag("agr_misc_bonus_for_49"));
        // The reloaded list shows it off, so a tap turns it on again.
        assertTrue(host.tapText("Four nines bonus"));
        assertTrue(host.activity.preferences.getFlag("agr_misc_bonus_for_49"));
    }

    /**
     * Runs after every test, so a paid flag set by one test does not carry into the next.
     */
    @After
    public void unpaid() {
        BillingService.setPaidForTests(false);
    }

    /** Agreements from the settings: the warning, then the rules panel. */
    private void openAgreements() {
        assertTrue(host.tapText("Agreements"));
        assertTrue(shows("Changing the agreements\\nrestarts the current game."));
        assertTrue(host.tapText("Yes"));
        assertEquals(4, host.activity.screenState);
        assertTrue(shows("Ace marriage"));
    }

    /** New game from the menu, the one-time notice closed, and the cards dealt. */
    private void startGame() {
        assertTrue(host.tapText("New game"));
        host.idle(1);
        host.tapText("OK");
        host.idle(6);
        assertEquals("table", host.sceneName());
    }

    /** A finger dragged up or down the screen at a finger's pace, then the list left to settle. */
    private void drag(float fromY, float toY) {
        // Action codes 0, 2 and 1 are DOWN, MOVE and UP. Ten moves 20 ms apart by the wall clock
        // give the touch a speed, and three seconds of looper time let a fling end.
        host.touch(0, 960, fromY);
        for (int i = 1; i <= 10; i++) {
            sleep(20);
            host.touch(2, 960, fromY + (toY - fromY) * i / 10);
        }
        host.touch(1, 960, toY);
        host.idle(3);
    }

    /** Drags the list, with the fling a fast drag gives, until the row shows whole on the screen. */
    private void scrollTo(String label) {
        for (int i = 0; i < 30 && (y(label) < 0 || y(label) > 950); i++) {
            // Aims the row at y 450, with the distance clamped to plus or minus 600 and 100 more
            // added in its direction. A row at 1500 gives min(600, 1050) + 100 = 700, a drag from
            // 1000 to 300. A row at -300 gives -700, a drag from 200 to 900.
            float distance = Math.max(-600, Math.min(600, y(label) - 450)) + Math.signum(y(label) - 450) * 100;
            drag(distance > 0 ? 1000 : 200, distance > 0 ? 1000 - distance : 200 - distance);
        }
        assertTrue(y(label) >= 0 && y(label) <= 950);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds: the save tasks work on a real thread. */
    private void waitFor(BooleanSupplier condition) {
        // Up to 100 rounds of a 50 ms wall-clock sleep and 50 ms of looper time, about five
        // seconds in all, before the final assertion.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            sleep(50);
            host.idle(0.05);
        }
        assertTrue(condition.getAsBoolean());
    }

    private float y(String label) {
        for (String text : host.texts()) {
            if (text.startsWith("\"" + label + "\"")) {
                // The y is read from the "text" (x, y) form of the first match. When the row is
                // not shown, the test fails with the shown texts in the message.
                return Float.parseFloat(text.substring(text.lastIndexOf(", ") + 2, text.length() - 1));
            }
        }
        throw new AssertionError(label + " not shown: " + host.texts());
    }

    private boolean shows(String label) {
        return host.texts().stream().anyMatch(t -> t.startsWith("\"" + label + "\""));
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(host.activity);
    }
}
