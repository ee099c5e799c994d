/*
 * Draws a 160-pixel settings row with a title, a subtitle and an on/off sprite pair, and keeps a
 * boolean preference in step with it. A tap flips the state and writes it to both the default
 * SharedPreferences and the activity's preferences. setEnabledState sets a state from outside in
 * the same two stores. For non-full versions, keys starting with "agr_" open a dialog instead of
 * toggling.
 */
package app.ui;

import android.preference.PreferenceManager;

import org.andengine.entity.primitive.Line;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

import ru.rh1.thousand.MainActivity;

public class CheckBoxItem extends Rectangle {

    private final MainActivity activity;

    private final String prefKey;
    private final String extraKey;
    /**
     * Set at construction and on tap. onTap decides the new state from the on sprite, not from
     * this field.
     */
    private boolean enabled;

    private final Sprite onSprite;
    private final Sprite offSprite;

    public CheckBoxItem(float width, MainActivity activity, String title, String subtitle, String prefKey, boolean enabled, String extraKey) {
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
        onSprite.setPosition(this.getWidth() - onSprite.getWidth() - 55, this.getHeight() / 2 - onSprite.getHeight() / 2);
        onSprite.setVisible(enabled);
        this.attachChild(onSprite);

        // Off sprite
        offSprite = activity.tableView.createTableSprite(false);
        offSprite.setPosition(this.getWidth() - offSprite.getWidth() - 55, this.getHeight() / 2 - offSprite.getHeight() / 2);
        offSprite.setVisible(!enabled);
        this.attachChild(offSprite);

        // Set enabled state
        this.enabled = enabled;

        // Preference keys and owning activity
        this.prefKey = prefKey;
        this.extraKey = extraKey;
        this.activity = activity;
    }

    /**
     * After each call, exactly one of the two sprites is visible.
     */
    private void updateVisuals(boolean newState) {
        onSprite.setVisible(newState);
        offSprite.setVisible(!newState);
    }

    // Toggle sprite on tap
    public void onTap() {
        // The locked case returns before any state or preference changes.
        if (!activity.dataLoader.isFullVersion() && this.getKey().startsWith("agr_")) {
            activity.dialogHelper.showDialog(null, activity.boardController.agreements, 4, activity.boardScene);
        } else {
            // The new state is the inverse of what is shown, so it follows the sprites even if
            // they were changed elsewhere.
            enabled = !onSprite.isVisible();
            updateVisuals(enabled);
            // The state is stored in both the default SharedPreferences (apply writes
            // asynchronously) and preferences.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(prefKey, enabled).apply();
            activity.preferences.setFlag(prefKey, enabled);
            // Unlike the startsWith check above, contains also matches "agr_" in the middle of a
            // key; any such change sets pendingStart on the agreements.
            if (prefKey.contains("agr_")) activity.boardController.agreements.pendingStart = true;
            // extraKey names a second checkbox, passed to updateCheckbox with false on every tap,
            // whether this one turned on or off; null skips it.
            if (extraKey != null) activity.boardController.agreements.updateCheckbox(extraKey, false);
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
     * Unlike onTap, this skips the version check, the agreements updates and the vibration.
     */
    public void setEnabledState(boolean state) {
        updateVisuals(state);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(prefKey, state).apply();
        activity.preferences.setFlag(prefKey, state);
    }

}
