/*
 * One-button message panel for the table scene. show sizes the panel to the message text, centres
 * the header, text and OK tile, and places the panel at the top or the vertical middle. It then
 * stores the action to post and takes the scene's touch listener. Touch-down only marks the
 * pressed control. Releasing over OK hides the dialog, which hands touches back to the activity,
 * and then posts the stored tag and values through sendDelayedMessage. Releases over the table
 * view's score and menu buttons switch scenes instead.
 */
package app.dialog;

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
 * One-button message box on the table scene. It stores an action tag and values and passes them
 * back through sendDelayedMessage when OK is released.
 */
public class MessageDialog extends Rectangle implements IOnSceneTouchListener {

	private final MainActivity activity;

	private final Rectangle panel;
	private final Rectangle shadowHolder;
	private final Sprite shadow;
	private final Rectangle headerRect;
	private final Text headerText;
	private final Text messageText;
	private final LabeledTile okButton;

	/**
	 * Set by show and passed unchanged when OK is released. showDefault always sets the mode to 0.
	 */
	private String actionTag;
	private int actionValue;
	private int actionExtra;
	private int actionMode;

	public MessageDialog (MainActivity activity) {
		// This starting size and position are replaced in show, which recomputes width, height, x
		// and y from the message.
		super (626, 360, 648, 360, activity.getVertexBufferObjectManager ());
		this.setVisible (false);
		this.setZIndex (100);
		this.setColor (0, 0, 0, 1.f);

		panel = new Rectangle (0, 0, this.getWidth (), this.getHeight (), activity.getVertexBufferObjectManager ());
		panel.setColor (70.f/255.f, 70.f/255.f, 70.f/255.f, 1.f);
		panel.setZIndex (100);

		// The dim layer is attached to the dialog, not the panel, and keeps this fixed size; show
		// does not resize it.
		Rectangle dimLayer = new Rectangle (-1920, -1080, 3840, 2160, activity.getVertexBufferObjectManager());
		dimLayer.setColor (0, 0, 0, .4f);
		dimLayer.setZIndex (90);

		shadowHolder = new Rectangle (-28, -28, this.getWidth ()+56, this.getHeight ()+56, activity.getVertexBufferObjectManager ());
		shadowHolder.setColor (0, 0, 0, 0.f);
		shadowHolder.setZIndex (95);

		shadow = activity.tableView.createTrickFrameSprite();
		shadow.setSize (shadowHolder.getWidth (), shadowHolder.getHeight ());
		shadow.setY (12.0f);
		shadowHolder.attachChild (shadow);

		this.attachChild (panel);
		this.attachChild (dimLayer);
		this.attachChild (shadowHolder);
		// Sorting draws the dim layer (90) and shadow (95) under the panel (100). Header, text and
		// OK tile are children of the panel and draw above it.
		this.sortChildren ();

		headerRect = new Rectangle (0, 0, this.getWidth (), 70, activity.getVertexBufferObjectManager ());
		headerRect.setColor (230/255.f, 230/255.f, 230/255.f, 1.f);
		panel.attachChild (headerRect);

		// AndEngine sizes a Text's character buffer from its initial string, so these runs of
		// spaces set how long a header and message setText can accept.
		headerText = new Text (0, 0, activity.tableView.textFont, "                                        ", activity.getVertexBufferObjectManager ());
		headerText.setColor (30/255.f, 30/255.f, 30/255.f);
		headerText.setScale (0.8f);
		headerText.setY (headerRect.getHeight ()/2-headerText.getHeight ()/2);
		panel.attachChild (headerText);

		messageText = new Text (0, 0, activity.tableView.textFont, "                                                                                                                                                                ", activity.getVertexBufferObjectManager ());
		messageText.setScale (0.9f);
		// The message's y is fixed here. show only changes its x and stacks the OK tile and the
		// panel height below it.
		messageText.setY (this.getHeight ()/2-messageText.getHeight ()*1.5f);
		messageText.setHorizontalAlign (HorizontalAlign.CENTER);
		panel.attachChild (messageText);

		//  Кнопки

		okButton = new LabeledTile (0, 0, activity.getString (R.string.btn_ok), activity);
		panel.attachChild (okButton);

		activity.tableScene.attachChild (this);
		this.activity = activity;
	}

	public void hide () {
		this.setVisible (false);
		activity.tableScene.setOnSceneTouchListener (activity);
	}

	/**
	 * Width is the message width plus 60, and x is 960 minus half the text width minus 40, which
	 * puts the panel's centre at x 950. For example, a 500 px message gives width 560 and x 670.
	 * The OK tile goes 40 px under the text, and the height ends 40 px under the tile.
	 */
	public void show (String header, String text, String tag, int value, int extra, int startMode, boolean isTop) {
		messageText.setText (text);
		this.setWidth (messageText.getWidth ()+60);

		headerText.setText (header);
		headerText.setX (this.getWidth ()/2-headerText.getWidth ()/2);
		messageText.setX (this.getWidth ()/2-messageText.getWidth ()/2);

		this.setX (960-messageText.getWidth ()/2-40);
		headerRect.setWidth (this.getWidth ());

		okButton.moveX (this.getWidth ()/2-okButton.getWidth ()/2);
		okButton.moveY (messageText.getY () + messageText.getHeight () + 40);
		// This sets the tile's final place in panel coordinates. The panel is reset to (0, 0)
		// below, so these match the dialog-relative coordinates the touch test uses.
		okButton.setPosition (this.getWidth ()/2-okButton.getWidth ()/2, messageText.getY () + messageText.getHeight () + 40);

		this.setHeight (okButton.getY ()+okButton.getHeight ()+40);
		float normalY = 540 - this.getHeight ()/2;
		// isTop pins the panel 50 px below the resolution policy's top offset; otherwise it is
		// centred on y 540.
		this.setY (isTop ? 50+activity.resolutionPolicy.getTopOffset () : normalY);

		this.setVisible (true);
		// z-index 110, together with re-sorting the table scene, puts this dialog above the bid
		// dialog's 100.
		this.setZIndex (110);
		panel.setPosition (0, 0);
		panel.setWidth (this.getWidth ());
		panel.setHeight (this.getHeight ());
		shadowHolder.setPosition (-28, -28);
		shadowHolder.setWidth (this.getWidth ()+56);
		shadowHolder.setHeight (this.getHeight ()+56);
		shadow.setSize (shadowHolder.getWidth (), shadowHolder.getHeight ());
		this.sortChildren ();
		activity.tableScene.sortChildren ();

		actionTag = tag;
		actionValue = value;
		actionExtra = extra;
		actionMode = startMode;

		// The listener is taken last, after layout and the stored action are both in place.
		activity.tableScene.setOnSceneTouchListener (this);
	}

	public void showDefault (String header, String text, String tag, int value, int extra, boolean isTop) {
		show (header, text, tag, value, extra, 0, isTop);
	}

	@Override
	public boolean onSceneTouchEvent (Scene scene, TouchEvent touchEvent) {
		final float eventXRelative = touchEvent.getX () - this.getX ();
		final float eventYRelative = touchEvent.getY () - this.getY ();

		if (touchEvent.isActionDown ()) {
			if (okButton.isVisible ()
					&& eventXRelative >= (float) okButton.getX () && eventYRelative >= (float) okButton.getY ()
					&&  eventXRelative <= (float) okButton.getX () + okButton.getWidth () && eventYRelative <= (float) okButton.getY () + okButton.getHeight ()) {

				okButton.setLit (false);
				activity.hapticFeedback.vibrate (50);
				return true;
			}

			else if (touchEvent.getX () >= activity.tableView.getScoreButton ().getX ()
					&& touchEvent.getY () >= activity.tableView.getScoreButton ().getY ()
					&& touchEvent.getX () <= activity.tableView.getScoreButton ().getX () + activity.tableView.getScoreButton ().getWidth ()
					&& touchEvent.getY () <= activity.tableView.getScoreButton ().getY () + activity.tableView.getScoreButton ().getHeight ()) {

				activity.tableView.getScoreButton ().setState (2);
				activity.hapticFeedback.vibrate (50);
				return true;
			}

			else if (touchEvent.getX () >= activity.tableView.getMenuButton ().getX ()
					&& touchEvent.getY () >= activity.tableView.getMenuButton ().getY ()
					&& touchEvent.getX () <= activity.tableView.getMenuButton ().getX () + activity.tableView.getMenuButton ().getWidth ()
					&& touchEvent.getY () <= activity.tableView.getMenuButton ().getY () + activity.tableView.getMenuButton ().getHeight ()) {

				activity.tableView.getMenuButton ().setState (2);
				activity.hapticFeedback.vibrate (50);
				return true;
			}
		}

		// Release resets every look first, then acts on the first match. A release that hits
		// nothing returns false.
		if (touchEvent.isActionUp ()) {
			okButton.setLit (true);
			activity.tableView.getScoreButton ().setState (1);
			activity.tableView.getMenuButton ().setState (1);

			if (touchEvent.getX () >= activity.tableView.getScoreButton ().getX ()
					&& touchEvent.getY () >= activity.tableView.getScoreButton ().getY ()
					&& touchEvent.getX () <= activity.tableView.getScoreButton ().getX () + activity.tableView.getScoreButton ().getWidth ()
					&& touchEvent.getY () <= activity.tableView.getScoreButton ().getY () + activity.tableView.getScoreButton ().getHeight ()) {

				activity.showScene (activity.scoreScene);
				activity.scoreLogPanel.rebuildRows();
				return true;
			}

			else if (touchEvent.getX () >= activity.tableView.getMenuButton ().getX ()
					&& touchEvent.getY () >= activity.tableView.getMenuButton ().getY ()
					&& touchEvent.getX () <= activity.tableView.getMenuButton ().getX () + activity.tableView.getMenuButton ().getWidth ()
					&& touchEvent.getY () <= activity.tableView.getMenuButton ().getY () + activity.tableView.getMenuButton ().getHeight ()) {

				activity.showScene (activity.boardScene);
				activity.boardController.refresh();
				activity.screenState = 1;
				return true;
			}

			else if (okButton.isVisible ()
					&& eventXRelative >= (float) okButton.getX () && eventYRelative >= (float) okButton.getY ()
					&&  eventXRelative <= (float) okButton.getX () + okButton.getWidth() && eventYRelative <= (float) okButton.getY () + okButton.getHeight ()) {

				// Hiding first restores the activity as touch listener before the stored message
				// is posted.
				this.hide ();
				activity.gameHandler.sendDelayedMessage(actionTag, actionValue, actionExtra, actionMode, 0);
				return true;
			}
		}

		return false;
	}
}
