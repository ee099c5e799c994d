/*
 * Transparent 120x163 tile with two transparent faces, each holding one suit sprite (6 on the
 * front, 7 on the back). press() swaps to the back face and draws the tile 15 px lower; release()
 * swaps back. The overridden setters record the resting position, and press/release move the tile
 * through super.setPosition so that resting position is kept.
 */
package app.widget;

import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Rectangle;

import ru.rh1.thousand.MainActivity;

public class SelectableCard extends Rectangle {
	/*
	 * Two-faced tile: press() shows the alternate face and shifts it down, release() restores it.
	 */

	private final Rectangle backFace;
	private final Rectangle frontFace;
	private float currentY, currentX;

	//-------------------------------------------------------------------------------------------------

	public SelectableCard(float x, float y, MainActivity activity) {
		super(x, y, 120,163, activity.getVertexBufferObjectManager());
		this.currentX = x;
		this.currentY = y;
		// Alpha 0: only the attached sprites are visible.
		setColor(0.9529412f, 0.69411767f, 0, 0);

		//front face
		this.frontFace = new Rectangle(0,0,  this.getWidth(),this.getHeight(), activity.getVertexBufferObjectManager());
		this.frontFace.setColor(0.9529412f, 0.69411767f, 0, 0);
		Entity s = activity.tableView.createSuitSprite(6);
		this.frontFace.attachChild(s);
		attachChild(this.frontFace);

		//alternate face, hidden until pressed
		this.backFace = new Rectangle(0,0,  this.getWidth(),this.getHeight(), activity.getVertexBufferObjectManager());
		this.backFace.setColor(0.9529412f, 0.69411767f, 0, 0);
		s = activity.tableView.createSuitSprite(7);
		this.backFace.attachChild(s);
		this.backFace.setVisible(false);
		attachChild(this.backFace);
	}

	//-------------------------------------------------------------------------------------------------

	public void press() {
		//show the alternate face, shifted down
		this.frontFace.setVisible(false);
		this.backFace.setVisible(true);
		// Calls super to skip the override. Through this.setPosition the pressed spot would become
		// the new rest, and each press would sink another 15 px.
		super.setPosition(this.currentX, this.currentY + 15);
	}

	public void release() {
		this.frontFace.setVisible(true);
		this.backFace.setVisible(false);
		super.setPosition(this.currentX, this.currentY);
	}

	//-------------------------------------------------------------------------------------------------

	//track the resting position so press() and release() can offset from it

	@Override
	public void setPosition(float x, float y) {
		// Any move made while the tile is pressed becomes the new resting position.
		super.setPosition(x, y);
		this.currentX = x;
		this.currentY = y;
	}

	@Override
	public void setX(float x) {
		super.setX(x);
		this.currentX = x;
	}

	@Override
	public void setY(float y) {
		super.setY(y);
		this.currentY = y;
	}
}
