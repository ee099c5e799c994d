/*
 * Lays out a row from left to right: two numbers on dark and light backgrounds, then up to two
 * stars, up to three coins, an optional bonus badge and an optional item icon. setValues tracks a
 * running x in propsSpriteX while it places the icons. With alignRight it then shifts the whole
 * row so that x lands on rightEdge. The constructor runs setValues with zeros and attaches the row
 * to activity.tableScene itself. Each later setValues call detaches the old item icon and creates
 * a new one.
 */
package app.widget;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

import ru.rh1.thousand.MainActivity;

public class ScoreRow extends Rectangle {
	/*
	 * Row that displays two values, followed by star, coin, bonus and item icons.
	 */

	private final float rightEdge;
	private final MainActivity activity;
	private final Text firstValueText;
	private final Text secondValueText;
	private final Sprite[] starSprites = new Sprite[2];
	private final Sprite[] coinSprites = new Sprite[3];
	private final Rectangle firstBackground;
	private final Rectangle secondBackground;
	private final Sprite bonusSprite;
	private Sprite itemSprite; //recreated whenever an item is shown
	private boolean alignRight = false;

	//-------------------------------------------------------------------------------------------------

	public ScoreRow(float rightEdge, float top, boolean alignRight, MainActivity activity) {
		// The 10x10 size is never changed; the children draw beyond it.
		super(rightEdge, top, 10,10, activity.getVertexBufferObjectManager());
		this.activity = activity;
		this.rightEdge = rightEdge;
		setColor(0,0,0,0);
		this.alignRight = alignRight;

		//composited parts
		this.firstValueText = new Text(0, 0, activity.tableView.smallFont, "      ", activity.getVertexBufferObjectManager());
		this.firstValueText.setScale(0.8f);
		this.secondValueText = new Text(0, 0, activity.tableView.smallFont, "      ", activity.getVertexBufferObjectManager());
		this.secondValueText.setScale(0.8f);
		this.secondValueText.setColor(0, 0, 0);
		this.firstBackground = new Rectangle(0,0, 0,0, activity.getVertexBufferObjectManager());
		this.firstBackground.setColor(0.11764706f, 0.11764706f, 0.11764706f, 0.9f);
		this.secondBackground = new Rectangle(0,0, 0,0, activity.getVertexBufferObjectManager());
		this.secondBackground.setColor(0.9411765f, 0.9411765f, 0.9411765f, 0.9f);

		for (int i=0; i<2; i ++) {
			this.starSprites[i] = activity.tableView.createPassSprite();
			this.starSprites[i].setScale(0.7f);
			this.starSprites[i].setVisible(false);
			attachChild(this.starSprites[i]);
		}
		for (int i=0; i<3; i ++) {
			this.coinSprites[i] = activity.tableView.createDealerSprite();
			this.coinSprites[i].setScale(0.8f);
			this.coinSprites[i].setVisible(false);
			attachChild(this.coinSprites[i]);
		}
		this.bonusSprite = activity.tableView.createTalonBadgeSprite();
		this.bonusSprite.setScale(0.8f);
		this.bonusSprite.setVisible(false);

		// Runs before the backgrounds and texts are attached; it only sizes and places them.
		setValues(0,0, 0,0, 0, false);
		// Each background is attached before its text, so the text draws on top of it.
		attachChild(this.firstBackground);
		attachChild(this.firstValueText);
		attachChild(this.secondBackground);
		attachChild(this.secondValueText);
		attachChild(this.bonusSprite);
		// Attaches itself to the scene, so callers must not attach it again.
		activity.tableScene.attachChild(this);
	}

	//-------------------------------------------------------------------------------------------------

	public void setValues(Integer firstValue, Integer secondValue, Integer starCount, Integer coinCount, Integer itemID, boolean bonus) {
		//drop the previous item icon
		if (this.itemSprite != null) {
			// The old icon is detached while activity.engineLock is held.
			this.activity.engineLock.lock();
			this.itemSprite.detachSelf();
			this.activity.engineLock.unlock();
		}

		//hide all icons
		for (int i=0; i<3; i++) {
			this.coinSprites[i].setVisible(false);
		}
		for (int i=0; i<2; i++) {
			this.starSprites[i].setVisible(false);
		}
		// An itemID of 0 or below creates no icon. A null for any of the Integer arguments throws
		// when it is unboxed here or in the later comparisons.
		if (itemID > 0) {
			itemSprite = this.activity.tableView.createRankSprite(itemID);
			attachChild(itemSprite);
		}
		this.bonusSprite.setVisible(false);

		//set the text, and compute background size
		this.firstValueText.setText(String.valueOf(firstValue));
		// With the text at x 10 and the background 20 px wider, the text has 10 px of padding on
		// each side.
		this.firstValueText.setPosition(10,0);
		this.firstBackground.setWidth(this.firstValueText.getWidth()+20);
		this.firstBackground.setHeight(this.firstValueText.getHeight());
		this.secondValueText.setText(String.valueOf(secondValue));
		// The second background starts where the first ends, and its text starts 10 px inside it.
		this.secondValueText.setPosition(this.firstBackground.getX()+this.firstBackground.getWidth()+10, this.firstValueText.getY());
		this.secondBackground.setPosition(this.firstBackground.getX()+this.firstBackground.getWidth(), this.firstBackground.getY());
		this.secondBackground.setWidth(this.secondValueText.getWidth()+20);
		this.secondBackground.setHeight(this.secondValueText.getHeight());

		// Example: text widths 40 and 30 give a first background of width 60, the second text at x
		// 70, and propsSpriteX = 70 + 30 + 20 = 120. With no icons and alignRight, x becomes
		// rightEdge - 120.
		float propsSpriteX = this.secondValueText.getX()+this.secondValueText.getWidth() + 20;

		//display stars
		if (starCount > 0) {
			// Only two star sprites exist, so at most two are shown.
			for (int i=0; i<(starCount>2? 2:starCount); i++) {
				// Stars are spaced 32 px apart and raised 2 px to line up with the text.
				this.starSprites[i].setPosition(propsSpriteX, this.secondValueText.getY()-2);
				this.starSprites[i].setVisible(true);
				propsSpriteX += 32;
			}
		}
		//display coins, at most three
		if (coinCount > 0) {
			// Coins are spaced 30 px apart; any count above three is capped.
			for (int i=0; i<(coinCount>3? 3:coinCount); i++) {
				this.coinSprites[i].setPosition(propsSpriteX, this.secondValueText.getY()-2);
				this.coinSprites[i].setVisible(true);
				propsSpriteX += 30;
			}
			propsSpriteX += 33; //continue at the right spacing
		}

		//display bonus
		if (bonus) {
			this.bonusSprite.setPosition(propsSpriteX, this.secondValueText.getY()-2);
			this.bonusSprite.setVisible(true);
			propsSpriteX += 49; //continue at the right spacing
		}

		//display item
		if (itemID > 0) {
			// If the item icon is shown, it adds 5 + 64 px to the row's width before right
			// alignment.
			propsSpriteX += 5; //small gap before the item icon
			itemSprite.setPosition(propsSpriteX, this.secondValueText.getY()-2);
			propsSpriteX += 64; //continue at the right spacing
		}

		//adjust final position
		if (this.alignRight)
			setX(this.rightEdge-propsSpriteX);
	}
}
