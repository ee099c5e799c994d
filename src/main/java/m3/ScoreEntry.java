package m3;

import com.google.gson.annotations.SerializedName;

/**
 * One line of the score sheet: a value and a status per player. round is the number of the round
 * the line belongs to; a round's lines follow each other. An alternate line holds penalties, and
 * the other lines hold game scores.
 */
public class ScoreEntry {
	@SerializedName("round")
	public int round = 0;
	/**
	 * The scores and statuses are boxed, so a null read from a saved file stays null, and unboxing
	 * it throws. New lines default to 0.
	 */
	@SerializedName("score1")
	public Integer score1 = 0;
	@SerializedName("score2")
	public Integer score2 = 0;
	@SerializedName("score3")
	public Integer score3 = 0;
	@SerializedName("status1")
	public Integer status1 = 0;
	@SerializedName("status2")
	public Integer status2 = 0;
	@SerializedName("status3")
	public Integer status3 = 0;
	@SerializedName("alternate")
	public boolean alternate = false;

	public ScoreEntry() {
	}
}
