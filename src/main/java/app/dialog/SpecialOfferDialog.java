/*
 * Shows a modal offer dialog on the table scene. A black 900x510 rectangle holds a grey panel with
 * a light title bar, an image from the table view, word-wrapped offer text and two labeled tiles,
 * drawn over a translucent full-screen shade and a sprite frame. The dialog is built hidden and
 * attached to the scene at once. hide() makes the activity the scene's touch listener again, so
 * onSceneTouchEvent gets touches only while this dialog is the listener. Both tiles are hit-tested
 * in dialog-local coordinates: a press dims a tile, and a release triggers its action.
 */
package app.dialog;

import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.HorizontalAlign;

import app.widget.LabeledTile;
import ru.rh1.thousand.MainActivity;
import ru.rh1.thousand.R;

public class SpecialOfferDialog extends Rectangle implements IOnSceneTouchListener {
	private final MainActivity activity;
	
	private final LabeledTile buyButton;
	private final LabeledTile cancelButton;
	
	public SpecialOfferDialog(final MainActivity activity) {
		// Top-left corner sits at (510, 285) in scene coordinates.
		super(510.0f, 285.0f, 900, 510, activity.getVertexBufferObjectManager());
		this.activity = activity;

		this.setVisible(false);
		this.setZIndex(100);
		this.setColor(0.0f, 0.0f, 0.0f, 1.0f);
		
		Rectangle inner = new Rectangle(0, 0, this.getWidth(), this.getHeight(), activity.getVertexBufferObjectManager());
		inner.setColor(70f/255f, 70f/255f, 70f/255f, 1.0f);
		inner.setZIndex(100);
		
		// The shade is offset by (-1920, -1080) from the dialog, so at the dialog's position it
		// spans -1410..2430 horizontally and covers the whole screen.
		Rectangle screenLayer = new Rectangle(-1920.0f, -1080.0f, 3840.0f, 2160.0f, activity.getVertexBufferObjectManager());
		screenLayer.setColor(0.0f, 0.0f, 0.0f, 0.4f);
		screenLayer.setZIndex(90);
		
		// Adds a 28-unit margin on each side, which makes the frame 956x566.
		Rectangle windowFrame = new Rectangle(-28.0f, -28.0f, this.getWidth() + 56.0f, this.getHeight() + 56.0f,
											  activity.getVertexBufferObjectManager());
		windowFrame.setColor(0.0f, 0.0f, 0.0f, 0.0f);
		windowFrame.setZIndex(95);
		
		Sprite bg = activity.tableView.createTrickFrameSprite();
		bg.setSize(windowFrame.getWidth(), windowFrame.getHeight());
		bg.setY(12.0f);
		windowFrame.attachChild(bg);
		
		this.attachChild(inner);
		this.attachChild(screenLayer);
		this.attachChild(windowFrame);
		// Z-indexes decide the drawing order, not attach order: shade (90), then frame (95), then
		// panel (100).
		this.sortChildren();
        
		Rectangle titleBar = new Rectangle(0, 0, this.getWidth(), 70, activity.getVertexBufferObjectManager());
		titleBar.setColor(230f/255f, 230f/255f, 230f/255f, 1.0f);
		inner.attachChild(titleBar);
		
		Text title = new Text(0, 0, activity.tableView.textFont, 
				activity.getString(R.string.special_offer), activity.getVertexBufferObjectManager());
		title.setScale(0.8f);
		title.setColor(30f/255f, 30f/255f, 30f/255f);
		title.setPosition(titleBar.getWidth() / 2.0f - title.getWidth() / 2.0f,
					      titleBar.getHeight() / 2.0f - title.getHeight() / 2.0f);
		inner.attachChild(title);
		
		final Entity sale = activity.tableView.createHiddenSprite(4);
		inner.attachChild(sale);
		sale.setPosition(30.0f, 110.0f);
		sale.setScale(0.9f);
		
		Text saleText = new Text(150.0f, 100.0f, activity.tableView.textFont, 
				activity.getString(R.string.sale_text), activity.getVertexBufferObjectManager());
		saleText.setScale(0.9f);
		saleText.setHorizontalAlign(HorizontalAlign.LEFT);
		saleText.setAutoWrap(AutoWrap.WORDS);
		saleText.setAutoWrapWidth(this.getWidth() - 150.0f);
		inner.attachChild(saleText);
		
		// Both tiles sit at y = 510 - 125 = 385. Buy starts at x = 450 + 30 = 480 and cancel at x
		// = 450 - 305 = 145.
		buyButton = new LabeledTile(this.getWidth() / 2.0f + 30.0f, this.getHeight() - 95.0f - 30.0f, 
				activity.getString(R.string.btn_buy), activity);
		inner.attachChild(buyButton);

		cancelButton = new LabeledTile(this.getWidth() / 2.0f - 275.0f - 30.0f, this.getHeight() - 95.0f - 30.0f, 
				activity.getString(R.string.btn_no), activity);
		inner.attachChild(cancelButton);
		
		// Only this outer rectangle is resized, to the wrapped text width plus 60. The panel,
		// frame and tiles keep their 900-wide layout.
		this.setWidth(saleText.getWidth() + 60.0f);

		// Attaching at construction means the dialog already exists in the scene and only needs to
		// be made visible.
		activity.tableScene.attachChild(this);
	}
	
	public void hide() {
		this.setVisible(false);
		activity.tableScene.setOnSceneTouchListener(activity);
	}
	
    @Override
    public boolean onSceneTouchEvent(Scene scene, TouchEvent event) {
    	// touch position relative to the dialog
    	float x = event.getX() - this.getX();
    	// Example: a touch at scene (1000, 700) becomes (490, 415), which is just right of and
    	// below the buy tile's corner at (480, 385).
    	float y = event.getY() - this.getY();
    	
    	// Hit bounds are inclusive on all four edges. A press on a tile dims it, gives a 50 ms
    	// vibration and consumes the event.
    	if (event.isActionDown()) {
    		if (buyButton.isVisible() && x >= buyButton.getX() && y >= buyButton.getY() && 
    				x <= buyButton.getX() + buyButton.getWidth() && y <= buyButton.getY() + buyButton.getHeight()) {
			    buyButton.setLit(false);
			    activity.hapticFeedback.vibrate(50);
			    return true;
    		} else if (cancelButton.isVisible() && x >= cancelButton.getX() && y >= cancelButton.getY() && 
	    				x <= cancelButton.getX() + cancelButton.getWidth() && y <= cancelButton.getY() + cancelButton.getHeight()) {
			    cancelButton.setLit(false);
			    activity.hapticFeedback.vibrate(50);
    			return true;
    		}
    	}
    	
		// Both tiles are relit on every release, so a press dragged off a tile does not leave it
		// dimmed.
		if (event.isActionUp()) {
		    buyButton.setLit(true);
		    cancelButton.setLit(true);

    		if (buyButton.isVisible() && x >= buyButton.getX() && y >= buyButton.getY() && 
    				x <= buyButton.getX() + buyButton.getWidth() && y <= buyButton.getY() + buyButton.getHeight()) {
    			this.hide();
    			
    			// The dialog helper receives the engine scene read after showScene has switched to
    			// the board scene.
    			activity.showScene(activity.boardScene);
    			activity.boardController.refresh();

        		activity.screenState = 10;
    			activity.dialogHelper.showDialog(null, activity.boardController, 3, activity.getEngine().getScene());
    			activity.gameHandler.sendDelayed("reset_round_step_1", 0, 0, 0L);
    			return true;
    		} else if (cancelButton.isVisible() && x >= cancelButton.getX() && y >= cancelButton.getY() && 
	    				x <= cancelButton.getX() + cancelButton.getWidth() && y <= cancelButton.getY() + cancelButton.getHeight()) {
    			this.hide();
    			// Cancel only hides the dialog and queues the same reset step that buy queues,
    			// with zero delay.
    			activity.gameHandler.sendDelayed("reset_round_step_1", 0, 0, 0L);
	    		return true;
    		}
    	}
    	// Releases outside the tiles and all other actions, such as moves, return false.
    	return false;
    }
}
