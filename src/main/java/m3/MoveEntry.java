package m3;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the move history. A row with roundType above 0 is a round header (1 normal, 2 golden)
 * and its kind is 0. Other rows have roundType 0 and a kind: 1 talon taken, 2 cards given away,
 * 3 trick won, 5 new trump, 6 distribution, 7 reshuffle, 8 player hides, 9 player unhides.
 * player is a seat from 1 to 3; trump is a suit from 1 to 4.
 */
public class MoveEntry {
	@SerializedName("round_type")
	public int roundType = 0;
	@SerializedName("kind")
	public int kind = 0;
	@SerializedName("player")
	public int player = 0;
	@SerializedName("trump")
	public int trump = 0;
	/**
	 * Only the array that matches kind is set (talon for 1, giveaway for 2, trick for 3); the
	 * other two stay null in the saved row.
	 */
	@SerializedName("trick")
	public CardData[] trick = null;
	@SerializedName("talon")
	public CardData[] talon = null;
	@SerializedName("giveaway")
	public CardData[] giveaway = null;

	public MoveEntry() {
	}

	/**
	 * A card as the history shows it: suit 1..4 and rank 9..14.
	 */
	public static class CardData {
		@SerializedName("suit")
		public int suit = 0;
		@SerializedName("rank")
		public int rank = 0;

		public CardData() {
		}
	}
}
