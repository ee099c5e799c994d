/*
 * Shows a modal panel over the table scene with the two cards being given away, and handles taps
 * while it is open. The constructor builds the panel once and attaches it, hidden, to the table
 * scene. show swaps in fresh card sprites, arranges the OK and undo buttons and makes the panel
 * the scene's touch listener; hide undoes the last two. Touches press a control on down and act on
 * up: OK posts determine_final_bid, undo posts giveaway_undo, and the table's score and statistics
 * buttons keep working. For another player's giveaway with confirmation off, a one-second timer
 * confirms on its own.
 */
package app.dialog;

import android.os.Handler;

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

public class GiveawayDialog extends Rectangle implements IOnSceneTouchListener {

	private final MainActivity activity;
	private final LabeledTile okButton;
	private final LabeledTile undoButton;
	/**
	 * Holds the card sprites from the latest show so that the next show can detach them before
	 * attaching new ones.
	 */
	private final Sprite[] sprites = new Sprite[2];
	
	public GiveawayDialog(MainActivity activity) {
		// The panel is 610 by 540 at (655, 270) in scene coordinates; the touch handler subtracts
		// this position to get panel-local coordinates.
		super(655f,270f,610f,540f,activity.getVertexBufferObjectManager());
		this.activity = activity;
		this.setVisible(false);
		this.setZIndex(100);
		this.setColor(0f, 0f, 0f, 1f);
		Rectangle base = new Rectangle(0f, 0f, getWidth(), getHeight(), activity.getVertexBufferObjectManager());
		base.setColor(70/255f,70/255f,70/255f,1f);
		base.setZIndex(100);
		
		// dims the whole screen behind the dialog
		Rectangle overlay = new Rectangle(-1920f,
				-1080f,
				3840f,
				2160f,
				activity.getVertexBufferObjectManager());
		overlay.setColor(0,0,0,0.4f);
		// The overlay (90), shadow (95) and base (100) z-indices only take effect through
		// sortChildren below, which then draws the overlay first and the base last.
		overlay.setZIndex(90);
		
		// The shadow rectangle is fully transparent and 28 units larger on each side; only the
		// frame sprite inside it, shifted 12 units down, is visible.
		Rectangle shadow = new Rectangle(-28f, -28f,
						getWidth()+28f*2f, getHeight()+28f*2f, activity.getVertexBufferObjectManager());
		shadow.setColor(0f, 0f, 0f, 0f);
		shadow.setZIndex(95);
		Sprite ss = activity.tableView.createTrickFrameSprite();
		ss.setSize(shadow.getWidth(), shadow.getHeight());
		ss.setY(12f);
		shadow.attachChild(ss);
		
		attachChild(base);
		attachChild(overlay);
		attachChild(shadow);
		this.sortChildren();
		
		// With width 610 and height 540, OK starts at x 315 and undo at x 20, both at y 425,
		// placed either side of the centre line at 305.
		okButton = new LabeledTile(getWidth()/2+10f, getHeight()-95f-20f, activity.getString(R.string.btn_ok), activity);
		base.attachChild(okButton);
		undoButton = new LabeledTile(getWidth()/2-275f-10f, getHeight()-95f-20f, activity.getString(R.string.btn_undo), activity);
		base.attachChild(undoButton);
		
		Rectangle lbase = new Rectangle(0f, 0f, getWidth(), 70f, activity.getVertexBufferObjectManager());
		lbase.setColor(230/255f, 230/255f, 230/255f, 1f);
		base.attachChild(lbase);
		
		Text label = new Text(0f, 0f, activity.tableView.textFont, activity.getString(R.string.giveaway_cards), activity.getVertexBufferObjectManager());
		label.setScale(0.8f);
		label.setColor(30/255f, 30/255f, 30/255f);
		label.setPosition(lbase.getWidth()/2-label.getWidth()/2,lbase.getHeight()/2-label.getHeight()/2);
		base.attachChild(label);
		
		// Attached once here and left hidden; show and hide only toggle visibility and the touch
		// listener.
		activity.tableScene.attachChild(this);
	}
	
	public void hide(){
		this.setVisible(false);
		// Hands scene touches back to the activity, which show replaced with this panel.
		activity.tableScene.setOnSceneTouchListener(activity);
	}
	
	public void show(ArrayList<Integer> cards, boolean byUser){
		okButton.setVisible(true);
		// Old sprites are detached while the engine lock is held so the scene is not changed while
		// the engine thread is using it.
		for(Sprite i : sprites){
			if(i != null){
				activity.engineLock.lock();
				i.detachSelf();
				activity.engineLock.unlock();
			}
		}
		
		if(byUser){
			undoButton.setVisible(true);
			// The same x values as in the constructor restore the two-button layout after a
			// single-button show.
			okButton.moveX(getWidth()/2+10f);
			undoButton.moveX(getWidth()/2-275f-10f);
			this.sortChildren();
		} else {
			undoButton.setVisible(false);
			// 610/2 - 275/2 gives 167.5, the value used to centre OK when it is the only button.
			okButton.moveX(getWidth()/2-275f/2f);
		}

		// under the quiet drop restriction the card is shown with image 24 instead of its own
		int image1 = activity.cardDeck.cards[cards.get(0)].num;
		// The check is skipped for owner 3 and whenever byUser is true, so those cards always
		// show their own index.
		if (activity.preferences.getFlag("agr_restrictions_quiet_drop") && activity.cardDeck.cards[cards.get(0)].owner != 3 && !byUser) image1 = 24;
		// The first card goes at x 89 (305 - 216) and the second at x 325, both at y 90, scaled to
		// 0.85.
		sprites[0] = activity.tableView.createCardSprite(getWidth()/2-196f-20f, 90f, image1, activity.cardDeck.cards[cards.get(0)].type, 3);
		sprites[0].setScale(0.85f);
		attachChild(sprites[0]);
		
		// If the list has fewer than two cards, get(1) throws and the empty catch swallows it: the
		// first sprite stays attached, but the panel stays invisible and does not become the touch
		// listener.
		try{
			int image2 = activity.cardDeck.cards[cards.get(1)].num;
			if (activity.preferences.getFlag("agr_restrictions_quiet_drop") && activity.cardDeck.cards[cards.get(1)].owner != 3 && !byUser) image2 = 24;
			sprites[1] = activity.tableView.createCardSprite(getWidth()/2+20f, 90f, image2, activity.cardDeck.cards[cards.get(1)].type, 3);
			sprites[1].setScale(0.85f);
			attachChild(sprites[1]);
		
			this.setVisible(true);
			activity.tableScene.setOnSceneTouchListener(this);
			// Auto-confirm runs only for another player's giveaway with the confirmation setting
			// off; the cards drop 50 units to fill the space left by the hidden OK button.
			if(!byUser && !activity.preferences.getFlag("confirmation_btn")){

				okButton.setVisible(false);
				sprites[0].setY(sprites[0].getY()+50f);
				sprites[1].setY(sprites[1].getY()+50f);
				
				// without a confirmation button the choice is confirmed automatically
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						activity.gameHandler.sendDelayed("determine_final_bid", 0, 0, 0L);
						hide();
					}
				}, 1000L);
			}
		}catch (Exception e) {
		}
	}

	@Override
	public boolean onSceneTouchEvent(Scene scene, TouchEvent event) {
		// Example: a touch at scene (1000, 720) becomes panel-local (345, 450), which is compared
		// with the button positions, since the buttons are children of the panel's base.
		float textureX = event.getX()-this.getX();
		float textureY = event.getY()-this.getY();
		
		if (event.isActionDown()) {
			// On down a control is only drawn as pressed and a 50 ms vibration is given; nothing
			// is sent until the finger lifts.
			if(okButton.isVisible() && textureX >= okButton.getX() &&
					textureY >= okButton.getY() &&
					textureX <= okButton.getX() + okButton.getWidth() &&
					textureY <= okButton.getY() + okButton.getHeight()){
				okButton.setLit(false);
				activity.hapticFeedback.vibrate(50);
				return true;
			}
			if(undoButton.isVisible() && textureX >= undoButton.getX() &&
					textureY >= undoButton.getY() &&
					textureX <= undoButton.getX() + undoButton.getWidth() &&
					textureY <= undoButton.getY() + undoButton.getHeight()){
				undoButton.setLit(false);
				activity.hapticFeedback.vibrate(50);
				return true;
			}
			
			// The score and statistics buttons belong to the table view, so they are tested in
			// scene coordinates, not panel-local ones.
			if (event.getX() >= activity.tableView.getScoreButton().getX() &&
					event.getY() >= activity.tableView.getScoreButton().getY() &&
					event.getX() <= activity.tableView.getScoreButton().getX()+activity.tableView.getScoreButton().getWidth() &&
					event.getY() <= activity.tableView.getScoreButton().getY()+activity.tableView.getScoreButton().getHeight()){
				activity.tableView.getScoreButton().setState(2);
				activity.hapticFeedback.vibrate(50);
				return true;
			}
			if (event.getX() >= activity.tableView.getStatsButton().getX() &&
					event.getY() >= activity.tableView.getStatsButton().getY() &&
					event.getX() <= activity.tableView.getStatsButton().getX()+activity.tableView.getStatsButton().getWidth() &&
					event.getY() <= activity.tableView.getStatsButton().getY()+activity.tableView.getStatsButton().getHeight()){
				activity.tableView.getStatsButton().setState(2);
				activity.hapticFeedback.vibrate(50);
				return true;
			}
		}
		
		// Up first resets every control to its normal look, then acts on whichever area it lands
		// in, whether or not the down started there.
		if (event.isActionUp()) {
			okButton.setLit(true);
			undoButton.setLit(true);
			
			activity.tableView.getScoreButton().setState(1);
			activity.tableView.getStatsButton().setState(1);
			
			if (event.getX() >= activity.tableView.getScoreButton().getX() &&
					event.getY() >= activity.tableView.getScoreButton().getY() &&
					event.getX() <= activity.tableView.getScoreButton().getX()+activity.tableView.getScoreButton().getWidth() &&
					event.getY() <= activity.tableView.getScoreButton().getY()+activity.tableView.getScoreButton().getHeight()){
				activity.showScene(activity.scoreScene);
				activity.scoreLogPanel.rebuildRows();
				return true;
			}
			if (event.getX() >= activity.tableView.getStatsButton().getX() &&
					event.getY() >= activity.tableView.getStatsButton().getY() &&
					event.getX() <= activity.tableView.getStatsButton().getX()+activity.tableView.getStatsButton().getWidth() &&
					event.getY() <= activity.tableView.getStatsButton().getY()+activity.tableView.getStatsButton().getHeight()){
				// screenState is set before the statistics scene is shown, and the table scene is
				// passed to showStats.
				activity.screenState = 15;
				activity.showScene(activity.statisticsScene);
				activity.statisticsScreen.showStats(activity.tableScene);
				return true;
			}
			if(okButton.isVisible() && textureX >= okButton.getX() &&
					textureY >= okButton.getY() &&
					textureX <= okButton.getX() + okButton.getWidth() &&
					textureY <= okButton.getY() + okButton.getHeight()){
				activity.gameHandler.sendDelayed("determine_final_bid", 0, 0, 0L);
				hide();
				return true;
			}
			if(undoButton.isVisible() && textureX >= undoButton.getX() &&
					textureY >= undoButton.getY() &&
					textureX <= undoButton.getX() + undoButton.getWidth() &&
					textureY <= undoButton.getY() + undoButton.getHeight()){
				activity.gameHandler.sendDelayed("giveaway_undo", 0, 0, 0L);
				hide();
				return true;
			}
		}
		
		// Touches outside every control are not handled, and the activity's listener is not called
		// while this panel is the listener.
		return false;
	}
}
