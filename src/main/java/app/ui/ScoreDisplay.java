package app.ui;

import m3.ScoreEntry;
import ru.rh1.thousand.MainActivity;

/**
 * Writes the score sheet: the lines go into the game state's scoreLog, which the score log panel
 * draws. Built before the game state exists, so the state is looked up on every call.
 */
public class ScoreDisplay {
    private final MainActivity activity;

    public ScoreDisplay(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Empties the sheet; the next line starts round 1.
     */
    public void reset() {
        // The game state must exist by the first call. It is read anew each time, so a replaced
        // state is picked up.
        this.activity.gameHandler.state.scoreLog.clear();
        this.activity.gameHandler.state.scoreLogNum = 0;
    }

    /**
     * Starts a new round with one line: a value and a status per player. An alternate line holds
     * penalties (status = penalty reason), the others game scores.
     */
    public void addLine(int score1, int status1, int score2, int status2, int score3, int status3, boolean alternate) {
        // Incremented before the entry is built, so the first line after reset() is round 1.
        this.activity.gameHandler.state.scoreLogNum++;
        this.add(score1, status1, score2, status2, score3, status3, alternate);
    }

    /**
     * Adds a line of game scores to the current round.
     */
    public void addExtraLine(int score1, int status1, int score2, int status2, int score3, int status3) {
        // An extra line takes the current round number. Before any addLine() after reset(), that
        // number is 0.
        this.add(score1, status1, score2, status2, score3, status3, false);
    }

    private void add(int score1, int status1, int score2, int status2, int score3, int status3, boolean alternate) {
        ScoreEntry entry = new ScoreEntry();
        entry.round = this.activity.gameHandler.state.scoreLogNum;
        entry.score1 = score1;
        entry.status1 = status1;
        entry.score2 = score2;
        entry.status2 = status2;
        entry.score3 = score3;
        entry.status3 = status3;
        entry.alternate = alternate;
        // Entries are appended in call order; the panel gets no separate sort key.
        this.activity.gameHandler.state.scoreLog.add(entry);
    }
}
