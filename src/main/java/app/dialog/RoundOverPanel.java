/*
 * Builds and drives a modal round-summary panel on the table scene. The constructor creates a
 * hidden, fixed skeleton of nodes once. Each showRound call then reads the shared game state
 * through activity.gameHandler.state, rebuilds the per-player rows inside penaltyList, resizes and
 * recenters the panel around them, and makes it visible. While shown, the panel replaces the
 * activity as the scene's touch listener, so onSceneTouchEvent also handles the score and
 * statistics buttons that lie outside the panel. Releasing OK calls close, which returns touch
 * handling to the activity, and then dispatches the action that showRound queued.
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

public class RoundOverPanel extends Rectangle implements IOnSceneTouchListener {
    private final MainActivity activity;
    /**
     * Action queued at the end of showRound and passed to gameHandler.sendDelayed when OK is
     * released; nextArg and nextDelay travel with it.
     */
    private String nextAction;
    private int nextArg;
    private int nextDelay;
    private final Rectangle innerPanel;
    private final Sprite frameSprite;
    private final Rectangle frame;
    /**
     * Column headers, one per player. Every later row in showRound centers its items on these
     * texts' horizontal midpoints, so they must be positioned before any row is built.
     */
    private final Text valueText1;
    private final Text valueText2;
    private final Text valueText3;
    private final Text statusText;
    /**
     * Container whose children are cleared and rebuilt on each showRound; its height is reset from
     * the computed rows.
     */
    private final Rectangle penaltyList;
    private final LabeledTile okButton;
    /**
     * Icon beside statusText. It is swapped each round, so it is not final, and it is null until
     * the first showRound.
     */
    private Sprite statusIcon;

    /**
     * Creates the panel once at 360,140 with size 1200 by 800, hidden, and attaches it to
     * tableScene. showRound later resizes and recenters it, so the starting height here is only
     * provisional.
     */
    public RoundOverPanel(MainActivity activity) {
        super(360, 140, 1200, 800, activity.getVertexBufferObjectManager());
        this.setVisible(false);
        this.setZIndex(100);
        this.setColor(0f, 0f, 0f, 1f);

        // Carries all visible content; its grey fill covers the black base rectangle.
        innerPanel = new Rectangle(0, 0, this.getWidth(), this.getHeight(), activity.getVertexBufferObjectManager());
        innerPanel.setColor(0.27450982f, 0.27450982f, 0.27450982f, 1f);
        innerPanel.setZIndex(100);

        // Dims everything outside the panel
        Rectangle background = new Rectangle(-1920, -1080, 3840, 2160, activity.getVertexBufferObjectManager());
        // The rectangle is 3840 by 2160 and starts at -1920,-1080 relative to the panel, so it
        // reaches far past the panel on every side wherever the panel is moved.
        background.setColor(0f, 0f, 0f, 0.4f);
        background.setZIndex(90);

        // Extends 28 units past each edge, hence the +56 on both width and height; showRound
        // reapplies these same offsets after resizing.
        frame = new Rectangle(-28, -28, this.getWidth()+56, this.getHeight()+56, activity.getVertexBufferObjectManager());
        frame.setColor(0f, 0f, 0f, 0f);
        frame.setZIndex(95);

        frameSprite = activity.tableView.createTrickFrameSprite();
        frameSprite.setSize(frame.getWidth(), frame.getHeight());
        frameSprite.setY(12);
        frame.attachChild(frameSprite);

        this.attachChild(innerPanel);
        this.attachChild(background);
        this.attachChild(frame);
        // The children were attached as innerPanel (z 100), background (z 90), frame (z 95).
        // Sorting makes them draw as background, then frame, then content on top. showRound sorts
        // again after resizing.
        this.sortChildren();

        Rectangle titlePanel = new Rectangle(0, 0, this.getWidth(), 70, activity.getVertexBufferObjectManager());
        titlePanel.setColor(0.9019608f, 0.9019608f, 0.9019608f, 1f);
        innerPanel.attachChild(titlePanel);

        Text titleText = new Text(0, 0, activity.tableView.textFont,
                activity.getString(R.string.round_over), activity.getVertexBufferObjectManager());
        titleText.setScale(0.8f);
        titleText.setColor(0.11764706f, 0.11764706f, 0.11764706f);
        titleText.setPosition((titlePanel.getWidth()/2) - (titleText.getWidth()/2), (titlePanel.getHeight()/2) - (titleText.getHeight()/2));
        innerPanel.attachChild(titleText);

        // The space-padded initial string fixes how many characters this Text can hold later,
        // because AndEngine sizes a Text's buffer from its initial text. The three value texts
        // below rely on the same padding.
        statusText = new Text(100, 102, activity.tableView.textFont,
                "                                                                      ", activity.getVertexBufferObjectManager());
        statusText.setScale(0.8f);
        innerPanel.attachChild(statusText);

        Rectangle roundPanel = new Rectangle(10, 190, this.getWidth()-20, 80, activity.getVertexBufferObjectManager());
        roundPanel.setColor(0.15686275f, 0.15686275f, 0.15686275f);
        innerPanel.attachChild(roundPanel);

        valueText1 = new Text(0, 0, activity.tableView.textFont,
                "                                                        ", activity.getVertexBufferObjectManager());
        valueText1.setScale(0.9f);
        innerPanel.attachChild(valueText1);

        valueText2 = new Text(0, 0, activity.tableView.textFont,
                "                                                        ", activity.getVertexBufferObjectManager());
        valueText2.setScale(0.9f);
        innerPanel.attachChild(valueText2);

        valueText3 = new Text(0, 0, activity.tableView.textFont,
                "                                                        ", activity.getVertexBufferObjectManager());
        valueText3.setScale(0.9f);
        innerPanel.attachChild(valueText3);

        // Sits directly below roundPanel, which spans y 190 to 270.
        penaltyList = new Rectangle(10, 270, this.getWidth()-20, 80, activity.getVertexBufferObjectManager());
        penaltyList.setColor(0.23529412f, 0.23529412f, 0.23529412f);
        innerPanel.attachChild(penaltyList);

        // Provisional position only; showRound recomputes it from penaltyList's final height.
        okButton = new LabeledTile((this.getWidth()/2) - 137.5f, (this.getHeight()-95)-20, activity.getString(R.string.btn_ok), activity);
        innerPanel.attachChild(okButton);

        activity.tableScene.attachChild(this);
        this.activity = activity;
    }

    /**
     * Maps a penalty reason code to a localized caption; player is 1-based. Codes 1 to 6 map to
     * fixed strings. Any other code gives the barrel-attempt text with its count when that
     * player's barrelState is set, and an empty string otherwise. showRound calls this only for
     * nonzero codes.
     */
    private String reasonText(int reason, int player) {
        String result;
        if (reason == 1) result = activity.getString(R.string.pen_reason_three_bolts);
        else if (reason == 2) result = activity.getString(R.string.pen_reason_barrel_throw);
        else if (reason == 5) result = activity.getString(R.string.pen_reason_reset_555);
        else if (reason == 3) result = activity.getString(R.string.pen_reason_barrel_throw);
        else if (reason == 4) result = activity.getString(R.string.pen_reason_barrel_throw);
        else if (reason == 6) result = activity.getString(R.string.pen_reason_three_barrels);
        else {
            // player-1 converts the 1-based player number to an array index, so a player of 0
            // would go out of bounds.
            if (activity.gameHandler.state.barrelState[player-1])
                result = activity.getString(R.string.barrel_attempt) + " " +
                         activity.gameHandler.state.barrelCount[player-1];
            else result = "";
        }
        return result;
    }

    /**
     * Restores the activity as the scene touch listener and hides the panel. It does not send the
     * queued action; onSceneTouchEvent does that after calling this.
     */
    public void close() {
        activity.tableScene.setOnSceneTouchListener(activity);
        this.setVisible(false);
    }

    /**
     * Rebuilds the summary from gameHandler.state at call time and caches nothing, so the round's
     * state must already be final. bidder names the player in the status line. outcome 0, 1 or 2
     * picks one of three icon and text pairs.
     */
    public void showRound(int bidder, int outcome) {
        valueText1.setText(activity.gameHandler.state.getDisplayName(1, true, activity));
        // For width 1200, the three headers are centered at x 200, 600 and 1000, the midpoints of
        // each third. y 206 places them inside roundPanel.
        valueText1.setPosition((this.getWidth()/3)/2 - valueText1.getWidth()/2,  206);
        valueText2.setText(activity.gameHandler.state.getDisplayName(2, true, activity));
        valueText2.setPosition(this.getWidth()/2 - valueText2.getWidth()/2,  206);
        valueText3.setText(activity.gameHandler.state.getDisplayName(3, true, activity));
        valueText3.setPosition((this.getWidth()/3)*2 + (this.getWidth()/3)/2 - valueText3.getWidth()/2,  206);

        // The old icon is detached under the engine lock so the scene graph is not changed while
        // the engine thread is using it.
        activity.engineLock.lock();
        if (statusIcon != null) statusIcon.detachSelf();
        activity.engineLock.unlock();
        String playerName = activity.gameHandler.state.getPlayerName(bidder, activity);
        // outcome values other than 0, 1 or 2 leave statusText and the icon unchanged from
        // the previous round. The previous icon has already been detached above.
        switch (outcome) {
            case 0: statusIcon = activity.tableView.createTrumpBadge();
                innerPanel.attachChild(statusIcon);
                statusText.setText(playerName + "  " + activity.getString(R.string.player_has_not_req_points));
                // The text is shifted 32 right of center to leave room for the icon on its left.
                statusText.setX((this.getWidth()/2) - statusText.getWidth()/2 + 32);
                // statusText is drawn at scale 0.8, so width/100*80 is its on-screen width. The
                // icon goes 64 left of half that width from the panel center; for a text width of
                // 500: 600 - 200 - 64 = 336.
                statusIcon.setPosition((this.getWidth()/2) - (statusText.getWidth()/100*80)/2 - 64, 95);
                break;
            case 1: statusIcon = activity.tableView.createTrumpMarker();
                innerPanel.attachChild(statusIcon);
                statusText.setText(playerName + "  " + activity.getString(R.string.player_has_req_points));
                statusText.setX((this.getWidth()/2) - statusText.getWidth()/2 + 32);
                statusIcon.setPosition((this.getWidth()/2) - (statusText.getWidth()/100*80)/2 - 64, 95);
                break;
            case 2: statusIcon = activity.tableView.createPassSprite();
                innerPanel.attachChild(statusIcon);
                statusText.setText(playerName + "  " + activity.getString(R.string.player_has_bolt));
                statusText.setX((this.getWidth()/2) - statusText.getWidth()/2 + 32);
                statusIcon.setPosition((this.getWidth()/2) - (statusText.getWidth()/100*80)/2 - 64, 95);
                break;
        }

        // One string per player, where index 0 to 2 matches player numbers 1 to 3, seeded from
        // roundScore.
        String[] tricks = new String[3];
        tricks[0] = String.valueOf(activity.gameHandler.state.roundScore[0]);
        tricks[1] = String.valueOf(activity.gameHandler.state.roundScore[1]);
        tricks[2] = String.valueOf(activity.gameHandler.state.roundScore[2]);

        for (int i=0; i<3; i++) {
            // talonWinner is a 1-based player number, hence i+1. That column gets winnerRealScore
            // appended in parentheses, for example "120 (135) ".
            if (activity.gameHandler.state.talonWinner == (i+1)) {
                tricks[i] += " (" + activity.gameHandler.state.winnerRealScore + ") ";
            }

            // For a player in barrel state with at least one attempt, the string is replaced
            // outright by "/ N", dropping the score and any talon suffix. With zero attempts, the
            // score text stays. Only players outside that state can get the +120 suffix, and
            // fourNines is also 1-based.
            if (activity.gameHandler.state.barrelState[i]) {
                if (activity.gameHandler.state.barrelAttempts[i] > 0)
                    tricks[i] = "/ " + String.valueOf(activity.gameHandler.state.barrelAttempts[i]);
            } else if (activity.gameHandler.state.fourNines == i+1) tricks[i] += " +120";
        }

        // Clears the previous call's rows, including the totals and marker panels, so repeated
        // calls do not stack.
        activity.engineLock.lock();
        penaltyList.detachChildren();
        activity.engineLock.unlock();
        // Running y inside penaltyList; the score row sits at 14, and later rows are placed by
        // advancing this value.
        float startY = 14;
        for (int i=0; i<3; i++) {
            Text valueText4 = new Text(0, 0, activity.tableView.textFont,
                    tricks[i], activity.getVertexBufferObjectManager());
            valueText4.setScale(0.85f);

            // Each item is centered on its header's midpoint and shifted 10 left; every row below
            // reuses this same formula.
            switch (i) {
                case 0:
                    valueText4.setPosition(valueText1.getX() + valueText1.getWidth()/2 -
                            valueText4.getWidth()/2 - 10, startY);
                    break;
                case 1:
                    valueText4.setPosition(valueText2.getX() + valueText2.getWidth()/2 -
                            valueText4.getWidth()/2 - 10, startY);
                    break;
                case 2:
                    valueText4.setPosition(valueText3.getX() + valueText3.getWidth()/2 -
                            valueText4.getWidth()/2 - 10, startY);
                    break;
            }

            // The badge is placed left of the text, and the text moves right by half the badge
            // width minus 10, so the pair stays near the column center.
            if (activity.gameHandler.state.barrelState[i]) {
                Sprite barrelSprite = activity.tableView.createTalonBadgeSprite();
                barrelSprite.setScale(0.80f);
                barrelSprite.setPosition(valueText4.getX() - barrelSprite.getWidth()/2 - 10, valueText4.getY());
                valueText4.setX(valueText4.getX() + barrelSprite.getWidth()/2 - 10);
                penaltyList.attachChild(barrelSprite);
            }

            // A zero round score gets a pass icon only outside barrel state, and only when either
            // preference flag is on. The text shifts right to make room, as with the barrel badge.
            if (activity.gameHandler.state.roundScore[i] == 0 &&
                !activity.gameHandler.state.barrelState[i] &&
                (activity.preferences.getFlag("agr_penalty_3_zero_wins_game") ||
                 activity.preferences.getFlag("agr_penalty_3_zero_wins_row"))) {
                Sprite penaltySprite = activity.tableView.createPassSprite();
                penaltySprite.setScale(0.80f);
                penaltySprite.setPosition(valueText4.getX() - penaltySprite.getWidth()/2 - 15, valueText4.getY());
                valueText4.setX(valueText4.getX() + penaltySprite.getWidth()/2 - 5);
                penaltyList.attachChild(penaltySprite);
            }

            penaltyList.attachChild(valueText4);
        }

        // Any nonzero penalty moves the penalty row to y 97. With none, startY stays 14 and the
        // loop below creates nothing.
        if (activity.gameHandler.state.penScore[0] != 0 ||
            activity.gameHandler.state.penScore[1] != 0 ||
            activity.gameHandler.state.penScore[2] != 0) {
            startY = 97;
        }

        for (int i=0; i<3; i++) {
            if (activity.gameHandler.state.penScore[i] != 0) {
                Text valueText4 = new Text(0, 0, activity.tableView.textFont,
                        String.valueOf(activity.gameHandler.state.penScore[i]), activity.getVertexBufferObjectManager());

                switch (i) {
                    case 0:
                        valueText4.setPosition(valueText1.getX() + valueText1.getWidth()/2 -
                                valueText4.getWidth()/2 - 10, startY);
                        break;
                    case 1:
                        valueText4.setPosition(valueText2.getX() + valueText2.getWidth()/2 -
                                valueText4.getWidth()/2 - 10, startY);
                        break;
                    case 2:
                        valueText4.setPosition(valueText3.getX() + valueText3.getWidth()/2 -
                                valueText4.getWidth()/2 - 10, startY);
                        break;
                }

                valueText4.setScale(0.80f);
                penaltyList.attachChild(valueText4);

                // The reason caption goes 50 below its penalty value in the same column.
                if (activity.gameHandler.state.penReason[i] != 0) {
                    Text reasonText = new Text(0, 0, activity.tableView.textFont,
                            reasonText(activity.gameHandler.state.penReason[i], i + 1), activity.getVertexBufferObjectManager());
                    switch (i) {
                        case 0:
                            reasonText.setPosition(valueText1.getX() + valueText1.getWidth()/2 -
                                    reasonText.getWidth()/2 - 10, startY+50);
                            break;
                        case 1:
                            reasonText.setPosition(valueText2.getX() + valueText2.getWidth()/2 -
                                    reasonText.getWidth()/2 - 10, startY+50);
                            break;
                        case 2:
                            reasonText.setPosition(valueText3.getX() + valueText3.getWidth()/2 -
                                    reasonText.getWidth()/2 - 10, startY+50);
                            break;
                    }
                    reasonText.setScale(0.80f);
                    penaltyList.attachChild(reasonText);
                }
            }
        }

        // Reason captions add 60. With the 70 added next, startY ends at 84 with no penalties, 167
        // with penalties but no reasons, and 227 with reasons.
        if (activity.gameHandler.state.penReason[0] != 0 ||
            activity.gameHandler.state.penReason[1] != 0 ||
            activity.gameHandler.state.penReason[2] != 0) {
            startY += 60;
        }

        startY += 70;

        // Totals row, 70 high, at the final startY. Its texts sit at y 5 inside it and show
        // gameScore.
        Rectangle overallPanel = new Rectangle(0, startY, penaltyList.getWidth(), 70, activity.getVertexBufferObjectManager());
        overallPanel.setColor(0.3529412f, 0.3529412f, 0.3529412f);
        penaltyList.attachChild(overallPanel);

        for (int i=0; i<3; i++) {
            Text valueText4 = new Text(0, 5, activity.tableView.textFont,
                    String.valueOf(activity.gameHandler.state.gameScore[i]), activity.getVertexBufferObjectManager());

            switch (i) {
                case 0:
                    valueText4.setX(valueText1.getX() + valueText1.getWidth()/2 -
                            valueText4.getWidth()/2 - 10);
                    break;
                case 1:
                    valueText4.setX(valueText2.getX() + valueText2.getWidth()/2 -
                            valueText4.getWidth()/2 - 10);
                    break;
                case 2:
                    valueText4.setX(valueText3.getX() + valueText3.getWidth()/2 -
                            valueText4.getWidth()/2 - 10);
                    break;
            }
            overallPanel.attachChild(valueText4);
        }

        // The marker row appears only when some player has a boltCount or distrCount above zero.
        // It is placed 70 below the totals row.
        if (activity.gameHandler.state.boltCount[0] > 0 ||
            activity.gameHandler.state.boltCount[1] > 0 ||
            activity.gameHandler.state.boltCount[2] > 0 ||
            activity.gameHandler.state.distrCount[0] > 0 ||
            activity.gameHandler.state.distrCount[1] > 0 ||
            activity.gameHandler.state.distrCount[2] > 0) {
            startY += 70;

            Rectangle boltPanel = new Rectangle(0, startY, penaltyList.getWidth(), 70, activity.getVertexBufferObjectManager());
            boltPanel.setColor(0.43137255f, 0.43137255f, 0.43137255f);
            penaltyList.attachChild(boltPanel);

            for (int i=0; i<3; i++) {
                float currX = 0;
                // Transparent holder, so each player's run of icons can be centered as one block.
                // Its width is set to the summed sprite widths afterwards.
                Rectangle offsetControl = new Rectangle(0, 0, 0, 70, activity.getVertexBufferObjectManager());
                offsetControl.setColor(0f, 0f, 0f, 0f);

                // Pass icons come first, then dealer icons, laid out left to right by advancing
                // currX by each sprite's width.
                for (int k=0; k<activity.gameHandler.state.boltCount[i]; k++) {
                    Sprite bolt = activity.tableView.createPassSprite();
                    bolt.setX(currX);
                    bolt.setScale(0.5f);
                    offsetControl.attachChild(bolt);
                    currX += bolt.getWidth();
                }

                for (int k=0; k<activity.gameHandler.state.distrCount[i]; k++) {
                    Sprite zero = activity.tableView.createDealerSprite();
                    zero.setX(currX);
                    zero.setScale(0.5f);
                    offsetControl.attachChild(zero);
                    currX += zero.getWidth();
                }

                // Width must be set before the centering below. It stays 0 when both counts are
                // zero, so the empty holder sits at the column center.
                offsetControl.setWidth(currX);

                switch (i) {
                    case 0:
                        offsetControl.setX(valueText1.getX() + valueText1.getWidth()/2 -
                                offsetControl.getWidth()/2 - 10);
                        break;
                    case 1:
                        offsetControl.setX(valueText2.getX() + valueText2.getWidth()/2 -
                                offsetControl.getWidth()/2 - 10);
                        break;
                    case 2:
                        offsetControl.setX(valueText3.getX() + valueText3.getWidth()/2 -
                                offsetControl.getWidth()/2 - 10);
                        break;
                }

                boltPanel.attachChild(offsetControl);
            }
        }

        // Resize the panel to fit the rows added above
        penaltyList.setHeight(startY);
        // Target position is horizontally centered at x 462.5 for width 1200, and 120 below
        // penaltyList's bottom. The move and set calls receive the same values.
        okButton.moveX(this.getWidth()/2 - 137.5f);
        okButton.moveY(penaltyList.getY() + penaltyList.getHeight() + 120);
        okButton.setX(this.getWidth()/2 - 137.5f);
        okButton.setY(penaltyList.getY() + penaltyList.getHeight() + 120);

        // Panel height wraps the button plus a 40 margin, and setY centers the panel on y 540.
        // With no penalties or markers, penaltyList height 84 puts the button at 270 + 84 + 120 =
        // 474.
        this.setHeight((okButton.getY() + okButton.getHeight()) + 40);
        this.setY(540 - this.getHeight()/2);

        // Background and frame are resized to the new height; the frame keeps its 28-unit margin.
        innerPanel.setPosition(0, 0);
        innerPanel.setWidth(this.getWidth());
        innerPanel.setHeight(this.getHeight());

        frame.setPosition(-28, -28);
        frame.setWidth(this.getWidth()+56);
        frame.setHeight(this.getHeight()+56);
        frameSprite.setSize(frame.getWidth(), frame.getHeight());

        this.sortChildren();
        this.setVisible(true);

        // Takes scene touches away from the activity until close hands them back.
        activity.tableScene.setOnSceneTouchListener(this);
        // Only "reset_round" is ever queued here, with no argument and a 400 ms delay. The OK
        // release hands these to gameHandler.sendDelayed after the panel has closed.
        nextAction = "reset_round";
        nextArg = 0;
        nextDelay = 400;
    }

    /**
     * Handles every table-scene touch while the panel is shown. A down on OK, the score button or
     * the stats button only highlights it and vibrates. The action happens on the up, after all
     * three highlights are reset. Touches that hit none of them return false.
     */
    @Override
    public boolean onSceneTouchEvent(Scene panelScene, TouchEvent panelSceneTouchEvent) {
        // Touch position relative to this panel
        float CEL_X = panelSceneTouchEvent.getX() - this.getX();
        // Subtracting the panel position gives the panel-local frame that okButton uses, since
        // okButton is a child of innerPanel, which sits at 0,0. The two table buttons are tested
        // in scene coordinates instead.
        float CEL_Y = panelSceneTouchEvent.getY() - this.getY();

        if (panelSceneTouchEvent.isActionDown()) {
            if (okButton.isVisible() &&
                CEL_X >= okButton.getX() &&
                CEL_Y >= okButton.getY() &&
                CEL_X <= okButton.getX() + okButton.getWidth() &&
                CEL_Y <= okButton.getY() + okButton.getHeight()) {
                okButton.setLit(false);
                activity.hapticFeedback.vibrate(50);
                return true;
            }

            if (panelSceneTouchEvent.getX() >= activity.tableView.getScoreButton().getX() &&
                panelSceneTouchEvent.getY() >= activity.tableView.getScoreButton().getY() &&
                panelSceneTouchEvent.getX() <= activity.tableView.getScoreButton().getX() + activity.tableView.getScoreButton().getWidth() &&
                panelSceneTouchEvent.getY() <= activity.tableView.getScoreButton().getY() + activity.tableView.getScoreButton().getHeight()) {
                activity.tableView.getScoreButton().setState(2);
                activity.hapticFeedback.vibrate(50);
                return true;
            } else if (panelSceneTouchEvent.getX() >= activity.tableView.getStatsButton().getX() &&
                       panelSceneTouchEvent.getY() >= activity.tableView.getStatsButton().getY() &&
                       panelSceneTouchEvent.getX() <= activity.tableView.getStatsButton().getX() + activity.tableView.getStatsButton().getWidth() &&
                       panelSceneTouchEvent.getY() <= activity.tableView.getStatsButton().getY() + activity.tableView.getStatsButton().getHeight()) {
                activity.tableView.getStatsButton().setState(2);
                activity.hapticFeedback.vibrate(50);
                return true;
            }
        }

        // Any release resets all highlights, even off the pressed control. A release acts by
        // position alone and need not follow a down on the same control.
        if (panelSceneTouchEvent.isActionUp()) {
            okButton.setLit(true);
            activity.tableView.getScoreButton().setState(1);
            activity.tableView.getStatsButton().setState(1);

            if (panelSceneTouchEvent.getX() >= activity.tableView.getScoreButton().getX() &&
                panelSceneTouchEvent.getY() >= activity.tableView.getScoreButton().getY() &&
                panelSceneTouchEvent.getX() <= activity.tableView.getScoreButton().getX() + activity.tableView.getScoreButton().getWidth() &&
                panelSceneTouchEvent.getY() <= activity.tableView.getScoreButton().getY() + activity.tableView.getScoreButton().getHeight()) {
                // The panel is not closed here, so it is still visible and still the listener when
                // the table scene is shown again.
                activity.showScene(activity.scoreScene);
                activity.scoreLogPanel.rebuildRows();
                return true;
            } else if (panelSceneTouchEvent.getX() >= activity.tableView.getStatsButton().getX() &&
                       panelSceneTouchEvent.getY() >= activity.tableView.getStatsButton().getY() &&
                       panelSceneTouchEvent.getX() <= activity.tableView.getStatsButton().getX() + activity.tableView.getStatsButton().getWidth() &&
                       panelSceneTouchEvent.getY() <= activity.tableView.getStatsButton().getY() + activity.tableView.getStatsButton().getHeight()) {
                // screenState is set before switching scenes, and showStats is given tableScene.
                activity.screenState = 15;
                activity.showScene(activity.statisticsScene);
                activity.statisticsScreen.showStats(activity.tableScene);
                return true;
            } else {
                if (okButton.isVisible() &&
                    CEL_X >= okButton.getX() &&
                    CEL_Y >= okButton.getY() &&
                    CEL_X <= okButton.getX() + okButton.getWidth() &&
                    CEL_Y <= okButton.getY() + okButton.getHeight()) {
                    // close runs before the action is queued, so the panel is hidden and the
                    // activity owns touches again by the time the delayed action arrives.
                    close();
                    activity.gameHandler.sendDelayed(nextAction, nextArg, 0, nextDelay);
                    return true;
                }
            }
        }
        // Moves, and touches off every control, fall through to false.
        return false;
    }
}
