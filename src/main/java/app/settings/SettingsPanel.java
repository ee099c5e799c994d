/*
 * Builds a full-screen AndEngine settings panel from the pref_agreement XML resource and turns
 * board-scene touches into taps on its rows or into inertial scrolling. The constructor parses the
 * XML once and stacks header, checkbox, action and advanced-checkbox entities vertically inside a
 * content rectangle; every row except headers is also kept in items. onSceneTouchEvent highlights
 * and remembers the row under a down event and activates it on release when no scroll happened;
 * other events go to a SurfaceScrollDetector, whose callbacks drag the content and compute a fling
 * velocity. A 120 Hz timer passes that velocity to updateMomentum, which moves, decays and clamps
 * it. show, resetState and setWaitOverlay move the scene touch listener on and off this panel.
 */
package app.settings;

import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.input.touch.detector.SurfaceScrollDetector;
import org.xmlpull.v1.XmlPullParser;

import app.dialog2.OptionsDialog;
import app.ui.ActionPreference;
import app.ui.AdvCheckBoxItem;
import app.ui.CategoryHeader;
import app.ui.CheckBoxItem;
import ru.rh1.thousand.MainActivity;
import ru.rh1.thousand.R;

public class SettingsPanel extends Rectangle implements IOnSceneTouchListener, ScrollDetector.IScrollDetectorListener {

    private final MainActivity activity;
    /**
     * Holds the tappable rows in layout order as CheckBoxItem, ActionPreference or
     * AdvCheckBoxItem; every loop here dispatches by exact getClass equality, so a subclass of
     * these types would match none of the branches.
     */
    private final ArrayList items = new ArrayList<>();
    /**
     * Only the value 3 is ever tested: it makes onSceneTouchEvent swallow every touch. The scroll
     * callbacks write 1 and 2, and the other handlers write 0.
     */
    private int touchState = 3;
    /**
     * When true at resetState, a "start_single" message is sent to the game handler; show clears
     * it.
     */
    public boolean pendingStart = false;
    // list items
    private final Rectangle content;
    /**
     * Target vertical offset for content, used by the momentum timer. It is never positive while
     * scrolling, and onScroll copies the dragged position into it so a fling starts from where the
     * finger left the content.
     */
    private float scrollY;
    private final SurfaceScrollDetector scrollDetector;
    // scroll detection vars
    private boolean scrolled = false;
    /**
     * Drag distance summed since onScrollStarted; onScrollFinished divides it by the elapsed time
     * to get the fling speed.
     */
    private float scrollDeltaTotal;
    private long scrollStartTime;
    /**
     * Row under the last down event. It is nulled when momentum moves the scroll bar, and a null
     * value matches no row on release, so a fling cannot end in a tap.
     */
    private Object touchedItem;
    /**
     * Fling speed in content units per second, applied as one 120th per timer tick; the older and
     * last values are the two previous flings, averaged with each new one.
     */
    private double scrollVelocity;
    private double olderVelocity;
    private double lastVelocity;
    // scroll bar
    private final Rectangle scrollBar;
    // wait overlay
    private final Rectangle waitOverlay;
    public final OptionsDialog optionsDialog;

    public SettingsPanel(MainActivity a) {
        super(a.resolutionPolicy.getLeft(),
                a.resolutionPolicy.getTop(),
                a.resolutionPolicy.getRight() - a.resolutionPolicy.getLeft(),
                a.resolutionPolicy.getBottom() - a.resolutionPolicy.getTop(),
                a.getVertexBufferObjectManager());
        this.activity = a;
        setColor(0.19607843f, 0.19607843f, 0.19607843f, 1f);
        setVisible(false);

        XmlPullParser parser;

        // create scrolling container and fill it with controls accordingly to layout xml
        content = new Rectangle(
                0, 0, getWidth(), 0,
                a.getVertexBufferObjectManager());
        content.setColor(0.19607843f, 0.19607843f, 0.19607843f, 1f);
        attachChild(content);
        // scroll detection
        scrollDetector = new SurfaceScrollDetector(this);
        // A drag must cover 100 units before it counts as a scroll, so small finger jitter still
        // counts as a tap.
        scrollDetector.setTriggerScrollMinimumDistance(100);

        // scrolling inertia is updated 120 times per second
        TimerHandler momentumTimer = new TimerHandler(1f / 120f, true, new ITimerCallback() {
            @Override
            public void onTimePassed(final TimerHandler pTimerHandler) {
                updateMomentum();
            }
        });

        parser = activity.getResources().getXml(R.xml.pref_agreement);

        // Running y position of the next row; after parsing it equals the total list height.
        float cursor = 0;
        try {
            // Advances past the start of the document so the loop begins on the first real event.
            parser.next();
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                // category header
                if (eventType == XmlPullParser.START_TAG &&
                        parser.getName().equals("PreferenceCategory")) {
                    // Drops the first character of the attribute and parses the rest as a string
                    // resource id. A missing attribute or a non-numeric rest throws, and the catch
                    // below ends parsing, keeping the rows built so far.
                    String title = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand", "title").substring(1);
                    CategoryHeader header = new CategoryHeader(activity, getWidth(), activity.getString(Integer.valueOf(title)));
                    header.setY(cursor);
                    cursor += header.getHeight();
                    content.attachChild(header);
                }

                // checkbox
                if (eventType == XmlPullParser.START_TAG &&
                        parser.getName().equals("CheckBoxPreference")) {
                    String title = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand", "title");
                    String summary = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand", "summary");
                    String key = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand", "key");
                    // Passed to CheckBoxItem unchanged and may be null when the tag lacks the
                    // attribute.
                    String req = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand", "intersect");
                    title = title.substring(1);
                    summary = summary.substring(1);
                    CheckBoxItem cb = new CheckBoxItem(getWidth(), a, activity.getString(Integer.valueOf(title)), activity.getString(Integer.valueOf(summary)), key, a.preferences.getFlag(key), req);
                    cb.setY(cursor);
                    cursor += cb.getHeight();
                    content.attachChild(cb);
                    items.add(cb);
                }

                // action preference
                if (eventType == XmlPullParser.START_TAG &&
                        parser.getName().equals("Preference")) {
                    String title = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand", "title");
                    String summary = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand", "summary");
                    String key = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand", "key");
                    title = title.substring(1);
                    summary = summary.substring(1);

                    // The key is passed twice, once with a "show_" prefix and once as is.
                    ActionPreference ap = new ActionPreference(getWidth(),
                            a,
                            activity.getString(Integer.valueOf(title)),
                            activity.getString(Integer.valueOf(summary)),
                            "show_" + key,
                            key
                    );
                    ap.setY(cursor);
                    cursor += ap.getHeight();
                    content.attachChild(ap);
                    items.add(ap);
                }

                // checkbox with advanced options
                if (eventType == XmlPullParser.START_TAG &&
                        parser.getName().equals("CheckboxAdvPreference")) {
                    String title = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand", "title");
                    String summary = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand", "summary");
                    String key = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand", "key");
                    String defaultValue = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand", "defaultValue");
                    // Integer.valueOf throws NumberFormatException on a missing or non-numeric
                    // attribute, which the outer catch also handles by stopping the parse.
                    Integer minValue = Integer.valueOf(parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand", "minValue"));
                    Integer maxValue = Integer.valueOf(parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand", "maxValue"));
                    Integer incValue = Integer.valueOf(parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand", "incValue"));
                    Integer bidValue = Integer.valueOf(parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand", "bidValue"));

                    // try to load custom bid value
                    Integer loadedBidValue = a.preferences.getInteger(key + "_value");
                    // With no stored "<key>_value" integer, the bid value from the XML is used, so
                    // the row starts at the layout default.
                    if (loadedBidValue == null) loadedBidValue = bidValue;

                    // try to load checkbox state
                    Boolean loadedBidState = a.preferences.getFlag(key);
                    // Boolean.valueOf is true only for "true" in any case; a missing defaultValue
                    // gives false.
                    if (loadedBidState == null) loadedBidState = Boolean.valueOf(defaultValue);

                    title = title.substring(1);
                    summary = summary.substring(1);
                    AdvCheckBoxItem advCheckBoxItem = new AdvCheckBoxItem(getWidth(), a, activity.getString(Integer.valueOf(title)), activity.getString(Integer.valueOf(summary)), key, loadedBidState, loadedBidValue, minValue, maxValue, incValue, bidValue);
                    advCheckBoxItem.setY(cursor);
                    cursor += advCheckBoxItem.getHeight();
                    content.attachChild(advCheckBoxItem);
                    items.add(advCheckBoxItem);
                }

                // Every branch above requires START_TAG, so end tags, text and unknown tags just
                // advance here.
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Content height is the sum of all row heights; the scroll clamps and the scroll bar math
        // depend on it.
        content.setHeight(cursor);

        scrollBar = new Rectangle(
                a.resolutionPolicy.getRight() - a.resolutionPolicy.getLeft() - 15f,
                0,
                15f,
                getHeight(),
                a.getVertexBufferObjectManager());
        scrollBar.setColor(1f, 0.80784315f, 0.29411766f, 0.6f);
        // The bar is shown only when the content is taller than the panel. Its height is the
        // visible fraction of the panel: panel 1000, content 2500 gives 40, so the bar is 10 × 40
        // = 400 tall.
        if (content.getHeight() < getHeight()) {
            scrollBar.setVisible(false);
        } else {
            scrollBar.setVisible(true);
            // scroll bar height: visibleHeightInPercent
            float visibleHeight = (getHeight() / content.getHeight()) * 100;
            scrollBar.setHeight(((getHeight() / 100) * visibleHeight));
        }
        // The bar is a child of content and moves with it, so every later placement adds
        // -content.getY() to keep it fixed on screen.
        content.attachChild(scrollBar);

        // wait overlay
        waitOverlay = new Rectangle(0, 0, getWidth(), getHeight(), activity.getVertexBufferObjectManager());
        waitOverlay.setColor(0, 0, 0, 0.7f);
        waitOverlay.setVisible(false);

        Sprite spinner = activity.tableView.createHiddenSprite(3);
        // Centres the spinner in the overlay; the text below is centred horizontally 30 units
        // under the spinner.
        spinner.setPosition(waitOverlay.getWidth() / 2f - spinner.getWidth() / 2f, waitOverlay.getHeight() / 2f - spinner.getHeight() / 2f);
        waitOverlay.attachChild(spinner);
        Text text = new Text(0, 0, activity.tableView.textFont, activity.getString(R.string.saving_data_please_wait), a.getVertexBufferObjectManager());
        text.setScale(0.8f);
        text.setPosition(waitOverlay.getWidth() / 2f - text.getWidth() / 2f, spinner.getY() + spinner.getHeight() + 30f);
        waitOverlay.attachChild(text);

        optionsDialog = new OptionsDialog(a);
        attachChild(optionsDialog);
        // The overlay is attached last so it draws above the options dialog and the list and hides
        // them while saving.
        attachChild(waitOverlay);

        // The timer runs whether or not the panel is visible; updateMomentum returns at once while
        // the velocity is zero.
        registerUpdateHandler(momentumTimer);
    }

    private void updateMomentum() {
        // Synchronized on the panel, so one tick runs at a time under this lock.
        synchronized (this) {
            // Velocity becomes nonzero only in onScrollFinished, which requires a visible scroll
            // bar, so this method works only when the content is taller than the panel.
            if (scrollVelocity == 0) return;
            // clamp: scrolled above content view
            if (scrollY > 0) {
                scrollY = 0;
                touchState = 0;
                scrollVelocity = 0;
                lastVelocity = 0;
                olderVelocity = 0;
            }
            // clamp: scrolled below content view
            if (scrollY < -content.getHeight()) {
                scrollY = -content.getHeight();
                touchState = 0;
                scrollVelocity = 0;
                lastVelocity = 0;
                olderVelocity = 0;
            }
            // content height may be less than the panel height
            if (scrollY < -content.getHeight() + getHeight()) {
                scrollY = -content.getHeight() + getHeight();
                touchState = 0;
                scrollVelocity = 0;
                lastVelocity = 0;
                olderVelocity = 0;
            }
            // move content
            content.setPosition(0, scrollY);
            // velocity maximum
            if (scrollVelocity < 0 && scrollVelocity < 1000 * -15) {
                scrollVelocity = 1000 * -15;
                lastVelocity = 1000 * -15;
                olderVelocity = 1000 * -15;
            }
            if (scrollVelocity > 0 && scrollVelocity > 1000 * 15) {
                scrollVelocity = 1000 * 15;
                lastVelocity = 1000 * 15;
                olderVelocity = 1000 * 15;
            }
            // velocity, some small value, stop inertia
            double delta = scrollVelocity / 120;
            if (delta >= -1 && delta <= 1) {
                touchState = 0;
                scrollVelocity = 0;
                lastVelocity = 0;
                olderVelocity = 0;
                return;
            }
            // add inertia to scroll, just depend on fps
            if (!Double.isNaN(delta) && !Double.isInfinite(delta)) {
                scrollY += delta;
            }
            scrollVelocity *= 0.960f;
            // move scroll bar
            float scrollPercent = (-content.getY() / (content.getHeight() - getHeight())) * 100;
            float scrollY = ((getHeight() - scrollBar.getHeight()) / 100) * scrollPercent;
            if (scrollY > (getHeight() - scrollBar.getHeight()))
                scrollY = (getHeight() - scrollBar.getHeight());
            // check scrollBar position change, if it was changed - we scrolled -> prevent click activation
            float previousScrollBarY = scrollBar.getY();
            scrollBar.setY(scrollY + (-content.getY()));
            if (previousScrollBarY != scrollBar.getY()) touchedItem = null;
        }
    }

    /**
     * Clears the highlight on every row in items; headers are not in items and are untouched.
     */
    private void deselectAll() {
        for (Object i : items) {
            if (i.getClass().equals(CheckBoxItem.class))
                ((CheckBoxItem) i).setHighlighted(false);
            if (i.getClass().equals(ActionPreference.class))
                ((ActionPreference) i).setHighlighted(false);
            if (i.getClass().equals(AdvCheckBoxItem.class))
                ((AdvCheckBoxItem) i).setHighlighted(false);
        }
    }

    /**
     * Called to leave the panel. Setting touchState to 3 makes the panel ignore touches even if a
     * listener reference to it remains. Touch handling is handed to the board controller's
     * settings listener.
     */
    public void resetState() {
        if (pendingStart)
            activity.gameHandler.sendDelayed("start_single", 0, 0, 0l);
        // cancel scrolling inertia
        scrollVelocity = 0;
        olderVelocity = 0;
        lastVelocity = 0;
        scrollStartTime = 0;
        // reset touch state
        touchState = 3;
        activity.boardScene.setOnSceneTouchListener(activity.boardController.settings);
        setVisible(false);
    }

    /**
     * Re-reads each checkbox row from the default SharedPreferences, using false and 0 for missing
     * keys. Action rows are left unchanged.
     */
    public void loadPreferences() {
        for (Object item : items) {
            if (item.getClass().equals(CheckBoxItem.class)) {
                CheckBoxItem i = (CheckBoxItem) item;
                i.setEnabledState(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(i.getKey(), false));
            }
            if (item.getClass().equals(AdvCheckBoxItem.class)) {
                AdvCheckBoxItem i = (AdvCheckBoxItem) item;
                i.updateValue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(i.getKey(), false), PreferenceManager.getDefaultSharedPreferences(activity).getInt(i.getKey() + "_value", 0));
            }
        }
    }

    /**
     * Updates every plain CheckBoxItem whose key equals key; an unknown key changes nothing, and
     * advanced checkbox rows are skipped.
     */
    public void updateCheckbox(String key, boolean state) {
        for (Object item : items) {
            if (item.getClass().equals(CheckBoxItem.class)) {
                CheckBoxItem checkBoxItem = (CheckBoxItem) item;
                if (checkBoxItem.getKey().equals(key))
                    checkBoxItem.setEnabledState(state);
            }
        }
    }

    /**
     * Resets the view to the top and registers this panel for touches. Setting touchState to 0
     * lifts the block that resetState set.
     */
    public void show() {
        // scroll to top
        content.setY(0);
        scrollBar.setY(0);
        setVisible(true);
        activity.boardScene.setOnSceneTouchListener(this);
        touchState = 0;
        scrollY = 0;
        pendingStart = false;
    }

    /**
     * While the overlay is up, the scene has no touch listener, so nothing under the overlay can
     * be tapped or scrolled. Hiding the overlay registers this panel again.
     */
    public void setWaitOverlay(boolean e) {
        if (e) {
            activity.boardScene.setOnSceneTouchListener(null);
        } else {
            activity.boardScene.setOnSceneTouchListener(this);
        }
        waitOverlay.setVisible(e);
    }

    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
        if (touchState == 3)
            return true;

        // Converts the scene y into content coordinates. Example: top 0, content at -300 and a
        // touch at 500 give 800, compared against row y values.
        float y = ((-content.getY()) + pSceneTouchEvent.getY()) - activity.resolutionPolicy.getTop();

        // A down event resets all scroll and fling state, so touching during a fling stops it on
        // the next timer tick.
        if (pSceneTouchEvent.isActionDown()) {
            scrolled = false;
            scrollDeltaTotal = 0;
            scrollVelocity = 0;
            lastVelocity = 0;
            olderVelocity = 0;
            touchState = 0;

            // Highlights rows up to the first one containing y, remembers that row and returns
            // true. The scroll detector does not receive this down event, and rows after the hit
            // keep their state.
            for (Object i : items) {
                if (i.getClass().equals(CheckBoxItem.class)) {
                    ((CheckBoxItem) i).setHighlighted(y >= ((CheckBoxItem) i).getY() && y < ((CheckBoxItem) i).getY() + ((CheckBoxItem) i).getHeight());
                    if (y >= ((CheckBoxItem) i).getY() && y < ((CheckBoxItem) i).getY() + ((CheckBoxItem) i).getHeight()) {
                        touchedItem = i;
                        return true;
                    }
                }
                if (i.getClass().equals(ActionPreference.class)) {
                    ((ActionPreference) i).setHighlighted(y >= ((ActionPreference) i).getY() && y < ((ActionPreference) i).getY() + ((ActionPreference) i).getHeight());
                    if (y >= ((ActionPreference) i).getY() && y < ((ActionPreference) i).getY() + ((ActionPreference) i).getHeight()) {
                        touchedItem = i;
                        return true;
                    }
                }
                if (i.getClass().equals(AdvCheckBoxItem.class)) {
                    ((AdvCheckBoxItem) i).setHighlighted(y >= ((AdvCheckBoxItem) i).getY() && y < ((AdvCheckBoxItem) i).getY() + ((AdvCheckBoxItem) i).getHeight());
                    if (y >= ((AdvCheckBoxItem) i).getY() && y < ((AdvCheckBoxItem) i).getY() + ((AdvCheckBoxItem) i).getHeight()) {
                        touchedItem = i;
                        return true;
                    }
                }
            }
        }

        // Releasing always clears highlights, whether or not anything is activated.
        if (pSceneTouchEvent.isActionUp()) {
            deselectAll();

            // A row is activated only with no fling in progress and no drag recorded. It must be
            // the remembered row and still contain y, so a release over a different row does
            // nothing.
            if (scrollVelocity == 0 && !scrolled) {
                // activate touched elements
                for (Object i : items) {
                    if (i.equals(touchedItem)) {
                        if (i.getClass().equals(CheckBoxItem.class)) {
                            if (y >= ((CheckBoxItem) i).getY() && y < ((CheckBoxItem) i).getY() + ((CheckBoxItem) i).getHeight()) {
                                // Resets the detector before the tap so the consumed release does
                                // not leave a drag half tracked.
                                scrollDetector.reset();
                                ((CheckBoxItem) i).onTap();
                                return true;
                            }
                        }
                        if (i.getClass().equals(ActionPreference.class)) {
                            if (y >= ((ActionPreference) i).getY() && y < ((ActionPreference) i).getY() + ((ActionPreference) i).getHeight()) {
                                scrollDetector.reset();
                                ((ActionPreference) i).onTap();
                                return true;
                            }
                        }
                        if (i.getClass().equals(AdvCheckBoxItem.class)) {
                            // Advanced rows set touchState to 0 instead of resetting the detector.
                            touchState = 0;
                            if (y >= ((AdvCheckBoxItem) i).getY() && y < ((AdvCheckBoxItem) i).getY() + ((AdvCheckBoxItem) i).getHeight()) {
                                ((AdvCheckBoxItem) i).onTap();
                                return true;
                            }
                        }
                    }
                }
            }
        }

        // Moves, releases that activate nothing, and downs outside any row feed the detector.
        // Returning false leaves the event unconsumed.
        scrollDetector.onTouchEvent(pSceneTouchEvent);
        return false;
    }

    @Override
    public void onScroll(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
        touchState = 1;
        // The distance is summed even when the content fits, but the content moves only when the
        // scroll bar is visible.
        scrollDeltaTotal += pDistanceY;

        if (!scrollBar.isVisible()) return;

        scrolled = true;

        // Scales the finger distance by 1080 over the display height in pixels: on a 2160-pixel
        // display, a 100-pixel drag moves the content 50 units. The result is clamped between 0
        // (top) and panel minus content height (bottom).
        float conY = content.getY() + pDistanceY * 1080f / activity.displayMetrics.heightPixels;
        if (conY > 0) conY = 0;
        if (conY < -content.getHeight() + getHeight())
            conY = -content.getHeight() + getHeight();
        content.setY(conY);

        // move scroll bar
        float scrollPercent = (-content.getY() / (content.getHeight() - getHeight())) * 100;
        float scrollY = ((getHeight() - scrollBar.getHeight()) / 100) * scrollPercent;
        if (scrollY > (getHeight() - scrollBar.getHeight()))
            scrollY = (getHeight() - scrollBar.getHeight());
        scrollBar.setY(scrollY + (-content.getY()));

        // Syncs the momentum target with the dragged position.
        this.scrollY = conY;
    }

    @Override
    public void onScrollFinished(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
        long scrollEndTime = System.currentTimeMillis();
        long scrollTime = scrollEndTime - scrollStartTime;
        // A zero elapsed time would divide by zero, so no fling is computed.
        if (scrollTime == 0) return;
        if (!scrollBar.isVisible()) return;
        // The drag flag is cleared here, but the nonzero velocity set below still blocks a tap on
        // this release.
        scrolled = false;
        // scroll velocity added to scrollY in the momentum timer
        scrollVelocity = (olderVelocity + lastVelocity + (double) scrollDeltaTotal / scrollTime * 2500.0 * 1080.0 / activity.displayMetrics.heightPixels) / 3.0;
        olderVelocity = lastVelocity;
        lastVelocity = scrollVelocity;
        // Restarting the clock makes the next fling measure from this point unless onScrollStarted
        // resets it first.
        scrollStartTime = System.currentTimeMillis();
        touchState = 2;
    }

    @Override
    public void onScrollStarted(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
        // Starts timing and distance from zero for this drag.
        scrolled = true;
        scrollStartTime = System.currentTimeMillis();
        scrollDeltaTotal = 0;
        touchState = 1;
    }

}
