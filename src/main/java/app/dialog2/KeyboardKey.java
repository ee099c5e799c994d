/*
 * On-screen keyboard key: a 110-unit square with a transparent fill, drawn by an attached sprite
 * plus a centred label. A few labels pick a different sprite, width or hidden text, while getLabel
 * still returns the stored label. The key remembers a base position, and setPressed shifts it 3
 * units right and down from that base. The position and width overrides keep the base and the
 * label centring in step when the key is moved or resized.
 */
package app.dialog2;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.text.Text;

import ru.rh1.thousand.MainActivity;

class KeyboardKey extends Rectangle {
    private final Text labelText;
    private float baseX;
    private float baseY;
    private String label;
    private boolean pressed = false;

    public KeyboardKey(float pX, float pY, String label, MainActivity activity) {
        super(pX, pY, 110, 110, activity.getVertexBufferObjectManager());
        this.label = label;
        this.setColor(0xbe / 255f, 0xbe / 255f, 0xbe / 255f);
        this.setAlpha(0f);
        this.labelText = new Text(0, 0, activity.tableView.textFont, this.label, activity.getVertexBufferObjectManager());
        this.labelText.setColor(0x46 / 255f, 0x46 / 255f, 0x46 / 255f);
        this.labelText.setScale(0.80f);
        // " " becomes 4*110+42 = 482 units wide, "]" and "<" grow to 159 and show only their
        // sprite, "ok" shows only its sprite, and "ru"/"en" keep near-white text; every other
        // label gets the default sprite.
        if (label.equals("]") || label.equals("<") || label.equals(" ") || label.equals("ru") || label.equals("en") || label.equals("ok")) {
            if (label.equals(" ")) {
                this.attachChild(activity.tableView.createTalonSprite());
                // Goes through the setWidth override, which recentres the label for the new width.
                this.setWidth(4 * this.getWidth() + 42);
            }
            if (label.equals("ru") || label.equals("en")) {
                this.attachChild(activity.tableView.createSortSprite());
                this.labelText.setColor(250 / 255f, 250 / 255f, 250 / 255f);
            }
            if (label.equals("ok")) {
                this.attachChild(activity.tableView.createExtraSprite());
                this.labelText.setText("");
            }
            if (label.equals("]")) {
                this.attachChild(activity.tableView.createSeatSprite());
                this.labelText.setText("");
                this.setWidth(this.getWidth() + 49);
            }
            if (label.equals("<")) {
                this.attachChild(activity.tableView.createPileCardSprite());
                this.labelText.setText("");
                this.setWidth(this.getWidth() + 49);
            }
        } else {
            this.attachChild(activity.tableView.createBidSprite());
        }
        this.labelText.setPosition(this.getWidth() / 2 - this.labelText.getWidth() / 2, this.getHeight() / 2 - this.labelText.getHeight() / 2);
        this.attachChild(this.labelText);
        // Records the resting position that setPressed offsets from.
        this.baseX = pX;
        this.baseY = pY;
    }

    public String getLabel() {
        return label;
    }

    public void setPressed(boolean pressed) {
        // Repeated calls with the same state return early, so the 3-unit offset is never added
        // twice.
        if (pressed == this.pressed)
            return;
        if (pressed)
            super.setPosition(this.baseX + 3, this.baseY + 3);
        else
            super.setPosition(this.baseX, this.baseY);
        this.pressed = pressed;
    }

    public void setLabel(String label) {
        this.label = label;
        this.labelText.setText(this.label);
        this.labelText.setPosition(this.getWidth() / 2 - this.labelText.getWidth() / 2, this.getHeight() / 2 - this.labelText.getHeight() / 2);
    }

    /**
     * Changes the stored label too, so getLabel returns the converted text afterwards.
     */
    public void setUpperCase(boolean upper) {
        if (upper) {
            this.label = this.label.toUpperCase();
        } else {
            this.label = this.label.toLowerCase();
        }
        this.labelText.setText(this.label);
        this.labelText.setPosition(this.getWidth() / 2 - this.labelText.getWidth() / 2, this.getHeight() / 2 - this.labelText.getHeight() / 2);
    }

    @Override
    public void setPosition(float pX, float pY) {
        // Moving the key resets the base, so a later setPressed(false) returns it to this spot.
        super.setPosition(pX, pY);
        this.baseX = pX;
        this.baseY = pY;
    }

    @Override
    public void setWidth(float w) {
        super.setWidth(w);
        this.labelText.setPosition(this.getWidth() / 2 - this.labelText.getWidth() / 2, this.getHeight() / 2 - this.labelText.getHeight() / 2);
    }

    @Override
    public void setX(float pX) {
        super.setX(pX);
        this.baseX = pX;
    }

    @Override
    public void setY(float pY) {
        super.setY(pY);
        this.baseY = pY;
    }
}
