package view;

import m3.MoveEntry;
import ru.rh1.thousand.MainActivity;

/**
 * Records the moves of a game in the game state's moveLog, which the history panel draws. It
 * moves no card itself (the table does). Built before the game state exists, so the state is
 * looked up on every call.
 */
public class CardAnimator {
	private final MainActivity activity;

	//-------------------------------------------------------------------------------------------------

	public CardAnimator(MainActivity activity) {
		this.activity = activity;
	}

	//-------------------------------------------------------------------------------------------------

	private MoveEntry addMove(int kind, int player) {
		MoveEntry move = new MoveEntry();
		move.kind = kind;
		move.player = player;
		// The entry is returned after it is added, so arrays the caller sets afterwards land in
		// the logged entry.
		this.activity.gameHandler.state.moveLog.add(move);
		return move;
	}

	/**
	 * A round header: 1 normal round, 2 golden round.
	 */
	public void setStakeLevel(int level) {
		// A header keeps kind 0 and player 0.
		MoveEntry move = new MoveEntry();
		move.roundType = level;
		this.activity.gameHandler.state.moveLog.add(move);
	}

	public void animateTalonTaken(int player, MoveEntry.CardData[] talon) {
		addMove(1, player).talon = talon;
	}

	public void animateGiveaway(MoveEntry.CardData[] giveaway) {
		// A giveaway is logged with player 0.
		addMove(2, 0).giveaway = giveaway;
	}

	public void animateTrickWin(int player, MoveEntry.CardData[] trick) {
		addMove(3, player).trick = trick;
	}

	public void animateNewTrump(int player, int suit) {
		addMove(5, player).trump = suit;
	}

	/**
	 * The round ends in a distribution.
	 */
	public void clearTable() {
		addMove(6, 0);
	}

	/**
	 * The cards are dealt again.
	 */
	public void shuffleDeck() {
		addMove(7, 0);
	}

	public void showHiddenPlayer(Integer player) {
		// A null player throws NullPointerException when it is unboxed.
		addMove(8, player);
	}

	public void showUnhide(int player) {
		addMove(9, player);
	}
}
