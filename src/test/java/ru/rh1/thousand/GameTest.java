/*
 * Plays the game at the table through GameHost, one tap, back press or stretch of main-looper time
 * at a time, and checks the activity's GameState, card deck and shown texts. Each test starts with
 * newGame. Several tests then drop the game handler's queued messages and post a single event with
 * sendDelayed, so that one part of a round runs from a state the test set up: bidding, the talon,
 * the round's end or a hidden round. The static helpers work only from what is on screen and in
 * the deck. spot sweeps across the hand for a point to tap, and play chooses one player action
 * from the texts shown.
 */
package ru.rh1.thousand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.MotionEvent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

import app.game.Card;
import app.game.GameState;

/** A game at the table, played by taps as the player gives them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHost.SCREEN)
public class GameTest {

    /**
     * Plays a whole round with play(), tries one unplayable card on the way, then checks the
     * round's score, the sound and vibration, and that OK deals the next round to the next
     * starter.
     */
    @Test
    public void roundIsPlayedByTapsAndTheNextOneIsDealt() throws Exception {
        GameHost host = newGame();
        MainActivity a = host.activity;
        GameState state = a.gameHandler.state;
        assertEquals("table", host.sceneName());
        // After the deal each of the three seats holds seven cards and state 4 holds three.
        for (int seat = 1; seat <= 3; seat++) {
            assertEquals(7, a.cardDeck.countInState(seat));
        }
        assertEquals(3, a.cardDeck.countInState(4));
        assertEquals(100, state.getLastBid());
        assertTrue(has(host, "100"));
        // The first bidder is the seat after the starter, wrapping from 3 to 1: starter 3 gives 3
        // % 3 + 1 = 1, and starter 1 gives 2.
        int starter = state.roundStarter;
        host.idle(0.3);
        assertEquals(starter % 3 + 1, state.eventLog.stream().filter(e -> e.event.equals("do_trade")).findFirst().get().data1);

        // The unplayable-card check is made at most once, and only once the player's hand (state
        // 3) holds eight cards or fewer.
        boolean triedUnplayable = false;
        int steps = 0;
        while (!has(host, "Round over")) {
            // Caps the round at 600 play steps. The failure message carries the texts, the last
            // event and the waiting flag, to show where play stopped.
            assertTrue("the round does not end: " + host.texts() + " " + state.lastEvent + " " + a.waitingForMove, ++steps < 600);
            if (a.waitingForMove && a.cardDeck.countInState(3) <= 8 && !triedUnplayable) {
                // A tap on a card that may not be played leaves it in the hand.
                float[] spot = spot(a, false);
                // spot returns null while every card under the sweep is playable, so the check is
                // tried again on a later move.
                if (spot != null) {
                    triedUnplayable = true;
                    host.tap(spot[0], spot[1]);
                    host.idle(0.5);
                    assertTrue(a.waitingForMove);
                    // The number of cards in state 5 still matches the current trick's size, so
                    // the tap put no card down.
                    assertEquals(0, a.cardDeck.countInState(5) - state.currentTrick.size());
                }
            }
            play(host);
        }
        // The bid made or missed is the winner's round score, shown on the round panel.
        int result = state.roundScore[state.talonWinner - 1];
        assertEquals(state.getLastBid(), Math.abs(result));
        // The round panel prints the score with winnerRealScore in brackets, for example "-120
        // (85)".
        assertTrue(host.texts().toString(), has(host, result + " (" + state.winnerRealScore + ")"));
        assertFalse(state.moveLog.isEmpty());
        // The card played and the touch were heard and felt.
        Field pool = effects.SoundManager.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        ShadowSoundPool sounds = Shadow.extract((SoundPool) pool.get(a.soundManager));
        assertTrue(sounds.wasPathPlayed(new File(a.getCacheDir(), "sounds_card.wav").getPath()));
        // The shadow vibrator keeps the length of the last vibration, which must be 50 ms.
        assertEquals(50, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        host.idle(1);
        // A second has passed by now, so a new deal may already have moved roundStarter; it is
        // read again just before OK, which must advance it by one seat.
        starter = state.roundStarter; // a computer that gave up the round dealt a new one
        assertTrue(host.tapText("OK"));
        host.idle(3);
        assertFalse(has(host, "Round over"));
        assertEquals(starter % 3 + 1, (int) state.roundStarter);
        assertEquals(7, a.cardDeck.countInState(3));
        assertEquals(3, a.cardDeck.countInState(4));
    }

    /**
     * Calls up the bid dialog on its own: last bid 100, do_trade for seat 3. The dialog then
     * offers 105, and +, +, - lands on 110, a step of 5 per tap.
     */
    @Test
    public void bidDialogSendsTheChosenBid() {
        GameHost host = newGame();
        MainActivity a = host.activity;
        // Dropping every queued message stops the running deal and bidding, so only the events
        // posted below run.
        a.gameHandler.removeCallbacksAndMessages(null);
        a.gameHandler.state.setLastBid(100);
        giveMarriage(a, 3); // without one the player may not go past 120 and passes unasked
        a.gameHandler.sendDelayed("do_trade", 3, 0, 0);
        host.idle(1);
        assertTrue(has(host, "Your bid"));
        assertTrue(has(host, "105"));
        host.tapText("+");
        host.tapText("+");
        host.tapText("-");
        assertTrue(has(host, "110"));
        // + pressed, the finger slid onto the score icon and lifted there: nothing is held after.
        float[] plus = at(host, "+");
        host.touch(MotionEvent.ACTION_DOWN, plus[0], plus[1]);
        host.touch(MotionEvent.ACTION_UP, 1823, 768);
        assertEquals("score sheet", host.sceneName());
        host.tapText("OK");
        host.idle(1);
        // After the score sheet and OK, the dialog still shows 110: the press on + did not keep
        // stepping while the finger was away.
        assertTrue(host.texts().toString(), has(host, "110"));
        host.tapText("Bid");
        host.idle(0.2);
        // Bid sends the chosen value as a user_bid event, and it becomes the last bid.
        assertEquals("user_bid", a.gameHandler.state.lastEvent);
        assertEquals(110, a.gameHandler.state.getLastBid());
    }

    /**
     * Seat 3 wins the talon and holds 10 cards. Two cards are given away twice, the first time
     * undone, and then the final bid starts play.
     */
    @Test
    public void talonGiveawayUndoAndFinalBid() {
        GameHost host = newGame();
        MainActivity a = host.activity;
        a.gameHandler.removeCallbacksAndMessages(null);
        // trade_won for seat 3 makes the player the talon winner without any bidding.
        a.gameHandler.sendDelayed("trade_won", 3, 0, 0);
        host.idle(4);
        assertEquals(10, a.cardDeck.countInState(3));
        assertTrue(a.waitingForMove);
        // Round 0 gives two cards and taps Undo, which must put the hand back to 10. Round 1 gives
        // them again and confirms with OK.
        for (int round = 0; round < 2; round++) {
            for (int card = 0; card < 2; card++) {
                float[] spot = spot(a, true);
                host.tap(spot[0], spot[1]);
                host.idle(1.5);
            }
            assertEquals(8, a.cardDeck.countInState(3));
            assertTrue(has(host, "Cards given away"));
            host.tapText(round == 0 ? "Undo" : "OK");
            host.idle(1);
            if (round == 0) {
                assertEquals(10, a.cardDeck.countInState(3));
            }
        }
        // Each opponent ends with eight cards: the seven dealt plus one given card.
        assertEquals(8, a.cardDeck.countInState(1));
        assertEquals(8, a.cardDeck.countInState(2));
        assertTrue(has(host, "Set your final bid"));
        host.tapText("Bid");
        host.idle(1);
        assertEquals("do_move", a.gameHandler.state.lastEvent);
    }

    /**
     * Player 1 is at 880 on the barrel and wins the talon with a bid of 120 and a round score of
     * 125; 880 + 120 makes 1000. The round-end step then runs alone and must end the game.
     */
    @Test
    public void barrelWinEndsTheGameAndOkReturnsToTheMenu() {
        GameHost host = newGame();
        GameState state = host.activity.gameHandler.state;
        host.activity.gameHandler.removeCallbacksAndMessages(null);
        state.gameScore[0] = 880;
        state.barrelState[0] = true;
        state.talonWinner = 1;
        state.roundScore = new int[] {125, 0, 0};
        state.setLastBid(120);
        host.activity.gameHandler.sendDelayed("round_over_preprocess", 0, 0, 0);
        host.idle(2);
        assertTrue(host.texts().toString(), has(host, "Player 1  wins the game!"));
        assertFalse(state.gameStarted);
        host.tapText("OK");
        host.idle(1);
        assertEquals("board", host.sceneName());
        // Once the game is over, the menu no longer offers Continue.
        assertFalse(has(host, "Continue"));
    }

    /**
     * A hidden round with roundStarter 2 and un-hiding allowed. The player, seat 3, holds the
     * marriage and answers Yes, and hidden_unhide must be logged for seat 3.
     */
    @Test
    public void hiddenRoundIsUnhiddenByTheSeatThatAsked() {
        GameHost host = newGame();
        MainActivity a = host.activity;
        GameState state = a.gameHandler.state;
        a.gameHandler.removeCallbacksAndMessages(null);
        a.preferences.setFlag("agr_hidden_allow_un_hide", true);
        state.roundStarter = 2;
        giveMarriage(a, 3);
        a.gameHandler.sendDelayed("play_hidden", 0, 0, 0);
        host.idle(1);
        assertTrue(host.texts().toString(), host.tapText("Yes"));
        host.idle(1);
        assertEquals(3, state.eventLog.stream().filter(e -> e.event.equals("hidden_unhide")).findFirst().get().data1);
    }

    /**
     * A second showEvent, 0.1 s into the first banner's slide, must still leave the log view at
     * its starting Y once both slides end; 0.01 allows for float rounding.
     */
    @Test
    public void eventBannerSettlesInItsPlaceWhenShownAgainDuringItsSlide() {
        GameHost host = newGame();
        MainActivity a = host.activity;
        a.gameHandler.removeCallbacksAndMessages(null);
        float home = a.tableView.getLogView().getY();
        a.tableView.showEvent("One", "", 0);
        host.idle(0.1);
        a.tableView.showEvent("Two", "", 0);
        host.idle(3);
        assertEquals(home, a.tableView.getLogView().getY(), 0.01);
    }

    /** Gives the seat the king and queen of hearts, each in place of one of its other cards. */
    static void giveMarriage(MainActivity a, int seat) {
        // Type 3 with num 12 or 13 is taken as the heart queen and king. Each one held elsewhere
        // swaps place with the first card of the seat that is not one of them.
        for (Card wanted : a.cardDeck.cards) {
            if (wanted.type == 3 && wanted.num >= 12 && wanted.num <= 13 && wanted.state != seat) {
                for (Card mine : a.cardDeck.cards) {
                    if (mine.state == seat && !(mine.type == 3 && mine.num >= 12 && mine.num <= 13)) {
                        // Both state and owner are swapped, so every seat keeps its card count. A
                        // wanted card that is already in the seat is skipped.
                        int state = wanted.state;
                        int owner = wanted.owner;
                        wanted.state = mine.state;
                        wanted.owner = mine.owner;
                        mine.state = state;
                        mine.owner = owner;
                        // One card of the seat is given up per wanted card.
                        break;
                    }
                }
            }
        }
    }

    /** A point just inside the top left of the topmost text that reads so. */
    private static float[] at(GameHost host, String text) {
        // reduce keeps the last match, which is the topmost because texts() lists in drawing
        // order. The regex takes x and y from the "text" (x, y) form, so "+" (700, 400) gives the
        // point 710, 420.
        String found = host.texts().stream().filter(t -> t.startsWith("\"" + text + "\"")).reduce((x, y) -> y).get();
        String[] xy = found.replaceAll(".*\\((-?[0-9]+), (-?[0-9]+)\\)$", "$1 $2").split(" ");
        return new float[] {Float.parseFloat(xy[0]) + 10, Float.parseFloat(xy[1]) + 20};
    }

    /** Starts a new game from the menu, past the one-time notice, and waits for the deal. */
    static GameHost newGame() {
        // Two seconds for the menu to show, New game, then OK on the notice. Only 0.3 s run after
        // that, so callers begin right after the deal.
        GameHost host = new GameHost();
        host.idle(2);
        assertTrue(host.tapText("New game"));
        host.idle(1);
        assertTrue(host.tapText("OK"));
        host.idle(0.3);
        return host;
    }

    /** One step of the player: a bid, a card, a confirmation, or waiting. */
    static void play(GameHost host) {
        // Half a second lets the computer seats act. The checks then pick, in this order, a card
        // move, Pass on the bid dialog, Bid on the final-bid panel, or a plain OK. The round-over
        // and game-over panels are left to the caller.
        MainActivity a = host.activity;
        host.idle(0.5);
        if (a.waitingForMove) {
            float[] spot = spot(a, true);
            host.tap(spot[0], spot[1]);
        } else if (has(host, "Your bid")) {
            host.tapText("Pass");
        } else if (has(host, "Set your final bid")) {
            host.tapText("Bid");
        } else if (has(host, "OK") && !has(host, "Round over") && !has(host, "Game over")) {
            host.tapText("OK");
        }
    }

    /** A point on the hand where the first card hit is playable (or where none hit is). */
    private static float[] spot(MainActivity a, boolean playable) {
        // Sweeps x across the 1920-pixel width in 4-pixel steps. At each x it collects every card
        // in state 3 with a sprite whose span, less its last 41 pixels, covers x. y comes from the
        // last such card plus 60.
        Card[] cards = a.cardDeck.cards;
        for (int x = 0; x < 1920; x += 4) {
            List<Integer> hit = new ArrayList<>();
            float y = 0;
            for (int i = 0; i < cards.length; i++) {
                Card c = cards[i];
                if (c.state == 3 && c.sprite != null && x >= c.sprite.getX() && x <= c.sprite.getX() + c.sprite.getWidth() - 41) {
                    hit.add(i);
                    y = c.sprite.getY() + 60;
                }
            }
            // An x is returned when "some card under it is playable" equals the wanted flag. With
            // false, this needs every card under x to be unplayable. When no x qualifies, the
            // result is null.
            boolean any = hit.stream().anyMatch(a.moveRules::isCardPlayable);
            if (!hit.isEmpty() && any == playable) {
                return new float[] {x, y};
            }
        }
        return null;
    }

    /**
     * The closing quote after the label makes it match a whole text, so "10" does not match "100".
     */
    static boolean has(GameHost host, String text) {
        return host.texts().stream().anyMatch(t -> t.startsWith("\"" + text + "\""));
    }
}
