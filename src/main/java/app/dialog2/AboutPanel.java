/*
 * Builds a hidden 1000x750 dialog with a title bar, the app name and installed version, a
 * word-wrapped about text and an OK tile. show() takes the board scene's touch listener and
 * remembers the old one. The touch handler dims the OK tile while it is held and calls hide() on a
 * release over it. hide() puts the remembered listener back, so show() must run first.
 */
package app.dialog2;

import android.content.pm.PackageManager;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;

import app.widget.LabeledTile;
import ru.rh1.thousand.MainActivity;
import ru.rh1.thousand.R;

// About panel: name, version and a short text
public class AboutPanel extends Rectangle implements IOnSceneTouchListener {
    private final LabeledTile okButton;

	/**
	 * listener restored when the panel is hidden
	 */
	private IOnSceneTouchListener previousListener;

    private final MainActivity activity;

	public AboutPanel(MainActivity activity) {
		// (1920 - 1000) / 2 = 460 and (1080 - 750) / 2 = 165 centre the panel; the touch handler
		// subtracts the same offset again, so with offset 100 a touch at x 560 gives px = 560 -
		// 360 - 100 = 100.
		super(460 - activity.resolutionPolicy.getOffsetX(), 165 - activity.resolutionPolicy.getOffsetY(), 1000, 750, activity.getVertexBufferObjectManager());
        this.activity = activity;

		// Stays invisible until show().
		this.setVisible(false);
		this.setZIndex(110);
		this.setColor(0,0,0, 1);

        Rectangle panel = new Rectangle(0, 0, this.getWidth(), this.getHeight(), activity.getVertexBufferObjectManager());
        panel.setColor(0.27450982f, 0.27450982f, 0.27450982f, 1);
        panel.setZIndex(100);

        // Spans twice the 1920x1080 space from -1920,-1080, so the 40% black covers the whole
        // screen wherever the panel sits.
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
        // Sorting by z-index draws the dim layer (90) first, then the frame (95), then the panel
        // (100); in attach order the dim layer would cover the panel.
        this.sortChildren();

        // Attached after the sort, so it keeps its place after the sorted children and draws over
        // the panel.
        Rectangle header = new Rectangle(0, 0, this.getWidth(), 70, activity.getVertexBufferObjectManager());
        header.setColor(0.9019608f, 0.9019608f, 0.9019608f, 1);

        this.attachChild(header);

        Text title = new Text(0, 0, activity.tableView.textFont, activity.getString(R.string.about_title), activity.getVertexBufferObjectManager());
		title.setColor(0.11764706f, 0.11764706f, 0.11764706f);
        title.setScale(0.8f);
		title.setPosition(header.getWidth() / 2 - title.getWidth() / 2, header.getHeight() / 2 - title.getHeight() / 2);

        this.attachChild(title);

        // The version comes from the installed package.
        String version = "";
        try {
            // If the package lookup fails, version stays "" and the name line ends in a bare
            // space.
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        Text nameText = new Text(0, 110, activity.tableView.textFont, activity.getString(R.string.app_name) + " " + version, activity.getVertexBufferObjectManager());
        nameText.setPosition(this.getWidth() / 2 - nameText.getWidth() / 2, 110);
        this.attachChild(nameText);

        Text aboutText = new Text(30, 200, activity.tableView.textFont, activity.getString(R.string.about_text), activity.getVertexBufferObjectManager());
        aboutText.setAutoWrap(AutoWrap.WORDS);
        // 1000 - 60 leaves the same 30 px margin on the right as x 30 does on the left.
        aboutText.setAutoWrapWidth(this.getWidth() - 60);
        this.attachChild(aboutText);

        // Left edge 137.5 left of the middle (x 362.5), top 125 above the bottom (y 625).
        okButton = new LabeledTile(this.getWidth() / 2 - 137.5f, this.getHeight() - 95 - 30, activity.getString(R.string.btn_ok), activity);
        this.attachChild(okButton);
	}

    public void hide() {
        // Always sets screen state 3, whatever it was before show().
        activity.screenState = 3;
        activity.boardScene.setOnSceneTouchListener(this.previousListener);
        this.setVisible(false);
    }

    public void show() {
        // The current listener is captured here, so hide() returns touches to whoever held them.
        this.previousListener = activity.boardScene.getOnSceneTouchListener();
        activity.boardScene.setOnSceneTouchListener(this);
        // Lit is the resting look; the touch handler unlights the tile only while it is held.
        okButton.setLit(true);
        this.setVisible(true);
    }

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		// translate coordinates to remove parent
		float px = pSceneTouchEvent.getX() - this.getX() - activity.resolutionPolicy.getOffsetX();
		float py = pSceneTouchEvent.getY() - this.getY() - activity.resolutionPolicy.getOffsetY();

		if (pSceneTouchEvent.isActionDown() || pSceneTouchEvent.isActionMove()) {
			if (px >= okButton.getX() && py >= okButton.getY() && px <= okButton.getX() + okButton.getWidth() && py <= okButton.getY() + okButton.getHeight()) {
				// A move onto the tile unlights it without vibrating; only the first touch-down
				// vibrates.
				if (pSceneTouchEvent.isActionDown()) {
					okButton.setLit(false);
					activity.hapticFeedback.vibrate(50);
				}
				return true;
			}
			// A down or move outside the tile restores its resting look and falls through.
			okButton.setLit(true);
		}

		if (pSceneTouchEvent.isActionUp()) {
			// Every release relights the tile, even one that started outside it.
			okButton.setLit(true);
			if (px >= okButton.getX() && py >= okButton.getY() && px <= okButton.getX() + okButton.getWidth() && py <= okButton.getY() + okButton.getHeight()) {
				hide();
				return true;
			}
		}
		// Touches that miss the tile are not consumed.
		return false;
	}
}
