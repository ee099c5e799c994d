/*
 * Runs a modal two-choice popup on the table scene, with a play button and a reshuffle button. The
 * constructor builds the whole node tree once and attaches it, hidden, to tableScene. show fills
 * in the message, stores the payload to dispatch on play and takes over the scene's touch
 * listener, and hide gives the listener back to the activity. While the popup is shown,
 * onSceneTouchEvent dims a button on press and acts on release: play sends the stored payload
 * through gameHandler, reshuffle sends a fixed "reshuffle" message, and the table's score, stats
 * and menu buttons stay usable and switch scenes.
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
import ru.rh1.thousand.R;

/**
 * The popup is itself a black 800x360 rectangle, and its children are laid out in its local
 * coordinates, so touch hit tests subtract the popup's position before comparing against them.
 */
public class ReshufflePopup extends Rectangle
implements IOnSceneTouchListener {

	/**
	 * Assigned only at the end of the constructor, which uses the activity parameter directly up
	 * to that point.
	 */
	private final MainActivity activity;

	private final Text messageText;

	private final LabeledTile playButton;
	private final LabeledTile reshuffleButton;

	/**
	 * Filled by show and replayed unchanged through gameHandler when play is released; show always
	 * resets pendingArg to 0.
	 */
	private String pendingMessage;
	private int    pendingCode;
	private int    pendingArg;

	public ReshufflePopup(MainActivity activity) {
		// The initial x of 560 plus half the width of 800 puts the popup's centre at x 960.
		super(560f, 360f, 800f, 360f, activity.getVertexBufferObjectManager());
		this.setVisible(false);
		this.setZIndex(100);
		this.setColor(0f, 0f, 0f, 1f);

		// panel
		Rectangle panel = new Rectangle(0f, 0f, this.getWidth(), this.getHeight(), activity.getVertexBufferObjectManager());
		panel.setColor(0.27450982f, 0.27450982f, 0.27450982f, 1f);
		panel.setZIndex(100);

		// Spans from -1920,-1080 over 3840x2160 in popup coordinates, so the 40% black dimmer
		// covers the screen wherever the popup is placed.
		Entity dimmer = new Rectangle(-1920f, -1080f, 3840f, 2160f, activity.getVertexBufferObjectManager());
		dimmer.setColor(0f, 0f, 0f, 0.4f);
		dimmer.setZIndex(90);

		// Extends 28 units past every edge of the popup, giving 856x416, and is transparent so
		// only its sprite shows.
		Rectangle frame = new Rectangle(-28f, -28f, this.getWidth() + 56f, this.getHeight() + 56f, activity.getVertexBufferObjectManager());
		frame.setColor(0f, 0f, 0f, 0f);
		frame.setZIndex(95);

		Sprite sprite = activity.tableView.createTrickFrameSprite();
		sprite.setSize(frame.getWidth(), frame.getHeight());
		sprite.setY(12);

		frame.attachChild(sprite);
		this.attachChild(panel);
		this.attachChild(dimmer);
		this.attachChild(frame);
		// Children were attached as panel, dimmer, frame, and this sort reorders them by z to
		// dimmer (90), frame (95), panel (100), so the panel draws on top.
		this.sortChildren();

		// header bar
		Rectangle headerBar = new Rectangle(0f, 0f, this.getWidth(), 70f, activity.getVertexBufferObjectManager());
		headerBar.setColor(0.9019608f, 0.9019608f, 0.9019608f, 1f);
		panel.attachChild(headerBar);

		Text titleText = new Text(0f, 0f, activity.tableView.textFont, activity.getString(R.string.reshuffle), activity.getVertexBufferObjectManager());
		titleText.setScale(0.8f);
		titleText.setColor(0.11764706f, 0.11764706f, 0.11764706f);
		// Centres the title in the 70-high header bar; the scaled text's reported size is used for
		// both axes.
		titleText.setY((headerBar.getHeight() / 2f) - (titleText.getHeight() / 2f));
		titleText.setX((this.getWidth() / 2f) - (titleText.getWidth() / 2f));
		panel.attachChild(titleText);

		// The AndEngine Text constructor sizes its character buffer from this initial string,
		// which caps how long a message show can later set.
		messageText = new Text(0f, 125f, activity.tableView.textFont, "                                                                                                                                                                ", activity.getVertexBufferObjectManager());
		messageText.setScale(0.9f);
		messageText.setHorizontalAlign(HorizontalAlign.CENTER);
		panel.attachChild(messageText);

		// Both tiles sit at y = 360 - 95 - 30 = 235; play's left edge is at 400 + 10 = 410 and
		// reshuffle's at 400 - 285 = 115.
		playButton = new LabeledTile((this.getWidth() / 2f) + 10f, this.getHeight() - 95f - 30f, activity.getString(R.string.btn_play), activity);
		panel.attachChild(playButton);

		reshuffleButton = new LabeledTile((this.getWidth() / 2f) - 275f - 10f, this.getHeight() - 95f - 30f, activity.getString(R.string.btn_reshuffle), activity);
		panel.attachChild(reshuffleButton);

		// Attached to the table scene at construction, so show only has to make the popup visible
		// and re-sort the scene.
		activity.tableScene.attachChild(this);

		this.activity = activity;
	}

	public void hide() {
		this.setVisible(false);
		// Hands scene touches back to the activity, undoing the listener swap that show made.
		this.activity.tableScene.setOnSceneTouchListener(this.activity);
	}

	public void show(String message, String payloadOk, int commandOk, boolean lowered) {
		// When lowered, y is 50 below the resolution policy's top offset; otherwise the popup
		// returns to the constructor's y of 360.
		if (lowered) this.setY(this.activity.resolutionPolicy.getTopOffset() + 50f); else this.setY(360f);
		pendingMessage = payloadOk;
		pendingCode    = commandOk;
		pendingArg     = 0;

		messageText.setText(message);
		// Re-centred after setText because the text width changes with the new message.
		messageText.setX((this.getWidth() / 2f) - (messageText.getWidth() / 2f));

		this.setVisible(true);
		this.setZIndex(100);

		// Re-sorting the scene applies the popup's z of 100 against its siblings so it draws above
		// the table.
		this.activity.tableScene.sortChildren();
		// From here until hide, every touch on the table scene is routed to this popup instead of
		// the activity.
		this.activity.tableScene.setOnSceneTouchListener(this);
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pTouchEvent) {
		// Converts the touch into popup-local coordinates for the popup's own buttons; the table
		// buttons below are tested in raw scene coordinates.
		float lx = pTouchEvent.getX() - this.getX();
		float ly = pTouchEvent.getY() - this.getY();

		// ACTION DOWN
		if (pTouchEvent.isActionDown()) {
			// A press inside a visible tile dims it and vibrates, but the action waits for the
			// release.
			if (playButton.isVisible() && (lx >= playButton.getX()) && (ly >= playButton.getY()) &&
					(lx <= playButton.getX() + playButton.getWidth()) && (ly <= playButton.getY() + playButton.getHeight())) {
				playButton.setLit(false);
				this.activity.hapticFeedback.vibrate(50);
				return true;
			}

			if (reshuffleButton.isVisible() && (lx >= reshuffleButton.getX()) && (ly >= reshuffleButton.getY()) &&
					(lx <= reshuffleButton.getX() + reshuffleButton.getWidth()) && (ly <= reshuffleButton.getY() + reshuffleButton.getHeight())) {
				reshuffleButton.setLit(false);
				this.activity.hapticFeedback.vibrate(50);
				return true;
			}

			// Score
			if ((pTouchEvent.getX() >= this.activity.tableView.getScoreButton().getX()) && (pTouchEvent.getY() >= this.activity.tableView.getScoreButton().getY()) &&
					(pTouchEvent.getX() <= this.activity.tableView.getScoreButton().getX() + this.activity.tableView.getScoreButton().getWidth()) && (pTouchEvent.getY() <= this.activity.tableView.getScoreButton().getY() + this.activity.tableView.getScoreButton().getHeight())) {
				this.activity.tableView.getScoreButton().setState(2);
				this.activity.hapticFeedback.vibrate(50);
				return true;
			}

			// Settings
			if ((pTouchEvent.getX() >= this.activity.tableView.getStatsButton().getX()) && (pTouchEvent.getY() >= this.activity.tableView.getStatsButton().getY()) &&
					(pTouchEvent.getX() <= this.activity.tableView.getStatsButton().getX() + this.activity.tableView.getStatsButton().getWidth()) && (pTouchEvent.getY() <= this.activity.tableView.getStatsButton().getY() + this.activity.tableView.getStatsButton().getHeight())) {
				this.activity.tableView.getStatsButton().setState(2);
				this.activity.hapticFeedback.vibrate(50);
				return true;
			}

			// Layout
			if ((pTouchEvent.getX() >= this.activity.tableView.getMenuButton().getX()) && (pTouchEvent.getY() >= this.activity.tableView.getMenuButton().getY()) &&
					(pTouchEvent.getX() <= this.activity.tableView.getMenuButton().getX() + this.activity.tableView.getMenuButton().getWidth()) && (pTouchEvent.getY() <= this.activity.tableView.getMenuButton().getY() + this.activity.tableView.getMenuButton().getHeight())) {
				this.activity.tableView.getMenuButton().setState(2);
				this.activity.hapticFeedback.vibrate(50);
				return true;
			}
		}

		// ACTION UP
		if (pTouchEvent.isActionUp()) {
			// Every release, wherever it lands, relights both tiles, so a press dragged off a tile
			// does not leave it dimmed.
			playButton.setLit(true);
			reshuffleButton.setLit(true);
			// The score, settings and board buttons are reset to state 1 on release.
			this.activity.tableView.getScoreButton().setState(1);
			this.activity.tableView.getStatsButton().setState(1);
			this.activity.tableView.getMenuButton().setState(1);

			// Score
			if ((pTouchEvent.getX() >= this.activity.tableView.getScoreButton().getX()) && (pTouchEvent.getY() >= this.activity.tableView.getScoreButton().getY()) &&
					(pTouchEvent.getX() <= this.activity.tableView.getScoreButton().getX() + this.activity.tableView.getScoreButton().getWidth()) && (pTouchEvent.getY() <= this.activity.tableView.getScoreButton().getY() + this.activity.tableView.getScoreButton().getHeight())) {
				// The popup stays visible and keeps the listener while another scene is shown.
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
				// The table buttons are checked before the popup's own tiles, so if their areas
				// overlapped, the table button would win.
				this.activity.showScene(this.activity.boardScene);
				this.activity.boardController.refresh();
				this.activity.screenState = 1;
				return true;
			}

			// PLAY
			if (playButton.isVisible() && (lx >= playButton.getX()) && (ly >= playButton.getY()) &&
					(lx <= playButton.getX() + playButton.getWidth()) && (ly <= playButton.getY() + playButton.getHeight())) {
				// hide runs first so the activity's listener is back in place before the payload
				// is sent with zero delay.
				this.hide();
				this.activity.gameHandler.sendDelayed(pendingMessage, pendingCode, pendingArg, 0L);
				return true;
			}

			// RESHUFFLE
			if (reshuffleButton.isVisible() && (lx >= reshuffleButton.getX()) && (ly >= reshuffleButton.getY()) &&
					(lx <= reshuffleButton.getX() + reshuffleButton.getWidth()) && (ly <= reshuffleButton.getY() + reshuffleButton.getHeight())) {
				this.hide();
				// Ignores the stored payload and always sends the same message with zero code and
				// argument.
				this.activity.gameHandler.sendDelayed("reshuffle", 0, 0, 0L);
				return true;
			}
		}

		// Reached for moves, and for presses or releases outside every button, leaving the event
		// unconsumed.
		return false;
	}

}
