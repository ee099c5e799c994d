package app.game;

import org.andengine.entity.sprite.Sprite;

import u1.PrefKey;

/**
 * One playing card. The PrefKey names are the keys its fields are saved under.
 */
public class Card {
	@PrefKey("num") 		
	public int num = 0;			// номер карты (9..14)
	@PrefKey("type")
	public int type = 0;		// масть (1..4)
	@PrefKey("state")
	public int state = 0;		// местоположение (0=нераспределена, 1-3=у игрока, 4=в прикупе)
	@PrefKey("owner")
	public int owner = 0;		// владелец (1-3=игрок, 4=прикуп)
	@PrefKey("value")
	public int value = 0;		// стоимость карты
	
	/**
	 * The sprites are display objects and carry no PrefKey, so they are not saved with the card.
	 */
	public Sprite sprite = null;
	public Sprite highlightSprite = null;
}
