/*
 * Draws a 160-pixel settings row with a title, a subtitle, an on/off sprite pair and a numeric
 * value that shows only while enabled. A tap opens the agreements options dialog with the stored
 * flag, value and bounds. If the key starts with "agr_" and the app is not the full version, a
 * different dialog is shown instead. updateValue refreshes the row from outside without touching
 * preferences.
 */
package app.ui;

import org.andengine.entity.primitive.Line;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

import ru.rh1.thousand.MainActivity;

public class AdvCheckBoxItem extends Rectangle {

    private final MainActivity activity;

    private final String title;
    private final String subtitle;
    private final String prefKey;
    /**
     * The row itself never uses the bounds, step or default; they are only passed through to the
     * options dialog on tap.
     */
    private final Integer minValue;
    private final Integer maxValue;
    private final Integer step;
    private final Integer defaultValue;

    private final Sprite onSprite;
    private final Sprite offSprite;
    private final Text valueText;

    public AdvCheckBoxItem(float width, MainActivity activity, String title, String subtitle, String prefKey, boolean enabled, Integer value, Integer minValue, Integer maxValue, Integer step, Integer defaultValue) {
        super(0, 0, width, 160, activity.getVertexBufferObjectManager());
        this.setColor(0, 0, 0, 0);

        // Title
        Text titleText = new Text(0, 0, activity.tableView.textFont, title, activity.getVertexBufferObjectManager());
        titleText.setScale(0.9f);
        titleText.setPosition(20 - (titleText.getWidth() - titleText.getWidthScaled()) / 2, 27);
        this.attachChild(titleText);

        // Subtitle
        Text subtitleText = new Text(0, 0, activity.tableView.textFont, subtitle, activity.getVertexBufferObjectManager());
        subtitleText.setScale(0.75f);
        subtitleText.setPosition(20 - (subtitleText.getWidth() - subtitleText.getWidthScaled()) / 2, 80);
        subtitleText.setColor(0.78431374f, 0.78431374f, 0.78431374f);
        this.attachChild(subtitleText);

        // Separator line
        Line separator = new Line(0, 0, this.getWidth(), 0, activity.getVertexBufferObjectManager());
        separator.setColor(0.3529412f, 0.3529412f, 0.3529412f, 1);
        this.attachChild(separator);

        // On sprite
        onSprite = activity.tableView.createTableSprite(true);
        // Both sprites share one spot, 55 px in from the right edge and vertically centred, so
        // visibility alone decides which one shows.
        onSprite.setPosition(this.getWidth() - onSprite.getWidth() - 55, this.getHeight() / 2 - onSprite.getHeight() / 2);
        onSprite.setVisible(enabled);
        this.attachChild(onSprite);

        // Off sprite
        offSprite = activity.tableView.createTableSprite(false);
        offSprite.setPosition(this.getWidth() - offSprite.getWidth() - 55, this.getHeight() / 2 - offSprite.getHeight() / 2);
        offSprite.setVisible(!enabled);
        this.attachChild(offSprite);

        // Value text
        valueText = new Text(0, 0, activity.tableView.textFont, "XXXX", activity.getVertexBufferObjectManager());
        valueText.setText(String.valueOf(value));
        // Right-aligned 35 px left of the on sprite, measured on the unscaled width before the 0.9
        // scale is applied.
        valueText.setPosition(onSprite.getX() - valueText.getWidth() - 35, this.getHeight() / 2 - valueText.getHeight() / 2);
        valueText.setScale(0.9f);
        valueText.setVisible(enabled);
        this.attachChild(valueText);

        // Preference key, texts, value bounds and owning activity
        this.prefKey = prefKey;
        this.activity = activity;
        this.title = title;
        this.subtitle = subtitle;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.step = step;
        this.defaultValue = defaultValue;
    }

    // Open advanced checkbox dialog
    public void onTap() {
        // Locked keys show a different dialog on the board scene and skip both the options dialog
        // and the vibration.
        if (!activity.dataLoader.isFullVersion() && this.getKey().startsWith("agr_")) {
            activity.dialogHelper.showDialog(null, activity.boardController.agreements, 4, activity.boardScene);
        } else {
            activity.screenState = 5;
            // Current state comes from preferences, and the value from the key plus "_value":
            // key "k" reads "k_value". Either may be null.
            Boolean enabled = activity.preferences.getFlag(prefKey);
            Integer value = activity.preferences.getInteger(prefKey + "_value");
            // Passes this row so the dialog has a handle back to it.
            activity.boardController.agreements.optionsDialog.show(prefKey, this, title, subtitle, enabled, value, minValue, maxValue, step, defaultValue);
            activity.hapticFeedback.vibrate(50);
        }
    }

    public String getKey() {
        return prefKey;
    }

    public void setHighlighted(boolean highlighted) {
        if (highlighted)
            this.setColor(0.3529412f, 0.3529412f, 0.3529412f, 1);
        else
            this.setColor(0, 0, 0, 0);
    }

    /**
     * Only visuals change here. Text and position are updated only when enabled, so a disabled row
     * keeps its last hidden value. Re-aligning is needed because the value's width changes.
     */
    public void updateValue(boolean enabled, Integer value) {
        onSprite.setVisible(enabled);
        offSprite.setVisible(!enabled);
        valueText.setVisible(enabled);
        if (enabled) {
            valueText.setText(String.valueOf(value));
            valueText.setPosition(onSprite.getX() - valueText.getWidth() - 35, this.getHeight() / 2 - valueText.getHeight() / 2);
        }
    }
}
