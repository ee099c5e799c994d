/*
 * Draws one 160-pixel settings row with a title, a grey value line and a top separator. On tap it
 * sends its action key to the activity's settings handler and vibrates. The preference key is only
 * kept for lookup through getKey, and setValueText lets the owner change the second line later.
 */
package app.ui;

import org.andengine.entity.primitive.Line;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.text.Text;

import ru.rh1.thousand.MainActivity;

public class ActionPreference extends Rectangle {

    private final MainActivity activity;

    private final String prefKey;
    private final String actionKey;

    private final Text valueText;

    public ActionPreference(float width, MainActivity activity, String title, String subtitle, String actionKey, String prefKey) {
        super(0, 0, width, 160, activity.getVertexBufferObjectManager());
        this.prefKey = prefKey;
        this.setColor(0, 0, 0, 0);

        // Title
        Text titleText = new Text(0, 0, activity.tableView.textFont, title, activity.getVertexBufferObjectManager());
        titleText.setScale(0.9f);
        // The offset (width − scaled width) / 2 cancels the shift from scaling about the centre,
        // so the scaled text starts at x = 20; for example, width 200 at scale 0.9 gives x = 10.
        titleText.setPosition(20 - (titleText.getWidth() - titleText.getWidthScaled()) / 2, 27);
        this.attachChild(titleText);

        // Subtitle
        valueText = new Text(0, 0, activity.tableView.textFont, "                                                                                               ", activity.getVertexBufferObjectManager());
        valueText.setText(subtitle);
        valueText.setScale(0.75f);
        valueText.setPosition(20 - (valueText.getWidth() - valueText.getWidthScaled()) / 2, 80);
        valueText.setColor(0.78431374f, 0.78431374f, 0.78431374f);
        this.attachChild(valueText);

        // Separator line
        Line separator = new Line(0, 0, this.getWidth(), 0, activity.getVertexBufferObjectManager());
        separator.setColor(0.3529412f, 0.3529412f, 0.3529412f, 1);
        this.attachChild(separator);

        // Action key and owning activity
        this.actionKey = actionKey;
        this.activity = activity;
    }

    public void onTap() {
        activity.settingsHandler.sendMessage(actionKey, 0);
        activity.hapticFeedback.vibrate(50);
    }

    public String getKey() {
        return prefKey;
    }

    public String getAction() {
        return actionKey;
    }

    /**
     * The highlight uses the same grey as the separator, and turning it off restores full
     * transparency.
     */
    public void setHighlighted(boolean highlighted) {
        if (highlighted)
            this.setColor(0.3529412f, 0.3529412f, 0.3529412f, 1);
        else
            this.setColor(0, 0, 0, 0);
    }

    public void setValueText(String text) {
        valueText.setText(text);
    }

}
