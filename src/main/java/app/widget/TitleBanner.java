/*
 * Transparent 732x163 banner at x 0 with two faces, each holding a lead sprite and a row of seven
 * sprites. The front uses suit sprites 0, 1 and 2, and the back uses 3, 4 and 5. The caption
 * copies are attached to the banner, not to a face, so they stay visible in both states and move
 * with press(). press() swaps faces and drops the banner 15 px; release() restores it. The setter
 * overrides keep the resting position for both.
 */
package app.widget;

import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

import ru.rh1.thousand.MainActivity;

public class TitleBanner extends Rectangle {
	/*
	 * Banner with a caption over a row of symbol sprites.
	 * press() swaps to the alternate row and shifts the banner down, release() restores it.
	 */

	private final Rectangle backFace;
	private final Rectangle frontFace;
	private float startY; //resting position
	private float startX;

	//-------------------------------------------------------------------------------------------------

	public TitleBanner(float top, String text, MainActivity activity) {
		super(0, top, 732, 163, activity.getVertexBufferObjectManager());
		// Matches the x of 0 passed to super.
		this.startX = 0;
		this.startY = top;
		setColor(0.9529412f, 0.69411767f, 0, 0);

		//front side
		this.frontFace = new Rectangle(0,0, getWidth(),getHeight(), activity.getVertexBufferObjectManager());
		this.frontFace.setColor(0.9529412f, 0.69411767f, 0, 0);
		Sprite shadow = activity.tableView.createTrickFrameSprite();
		// The faint frame starts 30 px left of the face and, being 70 px wider, reaches 40 px past
		// its right edge and 20 px below it. It belongs to the front face, so press() hides it
		// too.
		shadow.setPosition(-30, 0);
		shadow.setWidth(this.frontFace.getWidth()+70);
		shadow.setHeight(this.frontFace.getHeight() + 20);
		shadow.setAlpha(0.2f);
		this.frontFace.attachChild(shadow);

		Entity s = activity.tableView.createSuitSprite(0);
		this.frontFace.attachChild(s);
		// Seven sprites 107 px apart: i = 0 sits at x 49 and i = 6 at x 691.
		for (int i=0; i<7; i++) {
			int symbolID = 1;
			if (i==6) symbolID = 2; //last piece of the row
			s = activity.tableView.createSuitSprite(symbolID);
			s.setX(i*107+49);
			this.frontFace.attachChild(s);
		}
		// Both faces are attached before the caption, so every caption copy draws above them.
		attachChild(this.frontFace);


		//alternate side, shown while pressed
		this.backFace = new Rectangle(0,0, getWidth(),getHeight(), activity.getVertexBufferObjectManager());
		this.backFace.setColor(0.9529412f, 0.69411767f, 0, 0);

		s = activity.tableView.createSuitSprite(3);
		this.backFace.attachChild(s);

		for (int i=0; i<7; i++) {
			int symbolID = 4;
			if (i==6) symbolID = 5; //last piece of the row
			s = activity.tableView.createSuitSprite(symbolID);
			s.setX(i*107+49);
			this.backFace.attachChild(s);
		}

		this.backFace.setVisible(false);
		attachChild(this.backFace);

		//caption drawn four times with offsets and shades, dark copy at the back
		Text displayText = new Text(0, 0, activity.tableView.smallFont, text, activity.getVertexBufferObjectManager());
		// Bottom copy, dark brown, 2 px right and down. Every copy sits 13 px above the centre.
		// Two gold copies follow at -4 and -2, and the pale top copy at 0 is attached last, so it
		// draws over the rest.
		displayText.setPosition(getWidth()/2.0f-displayText.getWidth()/2.0f+2, getHeight()/2.0f-displayText.getHeight()/2.0f-13+2);
		displayText.setColor(0.49019608f, 0.2627451f, 0.16470589f);
		displayText.setScale(0.9f);
		attachChild(displayText);

		Text instructionsLighterText = new Text(0, 0, activity.tableView.smallFont, text, activity.getVertexBufferObjectManager());
		instructionsLighterText.setPosition(getWidth()/2.0f-instructionsLighterText.getWidth()/2.0f-4, getHeight()/2.0f-instructionsLighterText.getHeight()/2.0f-13-4);
		instructionsLighterText.setColor(1, 0.80784315f, 0.39607844f);
		instructionsLighterText.setScale(0.9f);
		attachChild(instructionsLighterText);
		instructionsLighterText = new Text(0, 0, activity.tableView.smallFont, text, activity.getVertexBufferObjectManager());
		instructionsLighterText.setPosition(getWidth()/2.0f-instructionsLighterText.getWidth()/2.0f-2, getHeight()/2.0f-instructionsLighterText.getHeight()/2.0f-13-2);
		instructionsLighterText.setColor(1, 0.80784315f, 0.39607844f);
		instructionsLighterText.setScale(0.9f);
		attachChild(instructionsLighterText);

		instructionsLighterText = new Text(0, 0, activity.tableView.smallFont, text, activity.getVertexBufferObjectManager());
		instructionsLighterText.setPosition(getWidth()/2.0f-instructionsLighterText.getWidth()/2.0f, getHeight()/2.0f-instructionsLighterText.getHeight()/2.0f-13);
		instructionsLighterText.setColor(1, 0.9607843f, 0.87058824f);
		instructionsLighterText.setScale(0.9f);
		attachChild(instructionsLighterText);
	}

	//-------------------------------------------------------------------------------------------------

	public void press() {
		//show the alternate side, shifted down
		this.frontFace.setVisible(false);
		this.backFace.setVisible(true);
		// Uses super to keep startX and startY as the resting spot, so a second press does not
		// sink the banner further.
		super.setPosition(this.startX, this.startY+15);
	}

	public void release() {
		this.frontFace.setVisible(true);
		this.backFace.setVisible(false);
		super.setPosition(this.startX, this.startY);
	}

	//-------------------------------------------------------------------------------------------------

	//track the resting position so press() and release() can offset from it

	@Override
	public void setPosition(float x, float y) {
		// Called from outside, this records the new resting position for press and release.
		super.setPosition(x, y);
		this.startX = x;
		this.startY = y;
	}

	@Override
	public void setX(float x) {
		super.setX(x);
		this.startX = x;
	}

	@Override
	public void setY(float y) {
		super.setY(y);
		this.startY = y;
	}
}
