package app.widget;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

import ru.rh1.thousand.MainActivity;

public class LabeledTile extends Rectangle {
	/*
	 * Menu tile: a lit or dim background with a centred label drawn over a dark, offset copy of itself.
	 */

	private final Sprite litIcon;
	private final Sprite dimIcon;
	private final Text shadowText;
	private final Text labelText;
	/**
	 * lowerTextY is the centred baseline of the light label. setLit measures its offset from it.
	 */
	private final float lowerTextY;
	private float currentY, currentX;
	private boolean selected = false;

	//-------------------------------------------------------------------------------------------------

	public LabeledTile(float x, float y, String text, MainActivity activity) {
		super(x, y, 275,95, activity.getVertexBufferObjectManager());
		super.setAlpha(0);

		this.litIcon = new Sprite(0,0,activity.tableView.getBidTexture(), activity.getVertexBufferObjectManager());
		attachChild(this.litIcon);
		this.dimIcon = new Sprite(0,0,activity.tableView.getGhostTexture(), activity.getVertexBufferObjectManager());
		attachChild(this.dimIcon);
		this.dimIcon.setVisible(false);

		//dark half-transparent copy of the label, offset by 2 pixels
		this.shadowText = new Text(0, 0, activity.tableView.smallFont, text, activity.getVertexBufferObjectManager());
		// The dark copy sits 2 pixels right and below the light one. Both are raised 5 pixels
		// above true centre.
		this.shadowText.setPosition(275/2f-shadowText.getWidth()/2f+2, 95/2f-this.shadowText.getHeight()/2f-5+2);
		this.shadowText.setColor(0,0,0,0.5f);
		this.shadowText.setScale(0.9f);
		attachChild(this.shadowText);

		this.labelText = new Text(0, 0, activity.tableView.smallFont, text, activity.getVertexBufferObjectManager());
		this.labelText.setPosition(275/2f-this.labelText.getWidth()/2f, 95/2f-this.labelText.getHeight()/2f-5);
		this.labelText.setScale(0.9f);
		this.lowerTextY = 95/2f-labelText.getHeight()/2f-5;
		attachChild(this.labelText);

		this.currentX = x;
		this.currentY = y;
	}

	//-------------------------------------------------------------------------------------------------

	public boolean isSelected() {
		return selected;
	}

	//-------------------------------------------------------------------------------------------------

	public void setLit(boolean lit) {
		//swap the background, the labels sit 5 pixels lower when not lit
		this.litIcon.setVisible(lit);
		this.dimIcon.setVisible(!lit);
		float vertOffset;
		if (lit)
			vertOffset = this.lowerTextY;
		else
			vertOffset = this.lowerTextY + 5;
		this.labelText.setY(vertOffset);
		// The dark copy keeps its 2-pixel offset below the light one.
		this.shadowText.setY(vertOffset + 2);
	}

	public void refreshLayout() {
		//restore the stored position and re-centre both labels
		setPosition(this.currentX, this.currentY);
		this.shadowText.setPosition(275/2f-shadowText.getWidth()/2f+2, 95/2f-this.shadowText.getHeight()/2f-5+2);
		this.labelText.setPosition(275/2f-this.labelText.getWidth()/2f, 95/2f-this.labelText.getHeight()/2f-5);
	}

	public void moveX(float x) {
		//move and re-centre both labels
		setX(x);
		this.shadowText.setPosition(275/2f-this.shadowText.getWidth()/2f+2, 95/2f-this.shadowText.getHeight()/2f-5+2);
		this.labelText.setPosition(275/2f-this.labelText.getWidth()/2f, 95/2f-this.labelText.getHeight()/2f-5);
		this.currentX = x;
	}

	public void moveY(float y) {
		//move and re-centre both labels
		setY(y);
		this.shadowText.setPosition(275/2f-this.shadowText.getWidth()/2f+2, 95/2f-this.shadowText.getHeight()/2f-5+2);
		this.labelText.setPosition(275/2f-this.labelText.getWidth()/2f, 95/2f-this.labelText.getHeight()/2f-5);
		this.currentY = y;
	}

	public void setSelected(boolean selected) {
		//selected: gold label without its dark copy
		this.selected = selected;
		if (selected) {
			this.labelText.setColor(0.92941177f, 0.7411765f, 0.27450982f);
			// The dark copy is hidden while selected, so only the gold label shows.
			this.shadowText.setVisible(false);
		}
		else {
			this.labelText.setColor(1, 1, 1);
			this.shadowText.setVisible(true);
		}
	}

	public void setLabel(String text) {
		//change the label and re-centre both copies
		this.shadowText.setText(text);
		// lowerTextY is not recomputed, so setLit still uses the height measured from the label
		// given at construction.
		this.shadowText.setPosition(275/2f-this.shadowText.getWidth()/2f+2, 95/2f-this.shadowText.getHeight()/2f-5+2);

		this.labelText.setText(text);
		this.labelText.setPosition(275/2f-this.labelText.getWidth()/2f, 95/2f-this.labelText.getHeight()/2f-5);
	}
}
