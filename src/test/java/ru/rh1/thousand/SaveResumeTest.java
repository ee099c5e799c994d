/*
 * Checks that a round survives its activity being destroyed and created again. The test plays
 * until the player must bid or give cards away, then records the cards, the bids and the last
 * event. It checks that these were written as JSON to the default shared preferences, destroys the
 * activity and builds a new GameHost. The new activity must resume on the table with the same
 * values and wait for the player again.
 */
package ru.rh1.thousand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.game.Card;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHost.SCREEN)
public class SaveResumeTest {

    /** Each card with the seat or place it is in. */
    private static String cards(MainActivity a) {
        // Each card appears as type/num@state, so a card of type 3, num 12 in state 3 reads
        // 3/12@3. The whole string is compared before and after.
        StringBuilder s = new StringBuilder();
        for (Card c : a.cardDeck.cards) {
            s.append(c.type).append('/').append(c.num).append('@').append(c.state).append(' ');
        }
        return s.toString();
    }

    private static boolean waitsForThePlayer(GameHost host) {
        return host.texts().stream().anyMatch(t -> t.startsWith("\"Your bid\"") || t.startsWith("\"Give away two cards\""));
    }

    @Test
    public void activityCreatedAgainGoesOnWithTheSameRound() {
        GameHost host = new GameHost();
        host.idle(2);
        host.tapText("New game");
        host.idle(1);
        host.tapText("OK");
        // Until the round waits for the player: a bid, or (when the others passed) cards to give away.
        for (int i = 0; i < 30 && !waitsForThePlayer(host); i++) {
            host.idle(1);
        }
        host.idle(2);
        MainActivity before = host.activity;
        String cards = cards(before);
        String bids = Arrays.toString(before.gameHandler.state.bidValues) + before.gameHandler.state.talonWinner;
        String event = before.gameHandler.state.lastEvent + before.gameHandler.state.lastEventP1;
        SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(before);
        // The saved events hold the current last_event, the saved cards carry an owner, and no
        // sprite is written with them.
        assertTrue(saved.getString("events_data", "").contains("\"last_event\":\"" + before.gameHandler.state.lastEvent + "\""));
        assertTrue(saved.getString("card_data", "").contains("\"owner\""));
        assertFalse(saved.getString("card_data", "").contains("sprite"));

        // The first activity is paused, stopped and destroyed before the second GameHost builds a
        // new one in the same application, which reads the same preferences.
        host.controller.pause().stop().destroy();
        GameHost again = new GameHost();
        again.idle(2);
        assertEquals("table", again.sceneName());
        assertEquals(2, again.activity.screenState);
        again.idle(4); // the saved event is replayed
        assertTrue(waitsForThePlayer(again));
        assertEquals(cards, cards(again.activity));
        assertEquals(bids, Arrays.toString(again.activity.gameHandler.state.bidValues) + again.activity.gameHandler.state.talonWinner);
        assertEquals(event, again.activity.gameHandler.state.lastEvent + again.activity.gameHandler.state.lastEventP1);
    }
}
