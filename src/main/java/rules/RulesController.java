package rules;

import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;

import ru.rh1.thousand.MainActivity;
import ru.rh1.thousand.R;

/**
 * Rules screen: one page of text over the board background, the general rules or the rule the
 * game pointed at last. Any release goes back to the menu.
 */
public class RulesController extends Entity implements IOnSceneTouchListener {

	private final MainActivity activity;
	private final Text pageText;
	/**
	 * page 0 is the general rules, pages 1 to 6 the rules the game points at with showRule
	 */
	private final String[] pages;

	public RulesController(MainActivity activity) {
		this.activity = activity;

		this.pages = new String[] {
				activity.getString(R.string.rule_general),
				activity.getString(R.string.rule_1),
				activity.getString(R.string.rule_2),
				activity.getString(R.string.rule_3),
				activity.getString(R.string.rule_4),
				activity.getString(R.string.rule_5),
				activity.getString(R.string.rule_6)};

		this.attachChild(activity.tableView.createBackgroundSprite());

		// The panel keeps 110 px to the sides and 60 px to the top and bottom of the visible part.
		Rectangle panel = new Rectangle(activity.resolutionPolicy.getLeft() + 110, activity.resolutionPolicy.getTop() + 60,
				activity.resolutionPolicy.getRight() - activity.resolutionPolicy.getLeft() - 220,
				activity.resolutionPolicy.getBottom() - activity.resolutionPolicy.getTop() - 120,
				activity.getVertexBufferObjectManager());
		panel.setColor(0.27450982f, 0.27450982f, 0.27450982f, 1);

		// The frame extends 28 px past every edge of the panel and only holds the frame picture.
		Rectangle frame = new Rectangle(panel.getX() - 28, panel.getY() - 28, panel.getWidth() + 56, panel.getHeight() + 56, activity.getVertexBufferObjectManager());
		frame.setColor(0, 0, 0, 0);
		Sprite frameImage = activity.tableView.createTrickFrameSprite();
		frameImage.setSize(frame.getWidth(), frame.getHeight());
		frameImage.setY(12);
		frame.attachChild(frameImage);

		// With no z-index set, attaching the frame first puts the panel over it.
		this.attachChild(frame);
		this.attachChild(panel);

		Rectangle header = new Rectangle(0, 0, panel.getWidth(), 70, activity.getVertexBufferObjectManager());
		header.setColor(0.9019608f, 0.9019608f, 0.9019608f, 1);
		panel.attachChild(header);

		Text title = new Text(0, 0, activity.tableView.textFont, activity.getString(R.string.rules_title), activity.getVertexBufferObjectManager());
		title.setColor(0.11764706f, 0.11764706f, 0.11764706f);
		title.setScale(0.8f);
		title.setPosition(header.getWidth() / 2 - title.getWidth() / 2, header.getHeight() / 2 - title.getHeight() / 2);
		panel.attachChild(title);

		// The longest page sets the text's capacity, so every page fits.
		String longest = this.pages[0];
		for (String page : this.pages) {
			if (page.length() > longest.length()) longest = page;
		}
		this.pageText = new Text(30, 100, activity.tableView.textFont, longest, activity.getVertexBufferObjectManager());
		// Drawn at 80 % from its top-left corner, so the wrap width is the panel's inner width
		// divided by the scale.
		this.pageText.setScaleCenter(0, 0);
		this.pageText.setScale(0.8f);
		this.pageText.setAutoWrap(AutoWrap.WORDS);
		// With a 1700 wide panel, (1700 - 60) / 0.8 = 2050; the 60 is the 30 px margin on each
		// side.
		this.pageText.setAutoWrapWidth((panel.getWidth() - 60) / 0.8f);
		this.pageText.setText(this.pages[0]);
		panel.attachChild(this.pageText);
	}

	/**
	 * Sets the page the rules screen shows when it is opened next; the game calls this while a
	 * round runs, so the scene stays as it is.
	 *
	 * @param id rule page, 1 to 6
	 */
	public void showRule(int id) {
		// An id outside 0..6 throws ArrayIndexOutOfBoundsException; 0 shows the general rules.
		this.pageText.setText(this.pages[id]);
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		// Only the release closes; a press is taken too but does nothing.
		if (pSceneTouchEvent.isActionUp()) {
			close();
		}
		return true;
	}

	/**
	 * Back to the menu (a release or the back key); the next opening starts from the general
	 * rules again.
	 */
	public void close() {
		// Reset before leaving, so a page set by showRule is shown only once.
		this.pageText.setText(this.pages[0]);
		this.activity.showScene(this.activity.boardScene);
		this.activity.boardController.refresh();
		this.activity.screenState = 1;
	}
}
