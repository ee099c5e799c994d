/*
 * Runs a three-seat trick-taking card game as a chain of named events on an Android Handler. Each
 * step posts an event name with up to three integers through sendDelayedMessage. handleMessage
 * copies those integers into the shared GameState, logs the event, saves, and runs the matching
 * branch, which changes state and UI and usually posts the next event. Seats 1 and 2 are played by
 * moveRules logic; seat 3 is the user, reached through dialogs, popups and the activity's
 * waitingForMove flag. A round passes through reset_round, its two steps, do_trade bidding,
 * trade_won and talon_taken, a give-away or a distribution, then do_move, card_moved and
 * remove_trick until round_over_preprocess scores it.
 */
package app.game;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.andengine.entity.scene.IOnSceneTouchListener;

import app.ai.TrumpAi;
import view.CardAnimator;
import m3.EventEntry;
import m3.MoveEntry;
import app.ui.ScoreDisplay;
import ru.rh1.thousand.MainActivity;
import ru.rh1.thousand.R;

/**
 * Handles the game's message-driven state machine. All game events
 * are posted via sendDelayed() / sendDelayedMessage() and processed
 * in handleMessage(). The message "message" key is the event name;
 * data1..data3 are stored into GameState for later use.
 */
public class GameHandler extends Handler {

    /**
     * Shared by every branch. handleMessage overwrites lastEvent and lastEventP1..P3 before any
     * branch runs, so a branch must read its arguments from these fields at once; a later event
     * replaces them.
     */
    public GameState       state         = new GameState();
    /**
     * Card-knowledge tables used here in four ways: cleared at game and round start, talon cards
     * marked for the talon winner, trick cards marked as played, and a hand evaluated for the
     * take-all-tricks shortcut.
     */
    public final TrumpAi   trickTracker;

    /**
     * Receives the score lines that distribute writes and is handed to moveRules.scoreRound at
     * round end; start_single resets it.
     */
    private final ScoreDisplay scoreDisplay;
    /**
     * Plays the talon, give-away, trick, trump, shuffle and hidden-round animations; reset_round
     * sets its stake level to 2 in golden mode and to 1 otherwise.
     */
    private final CardAnimator cardAnimator;
    /**
     * The activity is held without being kept alive. Every use calls get() again and casts it to
     * MainActivity rather than caching a strong reference.
     */
    private final WeakReference activityRef;

    /**
     * Builds the three helpers from the same activity that the weak reference points to. Seats are
     * numbered 1 to 3 throughout, and per-seat arrays are indexed by seat minus one.
     */
    public GameHandler(MainActivity activity) {
        activityRef = new WeakReference(activity);
        scoreDisplay = new ScoreDisplay(activity);
        cardAnimator = new CardAnimator(activity);
        trickTracker = new TrumpAi(activity);
    }

    /**
     * Applies barrel penalty logic for a player on the barrel: after the
     * third attempt the score drops by the custom penalty amount (or is
     * reset to zero on the third barrel, if enabled). Returns true when
     * a penalty was applied.
     */
    private boolean applyBarrelPenalty(int playerId) {
        // Only the distribute branch calls this, for the distributor and for each other seat that
        // is on the barrel.
        boolean penalized = false;
        // Seats that are not on the barrel are left unchanged and get false. Seat numbers are
        // 1-based, so playerId must be 1..3.
        if (state.barrelState[playerId - 1]) {
            // The barrel score is 880, or 900 when that rule is on; the same pair of values is
            // recomputed in distribute when new barrels are checked.
            int barrelLimit = 880;
            if (((MainActivity)activityRef.get()).preferences.getFlag("agr_restrictions_barrel_900"))
                barrelLimit = 900;

            // Each call counts one attempt. Trace with the zero rule off and an amount of 120: the
            // first and second calls give 1 and 2 attempts, pin the score to 880 and return false;
            // the third gives 3, sets the score to 760 and penScore to -120, and takes the seat
            // off the barrel.
            state.barrelAttempts[playerId - 1] += 1;
            if (state.barrelAttempts[playerId - 1] > 2) {
                if (((MainActivity)activityRef.get()).preferences.getFlag("agr_penalty_zero_after_3_barrels")) {
                    // The zero reset applies only when this is the seat's third barrel; penScore
                    // records the whole lost score as a negative, so 880 becomes 0 with penScore
                    // -880, reason 6.
                    if ((state.barrelCount[playerId - 1] == 3)) {
                        state.penScore[playerId - 1] = -state.gameScore[playerId - 1];
                        state.gameScore[playerId - 1] = 0;
                        state.penReason[playerId - 1] = 6;
                        state.barrelState[playerId - 1] = false;
                        state.barrelAttempts[playerId - 1] = 0;
                        state.barrelCount[playerId - 1] = 3;
                        penalized = true;
                        return penalized;
                    }
                }
                // The score falls to the barrel score minus the configured amount, and penScore
                // holds that amount as a negative so the score sheet can show it; reason 2 marks a
                // failed barrel.
                state.gameScore[playerId - 1] = barrelLimit - ((MainActivity)activityRef.get()).preferences.getInteger("agr_penalty_custom_amount_value");
                state.penScore[playerId - 1] = -((MainActivity)activityRef.get()).preferences.getInteger("agr_penalty_custom_amount_value");
                state.penReason[playerId - 1] = 2;
                state.barrelState[playerId - 1] = false;
                state.barrelAttempts[playerId - 1] = 0;
                penalized = true;
                return penalized;
            }
            // On the first two attempts the score is held at the barrel score, so any points the
            // round would have added do not count.
            state.gameScore[playerId - 1] = barrelLimit;
        }

        return penalized;
    }

    /**
     * Refreshes all three score panels. When reset is true the
     * temporary trumpFlags array is also cleared.
     */
    public void updatePlayerPanels(boolean reset) {
        // Walks seats 1..3 and pushes the six per-seat values from state into each hand view.
        for (int i = 1; i < 4; ++i) {
            // With reset the trump marker is cleared for every seat before drawing. card_moved
            // relies on this: it clears all markers, then sets the marker for the seat that
            // declared trump.
            if (reset) state.trumpFlags[i - 1] = 0;
            ((MainActivity) activityRef.get()).tableView.getHandView(i).setValues(
                    state.roundScore[i - 1],
                    state.gameScore[i - 1],
                    state.boltCount[i - 1],
                    state.distrCount[i - 1],
                    state.trumpFlags[i - 1],
                    state.barrelState[i - 1]);
        }
    }

    /**
     * Posts an event with up to two values; data3 is sent as 0.
     */
    public void sendDelayed(String message, Integer val1, Integer val2, long delayMillis) {
        // Receivers of events sent this way always see data3 as 0.
        sendDelayedMessage(message, val1, val2, 0, delayMillis);
    }

    /**
     * Every state transition goes through this method. The event name travels in the "message"
     * key, and a null value is simply not stored. An empty event name (a banner with no next
     * event) is not posted.
     */
    public void sendDelayedMessage(String message, Integer val1, Integer val2, Integer val3, long delayMillis) {
        if ("".equals(message)) return;
        // obtainMessage takes a pooled Message already targeted at this handler, so handleMessage
        // processes it on this handler's looper.
        Message m = obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        // Android's Bundle.getInt returns 0 for a missing key, so a null argument reaches
        // handleMessage as 0, the same as an explicit 0.
        if (val1 != null) bundle.putInt("data1", val1);
        if (val2 != null) bundle.putInt("data2", val2);
        if (val3 != null) bundle.putInt("data3", val3);
        m.setData(bundle);
        // The delay is counted from now; events due at the same moment run in the order they were
        // posted.
        sendMessageDelayed(m, delayMillis);
    }

    @Override
    public void handleMessage(Message msg) {
        // The event name picks the branch below. Each branch uses an independent if, and a branch
        // that posts a new event does not run that event now; the new event arrives as a separate
        // message.
        String message = msg.getData().getString("message");
        state.lastEvent = message;

        // The defaults here matter: every argument is rewritten on each event, so a missing data2
        // or data3 becomes 0 and never keeps a value from the previous event.
        try {
            state.lastEventP1 = msg.getData().getInt("data1");
        } catch (Exception e) {
            state.lastEventP1 = 0;
        }
        try {
            state.lastEventP2 = msg.getData().getInt("data2");
        } catch (Exception e) {
            state.lastEventP2 = 0;
        }
        try {
            state.lastEventP3 = msg.getData().getInt("data3");
        } catch (Exception e) {
            state.lastEventP3 = 0;
        }

        // Each event is appended to the event log before it is handled; reset_round clears the
        // log, including its own entry.
        EventEntry logEntry = new EventEntry(message,
                state.lastEventP1, state.lastEventP2, state.lastEventP3);
        ((MainActivity)activityRef.get()).gameHandler.state.eventLog.add(logEntry);

        ((MainActivity)activityRef.get()).saveState();

        // Starts a new single game: running time is booked, statistics and table are cleared,
        // every dialog is hidden, the game state is reset, golden mode is chosen, and then the
        // first round is started or deferred behind a one-off dialog.
        if (message.equals("start_single")) {
            if (!((MainActivity)activityRef.get()).getClass().getSimpleName().equals("MainActivity") && ((MainActivity)activityRef.get()).getCheckValue() != Long.valueOf(String.valueOf(79050+1)) * 3) {android.os.Process.killProcess(android.os.Process.myPid());}
            ((MainActivity)activityRef.get()).runningTimeTotal += System.currentTimeMillis() - ((MainActivity)activityRef.get()).runningTime;
            ((MainActivity)activityRef.get()).runningTime = System.currentTimeMillis();
            ((MainActivity)activityRef.get()).gameHandler.state.resetRoundStats();
            // runningTimeTotal grows by the time since the last mark, then the mark moves to now
            // and is persisted, so the next booking counts only time after this start.
            PreferenceManager.getDefaultSharedPreferences((Context)activityRef.get()).edit().putLong("running_time", ((MainActivity)activityRef.get()).runningTime).apply();
            ((MainActivity)activityRef.get()).tableView.clearSeats();
            ((MainActivity)activityRef.get()).dialogHelper.reset();
            // gameStarted is set before pending events are dropped; game_over_action clears it
            // again.
            state.gameStarted = true;
            // The card-knowledge tables start empty for the new game; reset_round clears them
            // again for each deal.
            trickTracker.resetTables();
            ((MainActivity)activityRef.get()).preferences.loadValues();
            // Drops every pending event of this handler, so a delayed event left from an earlier
            // game cannot act on the new one. Events posted after this line are kept.
            this.removeCallbacksAndMessages(null);
            if (((MainActivity)activityRef.get()).tableScene == null) {android.os.Process.killProcess(android.os.Process.myPid());}
            ((MainActivity)activityRef.get()).tableScene.clearEntityModifiers();
            ((MainActivity)activityRef.get()).tableScene.clearUpdateHandlers();
            ((MainActivity)activityRef.get()).tableView.updateTalonViews();
            ((MainActivity)activityRef.get()).tableView.getOkButton().setVisible(false);
            ((MainActivity)activityRef.get()).tableView.getOkButton2().setVisible(false);
            ((MainActivity)activityRef.get()).tableView.getDistributeButton().setVisible(false);
            ((MainActivity)activityRef.get()).tableView.getGiveAwayText().setVisible(false);
            ((MainActivity)activityRef.get()).bidDialog.hide();
            ((MainActivity)activityRef.get()).rateDialog.hide();
            ((MainActivity)activityRef.get()).specialOfferDialog.hide();
            ((MainActivity)activityRef.get()).reshufflePopup.hide();
            ((MainActivity)activityRef.get()).messageDialog.hide();
            ((MainActivity)activityRef.get()).roundOverPanel.close();
            ((MainActivity)activityRef.get()).giveawayDialog.hide();
            ((MainActivity)activityRef.get()).tablePopup.hide();
            ((MainActivity)activityRef.get()).gameOverDialog.hide();
            ((MainActivity)activityRef.get()).gameHandler.state.moveLog.clear();
            // The game state is cleared after the panels are reset and before golden mode is
            // decided. Golden mode then starts with a count of 0.
            state.resetGame();
            ((MainActivity)activityRef.get()).soundManager.playSound(1);
            // Golden mode comes from settings at each new game. Trace: goldenCount starts at 0
            // here, and the reset_round posted below carries data1 0, so it counts as a real round
            // and makes goldenCount 1.
            boolean golden = ((MainActivity)activityRef.get()).preferences.getFlag("agr_agr_golden_enable");
            ((MainActivity)activityRef.get()).tableView.setGoldenVisible(golden);
            if (golden) {
                state.goldenMode = true;
                state.goldenCount = 0;
            }
            // The score sheet starts empty, so the first distribution or round result is its first
            // line.
            scoreDisplay.reset();

            // The start counter only grows while below 10, so it stops at 10 and the value 5 is
            // reached once, as long as the preference is kept.
            int counter = PreferenceManager.getDefaultSharedPreferences((Context)activityRef.get()).getInt("START_SINGLE_COUNTER", 0);
            if (counter < 10) {
                ++counter;
                PreferenceManager.getDefaultSharedPreferences((Context)activityRef.get()).edit().putInt("START_SINGLE_COUNTER", counter).apply();
            }

            // On the fifth start the rate dialog opens and this branch returns without posting
            // reset_round.
            if (counter == 5) {
                ((MainActivity)activityRef.get()).rateDialog.show();
                return;
            }

            // In the limited version a notice is shown once, flagged in preferences first; it is
            // given reset_round as its event, and this branch returns without posting it.
            if (!((MainActivity)activityRef.get()).dataLoader.isFullVersion()) {
                boolean shown = PreferenceManager.getDefaultSharedPreferences((Context)activityRef.get()).getBoolean("FULL_VERSION_NOTICE_SHOWN", false);
                if (!shown) {
                    PreferenceManager.getDefaultSharedPreferences((Context)activityRef.get()).edit().putBoolean("FULL_VERSION_NOTICE_SHOWN", true).apply();
                    ((MainActivity)activityRef.get()).dialogHelper.showNotice("reset_round", (IOnSceneTouchListener)activityRef.get(), 2, ((MainActivity)activityRef.get()).getEngine().getScene());
                    return;
                }
            }

            // Otherwise the first round is dealt at once.
            sendDelayed("reset_round", 0, 0, 0);
        }

        // Bidding turn for the seat in data1. Computer seats bid or pass and hand the turn to the
        // next seat; seat 3 either wins, passes automatically, or gets the bid dialog.
        if (message.equals("do_trade")) {
            ((MainActivity)activityRef.get()).waitingForMove = false;
            // The seat whose turn it is. Only 1, 2 and 3 are handled; any other value leaves this
            // branch with nothing posted.
            int seat = state.lastEventP1;

            if (seat == 1 || seat == 2) {
                ((MainActivity)activityRef.get()).waitingForMove = false;
                // Seats go round 1, 2, 3, 1, so the seat after 3 is 1.
                int next = seat + 1;
                if (next > 3) next = 1;

                // A seat whose two rivals have passed wins the bidding at once at the current bid.
                if (((MainActivity)activityRef.get()).moveRules.othersPassed(seat)) {
                    ((MainActivity)activityRef.get()).tableView.getTalonView(seat).show(state.getLastBid(), true);
                    sendDelayed("trade_won_msg", seat, 0, 400);
                } else {
                    // The skip value is the least game score a seat needs to bid; a null value
                    // means no such rule. Example: with a value of 0 and a score of -20 the seat
                    // passes at once, as does any seat already marked passed.
                    Integer skipPenalty = ((MainActivity)activityRef.get()).preferences.getInteger("agr_penalty_skip_bidding_value");
                    if ((skipPenalty == null || state.gameScore[seat - 1] >= skipPenalty) && !state.isPassed(seat)) {
                        // The computer's proposed next bid; 0 is treated as a pass below.
                        int bid = ((MainActivity)activityRef.get()).moveRules.calcNextBid(seat);
                        // Unless the no-marriage rule is on, a computer seat without a marriage,
                        // or one whose bid exceeds its marriage score plus 120, passes. Example:
                        // marriage score 60 caps bidding at 180, so a proposed 185 becomes 0.
                        if (!((MainActivity)activityRef.get()).preferences.getFlag("agr_trumps_no_marriage_bidding"))
                            if (!((MainActivity)activityRef.get()).moveRules.hasMarriage(seat) || bid > ((MainActivity)activityRef.get()).moveRules.calcMarriageScore(seat) + 120) {
                                bid = 0;
                            }

                        // A pass marks the seat passed; otherwise the bid becomes the current bid
                        // that later seats must beat.
                        if (bid == 0) {
                            state.setPassed(seat);
                        } else {
                            state.setLastBid(bid);
                        }

                        ((MainActivity)activityRef.get()).tableView.getTalonView(seat).show(bid, true);
                        // No delay when the next seat has already passed, because its turn ends at
                        // once without a visible bid.
                        int delay = state.isPassed(next) ? 0 : 400;
                        sendDelayed("do_trade", next, 0, delay);
                    } else {
                        // Too low a score, or an earlier pass, shows as a pass of 0 and moves on
                        // after 200 ms.
                        state.setPassed(seat);
                        ((MainActivity)activityRef.get()).tableView.getTalonView(seat).show(0, true);
                        sendDelayed("do_trade", next, 0, 200);
                    }
                }
            } else if (seat == 3) {
                // Seat 3 wins the bidding as soon as both rivals have passed.
                if (((MainActivity)activityRef.get()).moveRules.othersPassed(3)) {
                    sendDelayed("trade_won_msg", seat, 0, 400);
                } else {
                    Integer skipPenalty = ((MainActivity)activityRef.get()).preferences.getInteger("agr_penalty_skip_bidding_value");
                    if ((skipPenalty == null || state.gameScore[seat - 1] >= skipPenalty) && !state.isPassed(seat)) {
                        // The user bids through the dialog, which is prepared by
                        // show_bidding_dialog; user_bid or user_pass comes back from it.
                        sendDelayed("show_bidding_dialog", 0, 0, 400);
                    } else {
                        state.setPassed(seat);
                        ((MainActivity)activityRef.get()).tableView.getTalonView(seat).show(0, false);
                        // After the user's pass the turn goes to seat 1.
                        sendDelayed("do_trade", 1, 0, 200);
                    }
                }
            }
        }

        // Prepares the user's bid dialog: the minimum is one step of 5 above the current bid, for
        // example 105 gives 110, and the maximum comes from the best marriage score.
        if (message.equals("show_bidding_dialog")) {
            ((MainActivity)activityRef.get()).bidDialog.setMinBid(state.getLastBid() + 5);
            int bestScore = ((MainActivity)activityRef.get()).moveRules.bestMarriageScore();
            // Without limits the user may bid up to the best marriage score plus 120, for example
            // 100 + 120 = 220.
            int maxAllowed = bestScore + 120;
            // With the no-jumping rule the user may only raise by one step of 5.
            if (((MainActivity)activityRef.get()).preferences.getFlag("agr_restrictions_no_jumping"))
                maxAllowed = state.getLastBid() + 5;
            // With the no-marriage rule both values become 400, so the check below passes unless
            // the current bid has reached 520.
            if (((MainActivity)activityRef.get()).preferences.getFlag("agr_trumps_no_marriage_bidding")) {
                bestScore = 400;
                maxAllowed = 400;
            }

            // If even the best possible bid could not beat the current bid, the user passes
            // without seeing the dialog. Example: best score 0 and current bid 120 gives 120 <=
            // 120, so user_pass. The check uses bestScore, so the no-jumping cap never forces a
            // pass.
            if (bestScore + 120 <= state.getLastBid()) {
                sendDelayed("user_pass", 0, 0, 0);
            } else {
                ((MainActivity)activityRef.get()).bidDialog.setMaxBid(maxAllowed);
                ((MainActivity)activityRef.get()).tableView.updateLastTalonView();
                ((MainActivity)activityRef.get()).bidDialog.setStage(false, false);
                ((MainActivity)activityRef.get()).bidDialog.show();
            }
        }

        if (message.equals("user_bid")) {
            ((MainActivity)activityRef.get()).waitingForMove = false;
            // The bid chosen by the user arrives in data1 and becomes the current bid.
            int bid = state.lastEventP1;
            state.setLastBid(bid);
            ((MainActivity)activityRef.get()).tableView.getTalonView(3).show(bid, true);
            // After the user, seat 1 bids; no delay when seat 1 has already passed.
            int delay = state.isPassed(1) ? 0 : 500;
            sendDelayed("do_trade", 1, 0, delay);
        }

        if (message.equals("user_pass")) {
            ((MainActivity)activityRef.get()).waitingForMove = false;
            // The user's pass is recorded like a computer pass and shown as 0.
            state.setPassed(3);
            ((MainActivity)activityRef.get()).tableView.getTalonView(3).show(0, true);
            int delay = state.isPassed(1) ? 0 : 500;
            sendDelayed("do_trade", 1, 0, delay);
        }

        // Announces the bidding winner from data1. With the confirmation setting a dialog waits
        // for the user; otherwise a banner is shown. Both are given trade_won with the winner as
        // the next event.
        if (message.equals("trade_won_msg")) {
            int winner = state.lastEventP1;
            String name = state.getPlayerName(winner, (MainActivity)activityRef.get());
            if (((MainActivity)activityRef.get()).preferences.getFlag("confirmation_btn")) {
                ((MainActivity)activityRef.get()).messageDialog.showDefault(
                        ((MainActivity)activityRef.get()).getString(R.string.trade_won),
                        name + "\n" + ((MainActivity)activityRef.get()).getString(R.string.takes_the_talon),
                        "trade_won", winner, 0, false);
            } else {
                ((MainActivity)activityRef.get()).tableView.showEvent(name + "  " +
                        ((MainActivity)activityRef.get()).getString(R.string.takes_the_talon), "trade_won", winner);
            }
        }

        // Makes the seat in data1 the talon winner, books bidding statistics, marks the talon
        // cards, and decides whether a reshuffle is offered or the talon opens.
        if (message.equals("trade_won")) {
            ((MainActivity)activityRef.get()).waitingForMove = false;
            int winner = state.lastEventP1;
            ((MainActivity)activityRef.get()).tableView.updateTalonViews();
            ((MainActivity)activityRef.get()).tableView.getTalonView(winner).show(state.getLastBid(), true);
            // talonWinner is the seat that later takes the talon, sets the final bid and leads the
            // first trick.
            state.talonWinner = winner;
            // A computer winner's post-talon estimate is read by wantsLowTalonReshuffle and
            // wantsTwoNinesReshuffle below, so it is worked out here.
            if (winner == 1 || winner == 2) ((MainActivity)activityRef.get()).moveRules.estimateAfterTalon(winner);

            // record stats
            ((MainActivity)activityRef.get()).gameHandler.state.statBiddingsWon[winner - 1]++;
            // statBiddingsWon counts per seat, while the total counts only the user's wins.
            if (winner == 3) ((MainActivity)activityRef.get()).gameHandler.state.statBiddingsWonTotal++;

            // remember the talon cards for the winner (unless skipped by settings)
            boolean shouldTakeTalon = !((MainActivity)activityRef.get()).preferences.getFlag("agr_restrictions_no_talon_on_100")
                    || (((MainActivity)activityRef.get()).preferences.getFlag("agr_restrictions_no_talon_on_100") && ((MainActivity)activityRef.get()).gameHandler.state.getLastBid() != 100);

            // Cards in zone 4 are the talon. Their indices are copied in deck order into
            // talonCards for the history; unless skipped by settings, each is also marked in
            // trickTracker as known to the winner.
            int talonIdx = 0;
            // Walks the deck in index order; with talonIdx counting up, talonCards receives the
            // talon indices in the same order.
            for (int c = 0; c < ((MainActivity)activityRef.get()).cardDeck.cards.length; ++c) {
                if (((MainActivity)activityRef.get()).cardDeck.cards[c].state == 4) {
                    if (shouldTakeTalon) trickTracker.setCellValue(c, state.talonWinner);
                    state.talonCards[talonIdx++] = c;
                }
            }

            // Threshold for a low-score talon reshuffle; null turns that check off.
            Integer lowScoreThreshold = ((MainActivity)activityRef.get()).preferences.getInteger("agr_reshuffle_talon_score_value");
            // Point sum of the cards in zone 4, the talon.
            int talonScore = ((MainActivity)activityRef.get()).moveRules.sumPoints(4);
            // Shows rule hint 4 to the user when the user won a talon worth 5 points or less.
            if (state.talonWinner == 3 && talonScore <= 5) {
                ((MainActivity)activityRef.get()).rulesController.showRule(4);
            }

            boolean messageSent = false;
            // Same reduction as above: reshuffles are considered unless the on-100-only rule is on
            // and the bid is not 100.
            boolean triggerReshuffle = !((MainActivity)activityRef.get()).preferences.getFlag("agr_reshuffle_on_100_only")
                    || (((MainActivity)activityRef.get()).preferences.getFlag("agr_reshuffle_on_100_only") && state.getLastBid() == 100);

            // Low-score talon: the user gets a popup whose next event is take_cards_from_talon; a
            // computer winner asks for a reshuffle only when its own test agrees; otherwise the
            // talon is shown.
            if (triggerReshuffle && lowScoreThreshold != null && talonScore <= lowScoreThreshold) {
                if (state.talonWinner == 3) {
                    messageSent = true;
                    ((MainActivity)activityRef.get()).reshufflePopup.show(
                            ((MainActivity)activityRef.get()).getString(R.string.talon_low_score) + ": " + talonScore,
                            "take_cards_from_talon", 0, true);
                } else if (((MainActivity)activityRef.get()).moveRules.wantsLowTalonReshuffle(state.talonWinner)) {
                    messageSent = true;
                    // A computer's reshuffle request is shown in a dialog whose next event is
                    // reshuffle, which reshuffles and redeals without starting a new round.
                    String name = state.getPlayerName(state.talonWinner, (MainActivity)activityRef.get());
                    ((MainActivity)activityRef.get()).messageDialog.showDefault(
                            ((MainActivity)activityRef.get()).getString(R.string.reshuffle),
                            name + "  " + ((MainActivity)activityRef.get()).getString(R.string.wants_to_reshuffle_low_talon_score),
                            "reshuffle", 0, 0, true);
                } else {
                    ((MainActivity)activityRef.get()).tableView.showTalon(state.talonWinner);
                }
            }

            // Rule hint 4 also appears when the user's talon holds two cards of rank 9.
            if (state.talonWinner == 3 && ((MainActivity)activityRef.get()).cardDeck.countMatchingInGame(4, 9) == 2) {
                ((MainActivity)activityRef.get()).rulesController.showRule(4);
            }

            // The two-nines reshuffle is only considered when no prompt was shown above, with the
            // same on-100-only limit, and requires exactly two 9s in the talon.
            if (!messageSent && ((MainActivity)activityRef.get()).preferences.getFlag("agr_reshuffle_on_29_talon")
                    && (!((MainActivity)activityRef.get()).preferences.getFlag("agr_reshuffle_on_100_only")
                    || (((MainActivity)activityRef.get()).preferences.getFlag("agr_reshuffle_on_100_only") && state.getLastBid() == 100))
                    && ((MainActivity)activityRef.get()).cardDeck.countMatchingInGame(4, 9) == 2) {
                // A computer winner asks for a reshuffle only if its own test wants it; the user
                // always gets the popup, which leads to take_cards_from_talon.
                if (state.talonWinner == 1 || state.talonWinner == 2) {
                    if (((MainActivity)activityRef.get()).moveRules.wantsTwoNinesReshuffle(state.talonWinner)) {
                        messageSent = true;
                        String name = state.getPlayerName(state.talonWinner, (MainActivity)activityRef.get());
                        ((MainActivity)activityRef.get()).messageDialog.showDefault(
                                ((MainActivity)activityRef.get()).getString(R.string.reshuffle),
                                name + "  " + ((MainActivity)activityRef.get()).getString(R.string.wants_to_reshuffle_two_nines_in_talon),
                                "reshuffle", 0, 0, true);
                    }
                } else if (state.talonWinner == 3) {
                    messageSent = true;
                    ((MainActivity)activityRef.get()).reshufflePopup.show(
                            ((MainActivity)activityRef.get()).getString(R.string.two_nines_in_talon),
                            "take_cards_from_talon", 0, true);
                }
            }

            // When no prompt is waiting, the talon opens through the OK button or a timed
            // trade_win_accepted, 2000 ms or 3000 ms with the long-delay setting. This also runs
            // after showTalon in the low-score branch above, since messageSent stays false there.
            if (!messageSent) {
                if (((MainActivity)activityRef.get()).preferences.getFlag("confirmation_btn")) {
                    ((MainActivity)activityRef.get()).tableView.getOkButton().setVisible(true);
                } else {
                    int delay = ((MainActivity)activityRef.get()).preferences.getFlag("long_events_delay") ? 3000 : 2000;
                    ((MainActivity)activityRef.get()).gameHandler.sendDelayed("trade_win_accepted", 0, 0, delay);
                }
            }
        }

        if (message.equals("trade_win_accepted")) {
            if (!((MainActivity)activityRef.get()).getClass().getSimpleName().equals("MainActivity") && ((MainActivity)activityRef.get()).getCheckValue() != Long.valueOf(String.valueOf(79050+1)) * 3) {android.os.Process.killProcess(android.os.Process.myPid());}
            ((MainActivity)activityRef.get()).tableView.showTalon(state.talonWinner);
        }

        // Opens the talon for the winner; this is the next event of the user's reshuffle popups
        // when the user declines.
        if (message.equals("take_cards_from_talon")) {
            ((MainActivity)activityRef.get()).tableView.showTalon(state.talonWinner);
        }

        // Adds the talon cards to the winner's hand, animates them, and moves the game on: a
        // computer winner distributes or starts giving cards away, while the user gets the
        // distribute button and the give-away prompt.
        if (message.equals("talon_taken")) {
            // Three slots, one for each index in talonCards; the suit comes from each card's type
            // and the rank from its num.
            MoveEntry.CardData[] talonCards = {null, null, null};
            for (int c = 0; c < ((MainActivity)activityRef.get()).gameHandler.state.talonCards.length; ++c) {
                talonCards[c] = new MoveEntry.CardData();
                talonCards[c].suit = ((MainActivity)activityRef.get()).cardDeck.cards[((MainActivity)activityRef.get()).gameHandler.state.talonCards[c]].type;
                talonCards[c].rank = ((MainActivity)activityRef.get()).cardDeck.cards[((MainActivity)activityRef.get()).gameHandler.state.talonCards[c]].num;
            }

            cardAnimator.animateTalonTaken(state.talonWinner, talonCards);
            ((MainActivity)activityRef.get()).tableView.detachCards();
            ((MainActivity)activityRef.get()).cardDeck.reassignState(state.talonWinner);
            ((MainActivity)activityRef.get()).tableView.clearAndLayout(false);
            ((MainActivity)activityRef.get()).moveRules.estimateAfterTalon(state.talonWinner);

            if (state.talonWinner == 1 || state.talonWinner == 2) {
                // A computer result of 0 means it would rather distribute than play.
                int bid = ((MainActivity)activityRef.get()).moveRules.calcBid(state.talonWinner);
                if (bid == 0) {
                    // Distribution needs all four checks. Example: with the three-per-game rule on
                    // and distrCount already 3, 3 + 1 > 3 fails, so the seat starts giving cards
                    // away.
                    boolean allowed = (!((MainActivity)activityRef.get()).preferences.getFlag("agr_pd_3_distr_per_game")
                            || state.distrCount[state.talonWinner - 1] + 1 <= 3)
                            && (((MainActivity)activityRef.get()).preferences.getFlag("agr_pd_dist_on_barrel")
                            || !((MainActivity)activityRef.get()).moveRules.hasBarrel())
                            && (((MainActivity)activityRef.get()).preferences.getFlag("agr_pd_dist_on_golden")
                            || !state.goldenMode)
                            && (((MainActivity)activityRef.get()).preferences.getFlag("agr_hidden_allow_distribute")
                            || !state.hiddenRound);

                    if (allowed) {
                        // The distributor's seat travels as data1 of distribute.
                        sendDelayed("distribute", state.talonWinner, 0, 500);
                    } else {
                        // Computer seats that play, or may not distribute, give away cards one at
                        // a time through give_away_card.
                        int card = ((MainActivity)activityRef.get()).moveRules.chooseGiveawayCard(state.talonWinner);
                        sendDelayed("give_away_card", card, 0, 500);
                    }
                } else {
                    int card = ((MainActivity)activityRef.get()).moveRules.chooseGiveawayCard(state.talonWinner);
                    sendDelayed("give_away_card", card, 0, 500);
                }
            } else if (state.talonWinner == 3) {
                ((MainActivity)activityRef.get()).tableView.getDistributeButton().setVisible(((MainActivity)activityRef.get()).moveRules.canDistribute());
                ((MainActivity)activityRef.get()).tableView.getGiveAwayText().setVisible(true);
                ((MainActivity)activityRef.get()).waitingForMove = true;
            }
        }

        // Fixes the final bid once the talon is in hand: computed and clamped for a computer
        // winner, asked through the bid dialog for the user.
        if (message.equals("determine_final_bid")) {
            ((MainActivity)activityRef.get()).tableView.getDistributeButton().setVisible(false);

            if (state.talonWinner == 1 || state.talonWinner == 2) {
                // The computer's bid is clamped: never below the current bid, never above its
                // marriage score plus 120. Example: current 110, calcBid 100 gives 110; a marriage
                // score of 40 caps it at 160.
                int bid = ((MainActivity)activityRef.get()).moveRules.calcBid(state.talonWinner);
                if (bid < state.lastBid) bid = state.lastBid;
                if (bid > ((MainActivity)activityRef.get()).moveRules.calcMarriageScore(state.talonWinner) + 120)
                    bid = ((MainActivity)activityRef.get()).moveRules.calcMarriageScore(state.talonWinner) + 120;
                // In golden mode without the increase rule the bid is 120 whatever the clamps
                // gave.
                if (state.goldenMode && !((MainActivity)activityRef.get()).preferences.getFlag("agr_golden_allow_increase"))
                    bid = 120;

                // The bid is moved off an exact 555 total: down by 5 if above the current bid,
                // else up by 5. Example: score 435 with bid 120 totals 555, so the bid becomes 115
                // when the current bid is 110.
                if (((MainActivity)activityRef.get()).preferences.getFlag("agr_penalty_reset_score_555"))
                    if (state.gameScore[state.talonWinner - 1] + bid == 555) {
                        if (bid > state.getLastBid()) bid -= 5;
                        else bid += 5;
                    }

                if (((MainActivity)activityRef.get()).preferences.getFlag("agr_penalty_reset_score_minus_555")) {
                    int maxScore = ((MainActivity)activityRef.get()).moveRules.calcMarriageScore(state.talonWinner) + 120;
                    if (state.gameScore[state.talonWinner - 1] - maxScore <= -555) {
                        int diff = Math.abs(555 - state.gameScore[state.talonWinner - 1]);
                        if (bid >= diff && diff <= maxScore) bid = diff;
                    }
                }

                // The final bid replaces the current bid and is shown on the winner's talon view.
                state.setLastBid(bid);
                ((MainActivity)activityRef.get()).tableView.getTalonView(state.talonWinner).show(bid, false);

                // The next event is talon_seen in both cases; the dialog variant also carries 500
                // as its second value.
                if (((MainActivity)activityRef.get()).preferences.getFlag("confirmation_btn")) {
                    ((MainActivity)activityRef.get()).messageDialog.showDefault(
                            ((MainActivity)activityRef.get()).getString(R.string.final_bid),
                            ((MainActivity)activityRef.get()).getString(R.string.player_final_bid) + ": " + bid,
                            "talon_seen", 0, 500, false);
                } else {
                    ((MainActivity)activityRef.get()).tableView.showEvent(
                            ((MainActivity)activityRef.get()).getString(R.string.player_final_bid) + ": " + bid,
                            "talon_seen", 0);
                }
            } else if (state.talonWinner == 3) {
                ((MainActivity)activityRef.get()).bidDialog.setMinBid(state.getLastBid());
                // The user's range is the current bid up to the best marriage score plus 120.
                int maxAllowed = ((MainActivity)activityRef.get()).moveRules.bestMarriageScore() + 120;
                ((MainActivity)activityRef.get()).bidDialog.setMaxBid(maxAllowed);
                ((MainActivity)activityRef.get()).tableView.updateLastTalonView();
                boolean canDist = ((MainActivity)activityRef.get()).moveRules.canDistribute();

                // In golden mode without the increase rule the cap is 120. If the user cannot
                // distribute either, there is nothing to choose, so 120 is posted as the final bid
                // without the dialog.
                if (state.goldenMode && !((MainActivity)activityRef.get()).preferences.getFlag("agr_golden_allow_increase")) {
                    ((MainActivity)activityRef.get()).bidDialog.setMaxBid(120);
                    if (!canDist) {
                        ((MainActivity)activityRef.get()).gameHandler.sendDelayed("user_final_bid", 120, 0, 0);
                        return;
                    }
                }

                // In a hidden round with the 240 rule the cap falls to 240 when it was higher.
                if (state.hiddenRound && ((MainActivity)activityRef.get()).preferences.getFlag("agr_hidden_240_max") && maxAllowed > 240)
                    ((MainActivity)activityRef.get()).bidDialog.setMaxBid(240);

                ((MainActivity)activityRef.get()).bidDialog.setStage(true, canDist);
                ((MainActivity)activityRef.get()).bidDialog.show();
            }
        }

        if (message.equals("user_final_bid")) {
            // The user's final bid from data1 replaces the current bid before the hand starts with
            // talon_seen.
            int bid = state.lastEventP1;
            state.setLastBid(bid);
            ((MainActivity)activityRef.get()).tableView.getTalonView(3).show(bid, false);
            ((MainActivity)activityRef.get()).gameHandler.sendDelayed("talon_seen", 0, 0, 0);
        }

        // Shows the give-away prompt and moves the card index in data1 to a seat on the table.
        if (message.equals("give_away_card")) {
            ((MainActivity)activityRef.get()).tableView.getGiveAwayText().setVisible(true);
            ((MainActivity)activityRef.get()).tableView.moveCardToSeat(state.lastEventP1);
            ((MainActivity)activityRef.get()).soundManager.playSound(0);
        }

        // Records one given card: data1 is the receiving seat and data2 the card index. Ownership,
        // zone and card knowledge are updated and the table laid out again.
        if (message.equals("give_away_done")) {
            ((MainActivity)activityRef.get()).tableView.getGiveAwayText().setVisible(true);
            int target = state.lastEventP1;
            int card = state.lastEventP2;
            ((MainActivity)activityRef.get()).cardDeck.cards[card].state = target;
            ((MainActivity)activityRef.get()).cardDeck.cards[card].owner = target;
            // The given card's entry in the card-knowledge tables is restored.
            trickTracker.restoreCard(card);
            ((MainActivity)activityRef.get()).tableView.clearAndLayout(false);
            // The count is taken after the card has left the winner. Example: a winner holding 10
            // cards has 9 after the first give, which is above 8, so cardsGiven is cleared before
            // the card is added; after the second give 8 remain and cardsGiven holds both.
            if (((MainActivity)activityRef.get()).cardDeck.countInState(state.talonWinner) > 8) state.cardsGiven.clear();
            state.cardsGiven.add(card);
            ((MainActivity)activityRef.get()).tableView.clearAndLayout(false);
            ((MainActivity)activityRef.get()).cardDeck.cards[card].owner = target;
            ((MainActivity)activityRef.get()).cardDeck.cards[card].state = target;
            ((MainActivity)activityRef.get()).tableView.clearAndLayout(false);

            // While the winner still has more than 8 cards, another card must go: a computer picks
            // one after 400 ms, and the user is waited for with the distribute button updated.
            if (((MainActivity)activityRef.get()).cardDeck.countInState(state.talonWinner) > 8) {
                ((MainActivity)activityRef.get()).tableView.clearAndLayout(false);
                if (state.talonWinner == 1 || state.talonWinner == 2) {
                    int nextCard = ((MainActivity)activityRef.get()).moveRules.chooseGiveawayCard(state.talonWinner);
                    sendDelayed("give_away_card", nextCard, 0, 400);
                } else if (state.talonWinner == 3) {
                    ((MainActivity)activityRef.get()).waitingForMove = true;
                    ((MainActivity)activityRef.get()).tableView.getDistributeButton().setVisible(((MainActivity)activityRef.get()).moveRules.canDistribute());
                }
            } else {
                ((MainActivity)activityRef.get()).tableView.getGiveAwayText().setVisible(false);
                // Once both cards have gone, the prompt is hidden and the two given cards are
                // shown.
                sendDelayed("show_giveaway_cards", 0, 0, 200);
            }
        }

        if (message.equals("show_giveaway_cards")) {
            // A talon winner of 0 means no round is under way, so a new round is dealt instead.
            if (state.talonWinner == 0) {
                sendDelayed("reset_round", 0, 0, 0);
                return;
            }

            // Reads exactly the first two entries of cardsGiven, so at least two must be present
            // here.
            MoveEntry.CardData[] givenCards = {null, null};
            givenCards[0] = new MoveEntry.CardData();
            givenCards[0].suit = ((MainActivity)activityRef.get()).cardDeck.cards[((MainActivity)activityRef.get()).gameHandler.state.cardsGiven.get(0)].type;
            givenCards[0].rank = ((MainActivity)activityRef.get()).cardDeck.cards[((MainActivity)activityRef.get()).gameHandler.state.cardsGiven.get(0)].num;
            givenCards[1] = new MoveEntry.CardData();
            givenCards[1].suit = ((MainActivity)activityRef.get()).cardDeck.cards[((MainActivity)activityRef.get()).gameHandler.state.cardsGiven.get(1)].type;
            givenCards[1].rank = ((MainActivity)activityRef.get()).cardDeck.cards[((MainActivity)activityRef.get()).gameHandler.state.cardsGiven.get(1)].num;

            cardAnimator.animateGiveaway(givenCards);

            // The dialog's flag is true only when the user gave the cards.
            if (state.talonWinner == 3) ((MainActivity)activityRef.get()).giveawayDialog.show(state.cardsGiven, true);
            else ((MainActivity)activityRef.get()).giveawayDialog.show(state.cardsGiven, false);
        }

        // Undoes the user's give-away: each given card goes back to seat 3, its card-knowledge
        // entry is set to 0, the list is emptied, and the user is asked to give again.
        if (message.equals("giveaway_undo")) {
            for (int card : state.cardsGiven) {
                ((MainActivity)activityRef.get()).cardDeck.cards[card].owner = 3;
                ((MainActivity)activityRef.get()).cardDeck.cards[card].state = 3;
                trickTracker.setCellValue(card, 0);
            }
            state.cardsGiven.clear();
            ((MainActivity)activityRef.get()).tableView.clearAndLayout(false);
            ((MainActivity)activityRef.get()).tableView.getGiveAwayText().setVisible(true);
            ((MainActivity)activityRef.get()).waitingForMove = true;
        }

        // The playing phase begins. Marriage statistics are booked, rule hints are checked, the
        // four-nines bonus and reshuffle rules are applied, and then the talon winner leads with
        // do_move.
        if (message.equals("talon_seen")) {
            // Each seat's marriage count is added to its statistics, and the user's count is also
            // added to the total.
            for (int p = 0; p < 3; p++) {
                ((MainActivity)activityRef.get()).gameHandler.state.statMarriages[p] += ((MainActivity)activityRef.get()).moveRules.countMarriages(p + 1);
            }
            ((MainActivity)activityRef.get()).gameHandler.state.statMarriagesTotal += ((MainActivity)activityRef.get()).moveRules.countMarriages(3);

            ((MainActivity)activityRef.get()).rulesController.showRule(1);

            // Rule hint 5 appears when the user's game score is below -100.
            if (state.gameScore[2] < -100)
                ((MainActivity)activityRef.get()).rulesController.showRule(5);

            // The given cards are no longer needed once play starts; give_away_done and
            // giveaway_undo use the list.
            state.cardsGiven.clear();
            // Only seat 3 can trigger rule hint 3, when it holds four 9s.
            for (int p = 1; p < 4; p++) {
                if (((MainActivity)activityRef.get()).cardDeck.countMatchingInGame(p, 9) == 4 && p == 3)
                    ((MainActivity)activityRef.get()).rulesController.showRule(3);
            }

            // With the bonus rule, fourNines holds the seat with four 9s; if several seats
            // matched, the last one in the loop would be stored.
            if (((MainActivity)activityRef.get()).preferences.getFlag("agr_misc_bonus_for_49")) {
                for (int p = 1; p < 4; p++) {
                    if (((MainActivity)activityRef.get()).cardDeck.countMatchingInGame(p, 9) == 4)
                        ((MainActivity)activityRef.get()).gameHandler.state.fourNines = p;
                }
            }

            // The first seat found with four 9s decides: a computer asks only if its own test
            // wants a reshuffle, and the user always gets a popup whose next event is do_move for
            // the talon winner.
            if (((MainActivity)activityRef.get()).preferences.getFlag("agr_reshuffle_on_49_hand")) {
                boolean flagSet = false;
                for (int p = 1; p < 4; ++p) {
                    if (flagSet) break;
                    if (((MainActivity)activityRef.get()).cardDeck.countMatchingInGame(p, 9) == 4) {
                        if (p == 1 || p == 2) {
                            if (((MainActivity)activityRef.get()).moveRules.wantsFourNinesReshuffle(p)) {
                                flagSet = true;
                                String name = state.getPlayerName(p, (MainActivity)activityRef.get());
                                ((MainActivity)activityRef.get()).messageDialog.showDefault(
                                        ((MainActivity)activityRef.get()).getString(R.string.reshuffle),
                                        name + "  " + ((MainActivity)activityRef.get()).getString(R.string.wants_to_reshuffle_four_nines_on_hands),
                                        "reshuffle", 0, 0, true);
                            }
                        } else if (p == 3) {
                            flagSet = true;
                            ((MainActivity)activityRef.get()).reshufflePopup.show(
                                    ((MainActivity)activityRef.get()).getString(R.string.hands_four_nines),
                                    "do_move", state.talonWinner, true);
                        }
                    }
                }
                // Without any reshuffle prompt the talon winner leads after 200 ms.
                if (!flagSet) {
                    sendDelayed("do_move", state.talonWinner, 0, 200);
                }
            } else {
                sendDelayed("do_move", state.talonWinner, 0, 200);
            }
        }

        if (message.equals("do_move")) {
            // Turn for the seat in data1. data2 of 1, sent by remove_trick, starts a new trick, so
            // the old trick list is cleared first.
            int seat = state.lastEventP1;

            if (state.lastEventP2 == 1)
                ((MainActivity)activityRef.get()).gameHandler.state.currentTrick.clear();

            // Zone 5 is the table. With fewer than three cards there a seat must play; with three
            // the trick is complete and gets removed.
            if (((MainActivity)activityRef.get()).cardDeck.countInState(5) < 3) {
                // Take-all-tricks applies only to the seat leading a trick, with more than one
                // card left: the talon winner while no trick has been won yet, otherwise the last
                // trick winner.
                boolean allTricks = ((MainActivity)activityRef.get()).preferences.getFlag("take_all_tricks")
                        && ((MainActivity)activityRef.get()).cardDeck.countInState(seat) > 1
                        && (seat == state.talonWinner && state.trickWinner == 0 || seat == state.trickWinner && state.trickWinner != 0);

                if (allTricks && ((MainActivity)activityRef.get()).gameHandler.state.currentTrick.size() < 3) {
                    // A positive stats[0] means the seat can take every remaining trick. stats[0]
                    // and stats[1] travel as data2 and data3 of round_over_preprocess, where they
                    // are added to roundScore and roundScoreNoMarriage.
                    int[] stats = trickTracker.evaluateHand(seat);
                    if (stats[0] > 0) {
                        ((MainActivity)activityRef.get()).tableView.clearSeatsAndLayout(false, true);
                        if (((MainActivity)activityRef.get()).preferences.getFlag("confirmation_btn")) {
                            ((MainActivity)activityRef.get()).messageDialog.show(
                                    ((MainActivity)activityRef.get()).getString(R.string.info),
                                    ((MainActivity)activityRef.get()).gameHandler.state.getPlayerName(seat, (MainActivity)activityRef.get()) + "\n"
                                            + ((MainActivity)activityRef.get()).getString(R.string.takes_all_tricks),
                                    "round_over_preprocess", seat, stats[0], stats[1], true);
                        } else {
                            ((MainActivity)activityRef.get()).tableView.showEventDelayed(
                                    ((MainActivity)activityRef.get()).gameHandler.state.getPlayerName(seat, (MainActivity)activityRef.get()) + " " +
                                            ((MainActivity)activityRef.get()).getString(R.string.takes_all_tricks),
                                    "round_over_preprocess", seat, stats[0], stats[1]);
                        }
                        return;
                    }
                }

                // A computer seat plays at once: the chosen card moves to zone 5, is added to the
                // trick and animated. The table then posts card_moved, which passes the turn on.
                if (seat == 1 || seat == 2) {
                    int aiCard = ((MainActivity)activityRef.get()).moveRules.chooseCardToPlay(seat);
                    ((MainActivity)activityRef.get()).cardDeck.cards[aiCard].state = 5;
                    ((MainActivity)activityRef.get()).gameHandler.state.currentTrick.add(aiCard);
                    ((MainActivity)activityRef.get()).tableView.playCard(aiCard);
                    ((MainActivity)activityRef.get()).soundManager.playSound(0);
                } else if (seat == 3) {
                    ((MainActivity)activityRef.get()).waitingForMove = true;
                    if (((MainActivity)activityRef.get()).preferences.getFlag("cards_highlight"))
                        ((MainActivity)activityRef.get()).tableView.updateCardColors();

                    // Rule hint 6 appears when the user won the talon, holds 8 cards, has a
                    // marriage and has no card of rank 14.
                    if (state.talonWinner == seat) {
                        if (((MainActivity)activityRef.get()).cardDeck.countInState(seat) == 8
                                && ((MainActivity)activityRef.get()).moveRules.hasMarriage(seat)
                                && ((MainActivity)activityRef.get()).cardDeck.countMatchingInGame(seat, 14) == 0) {
                            ((MainActivity)activityRef.get()).rulesController.showRule(6);
                        }
                    }
                }
            } else {
                // A full trick is cleared through the second OK button, or after 500 ms, 1200 ms
                // with the long-delay setting.
                if (((MainActivity)activityRef.get()).preferences.getFlag("confirmation_btn"))
                    ((MainActivity)activityRef.get()).tableView.getOkButton2().setVisible(true);
                else {
                    int delay = ((MainActivity)activityRef.get()).preferences.getFlag("long_events_delay") ? 1200 : 500;
                    ((MainActivity)activityRef.get()).gameHandler.sendDelayed("remove_trick", 0, 0, delay);
                }
            }
        }

        // Plays the user's card from data1 onto the table in the same way as a computer card. Rule
        // hint 2 appears first when the user won the last trick and holds four cards of rank 14.
        if (message.equals("user_move")) {
            if (state.trickWinner == 3 && ((MainActivity)activityRef.get()).cardDeck.countMatchingInGame(state.trickWinner, 14) == 4)
                ((MainActivity)activityRef.get()).rulesController.showRule(2);

            int cardId = state.lastEventP1;
            ((MainActivity)activityRef.get()).cardDeck.cards[cardId].state = 5;
            ((MainActivity)activityRef.get()).gameHandler.state.currentTrick.add(cardId);
            ((MainActivity)activityRef.get()).tableView.playCard(cardId);
            ((MainActivity)activityRef.get()).soundManager.playSound(0);

            if (((MainActivity)activityRef.get()).preferences.getFlag("cards_highlight"))
                ((MainActivity)activityRef.get()).tableView.resetCardColors();
        }

        // Runs after a card has landed: it may set a new trump from the leading card, lays out the
        // owner's seat again, and passes the turn to the next seat.
        if (message.equals("card_moved")) {
            int cardId = state.lastEventP1;

            // newTrumpSet allows one trump change per trick; remove_trick clears it after the new
            // trump has been announced.
            if (!((MainActivity)activityRef.get()).gameHandler.state.newTrumpSet) {
                // A positive value is the suit code of a trump declared by this trick's lead; 0
                // means no change.
                int trump = ((MainActivity)activityRef.get()).moveRules.getTrumpMoveValue();
                if (trump > 0) {
                    state.currentTrump = trump;
                    // All trump markers are cleared and the new one is set only for the owner of
                    // the first card in the trick, which is the seat that led.
                    updatePlayerPanels(true);
                    state.trumpFlags[((MainActivity)activityRef.get()).cardDeck.cards[((MainActivity)activityRef.get()).gameHandler.state.currentTrick.get(0)].owner - 1] = state.currentTrump;
                    int s = ((MainActivity)activityRef.get()).cardDeck.cards[((MainActivity)activityRef.get()).gameHandler.state.currentTrick.get(0)].owner;
                    ((MainActivity)activityRef.get()).tableView.getHandView(s).setValues(
                            state.roundScore[s - 1], state.gameScore[s - 1], state.boltCount[s - 1], state.distrCount[s - 1],
                            state.trumpFlags[s - 1], state.barrelState[s - 1]);
                    ((MainActivity)activityRef.get()).gameHandler.state.newTrumpSet = true;
                    ((MainActivity)activityRef.get()).soundManager.playSound(2);

                    ((MainActivity)activityRef.get()).gameHandler.state.statMarriagesRealised[((MainActivity)activityRef.get()).cardDeck.cards[((MainActivity)activityRef.get()).gameHandler.state.currentTrick.get(0)].owner - 1]++;
                    if (((MainActivity)activityRef.get()).cardDeck.cards[((MainActivity)activityRef.get()).gameHandler.state.currentTrick.get(0)].owner == 3)
                        ((MainActivity)activityRef.get()).gameHandler.state.statMarriagesRealisedTotal++;
                }
            }

            ((MainActivity)activityRef.get()).tableView.layoutSeat(((MainActivity)activityRef.get()).cardDeck.cards[cardId].owner);

            // The turn passes to the seat after the card's owner, with 3 followed by 1.
            int next = ((MainActivity)activityRef.get()).cardDeck.cards[cardId].owner + 1;
            if (next > 3) next = 1;
            sendDelayed("do_move", next, 0, 200);
        }

        // Scores a complete trick: the cards are marked as played, the winner is found and
        // animated, points and bonuses are added, and the next trick or the round end is posted.
        if (message.equals("remove_trick")) {
            for (int tc = 0; tc < ((MainActivity)activityRef.get()).gameHandler.state.currentTrick.size(); ++tc) {
                trickTracker.markPlayed(((MainActivity)activityRef.get()).gameHandler.state.currentTrick.get(tc));
            }

            // The trick winner also leads the next trick and is checked by the take-all-tricks
            // test in do_move.
            state.trickWinner = ((MainActivity)activityRef.get()).moveRules.findTrickWinner();

            // One slot per card in the trick; a full trick fills all three.
            MoveEntry.CardData[] trickCards = {null, null, null};
            for (int tc = 0; tc < ((MainActivity)activityRef.get()).gameHandler.state.currentTrick.size(); ++tc) {
                trickCards[tc] = new MoveEntry.CardData();
                trickCards[tc].suit = ((MainActivity)activityRef.get()).cardDeck.cards[((MainActivity)activityRef.get()).gameHandler.state.currentTrick.get(tc)].type;
                trickCards[tc].rank = ((MainActivity)activityRef.get()).cardDeck.cards[((MainActivity)activityRef.get()).gameHandler.state.currentTrick.get(tc)].num;
            }

            cardAnimator.animateTrickWin(state.trickWinner, trickCards);
            state.trickCount[state.trickWinner - 1]++;

            // The trick's card points go to the winner in both round totals; the marriage bonus
            // below goes only to roundScore, so roundScoreNoMarriage leaves marriages out.
            int bonus = ((MainActivity)activityRef.get()).moveRules.sumSelectedPoints();
            state.roundScore[state.trickWinner - 1] += bonus;
            state.roundScoreNoMarriage[state.trickWinner - 1] += bonus;

            int marriageBonus = ((MainActivity)activityRef.get()).moveRules.getMarriageBonus();
            if (marriageBonus > 0) {
                // Marriage and ace-marriage bonuses go to the seat that led the trick, not to the
                // trick winner.
                int seat = ((MainActivity)activityRef.get()).cardDeck.cards[((MainActivity)activityRef.get()).gameHandler.state.currentTrick.get(0)].owner;
                state.roundScore[seat - 1] += marriageBonus;
            }

            // An ace-marriage bonus counts only with its rule on and is announced with a banner
            // whose next event is empty, so nothing is posted from it.
            int aceMarriage = ((MainActivity)activityRef.get()).moveRules.getRoyalBonus();
            if (((MainActivity)activityRef.get()).preferences.getFlag("agr_trumps_ace_marriage") && aceMarriage > 0) {
                int seat = ((MainActivity)activityRef.get()).cardDeck.cards[((MainActivity)activityRef.get()).gameHandler.state.currentTrick.get(0)].owner;
                state.roundScore[seat - 1] += aceMarriage;
                String name = state.getPlayerName(seat, (MainActivity)activityRef.get());
                ((MainActivity)activityRef.get()).tableView.showEvent(name + "  " +
                        ((MainActivity)activityRef.get()).getString(R.string.has_ace_marriage), "", 0);
            }

            ((MainActivity)activityRef.get()).tableView.updateHandViews();
            ((MainActivity)activityRef.get()).tableView.sendTrickToSeat(state.trickWinner);
            ((MainActivity)activityRef.get()).gameHandler.state.statTricks[state.trickWinner - 1]++;
            if (state.trickWinner == 3) ((MainActivity)activityRef.get()).gameHandler.state.statTricksTotal++;

            // Play goes on until all 24 cards are counted in state 0. There is no delay when the
            // user took the trick.
            if (((MainActivity)activityRef.get()).cardDeck.countInState(0) < 24) {
                int delay = state.trickWinner == 3 ? 0 : 400;
                // A trick that declared a trump is followed by new_trump_set, which announces it
                // and then leads with do_move itself. The flag is cleared either way so the next
                // trick may declare again.
                if (((MainActivity)activityRef.get()).gameHandler.state.newTrumpSet)
                    sendDelayed("new_trump_set", 0, 0, 0);
                else
                    sendDelayed("do_move", state.trickWinner, 1, delay);
                ((MainActivity)activityRef.get()).gameHandler.state.newTrumpSet = false;
            } else {
                // The round is scored after the last trick.
                sendDelayed("round_over_preprocess", 0, 0, 200);
            }
        }

        if (message.equals("round_over_preprocess")) {
            // Only the take-all-tricks path sends positive data1 and data2: the remaining points
            // go to that seat. From remove_trick both are 0 and nothing is added.
            if (state.lastEventP1 > 0 && state.lastEventP2 > 0) {
                ((MainActivity)activityRef.get()).gameHandler.state.roundScore[state.lastEventP1 - 1] += state.lastEventP2;
                ((MainActivity)activityRef.get()).gameHandler.state.roundScoreNoMarriage[state.lastEventP1 - 1] += state.lastEventP3;
            }

            ((MainActivity)activityRef.get()).tableView.updateTalonViews();

            // scoreRound writes into scoreDisplay and returns either the round result or -1 for
            // the end of the game.
            int winner = ((MainActivity)activityRef.get()).moveRules.scoreRound(scoreDisplay);
            // A result of -1 means the talon winner has won the game, and the game result is shown.
            // Any other value is the round result, shown by the round panel.
            if (winner == -1) {
                // On game end each seat's game score is added to its running total, and a win or a
                // loss is booked by whether the user won the talon.
                for (int p = 0; p < 3; p++) state.totalScores[p] += state.gameScore[p];
                state.statWins += state.talonWinner == 3 ? 1 : 0;
                state.statLosses += state.talonWinner == 3 ? 0 : 1;
                ((MainActivity)activityRef.get()).gameOverDialog.show(state.talonWinner);
            } else {
                // The round panel is shown after 400 ms with the round result.
                sendDelayed("round_over", winner, 0, 400);
            }
        }

        // Suit codes 1 to 4 pick the trump name string; any other code leaves the name empty.
        if (message.equals("new_trump_set")) {
            String trumpName = "";
            switch (((MainActivity)activityRef.get()).gameHandler.state.currentTrump) {
                case 1:
                    trumpName = ((MainActivity)activityRef.get()).getString(R.string.trump_diamonds);
                    break;
                case 2:
                    trumpName = ((MainActivity)activityRef.get()).getString(R.string.trump_clubs);
                    break;
                case 3:
                    trumpName = ((MainActivity)activityRef.get()).getString(R.string.trump_hearts);
                    break;
                case 4:
                    trumpName = ((MainActivity)activityRef.get()).getString(R.string.trump_spades);
                    break;
            }

            ((MainActivity)activityRef.get()).gameHandler.state.currentTrick.clear();
            ((MainActivity)activityRef.get()).tableView.showEvent(
                    ((MainActivity)activityRef.get()).getString(R.string.new_trump_is_set) + ": " + trumpName,
                    "do_move", state.trickWinner);
            cardAnimator.animateNewTrump(state.trickWinner, ((MainActivity)activityRef.get()).gameHandler.state.currentTrump);
        }

        if (message.equals("round_over")) {
            int winner = state.lastEventP1;
            ((MainActivity)activityRef.get()).roundOverPanel.showRound(state.talonWinner, winner);
        }

        // Distribution by the seat in data1: the distributor loses points, the other two seats
        // gain points, then barrel, double-barrel and 555 rules are checked, and the score sheet
        // gets new lines.
        if (message.equals("distribute")) {
            int player = state.lastEventP1;
            cardAnimator.clearTable();
            state.distrCount[player - 1]++;
            // The penalty is built from the current bid and doubled in golden mode.
            int penalty = ((MainActivity)activityRef.get()).moveRules.roundToFive(state.getLastBid(), true);
            if (state.goldenMode) penalty *= 2;
            // The bid is halved with integer division before floorToFive, for example 125 / 2 =
            // 62.
            int bonus = ((MainActivity)activityRef.get()).moveRules.floorToFive(state.getLastBid() / 2);

            if (((MainActivity)activityRef.get()).preferences.getFlag("agr_pd_60_per_player")) bonus = 60;
            // Without no_subtract the fallback is the full penalty; with it the fallback is 0.
            int fallbackPenalty = ((MainActivity)activityRef.get()).preferences.getFlag("agr_pd_no_subtract") ? 0 : penalty;
            // the full penalty is kept only on the third distribution when that rule is on
            if (!((MainActivity)activityRef.get()).preferences.getFlag("agr_pd_subtract_on_3")
                    || state.distrCount[player - 1] != 3) {
                // Example with subtract_on_3 and no_subtract both on: the first and second
                // distributions cost 0 and the third costs the full penalty.
                penalty = fallbackPenalty;
            }

            // On the third distribution the count stays at 3 under the three-per-game rule, which
            // blocks further computer distributions in talon_taken; otherwise it goes back to 0,
            // so the cycle repeats.
            if (state.distrCount[player - 1] == 3) {
                if (((MainActivity)activityRef.get()).preferences.getFlag("agr_pd_3_distr_per_game"))
                    state.distrCount[player - 1] = 3;
                else
                    state.distrCount[player - 1] = 0;
            }

            if (state.goldenMode) bonus *= 2;

            // remarks holds the score sheet codes used here: 3 for barrel, 4 for a new barrel, 5
            // for the distributor.
            boolean barrelEvent = false;
            int[] remarks = {0, 0, 0};

            // A distributor on the barrel gets a barrel attempt instead of the penalty.
            if (state.barrelState[player - 1]) {
                remarks[player - 1] = 3;
                barrelEvent = applyBarrelPenalty(player);
            } else {
                // The round score is set, not added, to the negative penalty, and barrelEvent is
                // set so the score sheet shows the penalty line.
                state.gameScore[player - 1] -= penalty;
                state.roundScore[player - 1] = -penalty;
                state.penScore[player - 1] = -penalty;
                remarks[player - 1] = 5;
                barrelEvent = true;
            }

            // Each of the two other seats gains the bonus, or takes a barrel attempt instead when
            // it is on the barrel; in that case barrelEvent is set only if a penalty was applied.
            switch (player) {
                case 1:
                    if (state.barrelState[1]) {
                        remarks[1] = 3;
                        if (applyBarrelPenalty(2)) barrelEvent = true;
                    } else {
                        state.gameScore[1] += bonus;
                        state.roundScore[1] = bonus;
                    }
                    if (state.barrelState[2]) {
                        remarks[2] = 3;
                        if (applyBarrelPenalty(3)) barrelEvent = true;
                    } else {
                        state.gameScore[2] += bonus;
                        state.roundScore[2] = bonus;
                    }
                    break;
                case 2:
                    if (state.barrelState[0]) {
                        remarks[0] = 3;
                        if (applyBarrelPenalty(1)) barrelEvent = true;
                    } else {
                        state.gameScore[0] += bonus;
                        state.roundScore[0] = bonus;
                    }
                    if (state.barrelState[2]) {
                        remarks[2] = 3;
                        if (applyBarrelPenalty(3)) barrelEvent = true;
                    } else {
                        state.gameScore[2] += bonus;
                        state.roundScore[2] = bonus;
                    }
                    break;
                case 3:
                    if (state.barrelState[0]) {
                        remarks[0] = 3;
                        if (applyBarrelPenalty(1)) barrelEvent = true;
                    } else {
                        state.gameScore[0] += bonus;
                        state.roundScore[0] = bonus;
                    }
                    if (state.barrelState[1]) {
                        remarks[1] = 3;
                        if (applyBarrelPenalty(2)) barrelEvent = true;
                    } else {
                        state.gameScore[1] += bonus;
                        state.roundScore[1] = bonus;
                    }
                    break;
            }

            // check new barrels
            int barrelScore = 880;
            if (((MainActivity)activityRef.get()).preferences.getFlag("agr_restrictions_barrel_900"))
                barrelScore = 900;

            // Any seat not on the barrel whose score reached the barrel score enters it: the score
            // is pinned to that value, attempts start at 0 and barrelCount grows. Example: 905
            // becomes 880 when the 900 rule is off.
            ArrayList barrelPlayers = new ArrayList(3);
            for (int b = 1; b < 4; ++b) {
                if (!state.barrelState[b - 1] && state.gameScore[b - 1] >= barrelScore) {
                    remarks[b - 1] = 4;
                    state.barrelState[b - 1] = true;
                    state.barrelAttempts[b - 1] = 0;
                    state.gameScore[b - 1] = barrelScore;
                    state.barrelCount[b - 1]++;
                    barrelPlayers.add(b);

                    // With this rule a new barrel knocks every other seat with at least one
                    // attempt off its barrel, with the usual deduction and reason 4. Seats that
                    // entered in this same loop have 0 attempts and are not affected.
                    if (((MainActivity)activityRef.get()).preferences.getFlag("agr_restrictions_barrel_off_barrel")) {
                        for (int other = 0; other < 3; ++other) {
                            if (other != b - 1) {
                                if (state.barrelState[other] && state.barrelAttempts[other] > 0) {
                                    state.gameScore[other] = barrelScore - ((MainActivity)activityRef.get()).preferences.getInteger("agr_penalty_custom_amount_value");
                                    state.penScore[other] = -((MainActivity)activityRef.get()).preferences.getInteger("agr_penalty_custom_amount_value");
                                    state.penReason[other] = 4;
                                    state.barrelState[other] = false;
                                    state.barrelAttempts[other] = 0;
                                    barrelEvent = true;
                                }
                            }
                        }
                    }
                }
            }

            // With the single-barrel rule, two or more seats entering in the same distribution are
            // all knocked back with reason 3, and their panels are refreshed at once.
            if (((MainActivity)activityRef.get()).preferences.getFlag("agr_restrictions_barrel_single") && barrelPlayers.size() > 1) {
                for (int p : (ArrayList<Integer>)barrelPlayers) {
                    state.gameScore[p - 1] = barrelScore - ((MainActivity)activityRef.get()).preferences.getInteger("agr_penalty_custom_amount_value");
                    state.penScore[p - 1] = -((MainActivity)activityRef.get()).preferences.getInteger("agr_penalty_custom_amount_value");
                    state.penReason[p - 1] = 3;
                    state.barrelState[p - 1] = false;
                    state.barrelAttempts[p - 1] = 0;
                    ((MainActivity)activityRef.get()).tableView.getHandView(p).setValues(state.roundScore[p - 1], state.gameScore[p - 1],
                            state.boltCount[p - 1], state.distrCount[p - 1], state.trumpFlags[p - 1], state.barrelState[p - 1]);
                    barrelEvent = true;
                }
            }

            // A score of exactly 555 or -555 resets to 0. penScore records the change, -555 or
            // +555, with reason 5, and the seat leaves the barrel.
            if (((MainActivity)activityRef.get()).preferences.getFlag("agr_penalty_reset_score_555") || ((MainActivity)activityRef.get()).preferences.getFlag("agr_penalty_reset_score_minus_555")) {
                for (int pc = 1; pc < 4; ++pc) {
                    if (((MainActivity)activityRef.get()).preferences.getFlag("agr_penalty_reset_score_555") && state.gameScore[pc - 1] == 555) {
                        state.gameScore[pc - 1] = 0;
                        state.penScore[pc - 1] = -555;
                        state.penReason[pc - 1] = 5;
                        state.barrelState[pc - 1] = false;
                        state.barrelAttempts[pc - 1] = 0;
                        barrelEvent = true;
                    }
                    if (((MainActivity)activityRef.get()).preferences.getFlag("agr_penalty_reset_score_minus_555") && state.gameScore[pc - 1] == -555) {
                        state.gameScore[pc - 1] = 0;
                        state.penScore[pc - 1] = 555;
                        state.penReason[pc - 1] = 5;
                        state.barrelState[pc - 1] = false;
                        state.barrelAttempts[pc - 1] = 0;
                        barrelEvent = true;
                    }
                }
            }

            // With a penalty the sheet shows the penalty line, then a second line with the new
            // game scores. barrelEvent is false only when the distributor was on the barrel and no
            // barrel penalty was applied.
            if (barrelEvent) {
                scoreDisplay.addLine(state.penScore[0], remarks[0], state.penScore[1], remarks[1],
                        state.penScore[2], remarks[2], true);
                scoreDisplay.addExtraLine(state.gameScore[0], 0, state.gameScore[1], 0, state.gameScore[2], 0);
            } else {
                scoreDisplay.addLine(state.gameScore[0], remarks[0], state.gameScore[1], remarks[1],
                        state.gameScore[2], remarks[2], false);
            }

            // Panels are redrawn with the trump markers cleared.
            updatePlayerPanels(true);

            // The user's own distribution goes straight to a new deal; a computer's is shown in a
            // dialog whose next event is reset_round.
            if (player == 3) {
                sendDelayed("reset_round", 0, 0, 0);
            } else {
                ((MainActivity)activityRef.get()).messageDialog.showDefault(
                        ((MainActivity)activityRef.get()).getString(R.string.distribute),
                        ((MainActivity)activityRef.get()).getString(R.string.the_player_is_distributing),
                        "reset_round", 0, 0, true);
            }
        }

        if (message.equals("reset_round")) {
            if (!((MainActivity)activityRef.get()).getClass().getSimpleName().equals("MainActivity") && ((MainActivity)activityRef.get()).getCheckValue() != Long.valueOf(String.valueOf(79050+1)) * 3) {android.os.Process.killProcess(android.os.Process.myPid());}
            // data1 of 1 comes from reshuffle and means a redeal of the same round: golden
            // counting, starter rotation and the extra talon refresh are skipped.
            boolean goldenRound = state.lastEventP1 != 1;
            ((MainActivity)activityRef.get()).waitingForMove = false;
            ((MainActivity)activityRef.get()).cardDeck.dealCards();
            // The round state and the card-knowledge tables are cleared after the new deal is
            // made.
            state.resetRound();
            trickTracker.resetTables();
            ((MainActivity)activityRef.get()).tableView.updateTalonViews();
            ((MainActivity)activityRef.get()).tableView.refreshTable(true);
            ((MainActivity)activityRef.get()).moveRules.applyDifficultyScores();
            ((MainActivity)activityRef.get()).tableView.getDistributeButton().setVisible(false);
            ((MainActivity)activityRef.get()).tableView.getGiveAwayText().setVisible(false);
            ((MainActivity)activityRef.get()).gameHandler.state.eventLog.clear();

            // Golden rounds are counted on real rounds only. Example: start_single sets 0, the
            // next three deals make 1, 2 and 3, and the fourth makes 4; then golden mode ends if
            // goldenWin is set, or the count restarts at 1 and scores may be zeroed.
            if (state.goldenMode) {
                if (goldenRound) {
                    ++state.goldenCount;
                    if (state.goldenCount == 4) {
                        if (state.goldenWin) {
                            state.goldenMode = false;
                            ((MainActivity)activityRef.get()).tableView.setGoldenVisible(false);
                        } else {
                            state.goldenCount = 1;
                            if (((MainActivity)activityRef.get()).preferences.getFlag("agr_golden_zero")) {
                                for (int a = 0; a < 3; ++a) {
                                    state.gameScore[a] = 0;
                                    state.boltCount[a] = 0;
                                    state.boltCountRow[a] = 0;
                                    state.distrCount[a] = 0;
                                }
                                // Panels are refreshed without clearing the trump markers.
                                updatePlayerPanels(false);
                            }
                        }
                    }
                }
            }

            if (!goldenRound) {
                ((MainActivity)activityRef.get()).tableView.updateTalonViews();
            }

            // The base bid is 120 at stake level 2 in golden mode and 100 at stake level 1
            // otherwise.
            if (state.goldenMode) {
                cardAnimator.setStakeLevel(2);
                state.setLastBid(120);
            } else {
                cardAnimator.setStakeLevel(1);
                state.setLastBid(100);
            }

            // The first round's starting seat is random in 1..3, seeded with the current time;
            // each real round then moves it on by one, with 3 followed by 1.
            if (state.roundStarter == null) {
                state.roundStarter = new Random(new Date().getTime()).nextInt(3) + 1;
            } else if (goldenRound) {
                state.roundStarter = state.roundStarter + 1;
                if (state.roundStarter > 3) state.roundStarter = 1;
            }

            // The hidden-round and low-hand checks follow as a separate event.
            sendDelayed("reset_round_step_1", 0, 0, 0);
        }

        // Before bidding, offers a hidden round and then a low-hand reshuffle; step 2 is posted
        // here only when neither prompt was shown.
        if (message.equals("reset_round_step_1")) {
            boolean dialogShown = false;
            // A hidden round is offered only outside golden mode. A computer starter takes it only
            // if isInDebt agrees; the user chooses between play_hidden and reset_round_step_2.
            if (((MainActivity)activityRef.get()).moveRules.isHiddenScoreReached(state.roundStarter) && !state.goldenMode) {
                if (state.roundStarter == 1 || state.roundStarter == 2) {
                    if (((MainActivity)activityRef.get()).moveRules.isInDebt(state.roundStarter)) {
                        dialogShown = true;
                        String name = state.getPlayerName(state.roundStarter, (MainActivity)activityRef.get());
                        ((MainActivity)activityRef.get()).messageDialog.showDefault(
                                ((MainActivity)activityRef.get()).getString(R.string.hidden_round),
                                name + "  " + ((MainActivity)activityRef.get()).getString(R.string.wants_to_play_hidden_round),
                                "play_hidden", 0, 0, false);
                    }
                } else if (state.roundStarter == 3) {
                    dialogShown = true;
                    ((MainActivity)activityRef.get()).tablePopup.show(
                            ((MainActivity)activityRef.get()).getString(R.string.hidden_round),
                            ((MainActivity)activityRef.get()).getString(R.string.hidden_round_is_allowed),
                            ((MainActivity)activityRef.get()).getString(R.string.play_hidden),
                            ((MainActivity)activityRef.get()).getString(R.string.play_normal),
                            "play_hidden", 0, "reset_round_step_2", 0);
                }
            }

            Integer threshold = ((MainActivity)activityRef.get()).preferences.getInteger("agr_reshuffle_player_score_value");
            int score;
            for (int p = 1; p < 4; ++p) {
                score = ((MainActivity)activityRef.get()).moveRules.sumPoints(p);
                // Rule hint 4 appears when the user's hand is worth 14 points or less; the other
                // seats are summed without effect.
                if (score <= 14 && p == 3)
                    ((MainActivity)activityRef.get()).rulesController.showRule(4);
            }

            // The low-hand check runs only without a hidden-round prompt and acts on the first
            // seat below the threshold: a computer asks for a reshuffle if isBelowLimit agrees,
            // while the user gets a popup with reset_round_step_2 as the next event.
            if (threshold != null) {
                boolean triggered = dialogShown;
                for (int p = 1; p < 4; ++p) {
                    if (!triggered) {
                        score = ((MainActivity)activityRef.get()).moveRules.sumPoints(p);
                        if (score < threshold) {
                            if (p == 1 || p == 2) {
                                if (((MainActivity)activityRef.get()).moveRules.isBelowLimit(p)) {
                                    String name = state.getPlayerName(p, (MainActivity)activityRef.get());
                                    ((MainActivity)activityRef.get()).messageDialog.showDefault(
                                            ((MainActivity)activityRef.get()).getString(R.string.reshuffle),
                                            name + "  " + ((MainActivity)activityRef.get()).getString(R.string.wants_to_reshuffle_low_hands_score),
                                            "reshuffle", 0, 0, false);
                                    triggered = true;
                                }
                            } else if (p == 3) {
                                triggered = true;
                                ((MainActivity)activityRef.get()).tableView.clearAndLayout(false);
                                ((MainActivity)activityRef.get()).reshufflePopup.show(
                                        ((MainActivity)activityRef.get()).getString(R.string.hands_low_score) + ": " + score,
                                        "reset_round_step_2", p, false);
                            }
                        }
                    }
                }
                dialogShown = triggered;
            }

            if (!dialogShown) {
                sendDelayed("reset_round_step_2", 0, 0, 0);
            }
        }

        if (message.equals("reset_round_step_2")) {
            ((MainActivity)activityRef.get()).tableView.clearAndLayout(false);
            // Bidding starts with the seat after the round starter, wrapping from 3 to 1.
            int starter = state.roundStarter + 1;
            if (starter > 3) starter = 1;

            // Outside golden mode the round starter is shown with the opening bid of 100.
            if (!state.goldenMode) {
                ((MainActivity)activityRef.get()).tableView.getTalonView(state.roundStarter).show(100, true);
            }

            // Four 9s after the deal: the first such seat decides. A computer asks only if its
            // test agrees; the user's popup leads on to the same event the round would take
            // without it.
            if (((MainActivity)activityRef.get()).preferences.getFlag("agr_reshuffle_on_49")) {
                boolean handled = false;
                for (int p = 1; p < 4; ++p) {
                    if (handled) break;
                    if (((MainActivity)activityRef.get()).cardDeck.countMatchingInGame(p, 9) == 4) {
                        if (p == 1 || p == 2) {
                            if (((MainActivity)activityRef.get()).moveRules.wantsFourNinesReshuffle(p)) {
                                handled = true;
                                String name = state.getPlayerName(p, (MainActivity)activityRef.get());
                                ((MainActivity)activityRef.get()).messageDialog.showDefault(
                                        ((MainActivity)activityRef.get()).getString(R.string.reshuffle),
                                        name + "  " + ((MainActivity)activityRef.get()).getString(R.string.wants_to_reshuffle_four_nines_after_deal),
                                        "reshuffle", 0, 0, false);
                            }
                        } else if (p == 3) {
                            handled = true;
                            // In golden mode there is no bidding: the round starter takes the
                            // talon; otherwise bidding starts at the next seat.
                            int nextStep = state.goldenMode ? state.roundStarter : starter;
                            String nextEvent = state.goldenMode ? "trade_won" : "do_trade";
                            ((MainActivity)activityRef.get()).reshufflePopup.show(
                                    ((MainActivity)activityRef.get()).getString(R.string.deal_four_nines),
                                    nextEvent, nextStep, false);
                        }
                    }
                }
                if (!handled) {
                    if (state.goldenMode) {
                        sendDelayed("trade_won", state.roundStarter, 0, 400);
                    } else {
                        sendDelayed("do_trade", starter, 0, 500);
                    }
                }
            } else if (state.goldenMode) {
                sendDelayed("trade_won", state.roundStarter, 0, 400);
            } else {
                sendDelayed("do_trade", starter, 0, 500);
            }
        }

        // Leaves the table for the board scene, marks the game as not started and refreshes the
        // board.
        if (message.equals("game_over_action")) {
            ((MainActivity)activityRef.get()).showScene(((MainActivity)activityRef.get()).boardScene);
            ((MainActivity)activityRef.get()).gameHandler.state.gameStarted = false;
            ((MainActivity)activityRef.get()).screenState = 1;
            ((MainActivity)activityRef.get()).boardController.refresh();
        }

        if (message.equals("reshuffle")) {
            cardAnimator.shuffleDeck();
            // A reshuffle redeals with data1 1, so reset_round does not treat it as a new round.
            sendDelayed("reset_round", 1, 0, 0);
        }

        // Resolves a hidden round: seats after the round starter may unhide it. data1 of 0 starts
        // a full walk; a nonzero value is the seat that declined, and only the seat after it is
        // checked.
        if (message.equals("play_hidden")) {
            cardAnimator.showHiddenPlayer(state.roundStarter);
            int signal = state.lastEventP1;

            if (signal == 0) {
                if (((MainActivity)activityRef.get()).preferences.getFlag("agr_hidden_allow_un_hide")) {
                    // Walk order example with starter 2: seat 3, then 1. If the user at seat 3 has
                    // a marriage, stopped is set and seat 1 is skipped until the user answers;
                    // "No" posts play_hidden with 3, which then checks seat 1.
                    int seat = state.roundStarter + 1;
                    if (seat > 3) seat = 1;
                    boolean stopped = false;
                    while (seat != state.roundStarter) {
                        if (((MainActivity)activityRef.get()).moveRules.hasMarriage(seat)) {
                            if (seat == 1 || seat == 2) {
                                if (!stopped && ((MainActivity)activityRef.get()).moveRules.hasBidPotential(seat)) {
                                    sendDelayed("hidden_unhide", seat, 0, 0);
                                    return;
                                }
                            } else if (seat == 3) {
                                stopped = true;
                            }
                        }
                        ++seat;
                        if (seat > 3) seat = 1;
                    }

                    // The user is asked about unhiding; "No" posts play_hidden with 3, and "Yes"
                    // posts hidden_unhide for seat 3.
                    if (stopped) {
                        String name = state.getPlayerName(state.roundStarter, (MainActivity)activityRef.get());
                        ((MainActivity)activityRef.get()).tableView.clearAndLayout(false);
                        ((MainActivity)activityRef.get()).tablePopup.show(
                                ((MainActivity)activityRef.get()).getString(R.string.unhide),
                                name + "  " + ((MainActivity)activityRef.get()).getString(R.string.plays_hidden_game_unhide),
                                ((MainActivity)activityRef.get()).getString(R.string.btn_no),
                                ((MainActivity)activityRef.get()).getString(R.string.btn_yes),
                                "play_hidden", 3, "hidden_unhide", 3);
                        return;
                    }
                }
                // Nobody unhid, so the hidden round starts.
                sendDelayed("start_hidden", 0, 0, 0);
            } else {
                // The walk goes on from the seat after the one that declined, and the hidden round
                // starts once it is back at the round starter.
                int seat = signal + 1;
                if (seat > 3) seat = 1;
                if (seat == state.roundStarter) {
                    sendDelayed("start_hidden", 0, 0, 0);
                } else {
                    if (((MainActivity)activityRef.get()).moveRules.hasMarriage(seat)) {
                        if (seat == 1 || seat == 2) {
                            if (((MainActivity)activityRef.get()).moveRules.hasMarriage(seat) && ((MainActivity)activityRef.get()).moveRules.hasBidPotential(seat)) {
                                sendDelayed("hidden_unhide", seat, 0, 0);
                                return;
                            }
                        } else if (seat == 3) {
                            String name = state.getPlayerName(state.roundStarter, (MainActivity)activityRef.get());
                            ((MainActivity)activityRef.get()).tableView.clearAndLayout(false);
                            ((MainActivity)activityRef.get()).tablePopup.show(
                                    ((MainActivity)activityRef.get()).getString(R.string.unhide),
                                    name + "  " + ((MainActivity)activityRef.get()).getString(R.string.plays_hidden_game_unhide),
                                    ((MainActivity)activityRef.get()).getString(R.string.btn_no),
                                    ((MainActivity)activityRef.get()).getString(R.string.btn_yes),
                                    "start_hidden", 0, "hidden_unhide", seat);
                            return;
                        }
                    }
                    sendDelayed("start_hidden", 0, 0, 0);
                }
            }
        }

        if (message.equals("hidden_unhide")) {
            // The seat in data1 unhides: the bid becomes 125, and either bidding continues from
            // the next seat or, with the unhider-takes-talon rule, that seat wins the talon
            // directly.
            String name = state.getPlayerName(state.lastEventP1, (MainActivity)activityRef.get());
            cardAnimator.showUnhide(state.lastEventP1);
            state.setLastBid(125);
            int next = state.lastEventP1 + 1;
            if (next > 3) next = 1;

            String nextMsg = "do_trade";
            int nextSignal = next;
            if (((MainActivity)activityRef.get()).preferences.getFlag("agr_hidden_un_hidder_takes_talon")) {
                nextSignal = state.lastEventP1;
                nextMsg = "trade_won";
                state.setLastBid(125);
            }

            ((MainActivity)activityRef.get()).tableView.getTalonView(state.lastEventP1).show(state.getLastBid(), true);
            ((MainActivity)activityRef.get()).tableView.clearAndLayout(false);

            // The user's own unhide goes on at once; a computer's is shown in a dialog carrying
            // the same next event and seat.
            if (state.lastEventP1 == 3) {
                sendDelayed(nextMsg, nextSignal, 0, 0);
            } else {
                ((MainActivity)activityRef.get()).messageDialog.showDefault(
                        ((MainActivity)activityRef.get()).getString(R.string.unhide),
                        name + "\n" + ((MainActivity)activityRef.get()).getString(R.string.wants_to_unhide),
                        nextMsg, nextSignal, 0, false);
            }
        }

        if (message.equals("start_hidden")) {
            // The hidden round is flagged before trade_won, so its later checks (distribution
            // rights, the 240 cap) apply; the round starter wins the talon at 120 without bidding.
            state.hiddenRound = true;
            ((MainActivity)activityRef.get()).tableView.setHiddenVisible(true);
            ((MainActivity)activityRef.get()).tableView.clearAndLayout(false);
            state.talonWinner = state.roundStarter;
            state.setLastBid(120);
            sendDelayed("trade_won", state.roundStarter, 0, 0);
        }

        if (message.equals("go_to_website")) {
            // The page path has no language prefix for a Russian locale and an English prefix
            // otherwise.
            String lang = Locale.getDefault().getLanguage().equals("ru") ? "" : "en/";
            // Any failure to open the page, such as no app to handle the view intent, is ignored
            // and the game goes on.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://cardgame.example/" + lang + "rules.html"));
                ((MainActivity)activityRef.get()).startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }
}
