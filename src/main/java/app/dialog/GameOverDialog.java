/*
 * Builds a modal end-of-game panel once, attached hidden to the table scene, and fills it on each
 * show call with the three players' names, game and total scores, elapsed time and per-player
 * statistics from the game handler's state. While visible it replaces the activity as the table
 * scene's touch listener, and hide hands touches back. A press only gives visual and haptic
 * feedback; the release decides the action. Score and statistics buttons open their scenes, and OK
 * hides the dialog and posts a delayed message whose fields show sets, so show must run before OK
 * is released.
 */
package app.dialog;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;

import app.widget.LabeledTile;
import ru.rh1.thousand.MainActivity;
import ru.rh1.thousand.R;

public class GameOverDialog extends Rectangle implements IOnSceneTouchListener {

    private final MainActivity activity;
    private final Rectangle panel;
    private final Rectangle frame;
    private final Sprite backdrop;
    private final Text winnerText;
    private final Rectangle statsPanel;
    private final Text leftLabel;
    private final Text centerLabel;
    private final Text rightLabel;
    private final Rectangle table;
    private final LabeledTile okButton;
    /**
     * Message name, code and delay in milliseconds posted to the game handler when OK is released;
     * they are set only at the end of show, so they stay null and zero until the first show.
     */
    private String actionName;
    private int actionCode;
    private int actionDelay;

    public GameOverDialog(MainActivity activity) {
        // Centres the dialog inside the horizontal margin: it spans from 110 plus half the margin
        // to 1810 minus half the margin, e.g. a margin of 100 gives x 160 and width 1600. The
        // 970-pixel height starts at y 55.
        super(110f + activity.resolutionPolicy.getMarginWidth()/2f, 55, 1700 - activity.resolutionPolicy.getMarginWidth(), 970, activity.getVertexBufferObjectManager());
        this.setVisible(false);
        this.setZIndex(100);
        this.setColor(0, 0, 0, 1);

        // Opaque grey body covering the whole dialog; its z-index of 100 puts it above the dimmer
        // and frame once sortChildren runs.
        this.panel = new Rectangle(0, 0, this.getWidth(), this.getHeight(), activity.getVertexBufferObjectManager());
        this.panel.setColor(0.27450980f, 0.27450980f, 0.27450980f, 1); // TODO: Constants!
        this.panel.setZIndex(100);

        // Translucent black sheet reaching 1920 by 1080 pixels beyond the dialog origin in every
        // direction, so it shades the table around the dialog; z-index 90 draws it first, under
        // the frame and panel.
        final Rectangle dimmer = new Rectangle(-1920, -1080, 3840, 2160, activity.getVertexBufferObjectManager());
        dimmer.setColor(0, 0, 0, 0.4f);
        dimmer.setZIndex(90);

        // Invisible holder 28 pixels larger than the dialog on every side; the backdrop sprite
        // inside it forms the border, shifted down 12 pixels.
        frame = new Rectangle(-28, -28, this.getWidth() + 56, this.getHeight() + 56, activity.getVertexBufferObjectManager());
        frame.setColor(0, 0, 0, 0);
        frame.setZIndex(95);

        backdrop = activity.tableView.createTrickFrameSprite();
        backdrop.setSize(frame.getWidth(), frame.getHeight());
        backdrop.setY(12);
        frame.attachChild(backdrop);

        this.attachChild(this.panel);
        this.attachChild(dimmer);
        this.attachChild(frame);

        // Reorders the children by z-index so the draw order is dimmer, frame, panel, whatever the
        // attach order was.
        this.sortChildren();

        // Light title bar 70 pixels high across the top of the panel; the title text below is
        // centred in it.
        Rectangle r = new Rectangle(0, 0, this.getWidth(), 70, activity.getVertexBufferObjectManager());
        r.setColor(0.90196078f, 0.90196078f, 0.90196078f, 1); // TODO: Constants!
        this.panel.attachChild(r);

        Text temp = new Text(0, 0, activity.tableView.textFont, activity.getString(R.string.game_over), activity.getVertexBufferObjectManager());
        temp.setScale((float)0.8);
        temp.setColor(0.11764706f, 0.11764706f, 0.11764706f);
        temp.setPosition(r.getWidth() / 2 - temp.getWidth() / 2, r.getHeight() / 2 - temp.getHeight() / 2);
        this.panel.attachChild(temp);

        // The long run of spaces sets how many characters this Text can hold, because AndEngine
        // sizes a Text's buffer from its initial string; the winner line set in show must fit
        // within that length, and the same holds for the three player labels below.
        this.winnerText = new Text(100, 77, activity.tableView.largeFont,
                "                                                                        ", activity.getVertexBufferObjectManager());
        this.winnerText.setScale((float)0.7);
        this.panel.attachChild(this.winnerText);

        Rectangle labelsPanel = new Rectangle(10, 210, 345, 607, activity.getVertexBufferObjectManager());
        labelsPanel.setColor(0.31372549f, 0.31372549f, 0.31372549f); // TODO: Constants!
        this.panel.attachChild(labelsPanel);

        // Container for the player columns, starting 350 pixels in so it sits right of the row
        // captions; alpha 0 hides its own fill.
        this.statsPanel = new Rectangle(350, 210, this.getWidth() - 350, this.getHeight(), activity.getVertexBufferObjectManager());
        this.statsPanel.setAlpha(0);
        this.panel.attachChild(this.statsPanel);

        // Dark header strip behind the three player names that show places.
        Rectangle r2 = new Rectangle(10, 0, this.statsPanel.getWidth() - 20, 80, activity.getVertexBufferObjectManager());
        r2.setColor(0.15686275f, 0.15686275f, 0.15686275f); // TODO: Constants!
        this.statsPanel.attachChild(r2);

        this.leftLabel = new Text(0, 0, activity.tableView.textFont, "                                                                   ", activity.getVertexBufferObjectManager());
        this.leftLabel.setScale((float)0.9);
        this.statsPanel.attachChild(leftLabel);
        this.centerLabel = new Text(0, 0, activity.tableView.textFont, "                                                                   ", activity.getVertexBufferObjectManager());
        this.centerLabel.setScale((float)0.9);
        this.statsPanel.attachChild(centerLabel);
        this.rightLabel = new Text(0, 0, activity.tableView.textFont, "                                                                   ", activity.getVertexBufferObjectManager());
        this.rightLabel.setScale((float)0.9);
        this.statsPanel.attachChild(rightLabel);

        // Holds every data row; show clears and rebuilds its children on each call and then sets
        // its height to fit them.
        this.table = new Rectangle(10, 80, this.statsPanel.getWidth() - 20, 80, activity.getVertexBufferObjectManager());
        this.table.setColor(0.23529412f, 0.23529412f, 0.23529412f); // TODO: Constants!
        this.statsPanel.attachChild(table);

        // Seven row captions down the left side, 74 pixels apart from y 299, in the same order as
        // the table lines built in show: game score, total score, then the five statistic rows.
        int y = 299;
        int count = 7;
        for (int i = 0; i < count; i++) {
            String s = "";
            switch (i){
                case 0:
                    s = activity.getString(R.string.score_game); // Score (this game)
                    break;
                case 1:
                    s = activity.getString(R.string.score_total); // Score (total)
                    break;
                case 2:
                    s = activity.getString(R.string.stat_time); // Time
                    break;
                case 3:
                    s = activity.getString(R.string.stat_biddings_won); // Successful biddings
                    break;
                case 4:
                    s = activity.getString(R.string.stat_rounds_won); // Rounds won
                    break;
                case 5:
                    s = activity.getString(R.string.stat_tricks); // Tricks picked up
                    break;
                case 6:
                    s = activity.getString(R.string.stat_marriages); // Marriages
                    break;
            }
            temp = new Text(25, y, activity.tableView.textFont, s, activity.getVertexBufferObjectManager());
            temp.setScale((float)0.8);
            // Moves the caption left by a tenth of its unscaled width; with the 0.8 scale applied
            // about the text's centre, that is the gap lost on each side, so the visible text
            // starts at x 25.
            temp.setX(temp.getX() - temp.getWidth() * (float)0.2 / 2);
            this.panel.attachChild(temp);
            y += 74;
        }

        // The button row sits 125 pixels above the bottom edge, so 970 - 125 gives y 845; the x
        // centres a button 275 pixels wide.
        float buttonY = this.getHeight() - 95 - 30;
        this.okButton = new LabeledTile(this.getWidth() / 2f - 275f / 2, buttonY, activity.getString(R.string.btn_ok), activity);
        this.panel.attachChild(okButton);

        // The dialog adds itself to the table scene here, so one construction is enough; it stays
        // hidden until show.
        activity.tableScene.attachChild(this);
        this.activity = activity;
    }

    /**
     * Hands scene touches back to the activity, undoing the listener swap made in show.
     */
    public void hide() {
        activity.tableScene.setOnSceneTouchListener(activity);
        this.setVisible(false);
    }

    /**
     * Fills in the labels and rebuilds the stats table for the finished game, then shows the
     * dialog modally. winnerIdx is passed as-is to state.getPlayerName.
     */
    public void show(int winnerIdx) {
        // Info labels
        this.leftLabel.setText(this.activity.gameHandler.state.getDisplayName(1, true, this.activity));
        // The three names are centred in thirds of the stats panel: with a panel 1350 wide the
        // centres fall at 225, 675 and 1125, and each label's x is its centre minus half its
        // width. Players 1, 2 and 3 map to left, centre and right, and every score cell below is
        // centred on these labels.
        this.leftLabel.setPosition(this.statsPanel.getWidth() / 3 / 2 - this.leftLabel.getWidth() / 2, 10);

        this.centerLabel.setText(this.activity.gameHandler.state.getDisplayName(2, true, this.activity));
        this.centerLabel.setPosition((this.statsPanel.getWidth() / 2) - this.centerLabel.getWidth() / 2, 10);

        this.rightLabel.setText(this.activity.gameHandler.state.getDisplayName(3, true, this.activity));
        this.rightLabel.setPosition((this.statsPanel.getWidth() / 3 * 2)
                + this.statsPanel.getWidth() / 3 / 2 - this.rightLabel.getWidth() / 2, 10);

        // Winner text
        String winnerLabel = this.activity.gameHandler.state.getPlayerName(winnerIdx, this.activity);
        this.winnerText.setText(winnerLabel + "  " + this.activity.getString(R.string.wins_the_game));
        // Recentred after setText because the width changes with the winner's name.
        this.winnerText.setX(this.getWidth() / 2 - this.winnerText.getWidth() / 2);

        // Table
        String[] columns = new String[3];
        // Score array indices 0, 1 and 2 land under the left, centre and right labels.
        columns[0] = String.valueOf(this.activity.gameHandler.state.gameScore[0]); // Player #1 score
        columns[1] = String.valueOf(this.activity.gameHandler.state.gameScore[1]); // Player #2 score
        columns[2] = String.valueOf(this.activity.gameHandler.state.gameScore[2]); // Player #3 score

        // Data
        Text temp;
        // Removes every line from the previous show so the table is rebuilt from scratch each
        // time; the detach runs while holding the activity's engine lock.
        activity.engineLock.lock();
        table.detachChildren();
        activity.engineLock.unlock();

        for (int index = 0; index < 3; index++) {
            // First line: game scores placed straight on the table at y 8, each centred under its
            // column label and then moved 10 pixels left.
            temp = new Text(0, 0, activity.tableView.textFont, columns[index], activity.getVertexBufferObjectManager());
            temp.setScale((float)0.85);
            switch (index){
                case 0:
                    temp.setPosition(leftLabel.getX() + leftLabel.getWidth() / 2 - temp.getWidth() / 2 - 10, 8);
                    break;
                case 1:
                    temp.setPosition(this.centerLabel.getX() + this.centerLabel.getWidth() / 2 - temp.getWidth() / 2 - 10, 8);
                    break;
                case 2:
                    temp.setPosition(this.rightLabel.getX() + this.rightLabel.getWidth() / 2 - temp.getWidth() / 2 - 10, 8);
                    break;
            }
            table.attachChild(temp);
        }

        // Second line: total scores on a lighter 70-pixel strip at y 78.
        Rectangle r2 = new Rectangle(0, 78, table.getWidth(), 70, activity.getVertexBufferObjectManager());
        r2.setColor(0.35294120f, 0.35294120f, 0.35294120f); // TODO: Constants!
        table.attachChild(r2);

        for (int index = 0; index < 3; index++) {
            temp = new Text(0, 5, activity.tableView.textFont, String.valueOf(activity.gameHandler.state.totalScores[index]), this.activity.getVertexBufferObjectManager());
            switch (index){
                case 0:
                    temp.setX(leftLabel.getX() + leftLabel.getWidth() / 2 - temp.getWidth() / 2 - 10);
                    break;
                case 1:
                    temp.setX(this.centerLabel.getX() + this.centerLabel.getWidth() / 2 - temp.getWidth() / 2 - 10);
                    break;
                case 2:
                    temp.setX(this.rightLabel.getX() + this.rightLabel.getWidth() / 2 - temp.getWidth() / 2 - 10);
                    break;
            }
            r2.attachChild(temp);
        }

        // Five statistic rows follow at y 153, 228, 303, 378 and 453, 75 apart on 70-pixel strips;
        // after the loop y is 528, which becomes the table height. Even indices take the darker
        // shade and odd the lighter, alternating with the total-score strip above.
        int y = 153;
        int rowCount = 5;
        for (int i = 0; i < rowCount; i++) {
            r2 = new Rectangle(0, y, table.getWidth(), 70, this.activity.getVertexBufferObjectManager());
            if (i % 2 == 0) { // Even rows will be styled differently
                r2.setColor(0.23529412f, 0.23529412f, 0.23529412f); // TODO: Constants!
            } else {
                r2.setColor(0.35294120f, 0.35294120f, 0.35294120f); // TODO: Constants!
            }
            table.attachChild(r2);
            // A fresh array for each row; every cell starts empty, so in the time row the left and
            // right cells show nothing.
            columns = new String[3];
            for (int j = 0; j < 3; j++) {
                columns[j] = "";
                switch(i){
                    case 0: // time row, shown in the middle column only
                        if (j == 1){
                            // A runningTime of zero or less shows a dash instead of a duration.
                            if (activity.runningTime <= 0) {
                                columns[j] = "-";
                            } else {
                                // Elapsed milliseconds become whole hours and leftover minutes,
                                // each padded to two digits: 5,430,000 ms is 5430 s, so h = 1 and
                                // m = 1830 / 60 = 30, shown as 01:30. Hours are not capped, so 100
                                // or more prints three digits.
                                long m = ((System.currentTimeMillis() - activity.runningTime) / 1000 % 3600) / 60;
                                long h = ((System.currentTimeMillis() - activity.runningTime) / 1000 / 3600);
                                columns[j] = (h < 10 ? "0" : "") + h + ":" + (m < 10 ? "0" : "") + m;
                            }
                        }
                        break;
                    case 1:
                        columns[j] = String.valueOf(this.activity.gameHandler.state.statBiddingsWon[j]);
                        break;
                    case 2:
                        columns[j] = String.valueOf(this.activity.gameHandler.state.statRoundsWon[j]);
                        break;
                    case 3:
                        columns[j] = String.valueOf(this.activity.gameHandler.state.statTricks[j]);
                        break;
                    case 4:
                        // The marriages cell reads realised over total, e.g. 2 / 3.
                        columns[j] = String.valueOf(this.activity.gameHandler.state.statMarriagesRealised[j]) +
                                " / " + String.valueOf(this.activity.gameHandler.state.statMarriages[j]);
                        break;
                }

                temp = new Text(0, 5, activity.tableView.textFont, columns[j], this.activity.getVertexBufferObjectManager());
                temp.setScale((float)0.85);
                switch (j) {
                    case 0:
                        temp.setX(leftLabel.getX() + leftLabel.getWidth() / 2 - temp.getWidth() / 2 - 10);
                        break;
                    case 1:
                        temp.setX(this.centerLabel.getX() + this.centerLabel.getWidth() / 2 - temp.getWidth() / 2 - 10);
                        break;
                    case 2:
                        temp.setX(this.rightLabel.getX() + this.rightLabel.getWidth() / 2 - temp.getWidth() / 2 - 10);
                        break;
                }
                r2.attachChild(temp);
            }

            y += 75;
        }
        // Grows the table background to cover all seven lines.
        table.setHeight(y);

        // Passes the button's moveX the same centred x the constructor used.
        this.okButton.moveX(this.getWidth() / 2f - 275f / 2);

        // Puts panel, frame and backdrop back to the geometry built in the constructor before the
        // dialog appears.
        panel.setPosition(0, 0);
        panel.setWidth(this.getWidth());
        panel.setHeight(this.getHeight());
        frame.setPosition(-28, -28);
        frame.setWidth(this.getWidth() + 56);
        frame.setHeight(this.getHeight() + 56);
        backdrop.setSize(frame.getWidth(), frame.getHeight());
        this.sortChildren();
        this.setVisible(true);
        // From here every table-scene touch comes to onSceneTouchEvent until hide is called.
        activity.tableScene.setOnSceneTouchListener(this);

        // Message posted when OK is released: name game_over_action, code 0, after 400 ms.
        this.actionName = "game_over_action";
        this.actionCode = 0;
        this.actionDelay = 400;
    }

    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
        // Touch point in dialog coordinates; OK lives in the panel at the dialog origin, so its
        // bounds compare directly with X and Y, while the table view's score and statistics
        // buttons are tested against raw scene coordinates.
        float X = pSceneTouchEvent.getX() - this.getX();
        float Y = pSceneTouchEvent.getY() - this.getY();

        // A press only gives feedback: OK is unlit, or the score or statistics button is put in
        // state 2, each with a 50 ms vibration. OK is tested first, so it wins where the areas
        // overlap.
        if (pSceneTouchEvent.isActionDown()){
            if (this.okButton.isVisible() &&
                X >= this.okButton.getX() &&
                Y >= this.okButton.getY() &&
                X <= this.okButton.getX() + this.okButton.getWidth() &&
                Y <= this.okButton.getY() + this.okButton.getHeight()) {

                // Button was pressed
                this.okButton.setLit(false);
                this.activity.hapticFeedback.vibrate(50);

                return true;

            }else if (pSceneTouchEvent.getX() >= activity.tableView.getScoreButton().getX() &&
                    pSceneTouchEvent.getY() >= activity.tableView.getScoreButton().getY() &&
                    pSceneTouchEvent.getX() <= activity.tableView.getScoreButton().getX() + activity.tableView.getScoreButton().getWidth() &&
                    pSceneTouchEvent.getY() <= activity.tableView.getScoreButton().getY() + activity.tableView.getScoreButton().getHeight()){

                activity.tableView.getScoreButton().setState(2);
                this.activity.hapticFeedback.vibrate(50);
                return true;

            }else if (pSceneTouchEvent.getX() >= activity.tableView.getStatsButton().getX() &&
                    pSceneTouchEvent.getY() >= activity.tableView.getStatsButton().getY() &&
                    pSceneTouchEvent.getX() <= activity.tableView.getStatsButton().getX() + activity.tableView.getStatsButton().getWidth() &&
                    pSceneTouchEvent.getY() <= activity.tableView.getStatsButton().getY() + activity.tableView.getStatsButton().getHeight()){

                activity.tableView.getStatsButton().setState(2);
                this.activity.hapticFeedback.vibrate(50);
                return true;

            }
        }

        // Any release first resets OK and the table view's score, statistics and menu buttons,
        // then acts on where the finger lifted, whatever was pressed before; score and statistics
        // are checked before OK.
        if (pSceneTouchEvent.isActionUp()) {
            okButton.setLit(true);
            activity.tableView.getScoreButton().setState(1);
            activity.tableView.getStatsButton().setState(1);
            activity.tableView.getMenuButton().setState(1);

            if (pSceneTouchEvent.getX() >= activity.tableView.getScoreButton().getX() &&
                    pSceneTouchEvent.getY() >= activity.tableView.getScoreButton().getY() &&
                    pSceneTouchEvent.getX() <= activity.tableView.getScoreButton().getX() + activity.tableView.getScoreButton().getWidth() &&
                    pSceneTouchEvent.getY() <= activity.tableView.getScoreButton().getY() + activity.tableView.getScoreButton().getHeight()){

                // Opens the score scene and rebuilds its rows without hiding this dialog.
                activity.showScene(activity.scoreScene);
                activity.scoreLogPanel.rebuildRows();
                return true;

            }else if (pSceneTouchEvent.getX() >= activity.tableView.getStatsButton().getX() &&
                    pSceneTouchEvent.getY() >= activity.tableView.getStatsButton().getY() &&
                    pSceneTouchEvent.getX() <= activity.tableView.getStatsButton().getX() + activity.tableView.getStatsButton().getWidth() &&
                    pSceneTouchEvent.getY() <= activity.tableView.getStatsButton().getY() + activity.tableView.getStatsButton().getHeight()){

                // Sets screen state 15 before switching scenes, then fills the statistics screen,
                // passing it the table scene.
                activity.screenState = 15;
                activity.showScene(activity.statisticsScene);
                activity.statisticsScreen.showStats(activity.tableScene);
                return true;

            } else if (okButton.isVisible() &&
                X >= okButton.getX() &&
                    Y >= okButton.getY() &&
                X <= okButton.getX() + okButton.getWidth() &&
                    Y <= okButton.getY() + okButton.getHeight()) {

                // hide comes first so touches return to the activity; the delayed message then
                // carries the fields set by show.
                this.hide();
                this.activity.gameHandler.sendDelayed(this.actionName, this.actionCode, 0, this.actionDelay);
                return true;
            }
        }
        // Moves, and touches outside every button, are reported as not handled.
        return false;
    }
}
