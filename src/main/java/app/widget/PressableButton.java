/*
 * Transparent 110x110 button that holds a score sprite with a grey label centred on it. setPressed
 * moves the whole button between its home position (true) and a spot 5 px right and 5 px down
 * (false).
 */
package app.widget;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

import ru.rh1.thousand.MainActivity;

public class PressableButton extends Rectangle {
	/*
	 * Square button with a centred label that shifts by 5 pixels when pushed down.
	 */

	private final float homeX;
	private final float homeY;

	//-------------------------------------------------------------------------------------------------

	public PressableButton(float X, float Y, String text, MainActivity activity) {
		super(X, Y, 110,110, activity.getVertexBufferObjectManager());
		setColor(0, 0, 0, 0);

		Sprite buttonSprite = activity.tableView.createScoreSprite(0);
		attachChild(buttonSprite);

		Text buttonText = new Text(0, 0, activity.tableView.smallFont, text, activity.getVertexBufferObjectManager());
		// Centred on the sprite's size, not on the 110x110 rectangle, and nudged 3 px to the left.
		buttonText.setPosition(buttonSprite.getWidth() / 2.0f - buttonText.getWidth() / 2.0f-3, buttonSprite.getHeight() / 2.0f - buttonText.getHeight() / 2.0f);
		buttonText.setColor(0.3529412f, 0.3529412f, 0.3529412f);

		// The label is a child of the sprite, so it moves with the button.
		buttonSprite.attachChild(buttonText);
		// setPressed always offsets from these stored values, so a later setPosition call is
		// undone on the next setPressed.
		this.homeX = X;
		this.homeY = Y;
	}

	//-------------------------------------------------------------------------------------------------

	public void setPressed(boolean flag) {
		//true rests at the home position, false shifts by 5 pixels
		if (flag)
			setPosition(homeX, homeY);
		else
			setPosition(homeX + 5, homeY + 5);
	}
}
