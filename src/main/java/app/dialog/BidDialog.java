/*
 * Modal bidding panel for the table scene. While shown, it takes over the scene's touch listener
 * and lets the player move a bid between minBid and maxBid. When an action tile is released, it
 * posts the choice to the activity's gameHandler and hides. Callers set the limits with setMinBid
 * and setMaxBid and the round with setStage, then call show, which resets the bid to minBid, and
 * hide hands touches back to the activity. Touch-down records the held step control in
 * pendingAction and lastTouchTime, a repeating 0.1 s timer reads them to auto-step the bid, and
 * touch-up applies single steps and clears the hold.
 */
package app.dialog;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;

import app.widget.LabeledTile;
import app.widget.PressableButton;
import ru.rh1.thousand.MainActivity;
import ru.rh1.thousand.R;

/**
 * The rectangle itself is the dialog frame. Children are placed in its local coordinates, so every
 * hit test first shifts the scene touch by this rectangle's x and y.
 */
public class BidDialog extends Rectangle implements IOnSceneTouchListener {
	private MainActivity activity = null;

	/**
	 * show and hide keep this flag in step with setVisible, and isVisible reports it instead of
	 * the entity's own visibility.
	 */
	private boolean shown = false;
	/**
	 * Current bid. show resets it to minBid, the minus and plus controls move it by 5 while it is
	 * strictly inside the limits, and « and » jump it to either limit.
	 */
	private int bidValue = 100;
	private int minBid = 100;
	private int maxBid = 400;

	private final Rectangle dimLayer;

	private final LabeledTile passButton;
	private final LabeledTile bidButton;
	private final LabeledTile finalBidButton;
	private final LabeledTile distributeButton;

	private final PressableButton minusButton;
	private final PressableButton lessButton;
	private final PressableButton plusButton;
	private final PressableButton moreButton;

	private final Text bidText;
	private final Text makeYourBidText;
	private final Text makeFinalBidText;

	/**
	 * Time of the last press on minus, plus or «, and 0 after any release. repeatAdjust only acts
	 * once more than 500 ms have passed since it.
	 */
	private long lastTouchTime;
	/**
	 * Code of the held control: 2 minus, 3 plus, 4 «, 5 ». It is null when nothing is held.
	 */
	private Integer pendingAction;

	public BidDialog (MainActivity activity) {
		// The frame is 940x400 at (490, 340), which puts its centre at (960, 540).
		super (490, 340, 940, 400, activity.getVertexBufferObjectManager ());
		this.setVisible (false);
		this.setZIndex (100);
		this.setColor (0, 0, 0, 1.f);

		Rectangle workspace = new Rectangle (0, 0, this.getWidth (), this.getHeight (), activity.getVertexBufferObjectManager ());
		workspace.setColor (70.f/255.f, 70.f/255.f, 70.f/255.f, 1.f);
		workspace.setZIndex (100);

		// Because it is placed relative to the dialog, the dim layer spans scene x from -1430 to
		// 2410 and y from -740 to 1420, enough to cover a 1920x1080 table around the dialog.
		dimLayer = new Rectangle (-1920, -1080, 3840, 2160, activity.getVertexBufferObjectManager());
		dimLayer.setColor (0, 0, 0, .4f);
		dimLayer.setZIndex (90);

		Rectangle shadowHolder = new Rectangle (-28, -28, this.getWidth ()+56, this.getHeight ()+56, activity.getVertexBufferObjectManager ());
		shadowHolder.setColor (0, 0, 0, 0.f);
		shadowHolder.setZIndex (95);

		Sprite shadow = activity.tableView.createTrickFrameSprite();
		shadow.setSize (shadowHolder.getWidth (), shadowHolder.getHeight ());
		shadow.setY (12.0f);
		shadowHolder.attachChild (shadow);

		this.attachChild (workspace);
		this.attachChild (dimLayer);
		this.attachChild (shadowHolder);
		// Sorting draws the dim layer (90), then the shadow (95), then the grey workspace (100).
		// It runs before the widgets below are attached, so they keep their attach order and draw
		// after the workspace.
		this.sortChildren ();

		//  Кнопки

		passButton = new LabeledTile (this.getWidth ()/2-275-20, this.getHeight ()-95-20, activity.getString (R.string.do_pass), activity);
		this.attachChild (passButton);

		// With width 940 and height 400, the pass slot is at (175, 285) and the bid slot at (490,
		// 285). The final-bid and distribute tiles reuse these two slots and start hidden.
		bidButton = new LabeledTile (this.getWidth ()/2+20, this.getHeight ()-95-20, activity.getString (R.string.make_bid), activity);
		this.attachChild (bidButton);

		finalBidButton = new LabeledTile (this.getWidth ()/2+20, this.getHeight ()-95-20, activity.getString (R.string.make_bid), activity);
		finalBidButton.setVisible (false);
		this.attachChild (finalBidButton);

		distributeButton = new LabeledTile (this.getWidth ()/2-275-20, this.getHeight ()-95-20, activity.getString (R.string.distribute), activity);
		distributeButton.setVisible (false);
		this.attachChild (distributeButton);

		// Minus sits above the pass tile's left edge at y = 285/2 - 15 = 127.5. Plus is placed so
		// its right edge lines up with the bid tile's right edge.
		minusButton = new PressableButton (passButton.getX (), passButton.getY ()/2-15, "-", activity);
		this.attachChild (minusButton);

		plusButton = new PressableButton (bidButton.getX ()+bidButton.getWidth ()-minusButton.getWidth (), minusButton.getY (), "+", activity);
		this.attachChild (plusButton);

		// The « and » jump controls sit 20 px outside minus and outside the bid tile's right edge,
		// scaled to 0.9.
		lessButton = new PressableButton (minusButton.getX ()-minusButton.getWidth ()-20, passButton.getY ()/2-15, "«", activity);
		lessButton.setScale (0.9f);
		this.attachChild (lessButton);

		moreButton = new PressableButton (bidButton.getX ()+bidButton.getWidth ()+20, minusButton.getY (), "»", activity);
		moreButton.setScale (0.9f);
		this.attachChild (moreButton);

		// Its position is set in show, after the text has its value and can be centred.
		bidText = new Text (0, 0, activity.tableView.textFont, String.valueOf (this.bidValue), activity.getVertexBufferObjectManager ());
		this.attachChild (bidText);

		final Rectangle headerRect = new Rectangle (0, 0, this.getWidth (), 70, activity.getVertexBufferObjectManager ());
		headerRect.setColor (230/255.f, 230/255.f, 230/255.f, 1.f);
		this.attachChild (headerRect);

		makeYourBidText = new Text (0, 0, activity.tableView.textFont, activity.getString (R.string.make_your_bid), activity.getVertexBufferObjectManager ());
		makeYourBidText.setColor (30/255.f, 30/255.f, 30/255.f);
		makeYourBidText.setScale (0.8f);
		// Centred inside the 70 px header. The final-round title below uses the same rule and
		// starts hidden, and setStage swaps the two.
		makeYourBidText.setPosition (headerRect.getWidth ()/2-makeYourBidText.getWidth ()/2, headerRect.getHeight ()/2-makeYourBidText.getHeight ()/2);
		this.attachChild (makeYourBidText);

		makeFinalBidText = new Text (0, 0, activity.tableView.textFont, activity.getString (R.string.make_final_bid), activity.getVertexBufferObjectManager ());
		makeFinalBidText.setColor (30/255.f, 30/255.f, 30/255.f);
		makeFinalBidText.setScale (0.8f);
		makeFinalBidText.setPosition (headerRect.getWidth ()/2-makeFinalBidText.getWidth ()/2, headerRect.getHeight ()/2-makeFinalBidText.getHeight ()/2);
		makeFinalBidText.setVisible (false);
		this.attachChild (makeFinalBidText);

		// The dialog is attached once, here, and afterwards is only toggled by show and hide.
		activity.tableScene.attachChild (this);
		this.activity = activity;

		// This 0.1 s timer repeats for the dialog's whole life, and repeatAdjust decides on each
		// tick whether to step.
		this.registerUpdateHandler (new TimerHandler (0.1f, true, new ITimerCallback () {
			@Override
			public void onTimePassed (final TimerHandler timerHandler) {
				repeatAdjust ();
			}
		}));
	}

	/**
	 * Once a control has been held for more than 500 ms, each tick moves the bid by 5 for minus
	 * (2) or plus (3) while it is inside the limits. Codes 4 and 5 are not stepped here. Holding
	 * plus from 100 for about 1.5 s gives roughly ten ticks after the delay, near 150.
	 */
	private void repeatAdjust () {
		if (System.currentTimeMillis () - lastTouchTime > 500 && pendingAction != null) {
			if (pendingAction == 2
					&& bidValue > minBid) {

				bidValue -= 5;
				bidText.setText (String.valueOf (bidValue));
				// The text is re-centred after setText because its width changes with the digit
				// count, for example from 95 to 100.
				bidText.setPosition (getWidth ()/2-bidText.getWidth ()/2, bidText.getY ());
			}

			if (pendingAction == 3
					&& bidValue < maxBid) {

				bidValue += 5;
				bidText.setText (String.valueOf (bidValue));
				bidText.setPosition (getWidth ()/2-bidText.getWidth ()/2, bidText.getY ());
			}
		}
	}

	/**
	 * Restores the activity as the table scene's touch listener, so this dialog stops receiving
	 * touches.
	 */
	public void hide () {
		shown = false;
		this.setVisible (false);
		activity.tableScene.setOnSceneTouchListener (activity);
	}

	/**
	 * Switches between the normal round (title, pass and bid tiles) and the final round (final
	 * title and final-bid tile, plus the distribute tile only when distributePossible). In the
	 * final round the final-bid tile takes the right slot when distribute is offered, and is
	 * centred otherwise.
	 */
	public void setStage (boolean isFinal, boolean distributePossible) {
		if (isFinal) {
			makeYourBidText.setVisible (false);
			makeFinalBidText.setVisible (true);

			bidButton.setVisible (false);
			passButton.setVisible (false);

			finalBidButton.setVisible (true);

			if (distributePossible) {
				distributeButton.setVisible (true);
				// x 175 and 490 are the pass and bid slots.
				distributeButton.moveX (getWidth ()/2-275-20);
				finalBidButton.moveX (getWidth ()/2+20);
			}
			else {
				//  Если нельзя раздать, становимся по центру
				finalBidButton.setX (getWidth ()/2-finalBidButton.getWidth ()/2);
				finalBidButton.moveX (getWidth ()/2-finalBidButton.getWidth ()/2);

				distributeButton.setVisible (false);
			}
		}
		else {
			// The normal round only changes visibility; tile positions stay as the last
			// final-round call left them.
			makeYourBidText.setVisible (true);
			makeFinalBidText.setVisible (false);
			bidButton.setVisible (true);
			passButton.setVisible (true);
			finalBidButton.setVisible (false);
			distributeButton.setVisible (false);
		}
	}

	/**
	 * Both limits must be set before show, which copies minBid into the bid.
	 */
	public void setMaxBid (int value) {
		maxBid = value;
	}

	public void setMinBid (int value) {
		minBid = value;
	}

	/**
	 * Takes the touch listener and resets the bid to minBid. The bid text is centred at minus's y
	 * minus a quarter of the text height plus 25.
	 */
	public void show () {
		activity.tableScene.setOnSceneTouchListener (this);
		shown = true;
		bidValue = minBid;
		bidText.setText (String.valueOf (bidValue));
		bidText.setPosition (getWidth ()/2-bidText.getWidth ()/2, minusButton.getY ()-bidText.getHeight ()/4+25);
		// Re-sorts the table scene so the dialog's z-index of 100 takes effect among the scene's
		// children.
		activity.tableScene.sortChildren ();
		// The bidding_dialog_fade preference chooses between a 0.4 dim and a fully transparent dim
		// layer.
		if (activity.preferences.getFlag("bidding_dialog_fade"))
			dimLayer.setAlpha (0.4f);
		else
			dimLayer.setAlpha (0.f);
		this.setVisible (true);
	}

	@Override
	public boolean isVisible () {
		return shown;
	}

	@Override
	public boolean onSceneTouchEvent (Scene scene, TouchEvent touchEvent) {
		final float eventXRelative = touchEvent.getX () - this.getX ();
		final float eventYRelative = touchEvent.getY () - this.getY ();

		// Action tiles are tested only when visible, because pairs of them share a slot. The first
		// match in this chain wins.
		if (touchEvent.isActionDown ()) {
			if (this.bidButton.isVisible ()
					&& eventXRelative >= (float) this.bidButton.getX ()
					&&  eventYRelative >= (float) this.bidButton.getY ()
					&&  eventXRelative <= (float) this.bidButton.getX () + this.bidButton.getWidth ()
					&&  eventYRelative <= (float) this.bidButton.getY () + this.bidButton.getHeight ()) {

				this.bidButton.setLit (false);
				activity.hapticFeedback.vibrate (50);
				return true;
			}
			else if (this.passButton.isVisible ()
					&& eventXRelative >= (float) this.passButton.getX ()
					&&  eventYRelative >= (float) this.passButton.getY ()
					&&  eventXRelative <= (float) this.passButton.getX () + this.passButton.getWidth ()
					&&  eventYRelative <= (float) this.passButton.getY () + this.passButton.getHeight ()) {

				this.passButton.setLit (false);
				activity.hapticFeedback.vibrate (50);
				return true;
			}
			else if (finalBidButton.isVisible ()
					&& eventXRelative >= (float) finalBidButton.getX ()
					&&  eventYRelative >= (float) finalBidButton.getY ()
					&&  eventXRelative <= (float) finalBidButton.getX () + finalBidButton.getWidth ()
					&&  eventYRelative <= (float) finalBidButton.getY () + finalBidButton.getHeight ()) {

				finalBidButton.setLit (false);
				activity.hapticFeedback.vibrate (50);
				return true;
			}
			else if (distributeButton.isVisible ()
					&& eventXRelative >= (float) distributeButton.getX ()
					&&  eventYRelative >= (float) distributeButton.getY ()
					&&  eventXRelative <= (float) distributeButton.getX () + distributeButton.getWidth ()
					&&  eventYRelative <= (float) distributeButton.getY () + distributeButton.getHeight ()) {

				distributeButton.setLit (false);
				activity.hapticFeedback.vibrate (50);
				return true;
			}
			else if (eventXRelative >= (float) minusButton.getX ()
					&& eventYRelative >= (float) minusButton.getY ()
					&& eventXRelative <= (float) minusButton.getX () + minusButton.getWidth ()
					&& eventYRelative <= (float) minusButton.getY () + minusButton.getHeight ()) {

				pendingAction = 2;
				lastTouchTime = System.currentTimeMillis ();
				minusButton.setPressed (false);
				activity.hapticFeedback.vibrate (50);
				return true;
			}
			else if (eventXRelative >= (float) plusButton.getX ()
					&& eventYRelative >= (float) plusButton.getY ()
					&& eventXRelative <= (float) plusButton.getX () + plusButton.getWidth ()
					&& eventYRelative <= (float) plusButton.getY () + plusButton.getHeight ()) {

				pendingAction = 3;
				lastTouchTime = System.currentTimeMillis ();
				plusButton.setPressed (false);
				activity.hapticFeedback.vibrate (50);
				return true;
			}
			else if (eventXRelative >= (float) lessButton.getX ()
					&& eventYRelative >= (float) lessButton.getY ()
					&& eventXRelative <= (float) lessButton.getX () + lessButton.getWidth ()
					&& eventYRelative <= (float) lessButton.getY () + lessButton.getHeight ()) {

				pendingAction = 4;
				lastTouchTime = System.currentTimeMillis ();
				lessButton.setPressed (false);
				activity.hapticFeedback.vibrate (50);
				return true;
			}
			else if (eventXRelative >= (float) moreButton.getX ()
					&& eventYRelative >= (float) moreButton.getY ()
					&& eventXRelative <= (float) moreButton.getX () + moreButton.getWidth ()
					&& eventYRelative <= (float) moreButton.getY () + moreButton.getHeight ()) {

				pendingAction = 5;
				moreButton.setPressed (false);
				activity.hapticFeedback.vibrate (50);
				return true;
			}

			else if (touchEvent.getX () >= activity.tableView.getScoreButton ().getX ()
					&& touchEvent.getY () >= activity.tableView.getScoreButton ().getY ()
					&& touchEvent.getX () <= activity.tableView.getScoreButton ().getX () + activity.tableView.getScoreButton ().getWidth ()
					&& touchEvent.getY () <= activity.tableView.getScoreButton ().getY () + activity.tableView.getScoreButton ().getHeight ()) {

				// Score, stats and menu go to state 2 on down and back to 1 on any release.
				// Navigation happens only on a release over the same button.
				activity.tableView.getScoreButton ().setState (2);
				return true;
			}
			else if (touchEvent.getX () >= activity.tableView.getStatsButton ().getX ()
					&& touchEvent.getY () >= activity.tableView.getStatsButton ().getY ()
					&& touchEvent.getX () <= activity.tableView.getStatsButton ().getX () + activity.tableView.getStatsButton ().getWidth ()
					&& touchEvent.getY () <= activity.tableView.getStatsButton ().getY () + activity.tableView.getStatsButton ().getHeight ()) {

				activity.tableView.getStatsButton ().setState (2);
				return true;
			}
			else if (touchEvent.getX () >= activity.tableView.getMenuButton ().getX ()
					&& touchEvent.getY () >= activity.tableView.getMenuButton ().getY ()
					&& touchEvent.getX () <= activity.tableView.getMenuButton ().getX () + activity.tableView.getMenuButton ().getWidth ()
					&& touchEvent.getY () <= activity.tableView.getMenuButton ().getY () + activity.tableView.getMenuButton ().getHeight ()) {

				activity.tableView.getMenuButton ().setState (2);
				return true;
			}
		}

		// Release clears every highlight and pressed state, even if the finger left the control,
		// and resets the hold timer and the held button, so the timer stops repeating.
		if (touchEvent.isActionUp ()) {
			// A hold that has been repeating already stepped the bid; the release adds no step.
			boolean repeated = lastTouchTime != 0 && System.currentTimeMillis () - lastTouchTime > 500;
			lastTouchTime = 0;
			pendingAction = null;
			this.bidButton.setLit (true);
			this.passButton.setLit (true);
			finalBidButton.setLit (true);
			distributeButton.setLit (true);

			minusButton.setPressed (true);
			plusButton.setPressed (true);
			lessButton.setPressed (true);
			moreButton.setPressed (true);

			activity.tableView.getScoreButton ().setState (1);
			activity.tableView.getStatsButton ().setState (1);
			activity.tableView.getMenuButton ().setState (1);

			// Navigation is checked before the bid controls. Switching scenes here does not call
			// hide, so the dialog keeps the touch listener.
			if (touchEvent.getX () >= activity.tableView.getScoreButton ().getX ()
					&& touchEvent.getY () >= activity.tableView.getScoreButton ().getY ()
					&& touchEvent.getX () <= activity.tableView.getScoreButton ().getX () + activity.tableView.getScoreButton ().getWidth ()
					&& touchEvent.getY () <= activity.tableView.getScoreButton ().getY () + activity.tableView.getScoreButton ().getHeight ()) {

				activity.showScene (activity.scoreScene);
				activity.scoreLogPanel.rebuildRows();
				return true;
			}
			else if (touchEvent.getX () >= activity.tableView.getStatsButton ().getX ()
					&& touchEvent.getY () >= activity.tableView.getStatsButton ().getY ()
					&& touchEvent.getX () <= activity.tableView.getStatsButton ().getX () + activity.tableView.getStatsButton ().getWidth ()
					&& touchEvent.getY () <= activity.tableView.getStatsButton ().getY () + activity.tableView.getStatsButton ().getHeight ()) {

				activity.screenState = 15;
				activity.showScene (activity.statisticsScene);
				activity.statisticsScreen.showStats(activity.tableScene);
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

			else if (eventXRelative >= (float) minusButton.getX ()
					&& eventYRelative >= (float) minusButton.getY ()
					&& eventXRelative <= (float) minusButton.getX () + minusButton.getWidth ()
					&& eventYRelative <= (float) minusButton.getY () + minusButton.getHeight ()) {

				if (bidValue > minBid && !repeated) {
					bidValue -= 5;
					bidText.setText (String.valueOf (bidValue));
					bidText.setPosition (getWidth ()/2-bidText.getWidth ()/2, bidText.getY ());
				}
			}
			// Only minus is chained to the navigation tests with else. Plus, « and » are checked
			// on their own, and the action-tile chain still runs after them; with no match there,
			// the release ends at the final return true.
			if (eventXRelative >= (float) plusButton.getX ()
					&& eventYRelative >= (float) plusButton.getY ()
					&& eventXRelative <= (float) plusButton.getX () + plusButton.getWidth ()
					&& eventYRelative <= (float) plusButton.getY () + plusButton.getHeight ()) {

				if (bidValue < maxBid && !repeated) {
					bidValue += 5;
					bidText.setText (String.valueOf (bidValue));
					bidText.setPosition (getWidth ()/2-bidText.getWidth ()/2, bidText.getY ());
				}
			}

			if (eventXRelative >= (float) lessButton.getX ()
					&& eventYRelative >= (float) lessButton.getY ()
					&& eventXRelative <= (float) lessButton.getX () + lessButton.getWidth ()
					&& eventYRelative <= (float) lessButton.getY () + lessButton.getHeight ()) {

				// Jumps straight to the limit, for example 265 with minBid 100 becomes 100. The »
				// control below does the same with maxBid.
				if (bidValue != minBid) {
					bidValue = minBid;
					bidText.setText (String.valueOf (bidValue));
					bidText.setPosition (getWidth ()/2-bidText.getWidth ()/2, bidText.getY ());
				}
			}
			if (eventXRelative >= (float) moreButton.getX ()
					&& eventYRelative >= (float) moreButton.getY ()
					&& eventXRelative <= (float) moreButton.getX () + moreButton.getWidth ()
					&& eventYRelative <= (float) moreButton.getY () + moreButton.getHeight ()) {

				if (bidValue != maxBid) {
					bidValue = maxBid;
					bidText.setText (String.valueOf (bidValue));
					bidText.setPosition (getWidth ()/2-bidText.getWidth ()/2, bidText.getY ());
				}
			}

			if (this.bidButton.isVisible ()
					&& eventXRelative >= (float) this.bidButton.getX ()
					&&  eventYRelative >= (float) this.bidButton.getY ()
					&&  eventXRelative <= (float) this.bidButton.getX () + this.bidButton.getWidth ()
					&&  eventYRelative <= (float) this.bidButton.getY () + this.bidButton.getHeight ()) {

				// Posts the choice before hiding. user_bid and user_final_bid carry the current
				// bid, user_pass carries 0, and distribute carries the value 3.
				activity.gameHandler.sendDelayed("user_bid", bidValue, 0, 0);
				hide ();
				return true;
			}
			else if (this.passButton.isVisible ()
					&& eventXRelative >= (float) this.passButton.getX ()
					&&  eventYRelative >= (float) this.passButton.getY ()
					&&  eventXRelative <= (float) this.passButton.getX () + this.passButton.getWidth ()
					&&  eventYRelative <= (float) this.passButton.getY () + this.passButton.getHeight ()) {

				activity.gameHandler.sendDelayed("user_pass", 0, 0, 0);
				hide ();
				return true;
			}
			else if (finalBidButton.isVisible ()
					&& eventXRelative >= (float) finalBidButton.getX ()
					&&  eventYRelative >= (float) finalBidButton.getY ()
					&&  eventXRelative <= (float) finalBidButton.getX () + finalBidButton.getWidth ()
					&&  eventYRelative <= (float) finalBidButton.getY () + finalBidButton.getHeight ()) {

				activity.gameHandler.sendDelayed("user_final_bid", bidValue, 0, 0);
				hide ();
				return true;
			}
			else if (distributeButton.isVisible ()
					&& eventXRelative >= (float) distributeButton.getX ()
					&&  eventYRelative >= (float) distributeButton.getY ()
					&&  eventXRelative <= (float) distributeButton.getX () + distributeButton.getWidth ()
					&&  eventYRelative <= (float) distributeButton.getY () + distributeButton.getHeight ()) {

				activity.gameHandler.sendDelayed("distribute", 3, 0, 0);
				hide ();
				return true;
			}

			// Every release is consumed while the dialog holds the listener, even one outside all
			// controls.
			return true;
		}

		// Move and other events are not consumed.
		return false;
	}
}
