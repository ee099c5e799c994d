/*
 * Shows a modal box on the board scene with a title, a message and two labeled tiles, and turns
 * taps on those tiles into command strings. The constructor builds the box hidden and attaches it
 * to the board scene, so activity.boardScene and activity.tableView must already exist. show()
 * fills in the texts, resizes the box, panel and frame to the message width, and centers the box.
 * It then takes over the scene's touch listener and saves the screen state. While shown,
 * onSceneTouchEvent dims a pressed tile and, on release over a tile, calls hide() to restore the
 * saved listener and state before sending that tile's action to the settings handler.
 */
package app.dialog2;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.HorizontalAlign;

import app.widget.LabeledTile;
import ru.rh1.thousand.MainActivity;

// Message (information and confirm) dialog
public class MessageDialog extends Rectangle implements IOnSceneTouchListener {
	private final Rectangle frame;
	private final Sprite frameImage;
	private final Rectangle header;
	private final Text title;
	private final Text message;
	private final LabeledTile okButton;
	private final LabeledTile cancelButton;
	private String okAction;
	private String cancelAction;
	private MainActivity activity = null;

	private final Rectangle panel;
	/**
	 * listener restored when the dialog is hidden
	 */
	private IOnSceneTouchListener previousListener;
	/**
	 * screen state saved while the dialog is shown
	 */
	private int savedMode;
	
	public MessageDialog(MainActivity activity) {
		// The 800x430 box starts at (560, 325), so its center falls at (960, 540).
		super(560, 325, 800, 430, activity.getVertexBufferObjectManager());
	
		this.setVisible(false);
		this.setZIndex(100);
		this.setColor(0, 0, 0, 1);
		
		// The panel, the dimming layer and the frame get z-indexes 100, 90 and 95, so the sort
		// below draws the dimming first, then the frame, with the panel on top.
		panel = new Rectangle(0, 0, this.getWidth(), this.getHeight(), activity.getVertexBufferObjectManager());	
			
		panel.setColor(0.27450982f, 0.27450982f, 0.27450982f, 1);
		panel.setZIndex(100);
		
		// The layer starts 1920 left of and 1080 above the box and spans 3840x2160, so it shades
		// everything within that reach of the box origin wherever the box is placed.
		Rectangle semi = new Rectangle(-1920, -1080, 3840, 2160, activity.getVertexBufferObjectManager());
		semi.setColor(0,0,0,0.4f);
		semi.setZIndex(90);
		
		// The frame reaches 28 past every edge of the box, which is why 56 is added to each size;
		// it is itself transparent and only carries the frame image, drawn 12 lower.
		this.frame = new Rectangle(-28, -28, this.getWidth() + 56, this.getHeight() + 56, activity.getVertexBufferObjectManager());
		this.frame.setColor(0, 0, 0, 0);
		this.frame.setZIndex(95);
		this.frameImage = activity.tableView.createTrickFrameSprite();
		this.frameImage.setSize(this.frame.getWidth(), this.frame.getHeight());
		this.frameImage.setY(12);
		this.frame.attachChild(this.frameImage);
		

        this.attachChild(panel);
		this.attachChild(semi);
		this.attachChild(this.frame);
		this.sortChildren();
		
		this.header = new Rectangle(0, 0, this.getWidth(), 70, activity.getVertexBufferObjectManager());
		this.header.setColor(0.9019608f, 0.9019608f, 0.9019608f, 1);			
		
		this.panel.attachChild(this.header);
			
		// In AndEngine, the length of the initial string fixes how many characters a Text can
		// hold, so this length bounds the titles that show() can set.
		this.title = new Text(0, 0, activity.tableView.textFont, "                                                                    ", activity.getVertexBufferObjectManager());
		this.title.setScale(0.8f);
		this.title.setColor(0.11764706f, 0.11764706f, 0.11764706f);	
		this.title.setY(this.header.getHeight() / 2 - this.title.getHeight() / 2);
			
		this.panel.attachChild(this.title);

		this.message = new Text(0, 125, activity.tableView.textFont, 
		"                                                                                                                                                                ", activity.getVertexBufferObjectManager());
		this.message.setScale(0.9f);
		this.message.setHorizontalAlign(HorizontalAlign.CENTER);
			
		this.panel.attachChild(this.message);

		// Both tiles sit at y = 430 - 95 - 30 = 305. OK starts 10 right of the center (x = 410)
		// and cancel starts 285 left of it (x = 115); show() recomputes both from the new width.
		this.okButton = new LabeledTile(this.getWidth() / 2  + 10, this.getHeight() - 95 - 30, "                                  ", activity);
		this.panel.attachChild(this.okButton);
			
		this.cancelButton = new LabeledTile(this.getWidth() / 2 - 275 - 10, this.getHeight() - 95 - 30, "                                  ", activity);
		this.panel.attachChild(this.cancelButton);

		this.activity = activity;
		this.activity.boardScene.attachChild(this);
	}
	
	/**
	 * Restores only what the latest show() saved; before any show() these are still the field
	 * defaults 0 and null.
	 */
	public void hide() {
		this.setVisible(false);
		this.activity.screenState = this.savedMode;
		this.activity.boardScene.setOnSceneTouchListener(this.previousListener);
	}
	
	/**
	 * @param title Message title
	 * @param message Message
	 * @param okLabel OK button label
	 * @param cancelLabel cancel button label
	 * @param okAction command sent when the OK button is pressed
	 * @param returnTouchListener board or other screen listener for back
	 */
	public void show(String title, String message, String okLabel, String cancelLabel, String okAction, IOnSceneTouchListener returnTouchListener) {
		
		this.okAction = okAction;
		this.cancelAction = "";
		
		this.title.setText(title);
		this.message.setText(message);
		// The width follows the message plus 30 on each side, while the height stays 430; a
		// 500-wide message gives a 560-wide box.
		this.setWidth(this.message.getWidth() + 60);
		
		this.header.setWidth(this.getWidth());
		this.title.setX(this.getWidth() / 2 - this.title.getWidth() / 2);
		this.message.setX(this.getWidth() / 2 - this.message.getWidth() / 2);
		
		this.okButton.setLabel(okLabel);
		this.cancelButton.setLabel(cancelLabel);
		this.cancelButton.moveX(this.getWidth() / 2 - 275 - 10);
		this.okButton.moveX(this.getWidth() / 2 + 10);

		// The box is width + 60 wide, so its center lands at 960 - w/2 - 40 + (w + 60)/2 = 950; a
		// 500-wide message gives x = 670.
		this.setX(960 - this.message.getWidth() / 2 - 40);
		this.setY(540 - this.getHeight() / 2);
		
		this.setVisible(true);		
		this.setZIndex(110);

		this.panel.setPosition(0, 0);
		this.panel.setWidth(this.getWidth());
		this.panel.setHeight(this.getHeight());

		// The frame is resized with the same 28 margin as in the constructor, and its image is
		// stretched to match.
		this.frame.setPosition(-28, -28);
		this.frame.setWidth(this.getWidth() + 56);
		this.frame.setHeight(this.getHeight() + 56);
		this.frameImage.setSize(this.frame.getWidth(), this.frame.getHeight());
        
		this.sortChildren();
		
		this.setVisible(true);		
		this.setZIndex(100);
		
		// The z-index is back at 100 when the board scene sorts, so 100 decides where the dialog
		// draws among the scene's children.
		this.activity.boardScene.sortChildren();
		this.activity.boardScene.setOnSceneTouchListener(this);
		
		// The listener restored by hide() is the one the caller passes in, not the one the scene
		// held before this call.
		this.previousListener = returnTouchListener;
		this.savedMode = this.activity.screenState;
		this.activity.screenState = 8;
	}	
		
	
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		// translate coordinates to remove parent
		float px = pSceneTouchEvent.getX() - this.getX();
		// The tiles are children of the panel, which sits at (0, 0) in the box, so box-relative
		// coordinates compare directly with the tile bounds; the edges count as hits.
		float py = pSceneTouchEvent.getY() - this.getY();
		
		// Unlit
		if (pSceneTouchEvent.isActionDown()) {
			// OK is tested first. A press on a visible tile dims it, vibrates for 50 and consumes
			// the event.
			if (this.okButton.isVisible()) {
				if (px >= this.okButton.getX() && py >= this.okButton.getY() && px <= this.okButton.getX() + this.okButton.getWidth() && py <= this.okButton.getY() + this.okButton.getHeight()) {
					this.okButton.setLit(false);
					this.activity.hapticFeedback.vibrate(50);
					return true;
				}
			}
			
			if (this.cancelButton.isVisible()) {
				if (px >= this.cancelButton.getX() && py >= this.cancelButton.getY() && px <= this.cancelButton.getX() + this.cancelButton.getWidth() && py <= this.cancelButton.getY() + this.cancelButton.getHeight()) {
					this.cancelButton.setLit(false);
					this.activity.hapticFeedback.vibrate(50);
					return true;
				}
			}
		}
		
		// Both tiles are re-lit on any release, so a press that slides off a tile does not leave
		// it dimmed.
		if (pSceneTouchEvent.isActionUp()) {
			// Lit
			this.okButton.setLit(true);
			this.cancelButton.setLit(true);
			
			if (this.okButton.isVisible()) {
				if (px >= this.okButton.getX() && py >= this.okButton.getY() && px <= this.okButton.getX() + this.okButton.getWidth() && py <= this.okButton.getY() + this.okButton.getHeight()) {
					// hide() runs before the send, so the listener and screen state are already
					// restored when the handler acts on the command.
					this.hide();
					this.activity.settingsHandler.sendMessage(this.okAction, 0);
					return true;
				}
			}
			
			if (this.cancelButton.isVisible()) {
				if (px >= this.cancelButton.getX() && py >= this.cancelButton.getY() && px <= this.cancelButton.getX() + this.cancelButton.getWidth() && py <= this.cancelButton.getY() + this.cancelButton.getHeight()) {
					this.hide();
					// Cancel sends cancelAction, which show() always resets to the empty string.
					this.activity.settingsHandler.sendMessage(this.cancelAction, 0);
					return true;
				}
			}			
		}		
		
		// Move events and touches outside both tiles are left to other handlers.
		return false;
	}
}
