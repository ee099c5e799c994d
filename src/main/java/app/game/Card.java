package app.game;

import org.andengine.entity.sprite.Sprite;

import com.google.gson.annotations.SerializedName;

/**
 * One playing card. The SerializedName names are the keys its fields are saved under.
 */
public class Card {
	@SerializedName("num") 		
	public int num = 0;			// номер карты (9..14)
	@SerializedName("type")
	public int type = 0;		// масть (1..4)
	@SerializedName("state")
	public int state = 0;		// местоположение (0=нераспределена, 1-3=у игрока, 4=в прикупе)
	@SerializedName("owner")
	public int owner = 0;		// владелец (1-3=игрок, 4=прикуп)
	@SerializedName("value")
	public int value = 0;		// стоимость карты
	
	/**
	 * The sprites are display objects; the Gson exclusion strategy (json.SpriteSerializer) keeps them
	 * out of the saved card.
	 */
	public Sprite sprite = null;
	public Sprite highlightSprite = null;
}
