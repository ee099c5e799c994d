/*
 * Tests the bidding, card play, trick and scoring rules on a live activity run under Robolectric.
 * Before each test every card's state and owner are cleared, so no card is in a hand or on the
 * table. Each test then places only the cards it needs with put, deal and lead. Scores, barrel
 * state and flags set in a test stay in the game state for that test's later steps, so the order
 * of the steps matters.
 */
package app.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.game.Card;
import app.game.GameState;
import app.ui.ScoreDisplay;
import ru.rh1.thousand.GameHost;
import ru.rh1.thousand.MainActivity;

/** The rules the table rests on: bidding, playable cards, tricks and trumps, round scores. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHost.SCREEN)
public class RulesTest {
    private GameHost host;
    private MainActivity a;
    private GameState s;
    private BiddingRules rules;

    @Before
    public void start() {
        // The host is idled before its activity and game state are read, and the trick tables are
        // reset, so no trick carries over into the test.
        host = new GameHost();
        host.idle(2);
        a = host.activity;
        s = a.gameHandler.state;
        rules = a.moveRules;
        s.gameStarted = true;
        a.gameHandler.trickTracker.resetTables();
        for (Card c : a.cardDeck.cards) {
            c.state = 0;
            c.owner = 0;
        }
    }

    /** Puts the card of that rank and suit in the seat's hand (state 5: on the table). */
    private int put(int num, int type, int seat, int state) {
        // Returns the card's index in the deck array, which is what the trick and isCardPlayable
        // take; a rank and suit with no card in the deck throws.
        for (int i = 0; i < a.cardDeck.cards.length; i++) {
            Card c = a.cardDeck.cards[i];
            if (c.num == num && c.type == type) {
                c.owner = seat;
                c.state = state;
                return i;
            }
        }
        throw new IllegalArgumentException(num + "/" + type);
    }

    /**
     * State 5 puts the card on the table, and its index is appended to the current trick, so
     * successive lead calls give the play order.
     */
    private int lead(int num, int type, int seat) {
        int card = put(num, type, seat, 5);
        s.currentTrick.add(card);
        return card;
    }

    @Test
    public void computerBidsUntilItsEstimateThenPasses() {
        // With an estimate of 120 and a last bid of 110, the next bid is 115; once the bid reaches
        // 120 the computer passes with 0.
        s.tradeScores[0] = 120;
        s.setLastBid(110);
        assertEquals(115, rules.calcNextBid(1));
        s.setLastBid(120);
        assertEquals(0, rules.calcNextBid(1));
        // Without a marriage, no bid above 120.
        s.tradeScores[0] = 200;
        assertEquals(0, rules.calcNextBid(1));
        // The hearts queen and king in seat 1's hand (state 1) make a marriage, which lets the bid
        // go on to 125.
        put(12, 3, 1, 1);
        put(13, 3, 1, 1);
        assertEquals(125, rules.calcNextBid(1));
    }

    /** Deals the seat a hand, given as rank and suit pairs (1 diamonds, 2 clubs, 3 hearts, 4 spades). */
    private void deal(int seat, int... cards) {
        // The deck is cleared first, so a second deal replaces the hand instead of adding to it;
        // each card's state is set to the seat number.
        for (Card c : a.cardDeck.cards) {
            c.state = 0;
            c.owner = 0;
        }
        for (int i = 0; i < cards.length; i += 2) {
            put(cards[i], cards[i + 1], seat, seat);
        }
    }

    @Test
    public void firstComputerEstimatesItsBidFromItsHand() {
        // Four aces, the hearts and spades tens and a nine: the chain of sure tricks ends on the
        // spade ten, one card short of the hand, as there is no spade king.
        a.preferences.setFlag("agr_trumps_ace_marriage", true);
        deal(1, 14, 3, 10, 3, 14, 1, 14, 2, 14, 4, 10, 4, 9, 1);
        rules.applyDifficultyScores();
        assertEquals("200 for the aces, 2 tens and one weak card, and 7%", 283, s.tradeScores[0]);

        // One hearts marriage and only two weak cards: the hand's own 60 and the marriage's 100.
        deal(1, 14, 3, 13, 3, 12, 3, 14, 1, 10, 1, 14, 2, 10, 2);
        rules.applyDifficultyScores();
        assertEquals(160, s.tradeScores[0]);
    }

    @Test
    public void playerFollowsSuitElseTrumps() {
        // All three cards go to seat 3's hand (state 3); with an empty trick any of them may be
        // played.
        int nine = put(9, 2, 3, 3);
        int ace = put(14, 3, 3, 3);
        int trump = put(10, 4, 3, 3);
        assertTrue(rules.isCardPlayable(ace)); // leading: anything
        lead(13, 2, 1);
        assertTrue(rules.isCardPlayable(nine));
        assertFalse(rules.isCardPlayable(ace));
        // Before a trump is set, the spade ten is refused as well as the hearts ace.
        assertFalse(rules.isCardPlayable(trump));
        // With the clubs nine out of the hand, seat 3 has no clubs, so once spades are trump only
        // the spade ten may be played.
        a.cardDeck.cards[nine].state = 0;
        s.currentTrump = 4;
        assertTrue(rules.isCardPlayable(trump));
        assertFalse(rules.isCardPlayable(ace));
    }

    @Test
    public void trickGoesToTheHighestOfTheLedSuitOrTrump() {
        // A diamonds ten leads, an off-suit hearts ace follows, then a diamonds nine: the ten is
        // the highest of the led suit, so seat 1 wins.
        lead(10, 1, 1);
        lead(14, 3, 2);
        lead(9, 1, 3);
        assertEquals(1, rules.findTrickWinner());
        s.currentTrick.clear();
        lead(10, 2, 1);
        lead(14, 2, 2);
        assertEquals(2, rules.findTrickWinner());
        // The trick is not cleared here, so the spade nine joins the clubs ten and ace and, as
        // trump, beats both.
        s.currentTrump = 4;
        lead(9, 4, 3);
        assertEquals(3, rules.findTrickWinner());
    }

    @Test
    public void ledMarriageSetsTheTrumpAndScoresForItsLeader() {
        put(12, 3, 1, 1);
        lead(13, 3, 1);
        assertEquals(3, rules.getTrumpMoveValue());
        lead(9, 3, 2);
        lead(11, 3, 3);
        // The trick is removed through the handler, and the short idle lets it run before the
        // winner and the scores are read.
        a.gameHandler.sendDelayed("remove_trick", 0, 0, 0);
        host.idle(0.1);
        assertEquals(1, s.trickWinner);
        // King 4 + nine 0 + jack 2, and the hearts marriage 100.
        assertEquals(106, s.roundScore[0]);
        assertEquals(6, s.roundScoreNoMarriage[0]);
    }

    /**
     * Both round score arrays get their own copy of the points; the result is scoreRound's: 1 when
     * the bid is made, 0 when it is missed, -1 when the game ends.
     */
    private int score(int winner, int bid, int... points) {
        s.talonWinner = winner;
        s.setLastBid(bid);
        s.roundScore = points.clone();
        s.roundScoreNoMarriage = points.clone();
        return rules.scoreRound(new ScoreDisplay(a));
    }

    @Test
    public void roundScoresBidsBarrelsAndBolts() {
        // Game scores add up across calls: seat 1 goes from 120 to 180 with 60, and seat 2 goes
        // from 35 to -85 after missing its 120.
        assertEquals(1, score(1, 120, 125, 35, 0));
        assertEquals("made: the bid, others their points", "[120, 35, 0]", Arrays.toString(s.gameScore));
        assertEquals(0, score(2, 120, 60, 60, 0));
        assertEquals("missed: the bid is taken off", "[180, -85, 0]", Arrays.toString(s.gameScore));

        s.gameScore = new int[] {860, 0, 0};
        // 860 plus 30 would be 890, yet seat 1's score stops at 880 and seat 1 is on the barrel.
        score(2, 100, 30, 90, 0);
        assertTrue(s.barrelState[0]);
        assertEquals(880, s.gameScore[0]);
        // Three rounds on the barrel without winning it: off the barrel, less the penalty.
        score(2, 100, 30, 90, 0);
        score(2, 100, 30, 90, 0);
        assertTrue(s.barrelState[0]);
        // The third round on the barrel without winning it costs 120, from 880 to 760, with
        // penalty reason 2.
        score(2, 100, 30, 90, 0);
        assertFalse(s.barrelState[0]);
        assertEquals(760, s.gameScore[0]);
        assertEquals(2, s.penReason[0]);

        a.preferences.setFlag("agr_penalty_3_zero_wins_game", true);
        s.gameScore[2] = 50;
        for (int round = 0; round < 3; round++) {
            // Seat 3 scores 0 in each of the three rounds, so its 50 drops by 120 to -70, with
            // penalty reason 1.
            score(1, 100, 60, 60, 0);
        }
        assertEquals("three bolts cost the penalty", -70, s.gameScore[2]);
        assertEquals(1, s.penReason[2]);

        a.preferences.setFlag("agr_restrictions_barrel_off_barrel", true);
        // Seats 2 and 3 start on the barrel at 880 with fresh attempt counts; seat 1 reaches 880
        // and throws both of them down to 760.
        s.gameScore = new int[] {860, 880, 880};
        s.barrelState = new boolean[] {false, true, true};
        s.barrelAttempts = new int[3];
        score(1, 120, 125, 35, 35);
        assertEquals("both barrel players are thrown off, with no round points", "[880, 760, 760]", Arrays.toString(s.gameScore));
        assertFalse(s.barrelState[1] || s.barrelState[2]);
        a.preferences.setFlag("agr_restrictions_barrel_off_barrel", false);

        // Seat 2 is put back on the barrel with no attempts used and wins its 120 bid with 130,
        // which ends the game.
        s.gameScore[1] = 880;
        s.barrelState[1] = true;
        s.barrelAttempts[1] = 0;
        assertEquals("a barrel won ends the game", -1, score(2, 120, 0, 130, 0));
        assertFalse(s.gameStarted);
    }
}
