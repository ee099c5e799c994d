/*
 * Builds a modal statistics overlay as a black rectangle sized from the activity's resolution
 * margin, attaches it to the activity's statistics scene and registers itself as that scene's
 * touch listener. The constructor lays out the fixed parts once: a dimming backdrop, a framed
 * background sprite, a header, seven row captions on the left and two column headings. showStats
 * records which scene called it, rebuilds the value cells from the game state and the activity's
 * timers, and then makes the overlay visible. Touches are tested in the overlay's own coordinates.
 * The OK button returns to the recorded scene through closeScene, and the clear button wipes the
 * totals and redraws by calling showStats again.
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

public class StatisticsScreen extends Rectangle implements IOnSceneTouchListener {

    private final Text currentGameLabel;
    private final Text totalLabel;
    private final LabeledTile okButton;
    private final LabeledTile clearButton;
    private final Rectangle panel;
    private final Rectangle frame;
    private final Sprite backgroundSprite;
    private final Rectangle statsTable;
    private final MainActivity activity;
    /**
     * Scene that opened the overlay, set by showStats; closeScene and the clear action both rely
     * on it, so showStats must run before either.
     */
    private Scene currentScene;

    public StatisticsScreen(MainActivity activity) {

        // Centres the overlay on a 1920-wide layout and shrinks it by the resolution margin: with
        // a margin of 0 it spans x 110 to 1810, and with a margin of 200 it is 1500 wide starting
        // at 210, leaving 210 free on each side.
        super( (1920 - 1700) / 2 + activity.resolutionPolicy.getMarginWidth() / 2f, 105,
                1700 - activity.resolutionPolicy.getMarginWidth(),
                870, activity.getVertexBufferObjectManager());

        // Stays hidden until showStats has filled in the values.
        this.setVisible(false);
        this.setZIndex(100);
        this.setColor(0f, 0f, 0f, 1f);

        // Dark grey content panel
        panel = new Rectangle(0, 0, this.getWidth(), this.getHeight(),
                activity.getVertexBufferObjectManager());
        panel.setColor(0.27450982f, 0.27450982f, 0.27450982f, 1f);
        panel.setZIndex(100);

        // Translucent black backdrop spanning twice the 1920 by 1080 layout in each direction from
        // the overlay's origin, so it dims the whole screen behind the dialog.
        Rectangle lowerPanel = new Rectangle(-960 * 2, -540 * 2, 960 * 4, 540 * 4,
                activity.getVertexBufferObjectManager());
        lowerPanel.setColor(0.0f, 0.0f, 0.0f, 0.4f);
        lowerPanel.setZIndex(90);

        // This panel will contain the background sprite
        frame = new Rectangle(-28, -28, this.getWidth() + 56, this.getHeight() + 56,
                activity.getVertexBufferObjectManager());
        frame.setColor(0f, 0f, 0f, 0f);
        frame.setZIndex(95);
        backgroundSprite = activity.tableView.getBackgroundSprite();
        // The sprite fills the frame, which reaches 28 units past every edge of the overlay, and
        // is shifted 12 units down inside it.
        backgroundSprite.setSize(frame.getWidth(), frame.getHeight());
        backgroundSprite.setY(12f);

        frame.attachChild(backgroundSprite);

        this.attachChild(panel);
        this.attachChild(lowerPanel);
        this.attachChild(frame);
        // Children are drawn in z-index order: the backdrop (90) first, then the framed background
        // (95), then the content panel (100) on top, even though the panel was attached first.
        this.sortChildren();

        // Header
        Rectangle header = new Rectangle(0, 0, this.getWidth(), 70, activity.getVertexBufferObjectManager());
        header.setColor(0.9019608f, 0.9019608f, 0.9019608f, 1f);
        panel.attachChild(header);
        Text mName = new Text(0, 0, activity.tableView.textFont,
                activity.getString(R.string.game_stats),
                activity.getVertexBufferObjectManager());
        mName.setScale(0.8f);
        mName.setColor(0.11764706f, 0.11764706f, 0.11764706f);
        mName.setPosition(header.getWidth() / 2 - mName.getWidth() / 2,
                header.getHeight() / 2 - mName.getHeight() / 2);
        panel.attachChild(mName);

        Rectangle leftPanel = new Rectangle(10, 99, 345, 607, activity.getVertexBufferObjectManager());
        leftPanel.setColor(0.3137255f, 0.3137255f, 0.3137255f);
        panel.attachChild(leftPanel);

        // Invisible container for the right-hand column with its origin at (350, 210) in the
        // panel, so the negative y values below place the column headings and the table above that
        // origin.
        Rectangle rightPanel = new Rectangle(350, 210, this.getWidth() - 350, this.getHeight(),
                activity.getVertexBufferObjectManager());
        rightPanel.setAlpha(0f);
        panel.attachChild(rightPanel);

        // Header
        Rectangle headerRight = new Rectangle(10, 0, rightPanel.getWidth() - 20, 80, activity.getVertexBufferObjectManager());
        headerRight.setColor(0.15686275f, 0.15686275f, 0.15686275f);
        rightPanel.attachChild(headerRight);

        currentGameLabel = new Text(0, 0, activity.tableView.textFont,
                activity.getString(R.string.stat_current_game),
                activity.getVertexBufferObjectManager());
        currentGameLabel.setScale(0.9f);
        // The headings are centred on the first and third quarters of the right panel, and
        // showStats reads their positions to centre each value cell in the same column.
        currentGameLabel.setPosition(rightPanel.getWidth() / 4 - currentGameLabel.getWidth() / 2, -110);
        rightPanel.attachChild(currentGameLabel);

        totalLabel = new Text(0, 0, activity.tableView.textFont,
                activity.getString(R.string.stat_total),
                activity.getVertexBufferObjectManager());
        totalLabel.setScale(0.9f);
        totalLabel.setPosition(rightPanel.getWidth() / 2 + rightPanel.getWidth() / 4
                - totalLabel.getWidth() / 2, -110);
        rightPanel.attachChild(totalLabel);

        // Panel containing stats
        statsTable = new Rectangle(10, -30, rightPanel.getWidth() - 20, 80, activity.getVertexBufferObjectManager());
        statsTable.setColor(0.23529412f, 0.23529412f, 0.23529412f);
        rightPanel.attachChild(statsTable);

        String staticText;
        // Seven captions: the first pairs with the wins/losses line and the second with the
        // highlighted barrels band that showStats builds, and the other five pair with its five
        // striped rows in the same order.
        for (int i = 0; i < 7; i++) {
            switch (i) {
                case 0:
                    // Win/Lose counter
                    staticText = activity.getString(R.string.total_wins) + "/" +
                            activity.getString(R.string.total_losses);
                    break;
                case 1:
                    // Number of barrels
                    staticText = activity.getString(R.string.stat_barrels);
                    break;
                case 2:
                    // Playing time
                    staticText = activity.getString(R.string.stat_time);
                    break;
                case 3:
                    // Number of biddings won
                    staticText = activity.getString(R.string.stat_biddings_won);
                    break;
                case 4:
                    // Number of rounds won
                    staticText = activity.getString(R.string.stat_rounds_won);
                    break;
                case 5:
                    // Number of tricks
                    staticText = activity.getString(R.string.stat_tricks);
                    break;
                case 6:
                    // Number of marriages
                    staticText = activity.getString(R.string.stat_marriages);
                    break;
                default:
                    staticText = "";
                    break;
            }

            // Rows step 75 units apart starting at 190, as the value rows do.
            Text label = new Text(25, i * 75 + 190, activity.tableView.textFont,
                    staticText,
                    activity.getVertexBufferObjectManager());
            label.setScale(0.8f);
            // Shifting left by a tenth of the unscaled width cancels the inward move of the left
            // edge when the 0.8 scale is applied about the text's centre: for a width of 200, x
            // becomes 5, the scaled 160 stays centred at 105, and the left edge lands back at 25.
            label.setX(label.getX() - label.getWidth() * 0.2f / 2);
            panel.attachChild(label);
        }

        // Both buttons sit 125 units above the panel's bottom edge, with OK's left edge 305 left
        // of the centre and clear's left edge 30 right of it.
        okButton = new LabeledTile(this.getWidth() / 2 - 275 - 30,
                this.getHeight() - 95 - 30, activity.getString(R.string.btn_ok), activity);
        clearButton = new LabeledTile(this.getWidth() / 2 + 30,
                this.getHeight() - 95 - 30, activity.getString(R.string.btn_clear_stats), activity);
        panel.attachChild(okButton);
        panel.attachChild(clearButton);

        activity.statisticsScene.attachChild(this);
        // From here on, touches on the statistics scene are routed to onSceneTouchEvent.
        activity.statisticsScene.setOnSceneTouchListener(this);

        // The field is assigned last; the constructor itself reads only the parameter.
        this.activity = activity;

    }

    public void closeScene() {

        // Returns to whichever scene showStats recorded.
        activity.showScene(currentScene);
        // screenState 2 goes with the table scene and 3 with the board scene; any other calling
        // scene leaves screenState as it was.
        if (currentScene == activity.tableScene) {
            activity.screenState = 2;
        }
        if (currentScene == activity.boardScene) {
            activity.screenState = 3;
        }
    }

    public void showStats(Scene callingScene) {

        currentScene = callingScene;

        // The previous call's rows and labels are removed under the engine lock so the scene tree
        // does not change while the engine thread is walking it; without this step, repeated calls
        // would stack the cells.
        this.activity.engineLock.lock();
        statsTable.detachChildren();
        this.activity.engineLock.unlock();

        // Placed straight on the table at y 8 with no row rectangle of its own, so it shows on the
        // table's dark fill.
        Text winsLossesLabel = new Text(0, 0, activity.tableView.textFont,
                activity.gameHandler.state.statWins + " / " + activity.gameHandler.state.statLosses,
                activity.getVertexBufferObjectManager());
        // Centred under the total heading. The 10 subtracted converts from right-panel coordinates
        // to the table's, because the table starts 10 units in.
        winsLossesLabel.setPosition(totalLabel.getX() + totalLabel.getWidth() / 2 - winsLossesLabel.getWidth() / 2 - 10, 8);
        statsTable.attachChild(winsLossesLabel);


        // Lighter band for the barrels count. At y 78 in the table it lands at 258 in the panel,
        // beside the second caption at 265.
        final Rectangle activeRow = new Rectangle(0, 78, statsTable.getWidth(), 70, activity.getVertexBufferObjectManager());
        activeRow.setColor(0.3529412f, 0.3529412f, 0.3529412f);
        statsTable.attachChild(activeRow);

        Text grandTotalRight = new Text(0, 5, activity.tableView.textFont,
                "" + activity.gameHandler.state.statBarrelsTotal,
                activity.getVertexBufferObjectManager());
        grandTotalRight.setScale(0.85f);
        // The total barrels count goes in the right column and the current-game count in the left
        // column, with the same centring as the wins/losses line.
        grandTotalRight.setX(totalLabel.getX() + totalLabel.getWidth() / 2 - grandTotalRight.getWidth() / 2 - 10);
        activeRow.attachChild(grandTotalRight);

        Text grandTotalLeft = new Text(0, 5, activity.tableView.textFont,
                "" + activity.gameHandler.state.statBarrels,
                activity.getVertexBufferObjectManager());
        grandTotalLeft.setScale(0.85f);
        grandTotalLeft.setX(currentGameLabel.getX() + currentGameLabel.getWidth() / 2 - grandTotalLeft.getWidth() / 2 - 10);
        activeRow.attachChild(grandTotalLeft);


        // Fill the table
        float row = 153;
        for (int i = 0; i < 5; i++) {
            Rectangle tableRow = new Rectangle(0, row, statsTable.getWidth(), 70, activity.getVertexBufferObjectManager());
            // Even rows reuse the table's dark fill and odd rows the band's lighter fill, so the
            // stripes keep alternating down from the barrels band.
            if (i % 2 == 0) {
                tableRow.setColor(0.23529412f, 0.23529412f, 0.23529412f);
            } else {
                tableRow.setColor(0.3529412f, 0.3529412f, 0.3529412f);
            }
            statsTable.attachChild(tableRow);

            for (int j = 0; j < 2; j++) {
                String tableItem = "";

                switch (i) {
                    case 0:
                        // Playing time
                        if (j == 0) {
                            // A runningTime of 0 or less shows "-" in the current-game cell.
                            if (activity.runningTime > 0) {
                                // Elapsed seconds from the millisecond start stamp, with seconds
                                // dropped from the display: 3725 s gives hour 1 and minute 2,
                                // shown as 01:02. Hours of 100 or more print with three digits.
                                long time = (System.currentTimeMillis() - activity.runningTime) / 1000;
                                long min = (time % 3600) / 60;
                                long hour = time / 3600;
                                tableItem = (hour < 10 ? "0" : "") + hour + ":" +
                                        (min < 10 ? "0" : "") + min;
                            } else {
                                tableItem = "-";
                            }
                        } else {
                            // The total column is shown only when some earlier play time exists
                            // and the session clock is running; after a clear, runningTimeTotal is 0
                            // and this cell reads "-".
                            if ((activity.runningTimeTotal > 0)  &&
                                    (activity.runningTime > 0)) {
                                // Adds the stored earlier total, in milliseconds, to this
                                // session's elapsed time before converting to hours and minutes.
                                long time = (System.currentTimeMillis() - activity.runningTime +
                                        activity.runningTimeTotal) / 1000;
                                long min = (time % 3600) / 60;
                                long hour = time / 3600;
                                tableItem = (hour < 10 ? "0" : "") + hour + ":" +
                                        (min < 10 ? "0" : "") + min;
                            } else {
                                tableItem = "-";
                            }
                        }
                        break;
                    case 1:
                        // Number of biddings won
                        if (j == 0) {
                            // Each current-game cell reads entry 2 of its per-index array, and
                            // each total cell reads the matching scalar total.
                            tableItem = String.valueOf(activity.gameHandler.state.statBiddingsWon[2]);
                        } else {
                            tableItem = String.valueOf(activity.gameHandler.state.statBiddingsWonTotal);
                        }
                        break;
                    case 2:
                        // Number of rounds won
                        if (j == 0) {
                            tableItem = String.valueOf(activity.gameHandler.state.statRoundsWon[2]);
                        } else {
                            tableItem = String.valueOf(activity.gameHandler.state.statRoundsWonTotal);
                        }
                        break;
                    case 3:
                        // Number of tricks
                        if (j == 0) {
                            tableItem = String.valueOf(activity.gameHandler.state.statTricks[2]);
                        } else {
                            tableItem = String.valueOf(activity.gameHandler.state.statTricksTotal);
                        }
                        break;
                    case 4:
                        // Marriages
                        if (j == 0) {
                            // Shown as the realised count over the statMarriages count, for
                            // example 1 / 3.
                            tableItem = activity.gameHandler.state.statMarriagesRealised[2] + " / " + activity.gameHandler.state.statMarriages[2];
                        } else {
                            tableItem = activity.gameHandler.state.statMarriagesRealisedTotal + " / " + activity.gameHandler.state.statMarriagesTotal;
                        }
                        break;
                    default:
                        break;
                }
                Text itemLabel = new Text(0,5, activity.tableView.textFont,
                        tableItem,
                        activity.getVertexBufferObjectManager());
                itemLabel.setScale(0.85f);
                switch (j) {
                    case 0:
                        // Current game column
                        itemLabel.setX(currentGameLabel.getX() + currentGameLabel.getWidth() / 2 -
                                itemLabel.getWidth() / 2-10);
                        break;
                    case 1:
                        // Total column
                        itemLabel.setX(totalLabel.getX() + totalLabel.getWidth() / 2 -
                                itemLabel.getWidth() / 2-10);
                        break;
                    default:
                        itemLabel.setX(0f);
                }
                tableRow.attachChild(itemLabel);
            }

            // Moves to the next row, 75 units down.
            row += 75;
        }

        // Adjust table
        statsTable.setHeight(row);

        // Adjust panel
        panel.setPosition(0, 0);
        panel.setWidth(this.getWidth());
        panel.setHeight(this.getHeight());
        frame.setPosition(-28, -28);
        frame.setWidth(this.getWidth() + 56);
        frame.setHeight(this.getHeight() + 56);
        backgroundSprite.setSize(frame.getWidth(), frame.getHeight());
        sortChildren();

        // Made visible only after all cells exist.
        this.setVisible(true);
    }

    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
        // Scene coordinates are shifted into the overlay's space. The buttons sit on the panel,
        // which is at (0, 0) in the overlay, so their positions compare directly.
        final float touchX = pSceneTouchEvent.getX() - this.getX();
        final float touchY = pSceneTouchEvent.getY() - this.getY();

        // On a press, the button under the finger is drawn unlit, a 50 ms vibration is given and
        // the event is consumed; clear is tested before OK.
        if (pSceneTouchEvent.isActionDown()) {
            if ((clearButton.isVisible()) && (touchX >= clearButton.getX()) && (touchY >= clearButton.getY()) &&
                    (touchX <= clearButton.getX() + clearButton.getWidth()) &&
                    (touchY <= clearButton.getY() + clearButton.getHeight())) {
                clearButton.setLit(false);
                activity.hapticFeedback.vibrate(50);
                return true;
            } else if ((okButton.isVisible()) && (touchX >= okButton.getX()) && (touchY >= okButton.getY()) &&
                    (touchX <= okButton.getX() + okButton.getWidth()) &&
                    (touchY <= okButton.getY() + okButton.getHeight())) {
                okButton.setLit(false);
                activity.hapticFeedback.vibrate(50);
                return true;
            }
        }

        // Every release relights both buttons first, so a press dragged off a button still
        // restores its look. The action then follows whichever button the release lands on,
        // wherever the press began.
        if (pSceneTouchEvent.isActionUp()) {

            okButton.setLit(true);
            clearButton.setLit(true);

            if ((okButton.isVisible()) && (touchX >= okButton.getX()) && (touchY >= okButton.getY()) &&
                    (touchX <= okButton.getX() + okButton.getWidth()) &&
                    (touchY <= okButton.getY() + okButton.getHeight())) {
                closeScene();
                return true;
            } else if ((clearButton.isVisible()) && (touchX >= clearButton.getX()) && (touchY >= clearButton.getY()) &&
                    (touchX <= clearButton.getX() + clearButton.getWidth()) &&
                    (touchY <= clearButton.getY() + clearButton.getHeight())) {
                // Clearing zeroes the stored play time and the game state's totals, then rebuilds
                // the table with the same calling scene so that OK still returns there.
                activity.runningTimeTotal = 0;
                activity.gameHandler.state.resetTotals();
                showStats(currentScene);
                return true;
            }
        }

        // Moves, and any press or release outside both buttons, are not consumed.
        return false;
    }
}
