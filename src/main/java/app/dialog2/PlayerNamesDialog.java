/*
 * Shows a fixed-size box listing the three player names, each beside a tappable slot, with one OK
 * tile below. show() saves the board scene's current touch listener and screen state and routes
 * touches here until hide() restores them. A press tints the slot under the finger or dims OK. A
 * release on OK hides the dialog, while a release on a slot opens the name input with that
 * player's current name. The name texts are handed out through getNameTexts so other code can
 * update the rows.
 */
package app.dialog2;

import java.util.ArrayList;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;

import app.widget.LabeledTile;
import ru.rh1.thousand.MainActivity;
import ru.rh1.thousand.R;

// Dialog for changing the player names
public class PlayerNamesDialog extends Rectangle implements IOnSceneTouchListener {
    private final ArrayList<Text> nameTexts = new ArrayList<>();
    private final ArrayList<Sprite> slots = new ArrayList<>();
    private final LabeledTile okButton;

	/**
	 * listener restored when the dialog is hidden
	 */
	private IOnSceneTouchListener previousListener;
	/**
	 * screen state saved while the dialog is shown
	 */
	private int savedMode;

    private final MainActivity activity;
	
	public PlayerNamesDialog(MainActivity activity) {
		// Without the resolution offset the 1000x550 box would be centered at (960, 540); the
		// touch handler compensates for the subtracted offset.
		super(460 - activity.resolutionPolicy.getOffsetX(), 265 - activity.resolutionPolicy.getOffsetY(), 1000, 550, activity.getVertexBufferObjectManager());
        this.activity = activity;

		this.setVisible(false);
		this.setZIndex(110);
		this.setColor(0,0,0, 1);

        Rectangle panel = new Rectangle(0, 0, this.getWidth(), this.getHeight(), activity.getVertexBufferObjectManager());
        panel.setColor(0.27450982f, 0.27450982f, 0.27450982f, 1);
        panel.setZIndex(100);

        Rectangle semi = new Rectangle(-1920, -1080, 3840, 2160, activity.getVertexBufferObjectManager());
        semi.setColor(0,0,0,0.4f);
        semi.setZIndex(90);

        Rectangle frame = new Rectangle(-28, -28, this.getWidth() + 56, this.getHeight() + 56, activity.getVertexBufferObjectManager());
        frame.setColor(0, 0, 0, 0);
        frame.setZIndex(95);
        Sprite frameImage = activity.tableView.createTrickFrameSprite();
        frameImage.setSize(frame.getWidth(), frame.getHeight());
        frameImage.setY(12);
        frame.attachChild(frameImage);

        this.attachChild(panel);
        this.attachChild(semi);
        this.attachChild(frame);
        this.sortChildren();

        Rectangle header = new Rectangle(0, 0, this.getWidth(), 70, activity.getVertexBufferObjectManager());
        header.setColor(0.9019608f, 0.9019608f, 0.9019608f, 1);

        this.attachChild(header);

        Text title = new Text(0, 0, activity.tableView.textFont, activity.getString(R.string.set_names), activity.getVertexBufferObjectManager());
		title.setColor(0.11764706f, 0.11764706f, 0.11764706f);
        title.setScale(0.8f);
		title.setPosition(header.getWidth() / 2 - title.getWidth() / 2, header.getHeight() / 2 - title.getHeight() / 2);

        this.attachChild(title);

        Text playerNameText;

        // The rows sit at y = 120, 220 and 320, and players are numbered from 1, so row i shows
        // player i + 1.
        for (int i = 0; i <3; i ++) {
		    playerNameText = new Text(30, 120 + i*100, activity.tableView.textFont,  "                                               ", activity.getVertexBufferObjectManager());
            playerNameText.setText(activity.gameHandler.state.getPlayerName(i + 1, activity));
            this.attachChild(playerNameText);
            nameTexts.add(playerNameText);
        }

        // Slot i lies in the same row as name i, at x = 1000 - 200 = 800 and 10 above the text.
        // The color set here is the idle tint that the touch handler restores.
        for (int i = 0; i < 3; i ++) {
            Sprite slot = activity.tableView.createHiddenSprite(6);
            slot.setPosition(this.getWidth() - 200, 110 + i*100);
            this.attachChild(slot);

            slot.setColor(1.0f, 0.827451f, 0.30588236f);
            slots.add(slot);
        }

        // OK sits at x = 500 - 137.5 = 362.5 and y = 550 - 125 = 425.
        okButton = new LabeledTile(this.getWidth() / 2 - 137.5f, this.getHeight() - 95 - 30, activity.getString(R.string.btn_ok), activity);
        this.attachChild(okButton);
	}

    /**
     * Returns the live list, untyped, in the same order as the players.
     */
    public ArrayList getNameTexts() {
        return nameTexts;
    }

    public void hide() {
        activity.screenState = this.savedMode;
        activity.boardScene.setOnSceneTouchListener(this.previousListener);
        this.setVisible(false);
    }

    /**
     * Unlike the message dialog, this saves whatever listener the scene holds at the moment of the
     * call.
     */
    public void show() {
        this.previousListener = activity.boardScene.getOnSceneTouchListener();
        activity.boardScene.setOnSceneTouchListener(this);
        this.savedMode = activity.screenState;
        activity.screenState = 13;
        this.setVisible(true);
    }


	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		// translate coordinates to remove parent
		float px = pSceneTouchEvent.getX() - this.getX() - activity.resolutionPolicy.getOffsetX();
		// The offset added to getX() cancels here, so px is always the touch x minus 460; a touch
		// at (1260, 400) gives (800, 135).
		float py = pSceneTouchEvent.getY() - this.getY() - activity.resolutionPolicy.getOffsetY();

		// Unlit
		if (pSceneTouchEvent.isActionDown() || pSceneTouchEvent.isActionMove()) {
            // Slots before the hit are reset to idle, and the first slot containing the point is
            // tinted and consumes the event. Slot edges do not count, while OK edges do.
            for (int i = 0; i < 3; i++) {
                if (px > slots.get(i).getX() && py > slots.get(i).getY() && px < slots.get(i).getX() + slots.get(i).getWidth() && py < slots.get(i).getY() + slots.get(i).getHeight()) {
                    slots.get(i).setColor(0.9411765f, 0.9411765f, 0.9411765f);
                    activity.hapticFeedback.vibrate(50);
                    return true;
                }

                slots.get(i).setColor(1.0f, 0.827451f, 0.30588236f);
            }

			// OK is tested only when no slot was hit, and it is re-lit whenever the pointer is
			// outside it.
			if (px >= okButton.getX() && py >= okButton.getY() && px <= okButton.getX() + okButton.getWidth() && py <= okButton.getY() + okButton.getHeight()) {
				okButton.setLit(false);
				activity.hapticFeedback.vibrate(50);
				return true;
			} else {
                okButton.setLit(true);
            }
		}
		
		// A release first returns every slot and the OK tile to their idle look, then acts on what
		// lies under the finger.
		if (pSceneTouchEvent.isActionUp()) {
            for (int i = 0; i < 3; i++) {
                slots.get(i).setColor(1.0f, 0.827451f, 0.30588236f);
            }
			// Lit
			okButton.setLit(true);
            if (px >= okButton.getX() && py >= okButton.getY() && px <= okButton.getX() + okButton.getWidth() && py <= okButton.getY() + okButton.getHeight()) {
                hide();
                return true;
            }
			for (int i = 0; i < 3; i++) {
                if (px > slots.get(i).getX() && py > slots.get(i).getY() && px < slots.get(i).getX() + slots.get(i).getWidth() && py < slots.get(i).getY() + slots.get(i).getHeight()) {
                    // ask for a new name (at most 25 characters) for player i + 1
                    activity.boardController.settings.nameInput.show((String) nameTexts.get(i).getText(), 25, "set_player_name", i+1);
                // The dialog stays open while the name input is shown.
                return true;
                }
            }
		}
		// Touches outside the slots and the OK tile are not consumed.
		return false;
	}
}
