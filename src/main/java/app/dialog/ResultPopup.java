/*
 * Runs a reusable two-button modal popup hosted on whichever scene is passed in, sized to fit its
 * message. The constructor builds the node tree once with blank labels. show sets the header,
 * message and button labels, stores one payload for OK and one for cancel, widens the popup to the
 * message, re-centres everything and takes over the host scene's touch listener. onSceneTouchEvent
 * dims tiles on press and acts on release. On the table scene it also serves the score, stats and
 * menu buttons. OK handles codes 10069 and 10070 locally and otherwise sends its payload, while
 * cancel sends its payload only for other codes.
 */
package app.dialog;

import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.HorizontalAlign;

import app.widget.LabeledTile;
import ru.rh1.thousand.MainActivity;

public class ResultPopup extends Rectangle
implements IOnSceneTouchListener {

	/**
	 * Stays null until the constructor's last steps, so nothing before that point may read it.
	 */
	private MainActivity activity = null;

	/**
	 * The host scene; hide and the touch handler compare it with tableScene and boardScene to
	 * decide which listener to restore and which extra buttons to test.
	 */
	private final Scene scene;

	/**
	 * Kept as fields because show resizes and repositions them for each message.
	 */
	private final Rectangle panel;
	private final Rectangle frame;
	private final Sprite sprite;
	private final Rectangle headerBar;
	private final Text titleText;
	private final Text messageText;

	private final LabeledTile okButton;
	private final LabeledTile cancelButton;

	/**
	 * Two independent payloads: the pending one is sent on OK, the alternate one on cancel; show
	 * always resets both arguments to 0.
	 */
	private String pendingMessage;
	private int    pendingCode;
	private int    pendingArg;
	private String alternateMessage;
	private int    alternateCode;
	private int    alternateArg;

	public ResultPopup(MainActivity activity, Scene scene) {
		super(560f, 360f, 800f, 360f, activity.getVertexBufferObjectManager());
		this.scene = scene;
		this.setVisible(false);
		this.setZIndex(100);
		this.setColor(0f, 0f, 0f, 1f);

		// panel
		panel = new Rectangle(0f, 0f, this.getWidth(), this.getHeight(), activity.getVertexBufferObjectManager());
		panel.setColor(0.27450982f, 0.27450982f, 0.27450982f, 1f);
		panel.setZIndex(100);

		Entity dimmer = new Rectangle(-1920f, -1080f, 3840f, 2160f, activity.getVertexBufferObjectManager());
		dimmer.setColor(0f, 0f, 0f, 0.4f);
		dimmer.setZIndex(90);

		frame = new Rectangle(-28f, -28f, this.getWidth() + 56f, this.getHeight() + 56f, activity.getVertexBufferObjectManager());
		frame.setColor(0f, 0f, 0f, 0f);
		frame.setZIndex(95);

		sprite = activity.tableView.createTrickFrameSprite();
		sprite.setSize(frame.getWidth(), frame.getHeight());
		sprite.setY(12);

		frame.attachChild(sprite);
		this.attachChild(panel);
		this.attachChild(dimmer);
		this.attachChild(frame);
		this.sortChildren();

		// header bar
		headerBar = new Rectangle(0f, 0f, this.getWidth(), 70f, activity.getVertexBufferObjectManager());
		headerBar.setColor(0.9019608f, 0.9019608f, 0.9019608f, 1f);
		panel.attachChild(headerBar);

		// Blank placeholders like this one reserve the Text character buffer that later setText
		// calls must fit in.
		titleText = new Text(0f, 0f, activity.tableView.textFont, "                                                                    ", activity.getVertexBufferObjectManager());
		titleText.setScale(0.8f);
		titleText.setColor(0.11764706f, 0.11764706f, 0.11764706f);
		titleText.setY((headerBar.getHeight() / 2f) - (titleText.getHeight() / 2f));
		panel.attachChild(titleText);

		messageText = new Text(0f, 125f, activity.tableView.textFont, "                                                                                                                                                                ", activity.getVertexBufferObjectManager());
		messageText.setScale(0.9f);
		messageText.setHorizontalAlign(HorizontalAlign.CENTER);
		panel.attachChild(messageText);

		okButton = new LabeledTile((this.getWidth() / 2f) + 10f, this.getHeight() - 95f - 30f, "                                  ", activity);
		panel.attachChild(okButton);

		cancelButton = new LabeledTile((this.getWidth() / 2f) - 275f - 10f, this.getHeight() - 95f - 30f, "                                  ", activity);
		panel.attachChild(cancelButton);

		this.activity = activity;
		scene.attachChild(this);
	}

	public void hide() {
		this.setVisible(false);
		// Only these two host scenes get a listener restored here; for any other host, no listener
		// is set by hide.
		if (scene.equals(this.activity.tableScene))  this.activity.tableScene.setOnSceneTouchListener(this.activity);
		if (scene.equals(this.activity.boardScene))  this.activity.boardScene.setOnSceneTouchListener(this.activity.boardController);
	}

	public void show(String header, String message, String buttonOk, String buttonCancel, String payloadOk, int commandOk, String payloadCancel, int commandCancel) {
		pendingMessage = payloadOk;
		pendingCode    = commandOk;
		pendingArg     = 0;
		alternateMessage = payloadCancel;
		alternateCode    = commandCancel;
		alternateArg     = 0;

		titleText.setText(header);
		messageText.setText(message);
		// The width follows the message, so a message 500 wide gives a 560-wide popup; the height
		// stays 360.
		this.setWidth(messageText.getWidth() + 60f);

		headerBar.setWidth(this.getWidth());
		titleText.setX((this.getWidth() / 2f) - (titleText.getWidth() / 2f));
		messageText.setX((this.getWidth() / 2f) - (messageText.getWidth() / 2f));

		okButton.setLabel(buttonOk);
		cancelButton.setLabel(buttonCancel);
		// Tile positions are recomputed from the new width: at 560, cancel goes to 280 - 285 = -5
		// and OK to 290.
		cancelButton.moveX((this.getWidth() / 2f) - 275f - 10f);
		okButton.moveX((this.getWidth() / 2f) + 10f);

		// With a 500-wide message, x = 960 - 250 - 40 = 670, and y = 540 - 180 = 360, since the
		// height is unchanged.
		this.setX(960f - (messageText.getWidth() / 2f) - 40f);
		this.setY(540f - (this.getHeight() / 2f));

		this.setVisible(true);
		this.setZIndex(110);
		// The panel and frame are resized to the new width, with the frame keeping its 28-unit
		// margin on every side.
		panel.setPosition(0f, 0f);
		panel.setWidth(this.getWidth());
		panel.setHeight(this.getHeight());

		frame.setPosition(-28f, -28f);
		frame.setWidth(this.getWidth() + 56f);
		frame.setHeight(this.getHeight() + 56f);

		sprite.setSize(frame.getWidth(), frame.getHeight());

		// Re-sorts the popup's own children so the dimmer, frame and panel keep their draw order
		// after resizing.
		this.sortChildren();
		this.setVisible(true);
		this.setZIndex(100);

		// Sorting the host scene applies the popup's z against its siblings; the listener swap
		// then holds until hide.
		scene.sortChildren();
		scene.setOnSceneTouchListener(this);
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pTouchEvent) {
		float lx = pTouchEvent.getX() - this.getX();
		float ly = pTouchEvent.getY() - this.getY();

		if (pTouchEvent.isActionDown()) {
			if (okButton.isVisible() && (lx >= okButton.getX()) && (ly >= okButton.getY()) &&
					(lx <= okButton.getX() + okButton.getWidth()) && (ly <= okButton.getY() + okButton.getHeight())) {
				okButton.setLit(false);
				this.activity.hapticFeedback.vibrate(50);
				return true;
			}

			if (cancelButton.isVisible() && (lx >= cancelButton.getX()) && (ly >= cancelButton.getY()) &&
					(lx <= cancelButton.getX() + cancelButton.getWidth()) && (ly <= cancelButton.getY() + cancelButton.getHeight())) {
				cancelButton.setLit(false);
				this.activity.hapticFeedback.vibrate(50);
				return true;
			}

			// The table's buttons exist only on the table scene, so on any other host, presses
			// outside the two tiles are not consumed.
			if (scene.equals(this.activity.tableScene)) {
				if ((pTouchEvent.getX() >= this.activity.tableView.getScoreButton().getX()) && (pTouchEvent.getY() >= this.activity.tableView.getScoreButton().getY()) &&
						(pTouchEvent.getX() <= this.activity.tableView.getScoreButton().getX() + this.activity.tableView.getScoreButton().getWidth()) && (pTouchEvent.getY() <= this.activity.tableView.getScoreButton().getY() + this.activity.tableView.getScoreButton().getHeight())) {
					this.activity.tableView.getScoreButton().setState(2);
					this.activity.hapticFeedback.vibrate(50);
					return true;
				}

				if ((pTouchEvent.getX() >= this.activity.tableView.getStatsButton().getX()) && (pTouchEvent.getY() >= this.activity.tableView.getStatsButton().getY()) &&
						(pTouchEvent.getX() <= this.activity.tableView.getStatsButton().getX() + this.activity.tableView.getStatsButton().getWidth()) && (pTouchEvent.getY() <= this.activity.tableView.getStatsButton().getY() + this.activity.tableView.getStatsButton().getHeight())) {
					this.activity.tableView.getStatsButton().setState(2);
					this.activity.hapticFeedback.vibrate(50);
					return true;
				}

				if ((pTouchEvent.getX() >= this.activity.tableView.getMenuButton().getX()) && (pTouchEvent.getY() >= this.activity.tableView.getMenuButton().getY()) &&
						(pTouchEvent.getX() <= this.activity.tableView.getMenuButton().getX() + this.activity.tableView.getMenuButton().getWidth()) && (pTouchEvent.getY() <= this.activity.tableView.getMenuButton().getY() + this.activity.tableView.getMenuButton().getHeight())) {
					this.activity.tableView.getMenuButton().setState(2);
					this.activity.hapticFeedback.vibrate(50);
					return true;
				}
			}
		}

		if (pTouchEvent.isActionUp()) {
			okButton.setLit(true);
			cancelButton.setLit(true);
			// On release the score, settings and board buttons are reset to state 1.
			this.activity.tableView.getScoreButton().setState(1);
			this.activity.tableView.getStatsButton().setState(1);
			this.activity.tableView.getMenuButton().setState(1);

			if (scene.equals(this.activity.tableScene)) {
				// Score
				if ((pTouchEvent.getX() >= this.activity.tableView.getScoreButton().getX()) && (pTouchEvent.getY() >= this.activity.tableView.getScoreButton().getY()) &&
						(pTouchEvent.getX() <= this.activity.tableView.getScoreButton().getX() + this.activity.tableView.getScoreButton().getWidth()) && (pTouchEvent.getY() <= this.activity.tableView.getScoreButton().getY() + this.activity.tableView.getScoreButton().getHeight())) {
					this.activity.showScene(this.activity.scoreScene);
					this.activity.scoreLogPanel.rebuildRows();
					return true;
				}
				// Settings
				if ((pTouchEvent.getX() >= this.activity.tableView.getStatsButton().getX()) && (pTouchEvent.getY() >= this.activity.tableView.getStatsButton().getY()) &&
						(pTouchEvent.getX() <= this.activity.tableView.getStatsButton().getX() + this.activity.tableView.getStatsButton().getWidth()) && (pTouchEvent.getY() <= this.activity.tableView.getStatsButton().getY() + this.activity.tableView.getStatsButton().getHeight())) {
					this.activity.screenState = 15;
					this.activity.showScene(this.activity.statisticsScene);
					this.activity.statisticsScreen.showStats(this.activity.tableScene);
					return true;
				}
				// Layout
				if ((pTouchEvent.getX() >= this.activity.tableView.getMenuButton().getX()) && (pTouchEvent.getY() >= this.activity.tableView.getMenuButton().getY()) &&
						(pTouchEvent.getX() <= this.activity.tableView.getMenuButton().getX() + this.activity.tableView.getMenuButton().getWidth()) && (pTouchEvent.getY() <= this.activity.tableView.getMenuButton().getY() + this.activity.tableView.getMenuButton().getHeight())) {
					this.activity.showScene(this.activity.boardScene);
					this.activity.boardController.refresh();
					this.activity.screenState = 1;
					return true;
				}
			}

			// OK
			if (okButton.isVisible() && (lx >= okButton.getX()) && (ly >= okButton.getY()) &&
					(lx <= okButton.getX() + okButton.getWidth()) && (ly <= okButton.getY() + okButton.getHeight())) {
				this.hide();
				// Code 10069 clears queued gameHandler messages with what 0, stops the board
				// controller and finishes the activity; if finish throws, the process is killed
				// instead.
				if (pendingCode == 10069) {
					this.activity.gameHandler.removeMessages(0);
					this.activity.boardController.stop();
					try {
						this.activity.finish();
					} catch (Exception e) {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
					return true;
				}
				// Code 10070 sends "start_single", sets screenState to 2 and shows the table scene
				// instead of sending the stored payload.
				if (pendingCode == 10070) {
					this.activity.gameHandler.sendDelayed("start_single", 0, 0, 0L);
					this.activity.screenState = 2;
					this.activity.showScene(this.activity.tableScene);
					return true;
				}
				// Any other OK code sends the stored payload with zero delay, after hide has
				// restored the host's listener.
				this.activity.gameHandler.sendDelayed(pendingMessage, pendingCode, pendingArg, 0L);
				return true;
			}

			// CANCEL
			if (cancelButton.isVisible() && (lx >= cancelButton.getX()) && (ly >= cancelButton.getY()) &&
					(lx <= cancelButton.getX() + cancelButton.getWidth()) && (ly <= cancelButton.getY() + cancelButton.getHeight())) {
				this.hide();
				// Cancel with code 10069 or 10070 only hides the popup; other codes send the
				// alternate payload.
				if (alternateCode != 10069 && alternateCode != 10070) this.activity.gameHandler.sendDelayed(alternateMessage, alternateCode, alternateArg, 0L);
				return true;
			}
		}

		// Unconsumed: moves, and presses or releases that miss every tested button.
		return false;
	}

}
