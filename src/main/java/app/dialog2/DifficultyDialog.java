/*
 * Overlay panel that lets the user pick one of three levels for each of two players, shown over
 * the board scene. show() loads both saved levels from default shared preferences, highlights
 * them, labels the rows with the names of players 1 and 2, and routes the board scene's touches to
 * onSceneTouchEvent; hide() hands touches back to the settings controller. Touch handling keeps
 * the working choices in difficulty1/difficulty2 and the loaded ones in
 * savedDifficulty1/savedDifficulty2. Preferences are written only when Save is released with a
 * changed choice. Cancel just hides, and the next show() reloads the stored values.
 */
package app.dialog2;

import android.preference.PreferenceManager;

import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;

import app.widget.LabeledTile;
import ru.rh1.thousand.MainActivity;
import ru.rh1.thousand.R;

public class DifficultyDialog extends Rectangle implements IOnSceneTouchListener {
    /**
     * Highlight boxes for the first player's levels; indexes 0 to 2 are created and used, each
     * holds an option sprite, and only the current choice's box is made opaque.
     */
    private final Rectangle[] level1Options = new Rectangle[4];
    /**
     * Same as level1Options for the second player's row, which sits 280 units lower.
     */
    private final Rectangle[] level2Options = new Rectangle[4];
    private final Text difficulty1Label;
    private final Text difficulty2Label;
    private final LabeledTile saveButton;
    private final LabeledTile cancelButton;
    private final MainActivity activity;
    /**
     * Working choice for the first player, changed by touches; the saved copies keep what show()
     * loaded so Save can tell whether anything changed.
     */
    private int difficulty1 = 1;
    private int savedDifficulty1 = 1;
    private int difficulty2 = 1;
    private int savedDifficulty2 = 1;
    private Integer pendingAction = null;//null - none, 1 - save, 2 - cancel

    public DifficultyDialog(final MainActivity activity) {
        // Fixed 800 by 830 panel at 545,140 in screen space, shifted back by the resolution policy
        // offset.
        super(545 - activity.resolutionPolicy.getOffsetX(), 140 - activity.resolutionPolicy.getOffsetY(),
                800, 830, activity.getVertexBufferObjectManager());
        this.activity = activity;
        this.setVisible(false);
        this.setZIndex(100);
        this.setColor(0, 0, 0, 1);
        // Grey body fill covering the whole panel at zIndex 100, so it draws above both shadow
        // layers.
        Entity topFiller = new Rectangle(0, 0, getWidth(), getHeight(), activity.getVertexBufferObjectManager());
        topFiller.setColor(0x46 / 255f, 0x46 / 255f, 0x46 / 255f, 1);
        topFiller.setZIndex(100);
        // Translucent black sheet 3840 by 2160 reaching far past the panel on every side, dimming
        // the board behind the dialog.
        Entity shadow = new Rectangle(-1920, -1080, 3840, 2160, activity.getVertexBufferObjectManager());
        shadow.setColor(0, 0, 0, 0.4f);
        shadow.setZIndex(90);
        // Frame 28 units larger than the panel on each side with a transparent fill; the table
        // background sprite attached to it forms the visible border around the body.
        Rectangle shadow2 = new Rectangle(-28, -28, this.getWidth() + 56, this.getHeight() + 56, activity.getVertexBufferObjectManager());
        shadow2.setColor(0, 0, 0, 0);
        shadow2.setZIndex(95);
        Sprite texture = activity.tableView.getBackgroundSprite();
        texture.setSize(shadow2.getWidth(), shadow2.getHeight());
        texture.setY(12);
        shadow2.attachChild(texture);
        this.attachChild(topFiller);
        this.attachChild(shadow);
        this.attachChild(shadow2);
        // Sorting here orders the three z-indexed layers as shadow, frame, body; the header,
        // labels, options and buttons attached afterwards keep the default zIndex and draw on top
        // only because they are appended after this sort, so a later sortChildren call would push
        // them below the zIndex 100 body.
        this.sortChildren();
        Rectangle header = new Rectangle(0, 0, this.getWidth(), 70, activity.getVertexBufferObjectManager());
        header.setColor(0xe6 / 255f, 0xe6 / 255f, 0xe6 / 255f, 1);
        this.attachChild(header);
        Text headerText = new Text(0, 0, activity.tableView.textFont, activity.getString(R.string.difficulty), activity.getVertexBufferObjectManager());
        headerText.setColor(0x1e / 255f, 0x1e / 255f, 0x1e / 255f);
        headerText.setScale(0.80f);
        // Centres the title inside the 70-unit header bar.
        headerText.setPosition(header.getWidth() / 2 - headerText.getWidth() / 2, header.getHeight() / 2 - headerText.getHeight() / 2);
        this.attachChild(headerText);
        // The space-filled string sets how many characters this Text can later hold, leaving room
        // for the player name that show() puts in.
        this.difficulty1Label = new Text(0, 103, activity.tableView.textFont, "                                       ", activity.getVertexBufferObjectManager());
        this.attachChild(this.difficulty1Label);
        this.difficulty2Label = new Text(0, 380, activity.tableView.textFont, "                                       ", activity.getVertexBufferObjectManager());
        this.attachChild(this.difficulty2Label);
        // Options are 150 units wide with left edges at 400-242=158, 336 and 514, leaving 28-unit
        // gaps; this row's top is at y 190.
        this.level1Options[0] = new Rectangle(this.getWidth() / 2 - 242, 190, 150, 150, activity.getVertexBufferObjectManager());
        // Orange at alpha 0, so the box stays invisible until setAlpha(1) marks it as the chosen
        // level.
        this.level1Options[0].setColor(0xf7 / 255f, 0xae / 255f, 0x2a / 255f, 0);
        this.level1Options[0].attachChild(activity.tableView.createHiddenSprite(0));
        this.attachChild(this.level1Options[0]);
        this.level1Options[1] = new Rectangle(this.getWidth() / 2 - 64, 190, 150, 150, activity.getVertexBufferObjectManager());
        this.level1Options[1].setColor(0xf7 / 255f, 0xae / 255f, 0x2a / 255f, 0);
        this.level1Options[1].attachChild(activity.tableView.createHiddenSprite(1));
        this.attachChild(this.level1Options[1]);
        this.level1Options[2] = new Rectangle(this.getWidth() / 2 + 114, 190, 150, 150, activity.getVertexBufferObjectManager());
        this.level1Options[2].setColor(0xf7 / 255f, 0xae / 255f, 0x2a / 255f, 0);
        this.level1Options[2].attachChild(activity.tableView.createHiddenSprite(2));
        this.attachChild(this.level1Options[2]);
        // The second player's row repeats the same x positions at y 470.
        this.level2Options[0] = new Rectangle(this.getWidth() / 2 - 242, 470, 150, 150, activity.getVertexBufferObjectManager());
        this.level2Options[0].setColor(0xf7 / 255f, 0xae / 255f, 0x2a / 255f, 0);
        this.level2Options[0].attachChild(activity.tableView.createHiddenSprite(0));
        this.attachChild(this.level2Options[0]);
        this.level2Options[1] = new Rectangle(this.getWidth() / 2 - 64, 470, 150, 150, activity.getVertexBufferObjectManager());
        this.level2Options[1].setColor(0xf7 / 255f, 0xae / 255f, 0x2a / 255f, 0);
        this.level2Options[1].attachChild(activity.tableView.createHiddenSprite(1));
        this.attachChild(this.level2Options[1]);
        this.level2Options[2] = new Rectangle(this.getWidth() / 2 + 114, 470, 150, 150, activity.getVertexBufferObjectManager());
        this.level2Options[2].setColor(0xf7 / 255f, 0xae / 255f, 0x2a / 255f, 0);
        this.level2Options[2].attachChild(activity.tableView.createHiddenSprite(2));
        this.attachChild(this.level2Options[2]);
        this.cancelButton = new LabeledTile(0, 0, activity.getString(R.string.btn_cancel), activity);
        // Cancel sits left of centre, its right edge 15 units before the midpoint and its bottom
        // 30 units above the panel's bottom edge.
        this.cancelButton.moveX(this.getWidth() / 2 - this.cancelButton.getWidth() - 15);
        this.cancelButton.moveY(this.getHeight() - this.cancelButton.getHeight() - 30);
        this.attachChild(this.cancelButton);
        // Save mirrors Cancel on the right of centre and shares its y.
        this.saveButton = new LabeledTile(this.getWidth() / 2 + 15, this.cancelButton.getY(), activity.getString(R.string.btn_save), activity);
        this.attachChild(this.saveButton);
    }

    public void hide() {
        this.setVisible(false);
        // Sets screen state 3 and returns board touches to the settings controller; inside this
        // class it runs only after a Save or Cancel release.
        this.activity.screenState = 3;
        this.activity.boardScene.setOnSceneTouchListener(this.activity.boardController.settings);
    }

    public void show() {
        // Clears every highlight before the loaded ones are lit, so no earlier selection lingers.
        for (int i = 0; i < 3; i++) {
            this.level1Options[i].setAlpha(0);
            this.level2Options[i].setAlpha(0);
        }
        // Both levels are read with a default of 0 and used directly as option indexes; the
        // working and saved copies start equal, so a Save with no change writes nothing.
        this.difficulty1 = this.savedDifficulty1 = PreferenceManager.getDefaultSharedPreferences(this.activity).getInt("GAMEPLAY_DIFFICULTY_1", 0);
        this.difficulty2 = this.savedDifficulty2 = PreferenceManager.getDefaultSharedPreferences(this.activity).getInt("GAMEPLAY_DIFFICULTY_2", 0);
        this.level1Options[this.difficulty1].setAlpha(1);
        this.level2Options[this.difficulty2].setAlpha(1);
        // Each row label shows player 1's or player 2's name and is recentred because its width
        // follows the text.
        this.difficulty1Label.setText(this.activity.gameHandler.state.getPlayerName(1, activity));
        this.difficulty1Label.setX(this.getWidth() / 2 - this.difficulty1Label.getWidth() / 2);
        this.difficulty2Label.setText(this.activity.gameHandler.state.getPlayerName(2, activity));
        this.difficulty2Label.setX(this.getWidth() / 2 - this.difficulty2Label.getWidth() / 2);
        // Takes over board touches before becoming visible; until hide() runs, every touch on the
        // scene reaches this dialog.
        this.activity.boardScene.setOnSceneTouchListener(this);
        this.setVisible(true);
    }

    /**
     * Handles touches on the difficulty options and on the save and cancel buttons.
     */
    @Override
    public boolean onSceneTouchEvent(Scene scene, TouchEvent e) {
        // Converts scene coordinates to panel-local ones; since getX() already subtracts the
        // offset, xt reduces to touch x minus 545, so a touch at x 700 gives xt 155, just left of
        // the first option at 158.
        float xt = e.getX() - this.getX() - this.activity.resolutionPolicy.getOffsetX();
        float yt = e.getY() - this.getY() - this.activity.resolutionPolicy.getOffsetY();
        // Down and move both preview: a touched option becomes the working choice, a touched
        // button becomes pressed and pending, and only a fresh press vibrates.
        if (e.isActionDown() || e.isActionMove()) {
            for (int i = 0; i < 3; i++) {
                this.level1Options[i].setAlpha(0);
                this.level2Options[i].setAlpha(0);
                // Cleared on every pass so a finger that slid off a button no longer counts; it is
                // set again below if the point is still inside Save or Cancel.
                this.pendingAction = null;
                if (xt >= this.level1Options[i].getX() && yt >= this.level1Options[i].getY() &&
                        xt <= this.level1Options[i].getX() + this.level1Options[i].getWidth() &&
                        yt <= this.level1Options[i].getY() + this.level1Options[i].getHeight()
                ) {
                    this.difficulty1 = i;
                    if (e.isActionDown())
                        this.activity.hapticFeedback.vibrate(50);
                }
                if (xt >= this.level2Options[i].getX() && yt >= this.level2Options[i].getY() &&
                        xt <= this.level2Options[i].getX() + this.level2Options[i].getWidth() &&
                        yt <= this.level2Options[i].getY() + this.level2Options[i].getHeight()
                ) {
                    this.difficulty2 = i;
                    if (e.isActionDown())
                        this.activity.hapticFeedback.vibrate(50);
                }
            }
            // When the point hit no option, the previous working choice is lit again, so dragging
            // across empty space keeps the selection.
            this.level1Options[this.difficulty1].setAlpha(1);
            this.level2Options[this.difficulty2].setAlpha(1);
            if (xt >= this.saveButton.getX() && yt >= this.saveButton.getY() &&
                    xt <= this.saveButton.getX() + this.saveButton.getWidth() &&
                    yt <= this.saveButton.getY() + this.saveButton.getHeight()
            ) {
                // Unlit draws the button as pressed until the finger lifts.
                this.saveButton.setLit(false);
                this.pendingAction = 1;
                if (e.isActionDown())
                    this.activity.hapticFeedback.vibrate(50);
            }
            if (xt >= this.cancelButton.getX() && yt >= this.cancelButton.getY() &&
                    xt <= this.cancelButton.getX() + this.cancelButton.getWidth() &&
                    yt <= this.cancelButton.getY() + this.cancelButton.getHeight()
            ) {
                this.cancelButton.setLit(false);
                this.pendingAction = 2;
                if (e.isActionDown())
                    this.activity.hapticFeedback.vibrate(50);
            }
        }
        if (e.isActionUp()) {
            // Both buttons are relit on release whether or not an action fires.
            this.saveButton.setLit(true);
            this.cancelButton.setLit(true);
            if (this.pendingAction != null) {
                if (this.pendingAction == 1) {
                    // The action fires only if the finger lifts inside the same button that was
                    // pending, so sliding off Save before lifting drops the press.
                    if (xt >= this.saveButton.getX() && yt >= this.saveButton.getY() &&
                            xt <= this.saveButton.getX() + this.saveButton.getWidth() &&
                            yt <= this.saveButton.getY() + this.saveButton.getHeight()
                    ) {
                        // Preferences are written only when at least one row differs from what
                        // show() loaded.
                        if (this.difficulty1 != this.savedDifficulty1 || this.difficulty2 != this.savedDifficulty2) {
                            PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putInt("GAMEPLAY_DIFFICULTY_1", this.difficulty1).apply();
                            PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putInt("GAMEPLAY_DIFFICULTY_2", this.difficulty2).apply();
                        }
                        hide();
                        // Returning here skips the option check below, so a Save or Cancel release
                        // never alters a choice.
                        return true;
                    }
                }
                if (this.pendingAction == 2) {
                    if (xt >= this.cancelButton.getX() && yt >= this.cancelButton.getY() &&
                            xt <= this.cancelButton.getX() + this.cancelButton.getWidth() &&
                            yt <= this.cancelButton.getY() + this.cancelButton.getHeight()
                    ) {
                        hide();
                        return true;
                    }
                }
            }
            // A release that fired no action re-runs the option hit test at the lifting point,
            // without vibration, and lights the resulting choice.
            for (int i = 0; i < 3; i++) {
                this.level1Options[i].setAlpha(0);
                this.level2Options[i].setAlpha(0);
                if (xt >= this.level1Options[i].getX() && yt >= this.level1Options[i].getY() &&
                        xt <= this.level1Options[i].getX() + this.level1Options[i].getWidth() &&
                        yt <= this.level1Options[i].getY() + this.level1Options[i].getHeight()
                ) {
                    this.difficulty1 = i;
                }
                if (xt >= this.level2Options[i].getX() && yt >= this.level2Options[i].getY() &&
                        xt <= this.level2Options[i].getX() + this.level2Options[i].getWidth() &&
                        yt <= this.level2Options[i].getY() + this.level2Options[i].getHeight()
                ) {
                    this.difficulty2 = i;
                }
            }
            this.level1Options[this.difficulty1].setAlpha(1);
            this.level2Options[this.difficulty2].setAlpha(1);
        }
        // Every touch is consumed, so nothing under the dialog reacts while it is shown.
        return true;
    }
}
