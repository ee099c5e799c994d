/*
 * A modal deck picker showing four deck icons, with Save and Cancel. show reads the stored deck
 * from the default SharedPreferences, highlights it and routes all scene touches here. Touches
 * move the highlight and track a pressed button. Save with an unchanged deck, or Cancel, calls
 * close, which hands touches back to the settings controller and sets screenState to 3. Save with
 * a different deck only posts the number to settingsHandler and leaves the dialog open.
 * setOverlayVisible is the only member that shows or hides the loading overlay.
 */
package app.dialog2;

import android.preference.PreferenceManager;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;

import app.widget.LabeledTile;
import ru.rh1.thousand.MainActivity;
import ru.rh1.thousand.R;

/**
 * Modal picker for one of four deck graphics, numbered 1..4 and stored under
 * THOUSAND_DECK_GRAPHICS. Saving a different deck goes through the settings handler instead of
 * closing here.
 */
public class DeckSelectDialog extends Rectangle implements IOnSceneTouchListener {
    private final MainActivity activity;
    /**
     * Index i holds deck i+1. Only the selected deck's tile has alpha 1, which reveals its orange
     * fill as the highlight.
     */
    private final Rectangle[] deckButtons= new Rectangle[4];
    /**
     * 1-based and used as selectedDeck-1 to index deckButtons, so it must stay within 1..4.
     */
    private int selectedDeck= 1;
    /**
     * Deck read from preferences in show; Save compares against it to decide whether a change
     * needs sending.
     */
    private int savedDeck= 1;
    /**
     * 1 means Save, 2 means Cancel and null means nothing pressed; it is set on down or move and
     * checked on release.
     */
    private Integer pressedId= null;

    private final Rectangle loadingOverlay;
    private final LabeledTile saveButton;
    private final LabeledTile cancelButton;

    public DeckSelectDialog(MainActivity activity) {
        // The size is 1040x600. The touch handler subtracts getX() and the resolution offset, so
        // local coordinates equal the raw touch minus (440, 240) whatever the offset is.
        super(1320/3f -activity.resolutionPolicy.getOffsetX(), 720/3f -activity.resolutionPolicy.getOffsetY(), 3120/3f, 1800/3f, activity.getVertexBufferObjectManager());
        this.activity = activity;

        setVisible(false);
        setZIndex(100);
        setColor(0, 0, 0, 1);

        Rectangle body= new Rectangle(0, 0, getWidth(), getHeight(), activity.getVertexBufferObjectManager());
        body.setColor(0.274509804f, 0.274509804f, 0.274509804f, 1);
        body.setZIndex(100);

        // Dims the whole screen behind the dialog
        Rectangle dim= new Rectangle(-1920, -1080, 7680/2, 4320/2, activity.getVertexBufferObjectManager());
        dim.setColor(0,0,0,0.4f);
        dim.setZIndex(90);
        Rectangle shadow= new Rectangle(-84/3f, -84/3f, getWidth() +168/3f, getHeight() +168/3f, activity.getVertexBufferObjectManager());
        shadow.setColor(0,0,0,0);
        shadow.setZIndex(95);
        Sprite shadowSprite= activity.tableView.createTrickFrameSprite();
        shadowSprite.setSize(shadow.getWidth(), shadow.getHeight());
        shadowSprite.setY(36/3f);
        shadow.attachChild(shadowSprite);
        attachChild(body);
        attachChild(dim);
        attachChild(shadow);
        // Sorts only the three layers attached so far by z index: dim (90) below shadow (95) below
        // body (100). Later children are appended after them and draw on top.
        sortChildren();
        Rectangle header= new Rectangle(0,0, getWidth(), 210/3f, activity.getVertexBufferObjectManager());
        header.setColor(230/255f, 230/255f, 230/255f, 1);
        attachChild(header);

        Text titleText= new Text(0, 0, activity.tableView.textFont , activity.getString(R.string.deck_select), activity.getVertexBufferObjectManager());
        titleText.setColor(30/255f, 30/255f, 30/255f);
        titleText.setScale(.8f);
        titleText.setPosition(header.getWidth()/2-titleText.getWidth()/2, header.getHeight()/2-titleText.getHeight()/2);
        attachChild(titleText);

        for (int i=0; i < 4; i++) {
            // Integer arithmetic gives i*750/3 = 250i, so tile i spans x 250i+20 to 250i+270 and y
            // 90 to 440. Neighbours share an edge: x = 270 hits tiles 0 and 1, and the later loop
            // pass wins, selecting deck 2.
            deckButtons[i]= new Rectangle(i*750/3 +60/3,270/3,750/3,1050/3,activity.getVertexBufferObjectManager());
            deckButtons[i].setColor(247/255f, 174/255f, 42/255f,0);
            Sprite deckSprite= this.activity.tableView.createCardIcon(i);
            deckButtons[i].attachChild(deckSprite);
            attachChild(deckButtons[i]);
        }

        cancelButton= new LabeledTile(0,0, activity.getString(R.string.btn_cancel), activity);
        cancelButton.moveX(getWidth()/2 -cancelButton.getWidth() -45/3f);
        cancelButton.moveY(getHeight() -cancelButton.getHeight() -90/3f);
        attachChild(cancelButton);

        saveButton= new LabeledTile(getWidth()/2 +45/3f, cancelButton.getY(), activity.getString(R.string.btn_save),activity);
        attachChild(saveButton);

        // Attached last, so it covers every other child; it stays hidden until
        // setOverlayVisible(true), and neither show nor close changes it.
        loadingOverlay= new Rectangle(0,0,getWidth(), getHeight(), this.activity.getVertexBufferObjectManager());
        loadingOverlay.setColor(0,0,0,.7f);
        loadingOverlay.setVisible(false);
        Sprite loadingSpinner= this.activity.tableView.createHiddenSprite(3);
        loadingSpinner.setPosition(loadingOverlay.getWidth()/2 -loadingSpinner.getWidth()/2, loadingOverlay.getHeight()/2 -loadingSpinner.getHeight()/2);
        loadingOverlay.attachChild(loadingSpinner);
        Text loadingText= new Text(0,0, this.activity.tableView.textFont,activity.getString(R.string.loading_deck_graphics), this.activity.getVertexBufferObjectManager());
        loadingText.setScale(.8f);
        loadingText.setPosition(loadingOverlay.getWidth()/2 -loadingText.getWidth()/2, loadingSpinner.getY() +loadingSpinner.getHeight() +90/3f);
        loadingOverlay.attachChild(loadingText);
        attachChild(loadingOverlay);
    }

    /**
     * Leaves selectedDeck as it is; the next show re-reads it from preferences.
     */
    public void close() {
        setVisible(false);
        activity.screenState= 3;
        activity.boardScene.setOnSceneTouchListener(activity.boardController.settings);
    }

    public void show() {
        for (int i=0; i < 4; i++) {
            deckButtons[i].setAlpha(0);
        }
        // Defaults to 1 when nothing is stored. A stored value outside 1..4 would make the index
        // on the next line out of range.
        savedDeck= PreferenceManager.getDefaultSharedPreferences(activity).getInt("THOUSAND_DECK_GRAPHICS", 1);
        selectedDeck= savedDeck;
        deckButtons[selectedDeck-1].setAlpha(1);

        // From here every scene touch reaches this dialog until close installs the settings
        // listener again.
        activity.boardScene.setOnSceneTouchListener(this);
        setVisible(true);
    }

    public void setOverlayVisible(boolean visible) {
        loadingOverlay.setVisible(visible);
    }

    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent event) {
        // Converts the touch into dialog-local coordinates, the same space as the children's
        // getX/getY.
        float x = event.getX() - getX() - activity.resolutionPolicy.getOffsetX();
        float y = event.getY() - getY() - activity.resolutionPolicy.getOffsetY();

        if (event.isActionDown() || event.isActionMove()) {
            // Clears every highlight and, because it runs for all four tiles, leaves pressedId
            // null before the button tests below. A touch outside all tiles keeps the previous
            // selectedDeck. Vibration fires only on down, so dragging across tiles is silent.
            for (int i=0; i < 4; i++) {
                deckButtons[i].setAlpha(0);
                pressedId= null;
                if (x >= deckButtons[i].getX() && y >= deckButtons[i].getY() && x <= deckButtons[i].getX() + deckButtons[i].getWidth() && y <= deckButtons[i].getY()+deckButtons[i].getHeight()) {
                    selectedDeck= i+1;
                    if (event.isActionDown()) {
                        activity.hapticFeedback.vibrate(50);
                    }
                }
            }
            // Lights exactly one tile, the one for selectedDeck.
            deckButtons[selectedDeck -1].setAlpha(1);

            // setLit(false) gives the pressed look; the lit state is restored on release.
            if (x >= saveButton.getX() && y >= saveButton.getY() && x <= saveButton.getX() + saveButton.getWidth() && y <= saveButton.getY()+saveButton.getHeight()) {
                saveButton.setLit(false);
                pressedId= 1;
                if (event.isActionDown()) {
                    activity.hapticFeedback.vibrate(50);
                }
            }
            if (x >= cancelButton.getX() && y >= cancelButton.getY() && x <= cancelButton.getX() + cancelButton.getWidth() && y <= cancelButton.getY()+cancelButton.getHeight()) {
                cancelButton.setLit(false);
                pressedId= 2;
                if (event.isActionDown()) {
                    activity.hapticFeedback.vibrate(50);
                }
            }
        }
        // Restores both buttons' look on every release, whether or not an action follows.
        if (event.isActionUp()) {
            saveButton.setLit(true);
            cancelButton.setLit(true);

            // A button acts only if the release lands on the same button that the last down or
            // move marked; dragging off it cancels the press.
            if (pressedId != null) {
                if (pressedId == 1 && x >= saveButton.getX() && y >= saveButton.getY() && x <= saveButton.getX() + saveButton.getWidth() && y <= saveButton.getY()+saveButton.getHeight()) {
                    // For a new deck the number goes to settingsHandler and the dialog stays open,
                    // with savedDeck unchanged. The same deck just closes.
                    if (selectedDeck != savedDeck) {
                        activity.settingsHandler.sendMessage("save_selected_deck", selectedDeck);
                    } else {
                        close();
                    }
                    return true;
                }
                if (pressedId == 2 && x >= cancelButton.getX() && y >= cancelButton.getY() && x <= cancelButton.getX() + cancelButton.getWidth() && y <= cancelButton.getY()+cancelButton.getHeight()) {
                    close();
                    return true;
                }
            }

            // A release on a tile also selects it, so a tap without any move still picks a deck.
            // pressedId is not cleared here; the next down or move clears it.
            for (int i=0; i < 4; i++) {
                deckButtons[i].setAlpha(0);
                if (x >= deckButtons[i].getX() && y >= deckButtons[i].getY() && x <= deckButtons[i].getX() + deckButtons[i].getWidth() && y <= deckButtons[i].getY()+deckButtons[i].getHeight()) {
                    selectedDeck= i+1;
                }
            }
            deckButtons[selectedDeck-1].setAlpha(1);
        }
        // Every touch is consumed, so nothing beneath the dialog reacts while it is shown.
        return true;
    }
}
