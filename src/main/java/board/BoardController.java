package board;

import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;

import app.dialog.ResultPopup;
import app.settings.SettingsPanel;
import app.settings.SettingsScene;
import app.widget.SelectableCard;
import app.widget.TitleBanner;
import ru.rh1.thousand.MainActivity;
import ru.rh1.thousand.R;

/**
 * Main menu on the board scene: New game, Continue (only while a game is started), Settings,
 * Rules and the Exit tile. It also owns the panels shown over the menu: the settings list, the
 * agreements list and the exit / new game popup.
 */
public class BoardController extends Entity implements IOnSceneTouchListener {

	private final MainActivity activity;

	private TitleBanner newGameItem;
	private TitleBanner continueItem;
	private TitleBanner settingsItem;
	private TitleBanner rulesItem;
	private SelectableCard exitItem;
	/**
	 * item pressed by the last touch-down; a release runs it only if it lands on the same item
	 */
	private Rectangle pressedItem;

	public SettingsScene settings;  /* settings list */
	public SettingsPanel agreements; /* agreements list */
	public ResultPopup exitPanel;    /* exit and new game popup */

	public BoardController(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Builds the menu and the panels. Runs once the board and rules scenes exist, before the table
	 * is built.
	 */
	public void setup() {
		// Attached first, so the background draws under every item and panel.
		this.attachChild(this.activity.tableView.createBackgroundSprite());

		// A banner is 732 wide, so x 594 centres it on the 1920-wide layout; refresh() sets the rows.
		this.newGameItem = new TitleBanner(0, this.activity.getString(R.string.menu_new_game), this.activity);
		this.newGameItem.setX(594);
		this.attachChild(this.newGameItem);

		this.continueItem = new TitleBanner(0, this.activity.getString(R.string.menu_continue), this.activity);
		this.continueItem.setX(594);
		this.attachChild(this.continueItem);

		this.settingsItem = new TitleBanner(0, this.activity.getString(R.string.menu_settings), this.activity);
		this.settingsItem.setX(594);
		this.attachChild(this.settingsItem);

		this.rulesItem = new TitleBanner(0, this.activity.getString(R.string.menu_rules), this.activity);
		this.rulesItem.setX(594);
		this.attachChild(this.rulesItem);

		// The exit tile is 120 wide: x 900 centres it.
		this.exitItem = new SelectableCard(900, 0, this.activity);
		this.attachChild(this.exitItem);

		// The panels are attached after the menu so they draw above it; both start hidden.
		this.settings = new SettingsScene(this.activity);
		this.attachChild(this.settings);
		this.agreements = new SettingsPanel(this.activity);
		this.attachChild(this.agreements);

		// The popup attaches itself to the board scene.
		this.exitPanel = new ResultPopup(this.activity, this.activity.boardScene);

		refresh();
	}

	/**
	 * Shows Continue only while a game is started, releases every item and stacks the visible
	 * items on a 190 pitch around the screen's middle.
	 */
	public void refresh() {
		// Must run before counting, since hidden items take no row.
		this.continueItem.setVisible(this.activity.gameHandler.state.gameStarted);
		releaseAll();
		// A release that arrives after a refresh runs nothing.
		this.pressedItem = null;

		Rectangle[] items = getItems();
		int count = 0;
		for (Rectangle item : items) {
			if (item.isVisible()) count++;
		}
		// Items are 163 high, so n rows take n * 190 - 27.
		float y = 540 - (count * 190 - 27) / 2f;
		for (Rectangle item : items) {
			if (item.isVisible()) {
				item.setY(y);
				y += 190;
			}
		}
	}

	/**
	 * Stops the timers of the menu and its panels before the activity finishes.
	 */
	public void stop() {
		// Only these three entities are cleared; the popup's handlers are left alone.
		this.clearUpdateHandlers();
		this.settings.clearUpdateHandlers();
		this.agreements.clearUpdateHandlers();
	}

	private Rectangle[] getItems() {
		return new Rectangle[] {this.newGameItem, this.continueItem, this.settingsItem, this.rulesItem, this.exitItem};
	}

	private void releaseAll() {
		this.newGameItem.release();
		this.continueItem.release();
		this.settingsItem.release();
		this.rulesItem.release();
		this.exitItem.release();
	}

	private void press(Rectangle item) {
		// Every item other than the exit tile must be a TitleBanner.
		if (item == this.exitItem)
			this.exitItem.press();
		else
			((TitleBanner) item).press();
	}

	private boolean isHit(Rectangle item, float x, float y) {
		// Hidden items, such as Continue with no game started, are never hit.
		return item.isVisible() && x >= item.getX() && y >= item.getY() &&
				x <= item.getX() + item.getWidth() && y <= item.getY() + item.getHeight();
	}

	private void runItem(Rectangle item) {
		if (item == this.newGameItem) {
			// With no game started, the new game begins at once without asking.
			if (this.activity.gameHandler.state.gameStarted) {
				// The popup's OK with code 10070 starts the new game; Cancel drops the code.
				this.exitPanel.show(this.activity.getString(R.string.menu_new_game),
						this.activity.getString(R.string.new_game_question),
						this.activity.getString(R.string.btn_yes),
						this.activity.getString(R.string.btn_no), null, 10070, null, 10070);
			} else {
				// Sent with no delay before the table scene is shown, in screen state 2.
				this.activity.gameHandler.sendDelayed("start_single", 0, 0, 0);
				this.activity.screenState = 2;
				this.activity.showScene(this.activity.tableScene);
			}
		}
		if (item == this.continueItem) {
			this.activity.screenState = 2;
			this.activity.showScene(this.activity.tableScene);
		}
		if (item == this.settingsItem) {
			this.settings.show();
			// Set after show(), the same state AboutPanel.hide() returns to.
			this.activity.screenState = 3;
		}
		if (item == this.rulesItem) {
			// The rules scene is shown without changing the screen state.
			this.activity.showScene(this.activity.rulesScene);
		}
		if (item == this.exitItem) {
			// The popup's OK with code 10069 finishes the activity; Cancel drops the code.
			this.exitPanel.show(this.activity.getString(R.string.exit_title),
					this.activity.getString(R.string.exit_question),
					this.activity.getString(R.string.btn_yes),
					this.activity.getString(R.string.btn_no), null, 10069, null, 10069);
		}
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		// Used as camera coordinates against the item positions, with no resolution offset.
		float x = pSceneTouchEvent.getX();
		float y = pSceneTouchEvent.getY();

		if (pSceneTouchEvent.isActionDown()) {
			// A down that misses every item clears the pressed item and is left unhandled.
			this.pressedItem = null;
			for (Rectangle item : getItems()) {
				if (isHit(item, x, y)) {
					press(item);
					this.pressedItem = item;
					this.activity.hapticFeedback.vibrate(50);
					return true;
				}
			}
		}

		if (pSceneTouchEvent.isActionUp()) {
			// Released first, so the hit test below sees the items at their resting positions.
			releaseAll();
			Rectangle item = this.pressedItem;
			this.pressedItem = null;
			// Only a release on the item pressed by the down runs it; sliding off cancels.
			if (item != null && isHit(item, x, y)) {
				runItem(item);
				return true;
			}
		}
		return false;
	}
}
