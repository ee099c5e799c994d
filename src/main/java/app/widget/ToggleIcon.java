/*
 * Transparent 94x96 holder with two sprites taken from one of three tableView factories, chosen by
 * type. It starts showing only offSprite. setState(1) shows onSprite and moves the hidden
 * offSprite to y 5; setState(2) shows offSprite back at y 0. Any other state changes nothing.
 */
package app.widget;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;

import ru.rh1.thousand.MainActivity;

public class ToggleIcon extends Rectangle {
	/*
	 * Icon made of two sprites: state 1 shows the first one, state 2 shows the second one.
	 */

	private Sprite onSprite = null;
	private Sprite offSprite = null;

	//-------------------------------------------------------------------------------------------------

	public ToggleIcon(float x, float y, int type, MainActivity activity) {
		super(x, y, 94, 96, activity.getVertexBufferObjectManager());
		setColor(0, 0, 0, 0);

		switch (type) {
			case 0:
				this.onSprite = activity.tableView.createSlotSprite(1);
				this.offSprite = activity.tableView.createSlotSprite(2);
				break;
			case 1:
				this.onSprite = activity.tableView.createPointerSprite(1);
				this.offSprite = activity.tableView.createPointerSprite(2);
				break;
			case 2:
				this.onSprite = activity.tableView.createArrowSprite(1);
				this.offSprite = activity.tableView.createArrowSprite(2);
				break;
		}

		attachChild(this.onSprite);
		attachChild(this.offSprite);
		// The starting look matches setState(2).
		this.onSprite.setVisible(false);
	}

	//-------------------------------------------------------------------------------------------------

	public void setState(int state) {
		switch (state) {
			case 1:
				this.onSprite.setVisible(true);
				this.offSprite.setVisible(false);
				this.offSprite.setY(5);
				break;
			case 2:
				this.onSprite.setVisible(false);
				this.offSprite.setVisible(true);
				this.offSprite.setY(0);
				break;
		}
	}
}
