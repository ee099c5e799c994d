package app.dialog2;

import java.util.ArrayList;
import java.util.Locale;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;

import ru.rh1.thousand.MainActivity;

/**
 * On-screen keyboard with a text line. "ok" hides it and sends the stored action with its
 * parameter; the handler then reads the text with getText().
 */
public class NameInput extends Rectangle implements IOnSceneTouchListener {
    /**
     * Letter rows of both layouts. The Russian rows are the longest, so the letter keys are made
     * for them and the English layout hides the keys it does not use.
     */
    private static final String[][] RU_ROWS = {
            {"й", "ц", "у", "к", "е", "н", "г", "ш", "щ", "з", "х", "ъ"},
            {"ф", "ы", "в", "а", "п", "р", "о", "л", "д", "ж", "э"},
            {"я", "ч", "с", "м", "и", "т", "ь", "б", "ю"}};
    /**
     * These rows hold 10, 9 and 7 keys against 12, 11 and 9, so an English row hides its last 2
     * keys.
     */
    private static final String[][] EN_ROWS = {
            {"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"},
            {"a", "s", "d", "f", "g", "h", "j", "k", "l"},
            {"z", "x", "c", "v", "b", "n", "m"}};

    /**
     * Each row is sized from the Russian row, and the keys are never rebuilt.
     */
    private final KeyboardKey[][] letterKeys = new KeyboardKey[3][];
    private final ArrayList<KeyboardKey> keys = new ArrayList<>();
    private final KeyboardKey shiftKey;
    private final KeyboardKey backspaceKey;
    private final KeyboardKey layoutKey;
    private final KeyboardKey spaceKey;
    private final KeyboardKey okKey;
    private final Text inputText;

    private String text = "";
    private int maxLength;
    private String action;
    private int param;
    private boolean russian;
    private boolean upperCase = false;
    private KeyboardKey pressedKey;

	/**
	 * listener restored when the input is hidden
	 */
	private IOnSceneTouchListener previousListener;
	/**
	 * screen state saved while the input is shown
	 */
	private int savedMode;

    private final MainActivity activity;

	public NameInput(MainActivity activity) {
		// 12 keys on a 124 pitch plus 40 px on each side; the position is corrected by the
		// resolution policy offset like the other settings dialogs.
		super((1920 - 1554) / 2f - activity.resolutionPolicy.getOffsetX(), 204 - activity.resolutionPolicy.getOffsetY(), 1554, 672, activity.getVertexBufferObjectManager());
        this.activity = activity;

		this.setVisible(false);
		this.setZIndex(120);
		this.setColor(0,0,0, 1);

        Rectangle panel = new Rectangle(0, 0, this.getWidth(), this.getHeight(), activity.getVertexBufferObjectManager());
        panel.setColor(0.27450982f, 0.27450982f, 0.27450982f, 1);
        panel.setZIndex(100);

        // The dim layer covers one screen in every direction from the corner and sits under the
        // frame and the panel.
        Rectangle semi = new Rectangle(-1920, -1080, 3840, 2160, activity.getVertexBufferObjectManager());
        semi.setColor(0,0,0,0.4f);
        semi.setZIndex(90);

        Rectangle frame = new Rectangle(-28, -28, this.getWidth() + 56, this.getHeight() + 56, activity.getVertexBufferObjectManager());
        frame.setColor(0, 0, 0, 0);
        frame.setZIndex(95);
        Sprite frameImage = activity.tableView.createTrickFrameSprite();
        frameImage.setSize(frame.getWidth(), frame.getHeight());
        frameImage.setY(12);
        frame.attachChild(frameImage);

        this.attachChild(panel);
        this.attachChild(semi);
        this.attachChild(frame);
        this.sortChildren();

        // text line
        Rectangle field = new Rectangle(40, 30, this.getWidth() - 80, 100, activity.getVertexBufferObjectManager());
        field.setColor(0.9019608f, 0.9019608f, 0.9019608f, 1);
        this.attachChild(field);
        // The blank string reserves room for names of up to 40 characters.
        this.inputText = new Text(20, 0, activity.tableView.textFont, "                                        ", activity.getVertexBufferObjectManager());
        this.inputText.setColor(0.11764706f, 0.11764706f, 0.11764706f);
        // Centred using the height of the blank placeholder line.
        this.inputText.setY(field.getHeight() / 2 - this.inputText.getHeight() / 2);
        field.attachChild(this.inputText);

        // Letter keys start 160 px down, one row every 124 px.
        for (int row = 0; row < 3; row++) {
            this.letterKeys[row] = new KeyboardKey[RU_ROWS[row].length];
            for (int i = 0; i < RU_ROWS[row].length; i++) {
                // X is left at 0; setLayout places every key.
                KeyboardKey key = new KeyboardKey(0, 160 + row * 124, RU_ROWS[row][i], activity);
                this.letterKeys[row][i] = key;
                this.attachChild(key);
                this.keys.add(key);
            }
        }

        // Shift and backspace frame the third row; each is 159 wide.
        this.shiftKey = new KeyboardKey(0, 160 + 2 * 124, "]", activity);
        this.attachChild(this.shiftKey);
        this.keys.add(this.shiftKey);
        this.backspaceKey = new KeyboardKey(0, 160 + 2 * 124, "<", activity);
        this.attachChild(this.backspaceKey);
        this.keys.add(this.backspaceKey);

        // Bottom row: layout switch, space (482 wide) and ok, centred.
        float bottomX = this.getWidth() / 2 - (110 + 14 + 482 + 14 + 110) / 2f;
        this.layoutKey = new KeyboardKey(bottomX, 160 + 3 * 124, "en", activity);
        this.attachChild(this.layoutKey);
        this.keys.add(this.layoutKey);
        this.spaceKey = new KeyboardKey(bottomX + 124, 160 + 3 * 124, " ", activity);
        this.attachChild(this.spaceKey);
        this.keys.add(this.spaceKey);
        this.okKey = new KeyboardKey(bottomX + 124 + 482 + 14, 160 + 3 * 124, "ok", activity);
        this.attachChild(this.okKey);
        this.keys.add(this.okKey);

        // The keyboard starts in Russian only when the system language is "ru"; any other language
        // gives English.
        setLayout(Locale.getDefault().getLanguage().equals("ru"));
	}

    /**
     * Puts the letters of one layout on the keys and centres the rows. The layout key shows the
     * layout it switches to.
     */
    private void setLayout(boolean russian) {
        this.russian = russian;
        String[][] rows = russian ? RU_ROWS : EN_ROWS;
        for (int row = 0; row < 3; row++) {
            int count = rows[row].length;
            float width = count * 124 - 14;
            // The third row also holds shift and backspace: 159 + 14 on each side.
            if (row == 2) width += 2 * (159 + 14);
            float x = this.getWidth() / 2 - width / 2;
            if (row == 2) {
                this.shiftKey.setX(x);
                x += 159 + 14;
            }
            for (int i = 0; i < this.letterKeys[row].length; i++) {
                KeyboardKey key = this.letterKeys[row][i];
                if (i < count) {
                    key.setLabel(rows[row][i]);
                    // After the label changes, an active shift is applied again.
                    if (this.upperCase) key.setUpperCase(true);
                    key.setX(x + i * 124);
                    key.setVisible(true);
                } else {
                    // Hidden keys are skipped by findKey, so they cannot be typed.
                    key.setVisible(false);
                }
            }
            if (row == 2) {
                this.backspaceKey.setX(x + count * 124);
            }
        }
        this.layoutKey.setLabel(russian ? "en" : "ru");
    }

    private void setUpperCase(boolean upper) {
        this.upperCase = upper;
        for (int row = 0; row < 3; row++) {
            for (KeyboardKey key : this.letterKeys[row]) {
                key.setUpperCase(upper);
            }
        }
    }

    public String getText() {
        return this.text;
    }

    public void hide() {
        activity.screenState = this.savedMode;
        activity.boardScene.setOnSceneTouchListener(this.previousListener);
        this.setVisible(false);
    }

    /**
     * @param current text to start from
     * @param maxLength longest text the keys may type
     * @param action message sent through the settings handler on "ok"
     * @param param parameter sent with it
     */
    public void show(String current, int maxLength, String action, int param) {
        // current must not be null, since typeKey reads its length. A text already longer than
        // maxLength takes no letters until it is backspaced below the limit.
        this.text = current;
        this.maxLength = maxLength;
        this.action = action;
        this.param = param;
        this.inputText.setText(this.text);
        // The current listener is captured here, so hide() returns touches to whoever held them.
        this.previousListener = activity.boardScene.getOnSceneTouchListener();
        activity.boardScene.setOnSceneTouchListener(this);
        // Saved before 14 is set. A second show() without hide() would save 14 and this input as
        // the values hide() restores.
        this.savedMode = activity.screenState;
        // Screen state 14 marks this input as active until hide() restores the saved value.
        activity.screenState = 14;
        this.setVisible(true);
    }

    private KeyboardKey findKey(float px, float py) {
        for (KeyboardKey key : this.keys) {
            // The first visible hit wins, in the order letters, shift, backspace, layout, space,
            // ok.
            if (key.isVisible() && px >= key.getX() && py >= key.getY() && px <= key.getX() + key.getWidth() && py <= key.getY() + key.getHeight())
                return key;
        }
        return null;
    }

    private void typeKey(KeyboardKey key) {
        String label = key.getLabel();
        if (key == this.okKey) {
            // The input is hidden before the message goes out, so the handler sees the restored
            // listener and screen state. getText() still returns the typed text.
            hide();
            activity.settingsHandler.sendMessage(this.action, this.param);
            return;
        }
        if (key == this.layoutKey) {
            setLayout(!this.russian);
            return;
        }
        if (key == this.shiftKey) {
            // Shift stays on until pressed again; typing a letter does not reset it.
            setUpperCase(!this.upperCase);
            return;
        }
        if (key == this.backspaceKey) {
            // Backspace on an empty text changes nothing.
            if (this.text.length() > 0) this.text = this.text.substring(0, this.text.length() - 1);
        } else if (this.text.length() < this.maxLength) {
            // a letter, or the space key's " "
            this.text = this.text + label;
        }
        this.inputText.setText(this.text);
    }

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		// translate coordinates to remove parent
		float px = pSceneTouchEvent.getX() - this.getX() - activity.resolutionPolicy.getOffsetX();
		float py = pSceneTouchEvent.getY() - this.getY() - activity.resolutionPolicy.getOffsetY();

		// A down off every key clears pressedKey and is left unhandled.
		if (pSceneTouchEvent.isActionDown()) {
            this.pressedKey = findKey(px, py);
            if (this.pressedKey != null) {
                this.pressedKey.setPressed(true);
                activity.hapticFeedback.vibrate(50);
                return true;
            }
		}

		if (pSceneTouchEvent.isActionUp()) {
            KeyboardKey key = this.pressedKey;
            // Cleared on every release, so a later release cannot type a key twice.
            this.pressedKey = null;
            if (key != null) {
                // Released first, so the hit test sees the key at its resting position.
                key.setPressed(false);
                // Sliding off the key before release cancels it; moves themselves are ignored.
                if (key == findKey(px, py)) {
                    typeKey(key);
                }
                return true;
            }
		}
		return false;
	}
}
