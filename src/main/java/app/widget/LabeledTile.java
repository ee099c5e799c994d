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
	private final Text primaryText;
	private final Text shadowText;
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
		this.primaryText = new Text(0, 0, activity.tableView.smallFont, text, activity.getVertexBufferObjectManager());
		// The dark copy sits 2 pixels right and below the light one. Both are raised 5 pixels
		// above true centre.
		this.primaryText.setPosition(275/2f-primaryText.getWidth()/2f+2, 95/2f-this.primaryText.getHeight()/2f-5+2);
		this.primaryText.setColor(0,0,0,0.5f);
		this.primaryText.setScale(0.9f);
		attachChild(this.primaryText);

		this.shadowText = new Text(0, 0, activity.tableView.smallFont, text, activity.getVertexBufferObjectManager());
		this.shadowText.setPosition(275/2f-this.shadowText.getWidth()/2f, 95/2f-this.shadowText.getHeight()/2f-5);
		this.shadowText.setScale(0.9f);
		this.lowerTextY = 95/2f-shadowText.getHeight()/2f-5;
		attachChild(this.shadowText);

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
		this.shadowText.setY(vertOffset);
		// The dark copy keeps its 2-pixel offset below the light one.
		this.primaryText.setY(vertOffset + 2);
	}

	public void refreshLayout() {
		//restore the stored position and re-centre both labels
		setPosition(this.currentX, this.currentY);
		this.primaryText.setPosition(275/2f-primaryText.getWidth()/2f+2, 95/2f-this.primaryText.getHeight()/2f-5+2);
		this.shadowText.setPosition(275/2f-this.shadowText.getWidth()/2f, 95/2f-this.shadowText.getHeight()/2f-5);
	}

	public void moveX(float x) {
		//move and re-centre both labels
		setX(x);
		this.primaryText.setPosition(275/2f-this.primaryText.getWidth()/2f+2, 95/2f-this.primaryText.getHeight()/2f-5+2);
		this.shadowText.setPosition(275/2f-this.shadowText.getWidth()/2f, 95/2f-this.shadowText.getHeight()/2f-5);
		this.currentX = x;
	}

	public void moveY(float y) {
		//move and re-centre both labels
		setY(y);
		this.primaryText.setPosition(275/2f-this.primaryText.getWidth()/2f+2, 95/2f-this.primaryText.getHeight()/2f-5+2);
		this.shadowText.setPosition(275/2f-this.shadowText.getWidth()/2f, 95/2f-this.shadowText.getHeight()/2f-5);
		this.currentY = y;
	}

	public void setSelected(boolean selected) {
		//selected: gold label without its dark copy
		this.selected = selected;
		if (selected) {
			this.shadowText.setColor(0.92941177f, 0.7411765f, 0.27450982f);
			// The dark copy is hidden while selected, so only the gold label shows.
			this.primaryText.setVisible(false);
		}
		else {
			this.shadowText.setColor(1, 1, 1);
			this.primaryText.setVisible(true);
		}
	}

	public void setLabel(String text) {
		//change the label and re-centre both copies
		this.primaryText.setText(text);
		// lowerTextY is not recomputed, so setLit still uses the height measured from the label
		// given at construction.
		this.primaryText.setPosition(275/2f-this.primaryText.getWidth()/2f+2, 95/2f-this.primaryText.getHeight()/2f-5+2);

		this.shadowText.setText(text);
		this.shadowText.setPosition(275/2f-this.shadowText.getWidth()/2f, 95/2f-this.shadowText.getHeight()/2f-5);
	}
}
