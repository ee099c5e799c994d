/*
 * Holds the rules for bidding, legal card play and end-of-round scoring in a three-seat card game.
 * It keeps no game data of its own: it reads and writes the card array on activity.cardDeck, the
 * game state on activity.gameHandler, preference flags and integers, and AI choices from
 * trickTracker. Cards are identified by their index into the deck array. Seats are numbered 1 to
 * 3, and per-seat arrays are read at seat minus 1. Most queries scan the whole deck and test each
 * card's state, num, type or value, so every answer reflects the deck as it is at call time.
 * scoreRound is the main writer: it turns the round's points into game scores, bolts, barrel
 * changes and penalties, then hands rows to a ScoreDisplay.
 */
package app.ai;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.game.Card;
import app.game.Deck;
import app.game.GameState;

import app.ui.ScoreDisplay;

import ru.rh1.thousand.MainActivity;

/**
 * Stateless apart from its two references. Callers must finish dealing and bidding before the
 * scoring and play helpers are used, because those helpers read currentTrick, talonWinner and the
 * bid from the shared game state.
 */
public class BiddingRules {
    /**
     * Evaluator built from the same activity. It is only used on the difficulty-0 paths:
     * chooseBestPair after the talon and chooseBidFromHand when trade scores are set.
     */
    private final BidEvaluator helper;
    private final MainActivity activity;

    public BiddingRules(MainActivity activity) {
        helper = new BidEvaluator(activity);
        this.activity = activity;
    }

    /**
     * The base answer is the inverse of agr_pd_no_subtract. When agr_pd_subtract_on_3 is set and
     * this seat's distribution count is exactly 2, the answer is true whatever the base flag says.
     * For example, with both flags set, distrCount 2 gives true and distrCount 1 gives false.
     */
    private boolean allowsSubtraction(int player) {
        boolean result = !activity.preferences.getFlag("agr_pd_no_subtract");
        return !activity.preferences.getFlag("agr_pd_subtract_on_3") || activity.gameHandler.state.distrCount[player - 1] != 2 ? result : true;
    }

    /**
     * Checks the given card against every card in states 1 to 4 other than the player's own. It
     * returns false as soon as one of them has a strictly higher value, so a card of equal value
     * does not block. It returns true when no such card exists.
     */
    private boolean outranksOthers(int player, int cardIndex) {
        int i = 0;
        while (true) {
            Card[] cards = activity.cardDeck.cards;
            if (i >= cards.length) {
                return true;
            }
            Card card = cards[i];
            int state = card.state;
            if (state != player && state > 0 && state < 5 && card.value > cards[cardIndex].value) {
                break;
            }
            i++;
        }
        return false;
    }

    /**
     * True as soon as the player holds a card whose type differs from suit. isCardPlayable uses it
     * to block a trump lead while the player still holds other cards.
     */
    private boolean hasOtherOwnedCard(int player, int suit) {
        int i = 0;
        while (true) {
            Card[] cards = activity.cardDeck.cards;
            if (i >= cards.length) {
                return false;
            }
            Card card = cards[i];
            if (card.state == player && card.type != suit) {
                return true;
            }
            i++;
        }
    }

    /**
     * True if the player holds at least one card of the given type. Ownership is tested through
     * card.state, not card.owner.
     */
    private boolean ownsCard(int player, int suit) {
        int i = 0;
        while (true) {
            Card[] cards = activity.cardDeck.cards;
            if (i >= cards.length) {
                return false;
            }
            Card card = cards[i];
            if (card.state == player && card.type == suit) {
                return true;
            }
            i++;
        }
    }

    /**
     * Shortcut for seat 3's pair score.
     */
    public int bestMarriageScore() {
        return calcMarriageScore(3);
    }

    /**
     * Each logical suit 1 to 4 is turned into a card type through moveRules.mapSuitIndex. Holding
     * both ranks 12 and 13 of that type scores 40, 60, 80 or 100 for logical suits 1, 2, 3 and 4.
     * Under agr_trumps_ace_marriage, holding rank 14 in all raw types 1 to 4 adds 200. Example:
     * pairs for logical suits 2 and 4, plus all four rank-14 cards with the flag set, give 60 +
     * 100 + 200 = 360.
     */
    public int calcMarriageScore(int player) {
        int total = hasCard(12, activity.moveRules.mapSuitIndex(3), player) && hasCard(13, activity.moveRules.mapSuitIndex(3), player) ? 0 + 80 : 0;
        if (hasCard(12, activity.moveRules.mapSuitIndex(2), player) && hasCard(13, activity.moveRules.mapSuitIndex(2), player)) {
            total += 60;
        }
        if (hasCard(12, activity.moveRules.mapSuitIndex(4), player) && hasCard(13, activity.moveRules.mapSuitIndex(4), player)) {
            total += 100;
        }
        if (hasCard(12, activity.moveRules.mapSuitIndex(1), player) && hasCard(13, activity.moveRules.mapSuitIndex(1), player)) {
            total += 40;
        }
        return activity.preferences.getFlag("agr_trumps_ace_marriage") && hasCard(14, 1, player) && hasCard(14, 2, player) && hasCard(14, 3, player) && hasCard(14, 4, player)
                ? total + 200
                : total;
    }

    /**
     * Fixed permutation 1→4, 2→2, 3→1, 4→3, and null for anything else. Callers that compare the
     * result with an int unbox it, so they must pass 1 to 4 or a NullPointerException follows.
     */
    public Integer mapSuitIndex(int suit) {
        Integer result;
        if (suit == 1) {
            result = 4;
        } else if (suit == 2) {
            result = 2;
        } else if (suit == 3) {
            result = 1;
        } else if (suit == 4) {
            result = 3;
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Returns the lead card's type when the trick's first card has rank 12 or 13 and its owner
     * still holds the other rank of the same type; otherwise it returns 0. The move is counted
     * only while some card is in state 0, or at any time under agr_trumps_first_move. Example: a
     * rank-13 lead of type 2 whose owner still holds rank 12 of type 2 returns 2. An empty trick
     * returns 0 before any card is read.
     */
    public int getTrumpMoveValue() {
        if (activity.gameHandler.state.currentTrick.size() == 0) {
            return 0;
        }
        int leadIdx = activity.gameHandler.state.currentTrick.get(0);
        Deck deck = activity.cardDeck;
        Card leadCard = deck.cards[leadIdx];
        int leadNum = leadCard.num;
        if ((leadNum != 12 && leadNum != 13) || (deck.countInState(0) == 0 && !activity.preferences.getFlag("agr_trumps_first_move"))) {
            return 0;
        }
        // The partner rank is the other of 12 and 13. The partner is searched by state equal to
        // the lead card's owner field.
        int targetNum = leadCard.num == 12 ? 13 : 12;
        int i = 0;
        while (true) {
            Card[] cards = activity.cardDeck.cards;
            if (i >= cards.length) {
                return 0;
            }
            Card c = cards[i];
            if (c.num == targetNum && c.type == leadCard.type && c.state == leadCard.owner) {
                return c.type;
            }
            i++;
        }
    }

    /**
     * Difficulty is read per seat. Levels 0 and 1 use chooseSafeCard when following and
     * chooseLeadCard when leading. Level 2 uses chooseFollowCard and chooseCard. Any other level
     * returns null, so callers must handle a missing choice.
     */
    public Integer chooseCardToPlay(int player) {
        int level = activity.preferences.getInteger("GAMEPLAY_DIFFICULTY_" + player);
        if (level != 0 && level != 1) {
            return level != 2 ? null : activity.gameHandler.state.currentTrick.size() > 0 ? activity.gameHandler.trickTracker.chooseFollowCard(player) : activity.gameHandler.trickTracker.chooseCard(player);
        }
        return activity.gameHandler.state.currentTrick.size() > 0 ? activity.gameHandler.trickTracker.chooseSafeCard(player) : activity.gameHandler.trickTracker.chooseLeadCard(player);
    }

    /**
     * An auction with no bid yet opens at 100. Otherwise the ceiling is the seat's pair score plus
     * 120, and a raise is always the last bid plus 5. A return of 0 means pass.
     */
    public int calcNextBid(int player) {
        if (activity.gameHandler.state.getLastBid() == 0) {
            return 100;
        }
        int maxBid = calcMarriageScore(player) + 120;
        GameState gameState = activity.gameHandler.state;
        // Aggressive barrel mode tests seat 3's barrel state and pass status whatever player is
        // passed in. It passes once the ceiling is not above the last bid. Otherwise it jumps
        // straight to 120 from below unless agr_restrictions_no_jumping is set. Example: last bid
        // 100 with a 40-point pair gives a ceiling of 160, and the next bid 105 becomes 120.
        if (gameState.barrelState[2] && !gameState.isPassed(3) && activity.preferences.getFlag("aggressive_barrel")) {
            int nextBid = activity.gameHandler.state.getLastBid() + 5;
            if (maxBid <= activity.gameHandler.state.getLastBid()) {
                return 0;
            }
            return (nextBid >= 120 || activity.preferences.getFlag("agr_restrictions_no_jumping")) ? nextBid : 120;
        }
        int nextBid = activity.gameHandler.state.getLastBid() + 5;
        // Outside barrel mode the seat passes when its trade score does not exceed the last bid.
        // With agr_trumps_no_marriage_bidding off, it also passes when the raise would pass the
        // ceiling. Example: trade score 140, last bid 135, no pairs: the raise to 140 exceeds the
        // 120 ceiling, so the result is 0.
        return (gameState.tradeScores[player - 1] <= gameState.getLastBid() || (!activity.preferences.getFlag("agr_trumps_no_marriage_bidding") && nextBid > maxBid)) ? 0 : nextBid;
    }

    /**
     * For moveType 1 to 3, returns one of the two other seats: the lower one when targetIndex is
     * 1, the higher one otherwise. Example: moveType 2 gives seat 1 for target 1 and seat 3 for
     * any other target. Any moveType other than 1 or 2 is treated as 3.
     */
    public int mapTrumpMove(int moveType, int targetIndex) {
        if (moveType == 1) {
            if (targetIndex == 1) {
                return 2;
            }
            return 3;
        } else if (moveType == 2) {
            return targetIndex == 1 ? 1 : 3;
        } else {
            if (targetIndex != 1) {
                return 2;
            }
            return 1;
        }
    }

    /**
     * Overwrites the earlier finalBid and both giveaway card indices on every call. It must run
     * before chooseGiveawayCard at difficulty 0, and before the reshuffle checks that read
     * finalBid.
     */
    public void estimateAfterTalon(int player) {
        int[] bestCards = helper.chooseBestPair(player);
        GameState gameState = activity.gameHandler.state;
        // chooseBestPair must return at least three entries. Entry 0 is later read as a bid in
        // calcBid, wantsLowTalonReshuffle and wantsTwoNinesReshuffle, and entries 1 and 2 as card
        // indices in chooseGiveawayCard.
        gameState.finalBid = bestCards[0];
        gameState.giveawayCard1 = bestCards[1];
        gameState.giveawayCard2 = bestCards[2];
    }

    /**
     * False only when every raw type 1 to 4 lacks rank 12 or rank 13, so one complete pair in any
     * type is enough. Unlike calcMarriageScore, it needs no suit mapping because it checks all
     * four types.
     */
    public boolean hasMarriage(int player) {
        if ((!hasCard(12, 1, player) || !hasCard(13, 1, player)) && ((!hasCard(12, 2, player) || !hasCard(13, 2, player)) && ((!hasCard(12, 3, player) || !hasCard(13, 3, player)) && (!hasCard(12, 4, player) || !hasCard(13, 4, player))))) {
            return false;
        }
        return true;
    }

    /**
     * Matches on state == owner. Any non-seat state can therefore be searched by passing that
     * state value as owner.
     */
    public boolean hasCard(int num, int type, int owner) {
        int i = 0;
        while (true) {
            Card[] cards = activity.cardDeck.cards;
            if (i >= cards.length) {
                return false;
            }
            Card card = cards[i];
            if (card.state == owner && card.num == num && card.type == type) {
                return true;
            }
            i++;
        }
    }

    /**
     * True only when both of the other two seats have passed. A seat outside 1 to 3 always gives
     * false.
     */
    public boolean othersPassed(int seat) {
        if (seat == 1 && activity.gameHandler.state.isPassed(2) && activity.gameHandler.state.isPassed(3)) {
            return true;
        }
        if (seat == 2 && activity.gameHandler.state.isPassed(1) && activity.gameHandler.state.isPassed(3)) {
            return true;
        }
        return seat == 3 && activity.gameHandler.state.isPassed(1) && activity.gameHandler.state.isPassed(2);
    }

    /**
     * True if any of the three seats is on the barrel. The loop checks all three seats without
     * stopping early, which gives the same result.
     */
    public boolean hasBarrel() {
        boolean isOnBarrel = false;
        for (int i = 0; i < 3; i++) {
            if (activity.gameHandler.state.barrelState[i]) {
                isOnBarrel = true;
            }
        }
        return isOnBarrel;
    }

    /**
     * Evaluated for seat 3 only, through its distrCount entry and allowsSubtraction(3).
     * Distribution is refused in four cases: seat 3 already has 3 distributions under the per-game
     * limit; some seat is on the barrel while subtraction is off for seat 3 and
     * agr_pd_dist_on_barrel is unset; golden mode is on without agr_pd_dist_on_golden; or the
     * round is hidden without agr_hidden_allow_distribute.
     */
    public boolean canDistribute() {
        boolean barrelBlocked = activity.moveRules.hasBarrel() && !activity.moveRules.allowsSubtraction(3) && !activity.preferences.getFlag("agr_pd_dist_on_barrel");
        return (!activity.preferences.getFlag("agr_pd_3_distr_per_game") || activity.gameHandler.state.distrCount[2] != 3) && !barrelBlocked && ((!activity.gameHandler.state.goldenMode || activity.preferences.getFlag("agr_pd_dist_on_golden")) && ((!activity.gameHandler.state.hiddenRound || activity.preferences.getFlag("agr_hidden_allow_distribute")) && (activity.preferences.getFlag("agr_pd_dist_on_golden") || !activity.gameHandler.state.goldenMode)));
    }

    /**
     * Needs the enable flag, which is read under the key agr_agr_hidden_enable. It also needs no
     * barrel, unless agr_hidden_disabled_on_barrel is unset. A null minimum score means no
     * minimum. Example: with a minimum of 500, a game score of 495 gives false.
     */
    public boolean isHiddenScoreReached(int player) {
        return activity.preferences.getFlag("agr_agr_hidden_enable") && (!activity.preferences.getFlag("agr_hidden_disabled_on_barrel") || !hasBarrel()) && (activity.preferences.getInteger("agr_hidden_min_score_value") == null || activity.gameHandler.state.gameScore[player - 1] >= activity.preferences.getInteger("agr_hidden_min_score_value").intValue());
    }

    /**
     * Restrictions depend on whether a trick is under way. When following, a player who holds the
     * lead suit must play it. A player without the lead suit who holds trump must play trump.
     * Example: lead type 2, trump 3, and a type-1 candidate from a player with no type 2 but some
     * type 3 gives false. The owner is taken from card.owner, while holdings are checked through
     * ownsCard on card.state.
     */
    public boolean isCardPlayable(int cardIndex) {
        Deck deck = activity.cardDeck;
        Card cardToPlay = deck.cards[cardIndex];
        int ownerCount = deck.countInState(cardToPlay.owner);
        // No restrictions while the owner still holds more than 8 cards
        if (ownerCount > 8) {
            return true;
        }
        if (activity.gameHandler.state.currentTrick.size() > 0) {
            int leadIdx = activity.gameHandler.state.currentTrick.get(0);
            int suit = activity.cardDeck.cards[leadIdx].type;
            if (ownsCard(activity.cardDeck.cards[cardIndex].owner, suit) && activity.cardDeck.cards[cardIndex].type != suit) {
                return false;
            }
            if (activity.gameHandler.state.currentTrump > 0 && activity.cardDeck.cards[cardIndex].type != activity.gameHandler.state.currentTrump && !ownsCard(activity.cardDeck.cards[cardIndex].owner, suit) && ownsCard(activity.cardDeck.cards[cardIndex].owner, activity.gameHandler.state.currentTrump)) {
                return false;
            }
        } else {
            // When leading under agr_trumps_no_opp_trumps, a trump lead is refused while the
            // owner's trumpFlags entry is 0 and they still hold a card of another type.
            if (activity.preferences.getFlag("agr_trumps_no_opp_trumps") && activity.cardDeck.cards[cardIndex].type == activity.gameHandler.state.currentTrump && activity.gameHandler.state.trumpFlags[activity.cardDeck.cards[cardIndex].owner - 1] == 0 && hasOtherOwnedCard(activity.cardDeck.cards[cardIndex].owner, activity.gameHandler.state.currentTrump)) {
                return false;
            }
            // When leading under agr_trumps_should_opp_trumps, a non-trump lead is refused while
            // the owner holds any trump.
            if (activity.preferences.getFlag("agr_trumps_should_opp_trumps") && activity.cardDeck.cards[cardIndex].type != activity.gameHandler.state.currentTrump && ownsCard(activity.cardDeck.cards[cardIndex].owner, activity.gameHandler.state.currentTrump)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Settles a finished round in five steps: the contract of talonWinner, a pass over each seat,
     * the single-barrel rule, the display rows, and the bonus row for four nines. The return value
     * is 0 when the contract fails and 1 when it is made. It becomes 2 when the winner's counted
     * points are 0. It becomes -1 when a barrel seat wins the game, and that value, set later in
     * the loop, overrides the others.
     */
    public int scoreRound(ScoreDisplay scoreDisplay) {
        // Only the contract check uses this rounded copy. winnerRealScore keeps the raw value.
        // Example: 117 rounds to 115 and misses a 120 bid, while 118 rounds to 120 and makes it.
        int winnerPoints = activity.gameHandler.state.roundScore[activity.gameHandler.state.talonWinner - 1];
        if (activity.preferences.getFlag("agr_restrictions_round_own_points") && winnerPoints > 0) {
            winnerPoints = roundToFive(winnerPoints, true);
        }
        int playerResult = 0;
        activity.gameHandler.state.winnerRealScore = activity.gameHandler.state.roundScore[activity.gameHandler.state.talonWinner - 1];
        int winnerGameScorePre = activity.gameHandler.state.gameScore[activity.gameHandler.state.talonWinner - 1];
        // The points are snapshotted before the talon winner's roundScore is replaced by plus or
        // minus the bid. The bolt checks in the loop must see the points actually taken, not the
        // contract result.
        int[] pointsTaken = new int[3];
        System.arraycopy(activity.gameHandler.state.roundScore, 0, pointsTaken, 0, 3);
        // Golden and hidden rounds double what is won or lost, but the contract check still uses
        // the plain bid. Example: a 120 bid in golden mode moves the score by 240 either way.
        int roundBid = activity.gameHandler.state.getLastBid();
        if (activity.gameHandler.state.goldenMode || activity.gameHandler.state.hiddenRound) {
            roundBid += activity.gameHandler.state.getLastBid();
        }
        // Check: if you don't reach the original contract bid, you go down
        if (winnerPoints < activity.gameHandler.state.getLastBid()) {
            activity.gameHandler.state.roundScore[activity.gameHandler.state.talonWinner - 1] = -roundBid;
            activity.gameHandler.state.gameScore[activity.gameHandler.state.talonWinner - 1] -= roundBid;
        } else {
            playerResult = 1;
            activity.gameHandler.state.roundScore[activity.gameHandler.state.talonWinner - 1] = roundBid;
            activity.gameHandler.state.gameScore[activity.gameHandler.state.talonWinner - 1] += roundBid;
            activity.gameHandler.state.statRoundsWon[activity.gameHandler.state.talonWinner - 1]++;
            if (activity.gameHandler.state.talonWinner == 3) {
                activity.gameHandler.state.statRoundsWonTotal++;
            }
            if (activity.gameHandler.state.goldenMode) {
                activity.gameHandler.state.goldenWin = true;
            }
        }
        // The four-nines seat gets 120 before the loop, so those points count toward the barrel
        // threshold checked below.
        if (activity.gameHandler.state.fourNines > 0) {
            activity.gameHandler.state.gameScore[activity.gameHandler.state.fourNines - 1] += 120;
        }
        if (winnerPoints == 0) {
            playerResult = 2;
        }
        // Seats newly put on the barrel this round, in seat order. The single-barrel rule after
        // the loop reads them.
        ArrayList<Integer> reachedBarrel = new ArrayList(3);
        // Per-seat status for the display. A single bolt sets 1 and a doubled bolt sets 2. The
        // value is then overwritten with 3 for a seat on the barrel and 4 for a seat that has just
        // reached it.
        int[] st = new int[]{0, 0, 0};
        // Once any penalty is recorded, the display switches to a penalty row followed by an extra
        // score row.
        boolean updateMessage = false;
        // Set to 1 when a barrel seat wins the game. It then turns off barrel upkeep for the seats
        // that follow, and the single-barrel rule.
        int barrelReset = 0;
        // An entry is set when the barrel-off-barrel rule throws off a later player. That player's
        // whole iteration, including points and display, is then skipped once and the entry
        // cleared.
        boolean[] skipBarrelPlayer = new boolean[4];
        // Seats are processed in order 1 to 3. The order matters because barrelReset carries over
        // to later seats, and because the barrel-off-barrel rule treats earlier and later seats
        // differently.
        for (int currentPlayer = 1; currentPlayer < 4; currentPlayer++) {
            if (skipBarrelPlayer[currentPlayer]) {
                skipBarrelPlayer[currentPlayer] = false;
            } else {
                // A player who took no points and is not on the barrel gets a bolt
                activity.gameHandler.state.penScore[currentPlayer - 1] = 0;
                if (pointsTaken[currentPlayer - 1] == 0 && !activity.gameHandler.state.barrelState[currentPlayer - 1]) {
                    // Bolts are counted only when at least one of the three-zero penalty flags is
                    // set.
                    if (activity.preferences.getFlag("agr_penalty_3_zero_wins_game") || activity.preferences.getFlag("agr_penalty_3_zero_wins_row")) {
                        // This reduces to: count the bolt unless agr_penalty_avoid_own_bolt is set
                        // and this seat is the talon winner.
                        if (!activity.preferences.getFlag("agr_penalty_avoid_own_bolt")
                                || activity.preferences.getFlag("agr_penalty_avoid_own_bolt")
                                && activity.gameHandler.state.talonWinner != currentPlayer) {
                            int[] counts = activity.gameHandler.state.boltCount;
                            int index = currentPlayer - 1;
                            counts[index]++;
                            counts = activity.gameHandler.state.boltCountRow;
                            index = currentPlayer - 1;
                            counts[index]++;
                            st[currentPlayer - 1] = 1;
                            // The golden and hidden doublings stack. With both flags active in a
                            // round that is both golden and hidden, a zero adds 3 to each counter.
                            if (activity.gameHandler.state.goldenMode && activity.preferences.getFlag("agr_penalty_bolt_double_golden")) {
                                counts = activity.gameHandler.state.boltCount;
                                index = currentPlayer - 1;
                                counts[index]++;
                                counts = activity.gameHandler.state.boltCountRow;
                                index = currentPlayer - 1;
                                counts[index]++;
                                st[currentPlayer - 1] = 2;
                            }

                            if (activity.gameHandler.state.hiddenRound && activity.preferences.getFlag("agr_hidden_double_bolts")) {
                                counts = activity.gameHandler.state.boltCount;
                                index = currentPlayer - 1;
                                counts[index]++;
                                counts = activity.gameHandler.state.boltCountRow;
                                index = currentPlayer - 1;
                                counts[index]++;
                                st[currentPlayer - 1] = 2;
                            }
                        }

                        // A penalty applies when either counter reaches 3 under its own flag. It
                        // is doubled in golden mode. Example: a custom amount of 120 in golden
                        // mode subtracts 240 and records reason 1.
                        if (activity.gameHandler.state.boltCount[currentPlayer - 1] >= 3 && activity.preferences.getFlag("agr_penalty_3_zero_wins_game")
                                || activity.gameHandler.state.boltCountRow[currentPlayer - 1] >= 3 && activity.preferences.getFlag("agr_penalty_3_zero_wins_row")) {
                            Integer penaltyAmount = activity.preferences.getInteger("agr_penalty_custom_amount_value");
                            if (activity.gameHandler.state.goldenMode) {
                                penaltyAmount = penaltyAmount * 2;
                            }
                            activity.gameHandler.state.gameScore[currentPlayer - 1] -= penaltyAmount;
                            activity.gameHandler.state.penScore[currentPlayer - 1] = -penaltyAmount;
                            activity.gameHandler.state.penReason[currentPlayer - 1] = 1;
                        }

                        // The counters drop by 3 rather than reset, so bolts past the third carry
                        // over. Example: a doubled bolt taking the count from 2 to 4 leaves 1. The
                        // counters drop whether or not the penalty flag matched.
                        if (activity.gameHandler.state.boltCount[currentPlayer - 1] >= 3) {
                            int[] bolts = activity.gameHandler.state.boltCount;
                            bolts[currentPlayer - 1] -= 3;
                        }

                        if (activity.gameHandler.state.boltCountRow[currentPlayer - 1] >= 3) {
                            int[] boltsInRow = activity.gameHandler.state.boltCountRow;
                            boltsInRow[currentPlayer - 1] -= 3;
                        }
                    }
                }

                // Taking any points ends a run of zeros. Under the row rule the row count is
                // cleared, and so is the game count unless the game-wide rule is also on.
                if (pointsTaken[currentPlayer - 1] != 0 && activity.preferences.getFlag("agr_penalty_3_zero_wins_row")
                        && activity.gameHandler.state.boltCountRow[currentPlayer - 1] > 0) {
                    activity.gameHandler.state.boltCountRow[currentPlayer - 1] = 0;
                    if (!activity.preferences.getFlag("agr_penalty_3_zero_wins_game")) {
                        activity.gameHandler.state.boltCount[currentPlayer - 1] = 0;
                    }
                }

                // The other players add their own round points, rounded to 5
                if (activity.gameHandler.state.talonWinner != currentPlayer) {
                    // The other seats' round points are rounded to the nearest 5. In golden mode
                    // without agr_golden_marriage_double, only the points outside pair bonuses are
                    // doubled. Example: 85 points, 45 of them outside pair bonuses, give 90 + 40 =
                    // 130. In hidden mode, or in golden mode with the flag, they give 170.
                    int playerGamePoints = roundToFive(activity.gameHandler.state.roundScore[currentPlayer - 1], true);
                    if (activity.gameHandler.state.goldenMode || activity.gameHandler.state.hiddenRound) {
                        if (activity.gameHandler.state.goldenMode && !activity.preferences.getFlag("agr_golden_marriage_double")) {
                            playerGamePoints = roundToFive(activity.gameHandler.state.roundScoreNoMarriage[currentPlayer - 1] * 2
                                    + (activity.gameHandler.state.roundScore[currentPlayer - 1] - activity.gameHandler.state.roundScoreNoMarriage[currentPlayer - 1]), true);
                        } else {
                            playerGamePoints = roundToFive(activity.gameHandler.state.roundScore[currentPlayer - 1] * 2, true);
                        }
                    }
                    activity.gameHandler.state.gameScore[currentPlayer - 1] += playerGamePoints;
                }

                // The barrel threshold is 880, or 900 under agr_restrictions_barrel_900. The score
                // needed to win is 1000, or 1005 under the more-than-1000 rule.
                int barrel = 900;
                if (!activity.preferences.getFlag("agr_restrictions_barrel_900")) {
                    barrel = 880;
                }
                int winThresh = 1000;
                if (activity.preferences.getFlag("agr_restrictions_more_than_1000_to_win")) {
                    winThresh = 1005;
                }

                // A talon winner on the barrel who reaches the winning score ends the game.
                // roundScore was already replaced by the bid, so the stored score is the barrel
                // threshold plus the rounded bid. Example: 880 + 120 gives 1000.
                if (activity.gameHandler.state.barrelState[currentPlayer - 1] && activity.gameHandler.state.talonWinner == currentPlayer
                        && activity.gameHandler.state.gameScore[currentPlayer - 1] >= winThresh) {
                    barrelReset = 1;
                    activity.gameHandler.state.gameStarted = false;
                    activity.gameHandler.state.gameScore[currentPlayer - 1] = barrel + roundToFive(activity.gameHandler.state.roundScore[currentPlayer - 1], true);
                    playerResult = -1;
                }

                if (activity.gameHandler.state.barrelState[currentPlayer - 1]) {
                    st[currentPlayer - 1] = 3;
                }

                // A player on the barrel stays at the barrel score or is thrown off with a penalty
                if (barrelReset == 0 && activity.gameHandler.state.barrelState[currentPlayer - 1]) {
                    // Every round on the barrel counts as an attempt. A seat stays on after its
                    // first and second rounds and is thrown off on the third, when attempts go
                    // from 2 to 3. Under agr_restrictions_barrel_throw, a talon winner who bid
                    // over 120 is thrown off at once.
                    activity.gameHandler.state.barrelAttempts[currentPlayer - 1]++;
                    if (activity.gameHandler.state.barrelAttempts[currentPlayer - 1] > 2
                            || activity.preferences.getFlag("agr_restrictions_barrel_throw")
                            && activity.gameHandler.state.talonWinner == currentPlayer
                            && activity.gameHandler.state.getLastBid() > 120) {
                        // Under the three-barrels rule the score is cleared to 0. The talon
                        // winner's loss is taken from the score before this round, because their
                        // gameScore was already changed by the bid.
                        if (activity.preferences.getFlag("agr_penalty_zero_after_3_barrels") && activity.gameHandler.state.barrelCount[currentPlayer - 1] == 3) {
                            int lostScore = activity.gameHandler.state.gameScore[currentPlayer - 1];
                            if (activity.gameHandler.state.talonWinner == currentPlayer) {
                                lostScore = winnerGameScorePre;
                            }

                            activity.gameHandler.state.penScore[currentPlayer - 1] = -lostScore;
                            activity.gameHandler.state.gameScore[currentPlayer - 1] = 0;
                            activity.gameHandler.state.penReason[currentPlayer - 1] = 6;
                            activity.gameHandler.state.barrelState[currentPlayer - 1] = false;
                            activity.gameHandler.state.barrelAttempts[currentPlayer - 1] = 0;
                            activity.gameHandler.state.barrelCount[currentPlayer - 1] = 3;
                        } else {
                            // A normal throw-off leaves the barrel threshold minus the custom
                            // penalty and records reason 2. Example: with a penalty of 120, 880
                            // becomes 760.
                            activity.gameHandler.state.gameScore[currentPlayer - 1] = barrel - activity.preferences.getInteger("agr_penalty_custom_amount_value");
                            activity.gameHandler.state.penScore[currentPlayer - 1] = -activity.preferences.getInteger("agr_penalty_custom_amount_value");
                            activity.gameHandler.state.penReason[currentPlayer - 1] = 2;
                            activity.gameHandler.state.barrelState[currentPlayer - 1] = false;
                            activity.gameHandler.state.barrelAttempts[currentPlayer - 1] = 0;
                        }

                        updateMessage = true;
                    } else {
                        // A seat that stays on the barrel is pinned at the threshold, and whatever
                        // it gained this round is dropped.
                        activity.gameHandler.state.gameScore[currentPlayer - 1] = barrel;
                    }
                }

                // Any seat not on the barrel that reaches the threshold is put on it, clamped to
                // the threshold, and has its barrel counter raised.
                if (!activity.gameHandler.state.barrelState[currentPlayer - 1] && activity.gameHandler.state.gameScore[currentPlayer - 1] >= barrel) {
                    st[currentPlayer - 1] = 4;
                    activity.gameHandler.state.barrelState[currentPlayer - 1] = true;
                    activity.gameHandler.state.barrelAttempts[currentPlayer - 1] = 0;
                    activity.gameHandler.state.gameScore[currentPlayer - 1] = barrel;
                    activity.gameHandler.state.barrelCount[currentPlayer - 1]++;
                    reachedBarrel.add(currentPlayer);
                    // Under the barrel-off-barrel rule, other seats already on the barrel are
                    // thrown off with penalty reason 4. An earlier seat is thrown off only if it
                    // already had an attempt, a later seat in any case. A seat that is the talon
                    // winner at or above the winning score is exempt.
                    if (activity.preferences.getFlag("agr_restrictions_barrel_off_barrel")) {
                        for (int i = 0; i < 3; i++) {
                            if (i != currentPlayer - 1
                                    && activity.gameHandler.state.barrelState[i]
                                    && (activity.gameHandler.state.barrelAttempts[i] > 0 && i < currentPlayer - 1
                                    || activity.gameHandler.state.barrelAttempts[i] >= 0 && i > currentPlayer - 1)
                                    && (!activity.gameHandler.state.barrelState[i]
                                    || i != activity.gameHandler.state.talonWinner - 1
                                    || activity.gameHandler.state.gameScore[i] < winThresh)) {
                                if (activity.gameHandler.state.barrelAttempts[i] >= 0 && i > currentPlayer - 1) {
                                    // A later seat that is thrown off is marked to skip its own
                                    // pass through the loop. Its penalty score then stands without
                                    // this round's points being added. The array is indexed by
                                    // seat, which is why i + 1 is used.
                                    skipBarrelPlayer[i + 1] = true;
                                }

                                activity.gameHandler.state.gameScore[i] = barrel - activity.preferences.getInteger("agr_penalty_custom_amount_value");
                                activity.gameHandler.state.penScore[i] = -activity.preferences.getInteger("agr_penalty_custom_amount_value");
                                activity.gameHandler.state.penReason[i] = 4;
                                activity.gameHandler.state.barrelState[i] = false;
                                activity.gameHandler.state.barrelAttempts[i] = 0;
                                updateMessage = true;
                            }
                        }
                    }

                    // The barrel statistics count seat 3 only.
                    if (currentPlayer == 3 && activity.gameHandler.state.barrelState[2]) {
                        activity.gameHandler.state.statBarrels++;
                        activity.gameHandler.state.statBarrelsTotal++;
                    }
                }

                // An exact score of 555 is reset to 0, with reason 5. penScore shows the amount
                // removed.
                if (activity.preferences.getFlag("agr_penalty_reset_score_555") && activity.gameHandler.state.gameScore[currentPlayer - 1] == 555) {
                    activity.gameHandler.state.gameScore[currentPlayer - 1] = 0;
                    activity.gameHandler.state.penScore[currentPlayer - 1] = -555;
                    activity.gameHandler.state.penReason[currentPlayer - 1] = 5;
                    activity.gameHandler.state.barrelState[currentPlayer - 1] = false;
                    activity.gameHandler.state.barrelAttempts[currentPlayer - 1] = 0;
                    updateMessage = true;
                }

                // The same reset applies to exactly -555, except that penScore records +555.
                if (activity.preferences.getFlag("agr_penalty_reset_score_minus_555") && activity.gameHandler.state.gameScore[currentPlayer - 1] == -555) {
                    activity.gameHandler.state.gameScore[currentPlayer - 1] = 0;
                    activity.gameHandler.state.penScore[currentPlayer - 1] = 555;
                    activity.gameHandler.state.penReason[currentPlayer - 1] = 5;
                    activity.gameHandler.state.barrelState[currentPlayer - 1] = false;
                    activity.gameHandler.state.barrelAttempts[currentPlayer - 1] = 0;
                    updateMessage = true;
                }

                // Each seat's hand view is refreshed after its own pass. A seat that was skipped
                // is not refreshed here.
                activity.tableView.getHandView(currentPlayer).setValues(activity.gameHandler.state.roundScore[currentPlayer - 1], activity.gameHandler.state.gameScore[currentPlayer - 1],
                        activity.gameHandler.state.boltCount[currentPlayer - 1], activity.gameHandler.state.distrCount[currentPlayer - 1], activity.gameHandler.state.trumpFlags[currentPlayer - 1], activity.gameHandler.state.barrelState[currentPlayer - 1]);
            }
        }

        // When more than one seat reached the barrel in the same round, the single-barrel rule
        // pushes all of them back to the threshold minus the penalty, with reason 3. This does not
        // happen after a game-ending barrel win.
        if (barrelReset == 0 && activity.preferences.getFlag("agr_restrictions_barrel_single") && reachedBarrel.size() > 1) {
            int barrel = 880;
            if (activity.preferences.getFlag("agr_restrictions_barrel_900")) {
                barrel = 900;
            }

            Iterator<Integer> iterator = reachedBarrel.iterator();

            while (iterator.hasNext()) {
                int c = iterator.next();
                activity.gameHandler.state.gameScore[c - 1] = barrel - activity.preferences.getInteger("agr_penalty_custom_amount_value");
                activity.gameHandler.state.penScore[c - 1] = -activity.preferences.getInteger("agr_penalty_custom_amount_value");
                activity.gameHandler.state.penReason[c - 1] = 3;
                activity.gameHandler.state.barrelState[c - 1] = false;
                activity.gameHandler.state.barrelAttempts[c - 1] = 0;
                activity.tableView.getHandView(c).setValues(activity.gameHandler.state.roundScore[c - 1], activity.gameHandler.state.gameScore[c - 1], activity.gameHandler.state.boltCount[c - 1], activity.gameHandler.state.distrCount[c - 1], activity.gameHandler.state.trumpFlags[c - 1], activity.gameHandler.state.barrelState[c - 1]);
                updateMessage = true;
            }
        }

        // The penalty row carries each seat's penScore and penReason. The reasons set above are: 1
        // bolts, 2 barrel throw-off, 3 single barrel, 4 barrel-off-barrel, 5 the 555 reset and 6
        // zero after three barrels. The extra row that follows shows scores and statuses.
        if (updateMessage) {
            scoreDisplay.addLine(activity.gameHandler.state.penScore[0], activity.gameHandler.state.penReason[0], activity.gameHandler.state.penScore[1], activity.gameHandler.state.penReason[1], activity.gameHandler.state.penScore[2], activity.gameHandler.state.penReason[2], true);
            scoreDisplay.addExtraLine(activity.gameHandler.state.gameScore[0], st[0], activity.gameHandler.state.gameScore[1], st[1], activity.gameHandler.state.gameScore[2], st[2]);
        } else {
            scoreDisplay.addLine(activity.gameHandler.state.gameScore[0], st[0], activity.gameHandler.state.gameScore[1], st[1], activity.gameHandler.state.gameScore[2], st[2], false);
        }

        // The 120 bonus goes in the score column of the four-nines seat. Columns come in pairs of
        // score and status.
        switch (activity.gameHandler.state.fourNines) {
            case 1:
                scoreDisplay.addExtraLine(120, 0, 0, 0, 0, 0);
                break;
            case 2:
                scoreDisplay.addExtraLine(0, 0, 120, 0, 0, 0);
                break;
            case 3:
                scoreDisplay.addExtraLine(0, 0, 0, 0, 120, 0);
        }

        return playerResult;
    }

    /**
     * With up set, the number is rounded to the nearest 5: remainders 0 to 2 go down and 3 to 4 go
     * up, so 117 becomes 115 and 118 becomes 120. Java's % keeps the sign, so negative numbers
     * move toward zero: -8 and -6 both become -5. With up unset, any remainder rounds up, so 116
     * becomes 120.
     */
    public int roundToFive(int num, boolean up) {
        int rest = num % 5;
        if (up) {
            if (rest < 3) {
                return num - rest;
            } else {
                num += 5;
                return num - rest;
            }
        } else {
            return rest == 0 ? num : num - rest + 5;
        }
    }

    /**
     * Integer division truncates toward zero before abs, so the result is never negative. Example:
     * both 17 and -17 give 15.
     */
    public int floorToFive(int num) {
        return (int)(Math.floor((double)Math.abs(num / 5)) * 5.0D);
    }

    /**
     * Only seats 1 and 2 are set. Difficulty 0 takes a normal score and a barrel score from the
     * evaluator. Level 1 uses simulateRound and level 2 uses evaluateTrumpHand, storing the same
     * value for both. Any other level leaves the earlier values in place.
     */
    public void applyDifficultyScores() {
        int bid;
        switch (activity.preferences.getInteger("GAMEPLAY_DIFFICULTY_1")) {
            case 0:
                int[] difficultyScores = helper.chooseBidFromHand(1);
                activity.gameHandler.state.tradeScores[0] = difficultyScores[0];
                activity.gameHandler.state.tradeScoresIfBarrel[0] = difficultyScores[1];
                break;
            case 1:
                bid = activity.gameHandler.trickTracker.simulateRound(1);
                activity.gameHandler.state.tradeScores[0] = bid;
                activity.gameHandler.state.tradeScoresIfBarrel[0] = bid;
                break;
            case 2:
                bid = activity.gameHandler.trickTracker.evaluateTrumpHand(1);
                activity.gameHandler.state.tradeScores[0] = bid;
                activity.gameHandler.state.tradeScoresIfBarrel[0] = bid;
        }

        switch (activity.preferences.getInteger("GAMEPLAY_DIFFICULTY_2")) {
            case 0:
                int[] difficultyScores = helper.chooseBidFromHand(2);
                activity.gameHandler.state.tradeScores[1] = difficultyScores[0];
                activity.gameHandler.state.tradeScoresIfBarrel[1] = difficultyScores[1];
                break;
            case 1:
                bid = activity.gameHandler.trickTracker.simulateRound(2);
                activity.gameHandler.state.tradeScores[1] = bid;
                activity.gameHandler.state.tradeScoresIfBarrel[1] = bid;
                break;
            case 2:
                bid = activity.gameHandler.trickTracker.evaluateTrumpHand(2);
                activity.gameHandler.state.tradeScores[1] = bid;
                activity.gameHandler.state.tradeScoresIfBarrel[1] = bid;
        }
    }

    /**
     * Entries are sorted in ascending order of value. The values must be mutually Comparable, or
     * the sort throws ClassCastException. Collections.sort is stable, so equal values keep the
     * input map's order. The LinkedHashMap preserves the sorted order.
     */
    public Map sortByValue(Map map) {
        List<Map.Entry> list = new LinkedList(map.entrySet());
        Collections.sort(list, new Comparator() {
            public int compareByValue(Map.Entry o1, Map.Entry o2) {
                return ((Comparable)o1.getValue()).compareTo(o2.getValue());
            }

            @Override
            public int compare(Object o1, Object o2) {
                return this.compareByValue((Map.Entry)o1, (Map.Entry)o2);
            }
        });
        Map result = new LinkedHashMap();
        Iterator iterator = list.iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            result.put(entry.getKey(), entry.getValue());
        }

        return result;
    }

    /**
     * Strictly below -300, so exactly -300 is not in debt.
     */
    public boolean isInDebt(int player) {
        return activity.gameHandler.state.gameScore[player - 1] < -300;
    }

    /**
     * Above 60 points of pairs, so a lone 60 pair is not enough. A 40 pair plus a 60 pair, worth
     * 100, is.
     */
    public boolean hasBidPotential(int player) {
        return activity.moveRules.calcMarriageScore(player) > 60;
    }

    /**
     * The trick must not be empty, because get(0) throws otherwise. The lead card is the starting
     * leader with a score of 0. A trump scores its value plus 100. A card that is neither the lead
     * type nor trump scores 0. Example: lead type 1 value 10, then type 1 value 11, then a trump
     * of value 0 scoring 100: the trump's owner wins.
     */
    public int findTrickWinner() {
        int leadingIndex = activity.gameHandler.state.currentTrick.get(0);
        int leadingScore = 0;
        Iterator iterator = activity.gameHandler.state.currentTrick.iterator();

        while(true) {
            int card;
            Card[] cards;
            do {
                if (!iterator.hasNext()) {
                    return activity.cardDeck.cards[leadingIndex].owner;
                }

                card = (Integer)iterator.next();
                cards = activity.cardDeck.cards;
            } while(cards[card].value <= leadingScore && cards[card].type != activity.gameHandler.state.currentTrump);

            int cardScore = activity.cardDeck.cards[card].value;
            if (activity.cardDeck.cards[card].type == activity.gameHandler.state.currentTrump) {
                cardScore += 100;
            }

            if (activity.cardDeck.cards[card].type != activity.cardDeck.cards[leadingIndex].type && activity.cardDeck.cards[card].type != activity.gameHandler.state.currentTrump) {
                cardScore = 0;
            }

            if (cardScore > leadingScore) {
                leadingScore = cardScore;
                leadingIndex = card;
            }
        }
    }

    /**
     * Totals the values of the cards whose state equals owner. The result is 0 when there are
     * none.
     */
    public int sumPoints(int owner) {
        int total = 0;

        for(int i = 0; i < activity.cardDeck.cards.length; ++i) {
            if (activity.cardDeck.cards[i].state == owner) {
                total += activity.cardDeck.cards[i].value;
            }
        }

        return total;
    }

    public int getRoyalBonus() {
        return calcRoyalBonus(false);
    }

    /**
     * Applies when the lead card has rank 14, under the same state-0 or first-move condition as
     * the pair bonus. It counts the rank-14 cards whose state matches the leader. It pays 200 at 3
     * or more, or at 4 in classic mode. Example: three of them give 200, or 0 in classic mode.
     */
    public int calcRoyalBonus(boolean classic) {
        int leadIdx = activity.gameHandler.state.currentTrick.get(0);
        if (activity.cardDeck.cards[leadIdx].num == 14 && (activity.cardDeck.countInState(0) != 0 || activity.preferences.getFlag("agr_trumps_first_move"))) {
            int count = 0;

            for(int i = 0; i < activity.cardDeck.cards.length; ++i) {
                if (activity.cardDeck.cards[i].num == 14 && activity.cardDeck.cards[i].state == activity.cardDeck.cards[leadIdx].owner) {
                    ++count;
                }
            }

            return count < (classic ? 4 : 3) ? 0 : 200;
        } else {
            return 0;
        }
    }

    /**
     * Uses the same condition as getTrumpMoveValue. When the leader still holds the partner rank,
     * the bonus comes from the logical suit whose mapped type matches: 80, 100, 60 or 40 for
     * logical suits 3, 4, 2 and 1.
     */
    public int getMarriageBonus() {
        int leadIdx = activity.gameHandler.state.currentTrick.get(0);
        if ((activity.cardDeck.cards[leadIdx].num != 12 && activity.cardDeck.cards[leadIdx].num != 13)
                || (activity.cardDeck.countInState(0) == 0 && !activity.preferences.getFlag("agr_trumps_first_move"))) {
            return 0;
        }

        int partnerNum = activity.cardDeck.cards[leadIdx].num == 12 ? 13 : 12;
        int bonus = 0;

        for(int i = 0; i < activity.cardDeck.cards.length; ++i) {
            if (activity.cardDeck.cards[i].num == partnerNum
                    && activity.cardDeck.cards[i].type == activity.cardDeck.cards[leadIdx].type
                    && activity.cardDeck.cards[i].state == activity.cardDeck.cards[leadIdx].owner) {
                if (activity.cardDeck.cards[i].type == activity.moveRules.mapSuitIndex(3)) {
                    bonus = 80;
                }

                if (activity.cardDeck.cards[i].type == activity.moveRules.mapSuitIndex(4)) {
                    bonus = 100;
                }

                if (activity.cardDeck.cards[i].type == activity.moveRules.mapSuitIndex(2)) {
                    bonus = 60;
                }

                if (activity.cardDeck.cards[i].type == activity.moveRules.mapSuitIndex(1)) {
                    bonus = 40;
                }
            }
        }

        return bonus;
    }

    /**
     * Sums the values of the cards in the current trick. An empty trick gives 0.
     */
    public int sumSelectedPoints() {
        int total = 0;

        for(int i = 0; i < activity.gameHandler.state.currentTrick.size(); ++i) {
            int idx = activity.gameHandler.state.currentTrick.get(i);
            total += activity.cardDeck.cards[idx].value;
        }

        return total;
    }

    /**
     * Short-circuit evaluation means simulateRound runs only when the trade score is below 120 and
     * the four-nines bonus flag is off.
     */
    public boolean wantsFourNinesReshuffle(int player) {
        return activity.gameHandler.state.tradeScores[player - 1] < 120 && !activity.preferences.getFlag("agr_misc_bonus_for_49")
                && activity.gameHandler.trickTracker.simulateRound(player) < 120;
    }

    public boolean isBelowLimit(int player) {
        return activity.gameHandler.trickTracker.simulateRound(player) < 120;
    }

    /**
     * Reads finalBid as stored by estimateAfterTalon, so that call must come first.
     */
    public boolean wantsLowTalonReshuffle(int player) {
        return activity.gameHandler.state.finalBid < 120 && activity.gameHandler.state.talonWinner == player;
    }

    /**
     * Same as wantsLowTalonReshuffle, but also requires the simulated round to fall short of 120.
     */
    public boolean wantsTwoNinesReshuffle(int player) {
        return activity.gameHandler.state.finalBid < 120 && activity.gameHandler.state.talonWinner == player && activity.gameHandler.trickTracker.simulateRound(player) < 120;
    }

    /**
     * The list holds deck indices as Integer. Returns the first one whose card matches num and
     * type, or null.
     */
    public Integer findInList(ArrayList list, int num, int type) {
        for(int i = 0; i < list.size(); ++i) {
            if (activity.cardDeck.cards[(Integer)list.get(i)].num == num
                    && activity.cardDeck.cards[(Integer)list.get(i)].type == type) {
                return (Integer)list.get(i);
            }
        }

        return null;
    }

    /**
     * Returns the first deck index with that rank and type, whoever holds it.
     */
    public Integer findCardIndex(int num, int type) {
        for(int i = 0; i < activity.cardDeck.cards.length; ++i) {
            if (activity.cardDeck.cards[i].num == num && activity.cardDeck.cards[i].type == type) {
                return i;
            }
        }

        return null;
    }

    /**
     * Finds the partner by position alone: index + 1 for rank 12 and index - 1 for rank 13. It
     * relies on the deck array keeping each pair next to each other in that order. It returns the
     * partner only when both cards share a state.
     */
    public Integer findPartnerIndex(int cardIndex) {
        if (activity.cardDeck.cards[cardIndex].num != 12 && activity.cardDeck.cards[cardIndex].num != 13) {
            return null;
        } else {
            int partnerIdx = cardIndex + 1;
            if (activity.cardDeck.cards[cardIndex].num == 13) {
                partnerIdx = cardIndex - 1;
            }

            return activity.cardDeck.cards[cardIndex].state == activity.cardDeck.cards[partnerIdx].state ? partnerIdx : null;
        }
    }

    /**
     * skipUpBid is true when distribution is allowed: golden play is disabled or allowed to
     * distribute, no barrel block applies, and the per-game limit is not reached. In that case a
     * weak hand leaves the bid at 0. Example: last bid 140 with an estimate of 60, below half of
     * 140, gives 0. An estimate of 100 is raised to 140.
     */
    public int calcBid(int player) {
        int result = 0;
        boolean skipUpBid = false;
        int candidateBid = 0;
        boolean barrelBlocked = hasBarrel() && !allowsSubtraction(player) && !activity.preferences.getFlag("agr_pd_dist_on_barrel");
        if ((!activity.preferences.getFlag("agr_agr_golden_enable") || activity.preferences.getFlag("agr_pd_dist_on_golden"))
                && !barrelBlocked
                && (!activity.preferences.getFlag("agr_pd_3_distr_per_game") || activity.gameHandler.state.distrCount[player - 1] != 3)) {
            skipUpBid = true;
        }

        int estimate;
        switch (activity.preferences.getInteger("GAMEPLAY_DIFFICULTY_" + player)) {
            case 0:
                estimate = activity.gameHandler.state.finalBid;
                // At difficulty 0 the estimate is finalBid. A nonzero estimate is kept only if
                // evaluateTrumpHand reaches half the last bid.
                if (!skipUpBid || estimate != 0 && activity.gameHandler.trickTracker.evaluateTrumpHand(player) >= activity.gameHandler.state.getLastBid() / 2) {
                    candidateBid = estimate;
                } else {
                    result = 1;
                }
                break;
            case 1:
                estimate = activity.gameHandler.trickTracker.simulateRound(player);
                if (!skipUpBid || estimate >= activity.gameHandler.state.getLastBid() / 2) {
                    candidateBid = estimate;
                } else {
                    result = 1;
                }
                break;
            case 2:
                estimate = activity.gameHandler.trickTracker.evaluateTrumpHand(player);
                if (!skipUpBid || estimate >= activity.gameHandler.state.getLastBid() / 2) {
                    candidateBid = estimate;
                } else {
                    result = 1;
                }
        }

        // A kept estimate below the last bid is raised to it. An unknown difficulty, or a zero
        // estimate without skipUpBid, also falls back to the last bid.
        if (result == 0 && candidateBid < activity.gameHandler.state.getLastBid() || candidateBid == 0 && !skipUpBid) {
            candidateBid = activity.gameHandler.state.getLastBid();
        }

        // A seat on the barrel bids 120, or 100 under the 900 rule, plus 5 under the
        // more-than-1000 rule. The result is never below the last bid. Example: with both flags it
        // bids 105.
        if (activity.gameHandler.state.barrelState[player - 1]) {
            int barrelBid = 120;
            if (activity.preferences.getFlag("agr_restrictions_barrel_900")) {
                barrelBid = 100;
            }

            if (activity.preferences.getFlag("agr_restrictions_more_than_1000_to_win")) {
                barrelBid += 5;
            }

            if (activity.gameHandler.state.getLastBid() < barrelBid) {
                candidateBid = barrelBid;
            } else {
                candidateBid = activity.gameHandler.state.getLastBid();
            }
        } else {
            int barrelThresh = 880;
            if (activity.preferences.getFlag("agr_restrictions_barrel_900")) {
                barrelThresh = 900;
            }

            int gameBid = candidateBid;
            // Off the barrel, a bid is capped at what is needed to reach the barrel threshold, but
            // never below the last bid. Example: score 760 with a threshold of 880 needs 120. A
            // candidate of 150 becomes 120, or 125 if the last bid was 125.
            if (candidateBid >= barrelThresh - activity.gameHandler.state.gameScore[player - 1]) {
                if (activity.gameHandler.state.getLastBid() >= barrelThresh - activity.gameHandler.state.gameScore[player - 1]) {
                    gameBid = activity.gameHandler.state.getLastBid();
                } else {
                    gameBid = barrelThresh - activity.gameHandler.state.gameScore[player - 1];
                }
            }

            candidateBid = gameBid;
        }

        return candidateBid;
    }

    /**
     * Returns the first card of that rank held by owner, or null.
     */
    public Integer findCardByRankOwner(int owner, int num) {
        for(int i = 0; i < activity.cardDeck.cards.length; ++i) {
            if (activity.cardDeck.cards[i].num == num && activity.cardDeck.cards[i].state == owner) {
                return i;
            }
        }

        return null;
    }

    /**
     * Starting at 0 and comparing with >= lets value-0 cards qualify. The result is null only when
     * no card of the suit exists.
     */
    public Integer findBestOfSuit(int suit) {
        int bestValue = 0;
        Integer bestIndex = null;

        for(int i = 0; i < activity.cardDeck.cards.length; ++i) {
            // Finds the highest card of the suit wherever it lies. Ties go to the later index.
            if (activity.cardDeck.cards[i].type == suit && activity.cardDeck.cards[i].value >= bestValue) {
                bestValue = activity.cardDeck.cards[i].value;
                bestIndex = i;
            }
        }

        return bestIndex;
    }

    /**
     * Like findBestOfSuit, but limited to the owner's cards. It returns null when the owner has
     * none of that type.
     */
    public Integer findBestByOwnerSuit(int owner, int leadType) {
        int bestValue = 0;
        Integer bestIndex = null;

        for(int i = 0; i < activity.cardDeck.cards.length; ++i) {
            if (activity.cardDeck.cards[i].type == leadType && activity.cardDeck.cards[i].state == owner && activity.cardDeck.cards[i].value >= bestValue) {
                bestValue = activity.cardDeck.cards[i].value;
                bestIndex = i;
            }
        }

        return bestIndex;
    }

    /**
     * Returns null if some other holder in states 1–3 has trumps but none of the given suit, since
     * they could trump it. Otherwise returns the best card of that suit held by owner.
     */
    public Integer findBestPlayable(int owner, int suit) {
        if (activity.gameHandler.state.currentTrump > 0) {
            for(int i = 0; i < activity.cardDeck.cards.length; ++i) {
                if (activity.cardDeck.cards[i].state != owner && activity.cardDeck.cards[i].state > 0 && activity.cardDeck.cards[i].state < 4
                        && activity.cardDeck.cards[i].type == activity.gameHandler.state.currentTrump && !ownsCard(activity.cardDeck.cards[i].state, suit)) {
                    return null;
                }
            }
        }

        // This pass matches findBestByOwnerSuit. The later index wins ties.
        int bestValue = 0;
        Integer bestIndex = null;

        for(int i = 0; i < activity.cardDeck.cards.length; ++i) {
            if (activity.cardDeck.cards[i].type == suit && activity.cardDeck.cards[i].state == owner && activity.cardDeck.cards[i].value >= bestValue) {
                bestValue = activity.cardDeck.cards[i].value;
                bestIndex = i;
            }
        }

        return bestIndex;
    }

    /**
     * The starting cap of 100 means a card valued above 100 is never picked. The later index wins
     * ties.
     */
    public Integer findLowestOfOwner(int owner) {
        int bestValue = 100;
        Integer bestIndex = null;

        for(int i = 0; i < activity.cardDeck.cards.length; ++i) {
            if (activity.cardDeck.cards[i].state == owner && activity.cardDeck.cards[i].value <= bestValue) {
                bestValue = activity.cardDeck.cards[i].value;
                bestIndex = i;
            }
        }

        return bestIndex;
    }

    /**
     * The starting cap of 12 skips cards valued above 12. Example: values 10 and 11 give the 10,
     * and a lone card of value 20 gives null.
     */
    public Integer findLowestOfSuit(int owner, int leadType) {
        int bestValue = 12;
        Integer bestIndex = null;

        for(int i = 0; i < activity.cardDeck.cards.length; ++i) {
            if (activity.cardDeck.cards[i].type == leadType && activity.cardDeck.cards[i].state == owner && activity.cardDeck.cards[i].value <= bestValue) {
                bestValue = activity.cardDeck.cards[i].value;
                bestIndex = i;
            }
        }

        return bestIndex;
    }

    /**
     * Chooses among the owner's cards whose type differs from leadType, with the same cap of 12
     * and the later index winning ties.
     */
    public Integer findLowestOpponent(int owner, int leadType) {
        int bestValue = 12;
        Integer bestIndex = null;

        for(int i = 0; i < activity.cardDeck.cards.length; ++i) {
            if (activity.cardDeck.cards[i].type != leadType && activity.cardDeck.cards[i].state == owner && activity.cardDeck.cards[i].value <= bestValue) {
                bestValue = activity.cardDeck.cards[i].value;
                bestIndex = i;
            }
        }

        return bestIndex;
    }

    /**
     * Same selection as findLowestOfSuit: the owner's cards of leadType with value at most 12.
     */
    public Integer findLowestByOwnerSuit(int owner, int leadType) {
        int bestValue = 12;
        Integer bestIndex = null;

        for(int i = 0; i < activity.cardDeck.cards.length; ++i) {
            if (activity.cardDeck.cards[i].type == leadType && activity.cardDeck.cards[i].state == owner && activity.cardDeck.cards[i].value <= bestValue) {
                bestValue = activity.cardDeck.cards[i].value;
                bestIndex = i;
            }
        }

        return bestIndex;
    }

    /**
     * Also capped at 12. Each candidate triggers a full outranksOthers scan of the deck.
     */
    public Integer findLowestPlayable(int owner, int suit) {
        int bestValue = 12;
        Integer bestIndex = null;

        for(int i = 0; i < activity.cardDeck.cards.length; ++i) {
            // A card qualifies only if outranksOthers holds for it, meaning no other player
            // outranks it.
            if (activity.cardDeck.cards[i].type == suit && activity.cardDeck.cards[i].state == owner
                    && activity.cardDeck.cards[i].value <= bestValue && outranksOthers(owner, i)) {
                bestValue = activity.cardDeck.cards[i].value;
                bestIndex = i;
            }
        }

        return bestIndex;
    }

    /**
     * Any nonzero difficulty asks trickTracker. At difficulty 0, it picks giveawayCard1 while the
     * owner still holds it, and giveawayCard2 otherwise. Both come from estimateAfterTalon.
     */
    public int chooseGiveawayCard(int owner) {
        if (activity.preferences.getInteger("GAMEPLAY_DIFFICULTY_" + owner) != 0) {
            return activity.gameHandler.trickTracker.pickCard(owner);
        } else {
            return !(activity.cardDeck.cards[activity.gameHandler.state.giveawayCard1].state != owner) ? activity.gameHandler.state.giveawayCard1
                    : activity.gameHandler.state.giveawayCard2;
        }
    }

    /**
     * Counts complete rank 12 and 13 pairs in raw types 1 to 4, plus one more for four rank-14
     * cards under the flag. Example: two pairs and all four rank-14 cards give 3.
     */
    public int countMarriages(int player) {
        int count = 0;
        if(hasCard(12, 1, player) && hasCard(13, 1, player)) count++;
        if(hasCard(12, 2, player) && hasCard(13, 2, player)) count++;
        if(hasCard(12, 3, player) && hasCard(13, 3, player)) count++;
        if(hasCard(12, 4, player) && hasCard(13, 4, player)) count++;

        if(activity.preferences.getFlag("agr_trumps_ace_marriage") && hasCard(14, 1, player) && hasCard(14, 2, player) && hasCard(14, 3, player) && hasCard(14, 4, player)) count++;
        return count;
    }
}
