package purchase;

import java.util.HashMap;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.HorizontalAlign;

import app.widget.LabeledTile;
import ru.rh1.thousand.MainActivity;
import ru.rh1.thousand.R;

/**
 * Full version notice and purchase dialog. Each scene it is shown on gets one popup, made on first
 * use and attached to that scene. While a popup shows it takes the scene's touches; closing gives
 * them to the listener the caller passed in and puts the screen state back.
 *
 * Modes: 2 notice (OK), 3 buy the full version (Buy / Cancel), 4 an option needs the full version
 * (Buy / Cancel). A refused purchase turns the popup into a message with OK.
 */
public class PurchaseDialog {

	private final MainActivity activity;
	/**
	 * One popup per scene, made on first use and kept for the life of the dialog; entries are
	 * never removed.
	 */
	private final HashMap<Scene, Popup> popups = new HashMap<>();

	/**
	 * popup now shown, null while closed
	 */
	private Popup current;
	/**
	 * event posted when the notice closes; null posts nothing
	 */
	private String event;
	private IOnSceneTouchListener returnTo;
	private Scene scene;
	/**
	 * screen state saved while the dialog is shown
	 */
	private int savedState;

	public PurchaseDialog(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Limited version notice with OK; closing it posts the event.
	 */
	public void showNotice(String event, IOnSceneTouchListener returnTo, int mode, Scene scene) {
		open(event, returnTo, mode, scene, this.activity.getString(R.string.purchase_notice),
				this.activity.getString(R.string.btn_ok), null);
	}

	/**
	 * Purchase offer with Buy and Cancel: mode 3 the full version, mode 4 an option that needs it.
	 */
	public void showDialog(String event, IOnSceneTouchListener returnTo, int mode, Scene scene) {
		String message;
		if (mode == 4)
			message = this.activity.getString(R.string.purchase_option_locked);
		else
			message = this.activity.getString(R.string.purchase_notice);
		open(event, returnTo, mode, scene, message,
				this.activity.getString(R.string.btn_buy), this.activity.getString(R.string.btn_cancel));
	}

	/**
	 * Closes the dialog and posts the event it was shown with, if any.
	 */
	public void close() {
		// Closing an already closed dialog does nothing and posts no event.
		if (this.current == null) return;
		// Copied first because hidePopup clears the event.
		String pending = this.event;
		hidePopup();
		if (pending != null)
			this.activity.gameHandler.sendDelayed(pending, 0, 0, 0);
	}

	/**
	 * Closes the dialog without posting anything.
	 */
	public void reset() {
		if (this.current == null) return;
		hidePopup();
	}

	/**
	 * The popup that shows the purchase result message (screen state 12).
	 */
	public Popup getMessageDialog() {
		// Null while the dialog is closed.
		return this.current;
	}

	private void open(String event, IOnSceneTouchListener returnTo, int mode, Scene scene, String message, String okLabel, String cancelLabel) {
		Popup popup = this.popups.get(scene);
		if (popup == null) {
			popup = new Popup(scene);
			this.popups.put(scene, popup);
		}
		// The state is saved only when nothing is shown yet. When one popup replaces another, the
		// state from before the first stays, not the dialog's own 10.
		if (this.current == null) {
			// SpecialOfferDialog sets 10 itself before it calls, right after it has shown the
			// menu, whose state is 1.
			this.savedState = (this.activity.screenState == 10) ? 1 : this.activity.screenState;
		} else if (this.current != popup) {
			this.current.setVisible(false);
		}
		this.event = event;
		this.returnTo = returnTo;
		this.scene = scene;
		this.current = popup;
		popup.show(mode, this.activity.getString(R.string.purchase_title), message, okLabel, cancelLabel);
		// Set after show, so the saved state is never 10.
		this.activity.screenState = 10;
	}

	private void hidePopup() {
		this.current.setVisible(false);
		this.current = null;
		this.event = null;
		// The listener goes back to the scene the dialog was last opened on.
		this.scene.setOnSceneTouchListener(this.returnTo);
		this.activity.screenState = this.savedState;
	}

	/**
	 * Buy: asks the billing manager. When the full version is still not paid, the popup shows why
	 * with OK only.
	 */
	private void buy() {
		// On success close posts the pending event. On failure the same popup switches to mode 5,
		// whose OK only resets, so the event is dropped.
		if (this.activity.dataLoader.purchaseFullVersion()) {
			close();
			return;
		}
		this.current.show(5, this.activity.getString(R.string.purchase_title),
				this.activity.getString(R.string.purchase_unavailable), this.activity.getString(R.string.btn_ok), null);
		this.activity.screenState = 12;
	}

	/**
	 * One scene's popup: frame, header, message and one or two buttons.
	 */
	public class Popup extends Rectangle implements IOnSceneTouchListener {
		private final Scene scene;
		private final Rectangle panel;
		private final Rectangle frame;
		private final Sprite frameImage;
		private final Rectangle header;
		private final Text title;
		private final Text message;
		private final LabeledTile okButton;
		private final LabeledTile cancelButton;
		/**
		 * 2 notice, 3 and 4 purchase offer, 5 purchase result message
		 */
		private int mode;

		private Popup(Scene scene) {
			// 800x460 at (560, 310) is centred on a 1920x1080 screen: 560 + 400 = 960 and 310 +
			// 230 = 540.
			super(560, 310, 800, 460, activity.getVertexBufferObjectManager());
			this.scene = scene;

			this.setVisible(false);
			this.setZIndex(100);
			this.setColor(0, 0, 0, 1);

			this.panel = new Rectangle(0, 0, this.getWidth(), this.getHeight(), activity.getVertexBufferObjectManager());
			this.panel.setColor(0.27450982f, 0.27450982f, 0.27450982f, 1);
			this.panel.setZIndex(100);

			// A 3840x2160 dimming layer centred on the popup covers the whole screen behind it.
			Rectangle semi = new Rectangle(-1920, -1080, 3840, 2160, activity.getVertexBufferObjectManager());
			semi.setColor(0, 0, 0, 0.4f);
			semi.setZIndex(90);

			// The frame extends 28 px past each edge and only holds the frame picture.
			this.frame = new Rectangle(-28, -28, this.getWidth() + 56, this.getHeight() + 56, activity.getVertexBufferObjectManager());
			this.frame.setColor(0, 0, 0, 0);
			this.frame.setZIndex(95);
			this.frameImage = activity.tableView.createTrickFrameSprite();
			this.frameImage.setSize(this.frame.getWidth(), this.frame.getHeight());
			this.frameImage.setY(12);
			this.frame.attachChild(this.frameImage);

			this.attachChild(this.panel);
			this.attachChild(semi);
			this.attachChild(this.frame);
			// Sorted so the dimming layer (90) lies under the frame (95), and both lie under the
			// panel (100).
			this.sortChildren();

			this.header = new Rectangle(0, 0, this.getWidth(), 70, activity.getVertexBufferObjectManager());
			this.header.setColor(0.9019608f, 0.9019608f, 0.9019608f, 1);
			this.panel.attachChild(this.header);

			// The blank strings reserve the capacity of the title and the message.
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

			// The buttons sit 10 px either side of the middle, taking a button as 275 wide: with
			// 800, OK at x 410 and Cancel at 115; both at y 460 - 125 = 335.
			this.okButton = new LabeledTile(this.getWidth() / 2 + 10, this.getHeight() - 95 - 30, "                                  ", activity);
			this.panel.attachChild(this.okButton);

			this.cancelButton = new LabeledTile(this.getWidth() / 2 - 275 - 10, this.getHeight() - 95 - 30, "                                  ", activity);
			this.panel.attachChild(this.cancelButton);

			scene.attachChild(this);
		}

		/**
		 * Hides the purchase result message and gives the scene back.
		 */
		public void hide() {
			// Uses reset, so no event is posted.
			PurchaseDialog.this.reset();
		}

		private void show(int mode, String titleText, String messageText, String okLabel, String cancelLabel) {
			this.mode = mode;
			this.title.setText(titleText);
			this.message.setText(messageText);
			// The popup is 60 px wider than the message, and at least wide enough for two buttons.
			this.setWidth(Math.max(this.message.getWidth() + 60, 2 * 275 + 80));

			this.header.setWidth(this.getWidth());
			this.title.setX(this.getWidth() / 2 - this.title.getWidth() / 2);
			this.message.setX(this.getWidth() / 2 - this.message.getWidth() / 2);

			this.okButton.setLabel(okLabel);
			this.okButton.setLit(true);
			this.cancelButton.setLit(true);
			if (cancelLabel == null) {
				// A single button sits in the middle.
				this.cancelButton.setVisible(false);
				// The single button's left edge is at width / 2 - 137.5.
				this.okButton.moveX(this.getWidth() / 2 - 275 / 2f);
			} else {
				this.cancelButton.setVisible(true);
				this.cancelButton.setLabel(cancelLabel);
				this.cancelButton.moveX(this.getWidth() / 2 - 275 - 10);
				this.okButton.moveX(this.getWidth() / 2 + 10);
			}

			// Centred again after the width change: a 630 wide popup goes to x 645.
			this.setX(960 - this.getWidth() / 2);
			this.setY(540 - this.getHeight() / 2);

			this.panel.setWidth(this.getWidth());
			this.panel.setHeight(this.getHeight());
			this.frame.setWidth(this.getWidth() + 56);
			this.frame.setHeight(this.getHeight() + 56);
			this.frameImage.setSize(this.frame.getWidth(), this.frame.getHeight());

			this.setVisible(true);
			// Sorted so the popup's z-index of 100 puts it above the scene's other children.
			this.scene.sortChildren();
			// Touches now go only to this popup until the dialog closes.
			this.scene.setOnSceneTouchListener(this);
		}

		/**
		 * The buttons live in the panel, which sits at (0, 0) in the popup, so popup-local
		 * coordinates fit. A hidden Cancel is never hit.
		 */
		private boolean isHit(LabeledTile button, float px, float py) {
			return button.isVisible() && px >= button.getX() && py >= button.getY() &&
					px <= button.getX() + button.getWidth() && py <= button.getY() + button.getHeight();
		}

		@Override
		public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
			// translate coordinates to remove parent
			float px = pSceneTouchEvent.getX() - this.getX();
			float py = pSceneTouchEvent.getY() - this.getY();

			if (pSceneTouchEvent.isActionDown()) {
				if (isHit(this.okButton, px, py)) {
					this.okButton.setLit(false);
					activity.hapticFeedback.vibrate(50);
					return true;
				}
				if (isHit(this.cancelButton, px, py)) {
					this.cancelButton.setLit(false);
					activity.hapticFeedback.vibrate(50);
					return true;
				}
			}

			// Any release lights both buttons again. An action runs only when the release lands on
			// a button, whichever button was pressed.
			if (pSceneTouchEvent.isActionUp()) {
				this.okButton.setLit(true);
				this.cancelButton.setLit(true);

				if (isHit(this.okButton, px, py)) {
					// Modes 3 and 4 buy, mode 5 closes without posting, and the notice (2) closes
					// and posts its event.
					if (this.mode == 3 || this.mode == 4)
						PurchaseDialog.this.buy();
					else if (this.mode == 5)
						PurchaseDialog.this.reset();
					else
						PurchaseDialog.this.close();
					return true;
				}
				if (isHit(this.cancelButton, px, py)) {
					PurchaseDialog.this.close();
					return true;
				}
			}
			// The popup is modal: touches elsewhere are taken too.
			return true;
		}
	}
}
