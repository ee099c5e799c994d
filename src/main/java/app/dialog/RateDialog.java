/*
 * Builds a prompt inviting the player to rate the app, attached hidden to the table scene by the
 * constructor. show raises it above other scene children and makes it the table scene's touch
 * listener; hide hands touches back to the activity. A press only unlights the button under the
 * finger and vibrates. On release Rate tries to open the app's store page, and both Rate and No
 * then hide the dialog and post an immediate reset_round message to the game handler.
 */
package app.dialog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.HorizontalAlign;

import app.widget.LabeledTile;
import ru.rh1.thousand.MainActivity;
import ru.rh1.thousand.R;

public class RateDialog extends Rectangle implements IOnSceneTouchListener {

    private final LabeledTile rateButton;
    private final LabeledTile noButton;
    private MainActivity activity;

    public RateDialog(MainActivity activity) {
        // Fixed 1600 by 510 box at 160, 285, built in the same layers as the game-over dialog:
        // opaque panel, a dimmer reaching 1920 by 1080 beyond it each way, and a framed backdrop
        // 28 pixels larger.
        super(160, 285, 1600, 510, activity.getVertexBufferObjectManager());
        this.activity = activity;
        this.setVisible(false);
        this.setZIndex(100);
        this.setColor(0, 0, 0, 1);

        Rectangle panel = new Rectangle(0, 0, this.getWidth(), this.getHeight(), activity.getVertexBufferObjectManager());
        panel.setColor(0.27450980f, 0.27450980f, 0.27450980f, 1); // TODO: Constants!
        panel.setZIndex(100);

        final Rectangle dimmer = new Rectangle(-1920, -1080, 3840, 2160, activity.getVertexBufferObjectManager());
        dimmer.setColor(0, 0, 0, 0.4f);
        dimmer.setZIndex(90);

        Rectangle frame = new Rectangle(-28, -28, this.getWidth() + 56, this.getHeight() + 56, activity.getVertexBufferObjectManager());
        frame.setColor(0, 0, 0, 0);
        frame.setZIndex(95);

        Sprite backdrop = activity.tableView.createTrickFrameSprite();
        backdrop.setSize(frame.getWidth(), frame.getHeight());
        backdrop.setY(12);
        frame.attachChild(backdrop);

        this.attachChild(panel);
        this.attachChild(dimmer);
        this.attachChild(frame);
        this.sortChildren();

        Rectangle r = new Rectangle(0, 0, this.getWidth(), 70, activity.getVertexBufferObjectManager());
        r.setColor(0.90196078f, 0.90196078f, 0.90196078f, 1); // TODO: Constants!
        panel.attachChild(r);

        Text temp = new Text(0, 0, activity.tableView.textFont, activity.getString(R.string.game_rate_title), activity.getVertexBufferObjectManager());
        temp.setScale((float)0.8);
        temp.setColor(0.11764706f, 0.11764706f, 0.11764706f);
        temp.setPosition(r.getWidth() / 2 - temp.getWidth() / 2, r.getHeight() / 2 - temp.getHeight() / 2);
        panel.attachChild(temp);

        // Rate icon
        Sprite rateIcon = activity.tableView.createHiddenSprite(5);
        panel.attachChild(rateIcon);
        rateIcon.setPosition(20, 90);
        rateIcon.setScale((float)0.9);

        // Rate text
        Text rateText = new Text(400 + 10, 100, activity.tableView.textFont, activity.getString(R.string.rate_text), activity.getVertexBufferObjectManager());
        rateText.setScale((float)0.9);
        rateText.setHorizontalAlign(HorizontalAlign.LEFT);
        rateText.setAutoWrap(AutoWrap.WORDS);
        rateText.setAutoWrapWidth(this.getWidth() - 400);
        panel.attachChild(rateText);

        // Rate button
        float padding = 275 + 50 + 20;
        rateButton = new LabeledTile(rateIcon.getX() + rateIcon.getWidth() + padding, this.getHeight() - 95 - 30, activity.getString(R.string.btn_rate), activity);
        panel.attachChild(rateButton);

        // No button
        noButton = new LabeledTile(rateIcon.getX() + rateIcon.getWidth() + 50, this.getHeight() - 95 - 30, activity.getString(R.string.btn_no), activity);
        panel.attachChild(noButton);

        // Only the outer rectangle takes this width; the panel, title bar and title were already
        // sized from the 1600 width above.
        this.setWidth(rateText.getWidth() + 60);
        activity.tableScene.attachChild(this);
    }

    public void hide() {
        this.setVisible(false);
        activity.tableScene.setOnSceneTouchListener(activity);
    }

    public void show() {
        this.setVisible(true);
        // z-index 110 plus re-sorting the table scene draws this prompt above scene children at
        // 100 or lower, such as the game-over dialog.
        this.setZIndex(110);
        this.sortChildren();
        activity.tableScene.sortChildren();
        activity.tableScene.setOnSceneTouchListener(this);

    }

    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
        // The buttons are children of the panel at the dialog origin, so touch points are shifted
        // into dialog coordinates.
        float X = pSceneTouchEvent.getX() - this.getX();
        float Y = pSceneTouchEvent.getY() - this.getY();

        if (pSceneTouchEvent.isActionDown()){
            if (rateButton.isVisible() &&
                X >= rateButton.getX() &&
                Y >= rateButton.getY() &&
                X <= rateButton.getX() + rateButton.getWidth() &&
                Y <= rateButton.getY() + rateButton.getHeight()) {

                // Button was pressed
                rateButton.setLit(false);
                activity.hapticFeedback.vibrate(50);

                return true;

            }else if (noButton.isVisible() &&
                    X >= noButton.getX() &&
                    Y >= noButton.getY() &&
                    X <= noButton.getX() + noButton.getWidth() &&
                    Y <= noButton.getY() + noButton.getHeight()) {

                // Button was pressed
                noButton.setLit(false);
                activity.hapticFeedback.vibrate(50);

                return true;
            }
        }

        // Every release relights both buttons, then acts only if the lift point is on a button,
        // whatever was pressed before.
        if (pSceneTouchEvent.isActionUp()) {
            rateButton.setLit(true);
            noButton.setLit(true);

            if (rateButton.isVisible() &&
                    X >= rateButton.getX() &&
                    Y >= rateButton.getY() &&
                    X <= rateButton.getX() + rateButton.getWidth() &&
                    Y <= rateButton.getY() + rateButton.getHeight()) {

                // Open the app's store page if a store app can handle it
                Uri uri;

                // Store link built from the running package name.
                uri = Uri.parse("market://details?id=" + activity.getPackageName());

                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                PackageManager pm = activity.getPackageManager();
                // startActivity throws when nothing resolves the intent, so it is only called when
                // at least one activity can handle it; either way the dialog then closes.
                List<ResolveInfo> appList = pm.queryIntentActivities(goToMarket, 0);

                if (appList.size() > 0) {
                    activity.startActivity(goToMarket);
                }

                // And hide the dialog
                hide();
                // Zero delay: the round reset is posted right after the dialog closes.
                activity.gameHandler.sendDelayed("reset_round", 0, 0, 0L);

                return true;

            } else if (noButton.isVisible() &&
                    X >= noButton.getX() &&
                    Y >= noButton.getY() &&
                    X <= noButton.getX() + noButton.getWidth() &&
                    Y <= noButton.getY() + noButton.getHeight()) {

                // Just hide the dialog
                hide();
                activity.gameHandler.sendDelayed("reset_round", 0, 0, 0L);
                return true;
            }


        }
        // Other touches are reported as not handled.
        return false;
    }
}
