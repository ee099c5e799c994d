/*
 * Shows a player's bid, or the pass label, in a black box next to slot 1, 2 or 3, and copies its
 * visibility and value into the game state arrays at index slotIndex-1. The target Y is fixed once
 * in the constructor. The target X is recomputed in updatePosition, and for slots 1 and 2 it
 * depends on cardDeck.countInState. show() hides the marker, relabels and resizes it, repositions
 * it, then slides it in; hide() clears the visible flag.
 */
package app.widget;

import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.PathModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.text.Text;
import org.andengine.util.modifier.ease.EaseExponentialInOut;

import ru.rh1.thousand.MainActivity;
import ru.rh1.thousand.R;

public class PassMarker extends Rectangle {
	/*
	 * Marker beside a player's slot that shows their bid, or the pass label when the value is not positive.
	 */

	private final MainActivity activity;
	private final Text countLabel;

	/**
	 * 1-based: hide and show index the state arrays with slotIndex-1.
	 */
	private final int slotIndex;
	private float targetX;
	private float targetY;

	//-------------------------------------------------------------------------------------------------

	public PassMarker(int slot, MainActivity activity) {
		super(0,0,10,10, activity.getVertexBufferObjectManager());
		this.activity = activity;
		this.slotIndex = slot;

		//slot 3 rests near the bottom, slots 1 and 2 near the top
		if (slot == 3)
			this.targetY = activity.resolutionPolicy.getHeight()-300-50;
		else
			this.targetY = activity.resolutionPolicy.getTop()+80;

		setVisible(false);
		setColor(0, 0, 0, 1);

		// The four-character placeholder only sizes the first box; show() resizes the box to its
		// real label.
		countLabel = new Text(10,10, activity.tableView.smallFont, "0000", activity.getVertexBufferObjectManager());
		// The label sits at (10,10), so the box has 10 px of margin on the left and top, 12 px on
		// the right and 10 px below.
		setSize(countLabel.getWidth()+22, countLabel.getHeight()+20);
		attachChild(countLabel);

		// Must come after setSize, because slot 2 subtracts getWidth().
		updatePosition();
	}

	//-------------------------------------------------------------------------------------------------

	private void animateIn(boolean smooth) {
		if (this.slotIndex==1 || this.slotIndex==2)
			setY(-getHeight()); //slots 1 and 2 start above the screen
		else
			setY(this.activity.resolutionPolicy.getBottom() + getHeight()); //other slots start below the screen

		//slide from the off-screen start to the target position
		PathModifier.Path path = new PathModifier.Path(2);
		// X stays at targetX, so the slide is vertical only, from the off-screen Y set above.
		path.to(this.targetX, getY());
		path.to(this.targetX, this.targetY);

		setVisible(true);
		// Without smoothing the marker jumps straight to targetY and skips the fade.
		if (smooth)
			registerEntityModifier(new ParallelEntityModifier(new ParallelEntityModifier(new PathModifier(0.4f, path, EaseExponentialInOut.getInstance()), new AlphaModifier(0.4f, 0, 1))));
		else
			setY(this.targetY);
	}

	public void hide() {
		setVisible(false);
		this.activity.gameHandler.state.bidVisible[this.slotIndex-1] = false;
	}

	public void updatePosition() {
		switch (this.slotIndex) {
			case 1: //top left
				// Example: countInState returns 2, so targetX = left + 70 + 3*50 = left + 220.
				this.targetX = this.activity.resolutionPolicy.getLeft() + 70 + (this.activity.cardDeck.countInState(this.slotIndex)+1) * 50;
				break;
			case 2: //top right
				// Mirrors slot 1 and subtracts the width, so the box's right edge lands at that
				// distance from the right.
				this.targetX = this.activity.resolutionPolicy.getRight() - 70 - (this.activity.cardDeck.countInState(this.slotIndex)+1) * 50 - getWidth();
				break;
			case 3: //bottom
				// Any slot other than 1 to 3 keeps its previous targetX, which starts at 0.
				this.targetX = this.activity.resolutionPolicy.getRight() - 170 - 350;
				break;
		}
		setPosition(this.targetX, this.targetY);
	}

	public void show(int bidValue, boolean animate) {
		hide();
		// Zero or negative values show the pass label instead of a number.
		if (bidValue > 0) {
			this.countLabel.setText(String.valueOf(bidValue));
		}
		else this.countLabel.setText(this.activity.getString(R.string.do_pass));
		// Resized before updatePosition, since slot 2's X uses the new width.
		setSize(countLabel.getWidth()+22, countLabel.getHeight()+20);

		updatePosition();
		animateIn(animate);
		this.activity.gameHandler.state.bidVisible[this.slotIndex-1] = true;
		this.activity.gameHandler.state.bidValues[this.slotIndex-1] = bidValue;
	}
}
