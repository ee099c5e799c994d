/*
 * Draws an 80-pixel dark grey section header bar with its title at x = 20, vertically centred.
 */
package app.ui;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.text.Text;

import ru.rh1.thousand.MainActivity;

public class CategoryHeader extends Rectangle {

    public CategoryHeader(MainActivity activity, float width, String title) {
        super(0, 0, width, 80, activity.getVertexBufferObjectManager());
        this.setColor(0.3137255f, 0.3137255f, 0.3137255f, 1);

        // Create & attach text
        Text titleText = new Text(0, 0, activity.tableView.textFont, title, activity.getVertexBufferObjectManager());
        // Centring uses the unscaled height, since the title keeps scale 1.
        titleText.setPosition(20, this.getHeight() / 2 - titleText.getHeight() / 2);
        this.attachChild(titleText);
    }

}
