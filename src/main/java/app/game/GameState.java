/*
 * Holds the whole game's mutable state as public fields that Gson saves and restores under the
 * SerializedName keys. Most per-player arrays have three slots indexed by player id minus one, as
 * isPassed and setPassed show for the private pass flags. Separate reset methods clear different
 * scopes: resetGame the game, resetRound one round's scoring and trick state, resetTotals and
 * resetRoundStats the statistics counters. Player names are not stored here; they are read from
 * shared preferences on each call.
 */
package app.game;

import android.preference.PreferenceManager;

import java.util.ArrayList;

import m3.EventEntry;
import m3.MoveEntry;
import m3.ScoreEntry;
import ru.rh1.thousand.MainActivity;
import ru.rh1.thousand.R;
import com.google.gson.annotations.SerializedName;

public class GameState {
	/**
	 * Not touched by any of the reset methods.
	 */
	@SerializedName("game_started")
	public boolean gameStarted = false;
	
	public int getLastBid() {
		return lastBid;
	}
	
	/**
	 * playerId must be 1..3; any other value indexes outside passed and throws.
	 */
	public boolean isPassed(int playerId) {
		return passed[playerId-1];
	}
	
	public String getPlayerName(int playerId, MainActivity activity) {
		return getDisplayName(playerId, false, activity);
	}
	
	/**
	 * Reads the saved name for player 1..3 and falls back to the string resource when none is
	 * saved. Any other id yields an empty string. Shortening keeps 12 characters and appends two
	 * dots, so a 15-character name becomes 14 characters.
	 */
	public String getDisplayName(int playerId, boolean shorten, MainActivity activity) {
		String result = "";
		switch (playerId) {
			case 1: result = PreferenceManager.getDefaultSharedPreferences(activity).getString("player_name_1", null); 
					if (result == null) result = activity.getString(R.string.player1_name); 
					break;
			case 2: result = PreferenceManager.getDefaultSharedPreferences(activity).getString("player_name_2", null); 
					if (result == null) result = activity.getString(R.string.player2_name); 
					break;
			case 3: result = PreferenceManager.getDefaultSharedPreferences(activity).getString("player_name_3", null); 
					if (result == null) result = activity.getString(R.string.player3_name); 
					break;
		}
		
		if (shorten) {
			if (result.length()>12) {
				result = result.substring(0,12)+"..";
			}
		}
		return result;
	}
	
	@SerializedName("talon_winner")
	public int talonWinner = 0;
	@SerializedName("trick_winner")
	public int trickWinner = 0;
	/**
	 * Null means no starter is set. resetGame restores null, while resetRound keeps the value.
	 */
	@SerializedName("round_starter")
	public Integer roundStarter = null;
	@SerializedName("cards_given")  
	public ArrayList<Integer> cardsGiven = new ArrayList();
	@SerializedName("round_score") 
	public int roundScore[] = {0,0,0};
	@SerializedName("round_score_no_marriage") 
	public int roundScoreNoMarriage[] = {0,0,0};
	@SerializedName("game_score") 
	public int gameScore[]= {0,0,0};
	@SerializedName("pen_score") 
	public int penScore[] = {0,0,0};
	@SerializedName("pen_reason")
	public int penReason[] = {0,0,0};
	@SerializedName("trick_count")  
	public int trickCount[] = {0,0,0};
	@SerializedName("distr_count")  
	public int distrCount[] = {0,0,0};
	@SerializedName("golden_count") 
	public int goldenCount = 0;
	@SerializedName("golden_mode")
	public boolean goldenMode = false;
	@SerializedName("golden_win")
	public boolean goldenWin = false;
	@SerializedName("trump_flags")  
	public int trumpFlags[] = {0,0,0};
	@SerializedName("bolt_count")  
	public int boltCount[] = {0,0,0};
	@SerializedName("bolt_count_row")  
	public int boltCountRow[] = {0,0,0};
	@SerializedName("barrel_state")
	public boolean barrelState[] = {false, false, false};
	@SerializedName("barrel_attempts")  
	public int barrelAttempts[] = {0,0,0};
	@SerializedName("barrel_count") 
	public int barrelCount[] = {0,0,0};
	@SerializedName("current_trump")
	public int currentTrump = 0; 
	@SerializedName("new_trump_set")
	public boolean newTrumpSet = false; 
	@SerializedName("last_event")
	public String lastEvent = null;	
	@SerializedName("last_event_p1") 
	public int lastEventP1 = 0;	
	@SerializedName("last_event_p2")
	public int lastEventP2 = 0;	
	@SerializedName("last_event_p3")
	public int lastEventP3 = 0;
	@SerializedName("pass")
	private boolean passed[] = {false,false,false};
	@SerializedName("bid_visible")
	public boolean bidVisible[] = {false,false,false};
	@SerializedName("bid_values")
	public int[] bidValues = {0, 0, 0};

	/**
	 * Two slots, unlike the three-slot per-player arrays.
	 */
	@SerializedName("trade_scores")
	public int[] tradeScores = {0, 0};
	@SerializedName("trade_scores_if_barrel")
	public int[] tradeScoresIfBarrel = {0, 0};
	
	@SerializedName("current_trick")
	public ArrayList<Integer> currentTrick = new ArrayList<Integer>();
	
	@SerializedName("four_nines")	
	public int fourNines = 0;	
	
	@SerializedName("score_log")
	public ArrayList<ScoreEntry> scoreLog = new ArrayList();
	
	@SerializedName("event_log")
	public ArrayList<EventEntry> eventLog = new ArrayList();
	
	@SerializedName("move_log")
	public ArrayList<MoveEntry> moveLog = new ArrayList();
	
	@SerializedName("score_log_num") 
	public int scoreLogNum = 0;
	
	@SerializedName("hidden_round")
	public boolean hiddenRound = false;
	
	@SerializedName("final_bid")
	public int finalBid = 0;
	
	@SerializedName("giveaway_card1")
	public int giveawayCard1 = 0;

	@SerializedName("giveaway_card2")
	public int giveawayCard2 = 0;
	
	@SerializedName("talon_cards")
	public int talonCards[] = {0,0,0};
	
	/**
	 * Neither medved array is initialized or reset in this class, so both stay null until they are
	 * assigned from outside or loaded.
	 */
	@SerializedName("medved_known_cards")
	public int medvedKnownCards[][];
	
	@SerializedName("medved_out_cards")
	public boolean medvedOutCards[][];
	
	/**
	 * resetGame zeroes it, while resetRound keeps it.
	 */
	@SerializedName("last_bid")
	public int lastBid;
	
	@SerializedName("winner_real_score")
	public int winnerRealScore;
	
	@SerializedName("stat_biddings_won")
	public int statBiddingsWon[] = {0,0,0};

	@SerializedName("stat_rounds_won")
	public int statRoundsWon[] = {0,0,0};
	
	@SerializedName("stat_tricks")
	public int statTricks[] = {0,0,0};

	@SerializedName("stat_marriages")
	public int statMarriages[] = {0,0,0};

	@SerializedName("stat_marriages_realised")
	public int statMarriagesRealised[] = {0,0,0};

	@SerializedName("stat_wins")
	public int statWins = 0;

	@SerializedName("stat_losses")
	public int statLosses = 0;

	@SerializedName("stat_tricks_total")
	public int statTricksTotal = 0;
	
	@SerializedName("stat_marriages_total")
	public int statMarriagesTotal = 0;

	@SerializedName("stat_marriages_realised_total")
	public int statMarriagesRealisedTotal = 0;

	@SerializedName("stat_biddings_won_total")
	public int statBiddingsWonTotal = 0;
	
	@SerializedName("stat_rounds_won_total")
	public int statRoundsWonTotal = 0;
	
	@SerializedName("stat_barrels")
	public int statBarrels = 0;
	
	@SerializedName("stat_barrels_total")
	public int statBarrelsTotal = 0;

	/**
	 * Not cleared by any reset method here.
	 */
	@SerializedName("total_scores")
	public int totalScores[] = {0,0,0};
	
	/**
	 * Replaces each array and list with a new empty one instead of clearing it, so code that still
	 * holds an old reference keeps the old values. gameStarted, the stat counters, totalScores and
	 * the medved arrays are left as they are.
	 */
	public void resetGame() {
		talonWinner = 0;
		trickWinner = 0;
		roundStarter = null;
		cardsGiven = new ArrayList();
		roundScore = new int[3];
		roundScoreNoMarriage = new int[3];
		gameScore = new int[3];
		penScore = new int[3];
		penReason = new int[3];
		trickCount = new int[3];
		distrCount = new int[3];    
		goldenCount = 0;
		goldenMode = false;
		goldenWin = false;
		trumpFlags = new int[3];
		boltCount = new int[3];
		boltCountRow = new int[3];
		barrelState = new boolean[3];
		barrelAttempts = new int[3];
		barrelCount = new int[3];
		currentTrump = 0;
		newTrumpSet = false;
		lastEvent = null;
		lastEventP1 = 0;
		lastEventP2 = 0;
		lastEventP3 = 0;
		lastBid = 0;
		winnerRealScore = 0;
		passed = new boolean[3];
		bidVisible = new boolean[3];
		bidValues = new int[3];
		tradeScores = new int[2];
		tradeScoresIfBarrel = new int[2];
		currentTrick = new ArrayList<Integer>();
		fourNines = 0;
		scoreLog = new ArrayList();
		scoreLogNum = 0;
		eventLog = new ArrayList();
		moveLog = new ArrayList();
		hiddenRound = false;
		finalBid = 0;
		giveawayCard1 = 0;
		giveawayCard2 = 0;
		talonCards = new int[3];
	}
	
    /**
     * Zeroes the per-round arrays in place, so each must hold at least three entries, and clears
     * the two lists in place. passed and talonCards get new arrays. Game scores, bids, logs,
     * golden and barrel state, lastBid and roundStarter carry over to the next round.
     */
    public void resetRound() {
		passed = new boolean[3];
		for (int a=0;a<3;a++) {
			roundScore[a] = 0;
			roundScoreNoMarriage[a] = 0;
			penScore[a] = 0;
			penReason[a] = 0;
			trumpFlags[a] = 0;
			trickCount[a] = 0;
		}
		talonWinner = 0;
		trickWinner = 0;
		currentTrump = 0;
		cardsGiven.clear();    
		fourNines = 0;
		currentTrick.clear();
		hiddenRound = false;
		finalBid = 0;
		giveawayCard1 = 0;
		giveawayCard2 = 0;
		talonCards = new int[3];
	}

    /**
     * Clears only the game-wide totals and the win and loss counts. statBarrels and the per-player
     * stat arrays are cleared by resetRoundStats.
     */
    public void resetTotals() {
		statBiddingsWonTotal = 0;
		statRoundsWonTotal = 0;
		statTricksTotal = 0;
		statMarriagesTotal = 0;
		statMarriagesRealisedTotal = 0;
		statWins = 0;
		statLosses = 0;
		statBarrelsTotal = 0;
	}

    /**
     * Gives each per-player stat array a new zeroed array and resets statBarrels, leaving the
     * Total fields unchanged.
     */
    public void resetRoundStats() {
		statBiddingsWon = new int[3];
		statRoundsWon = new int[3];
		statTricks = new int[3];
		statMarriages = new int[3];
		statMarriagesRealised = new int[3];
		statBarrels = 0;
	}

	public void setLastBid(int lastBid) {
		this.lastBid = lastBid;
	}

	/**
	 * There is no matching method to unset a pass. Passes are cleared only by resetGame or
	 * resetRound.
	 */
	public void setPassed(int playerId) {
		this.passed[playerId-1] = true;
	}

}
