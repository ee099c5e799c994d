/*
 * Builds a full-screen, scrollable settings list from the pref_main XML and routes touches on it.
 * The constructor stacks category headers, action rows and checkbox rows into a content rectangle,
 * sizes a scrollbar from the view-to-content ratio, and creates the dialogs other code reaches
 * through the public fields. While shown, this object is the board scene's touch listener: a press
 * selects the row under the finger, a release without scrolling taps it, and other events go to a
 * SurfaceScrollDetector whose callbacks drag the content and seed a fling velocity. A repeating
 * 1/120 s timer clamps the offset, applies and decays that velocity, and moves the scrollbar, with
 * scrollState tying these together.
 */
package app.settings;

import java.util.ArrayList;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.input.touch.detector.SurfaceScrollDetector;
import org.xmlpull.v1.XmlPullParser;

import app.dialog2.AboutPanel;
import app.dialog2.DeckSelectDialog;
import app.dialog2.DifficultyDialog;
import app.dialog2.MessageDialog;
import app.dialog2.NameInput;
import app.dialog2.PlayerNamesDialog;
import app.ui.ActionPreference;
import app.ui.CategoryHeader;
import app.ui.CheckBoxItem;

import ru.rh1.thousand.MainActivity;
import ru.rh1.thousand.R;

public class SettingsScene extends Rectangle implements IOnSceneTouchListener, ScrollDetector.IScrollDetectorListener {

    private final MainActivity activity;
    private final Rectangle content; /* list of settings items */
    private float scrollOffset;        /* content scroll position */
    private final Rectangle scrollBar; /* the scrollbar instance */
    private final SurfaceScrollDetector scrollDetector; /* scroll detector */
    private Object selectedItem; /* currently pressed item, if any */
    private double lastVelocity, previousVelocity, scrollVelocity; /* velocity of scrolling */
    private long touchStartTime; /* scroll start time */
    private double totalScrollDistance; /* total translation distance for certain scroll gesture */
    private int scrollState = 3; /* 0: idle (moveable), 1 - user input scrolling 2 - inertia after scrolling, 3 - hidden */
    /**
     * Holds ActionPreference and CheckBoxItem rows in layout order; touch handling scans it by
     * exact class, so any other class or subclass is ignored.
     */
    private final ArrayList preferenceItems = new ArrayList(); /* list of items for action handling */
    /**
     * Set once a drag starts; while true, a release cannot tap a row, and onScrollFinished clears
     * it only after the release has already been tested.
     */
    private boolean hasScrolled;

    public final DeckSelectDialog deckDialog;  /* deck selection dialog */
    public final DifficultyDialog difficultyPanel; /* difficulty dialog */
    public final MessageDialog confirmDialog;   /* confirmation dialog */
    public final AboutPanel aboutPanel; /* about panel */
    public final PlayerNamesDialog playerNamesPanel; /* player names dialog */
    public final NameInput nameInput; /* name input */

    /**
     * Visible settings panel. Can be focused and handles user input in the scene
     *
     * @param activity activity
     */
    public SettingsScene(MainActivity activity) {
        // Covers exactly the area inside the resolution policy's bounds, so touch Y must be
        // shifted by its top edge before hit testing.
        super(activity.resolutionPolicy.getLeft(),
                activity.resolutionPolicy.getTop(),
                activity.resolutionPolicy.getRight() - activity.resolutionPolicy.getLeft(),
                activity.resolutionPolicy.getBottom() - activity.resolutionPolicy.getTop(),
                activity.getVertexBufferObjectManager());
        this.activity = activity;
        this.setColor(50f / 255f, 50f / 255f, 50f / 255f, 1.0f);
        // Stays hidden, with scrollState 3, until show() is called.
        this.setVisible(false);

        /* setup content */
        this.content = new Rectangle(0, 0, this.getWidth(), 0, activity.getVertexBufferObjectManager());
        this.content.setColor(50f / 255f, 50f / 255f, 50f / 255f, 1.0f);
        this.attachChild(this.content);
        this.scrollDetector = new SurfaceScrollDetector(this);
        // A drag must pass 100 units before the detector reports a scroll, so small finger jitter
        // during a tap stays a tap.
        this.scrollDetector.setTriggerScrollMinimumDistance(100);

        /* timer to perform smooth updating of velocity (works at 120 fps) */
        TimerHandler timerHandler = new TimerHandler((float) (1.0 / 120.0), true, new ITimerCallback() {
            @Override
            public void onTimePassed(final TimerHandler pTimerHandler) {
                // Each tick of this repeating timer, once registered below, runs one step of
                // clamping, inertia and scrollbar movement.
                SettingsScene.this.updateScrollPosition();
            }
        });

        /* load the settings from XML */
        XmlPullParser parser = activity.getResources().getXml(R.xml.pref_main);
        // offsetY is the running bottom of the laid-out rows; each row is placed at it and then
        // pushes it down by its own height, so rows stack without gaps in XML order.
        float offsetY = 0;
        try {
            // Advancing once moves past the document start before the loop reads event types.
            parser.next();
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if ((eventType == XmlPullParser.START_TAG)
                        && (parser.getName().equals("PreferenceCategory"))) {
                    // The attribute value is a resource reference: its first character is dropped
                    // and the rest is parsed as the numeric string id passed to getString.
                    String catID = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand", "title").substring(1);
                    CategoryHeader categoryHeader = new CategoryHeader(activity,
                            this.getWidth(), activity.getString(Integer.valueOf(catID)));
                    categoryHeader.setY(offsetY);
                    offsetY += categoryHeader.getHeight();
                    this.content.attachChild(categoryHeader);
                }
                if ((eventType == XmlPullParser.START_TAG)
                        && (parser.getName().equals("Preference"))) {
                    String prefTitle = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand", "title");
                    String prefDesc = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand", "summary");
                    String key = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand", "key");
                    prefTitle = prefTitle.substring(1);
                    prefDesc = prefDesc.substring(1);
                    // For the full version the summary becomes the thank-you string id written as
                    // a plain decimal, so the same Integer.valueOf parsing below accepts it.
                    if ((key.equals("full_version")) && (activity.dataLoader.isFullVersion())) {
                        prefDesc = String.valueOf(R.string.full_version_thank_you);
                    }
                    // The row's action is show_ plus its key, so key selectDeck gives
                    // show_selectDeck, one of the names SettingsMessageHandler handles and
                    // findPreference searches for.
                    ActionPreference preference = new ActionPreference(this.getWidth(), activity,
                            activity.getString(Integer.valueOf(prefTitle)),
                            activity.getString(Integer.valueOf(prefDesc)),
                            "show_" + key, key);
                    preference.setY(offsetY);
                    offsetY += preference.getHeight();
                    this.content.attachChild(preference);
                    preferenceItems.add(preference);
                }
                if ((eventType == XmlPullParser.START_TAG)
                        && (parser.getName().equals("CheckBoxPreference"))) {
                    String prefTitle = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand", "title");
                    String prefDesc = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand", "summary");
                    String key = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand", "key");
                    // intersect names a group passed to the checkbox, whose starting state is the
                    // stored flag for its key.
                    String groupName = parser.getAttributeValue("http://schemas.android.com/apk/res/ru.rh1.thousand", "intersect");
                    prefTitle = prefTitle.substring(1);
                    prefDesc = prefDesc.substring(1);
                    CheckBoxItem checkBoxItem = new CheckBoxItem(this.getWidth(), activity,
                            activity.getString(Integer.valueOf(prefTitle)),
                            activity.getString(Integer.valueOf(prefDesc)), key, activity.preferences.getFlag(key), groupName);
                    checkBoxItem.setY(offsetY);
                    offsetY += checkBoxItem.getHeight();
                    this.content.attachChild(checkBoxItem);
                    preferenceItems.add(checkBoxItem);
                }
                eventType = parser.next();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        /* finally set content height */
        this.content.setHeight(offsetY);

		/* create scrollbar */
        this.scrollBar = new Rectangle(activity.resolutionPolicy.getRight() - activity.resolutionPolicy.getLeft() - 15f, 0,
                15, this.getHeight(), activity.getVertexBufferObjectManager());
        this.scrollBar.setColor(1.0f, 0xce / 255f, 0x4b / 255f, 0.6f); /* yellow, 60 percent opacity */
        // Content shorter than the view gets no bar, and onScroll refuses to move content while
        // the bar is hidden.
        if (this.content.getHeight() < this.getHeight()) {
            this.scrollBar.setVisible(false);
        } else {
            this.scrollBar.setVisible(true);
            // Bar height is view height times the view-to-content ratio: view 800 and content 1600
            // give 50 percent, so a 400-unit bar.
            float percent = ((this.getHeight() / this.content.getHeight()) * 100);
            this.scrollBar.setHeight((this.getHeight() / 100) * percent);
        }
        // The bar is a child of content and moves with it, which is why its Y is later set to
        // -content.getY() plus barPos to hold it against the view.
        this.content.attachChild(this.scrollBar);

        /* register update handler */
        this.registerUpdateHandler(timerHandler);

        /* create deck selection dialog */
        this.deckDialog = new DeckSelectDialog(activity);
        this.attachChild(this.deckDialog);

        /* create difficulty panel */
        this.difficultyPanel = new DifficultyDialog(activity);
        this.attachChild(this.difficultyPanel);

        /* create Dialog */
        this.confirmDialog = new MessageDialog(activity);

        /* create About panel */
        this.aboutPanel = new AboutPanel(activity);
        this.attachChild(this.aboutPanel);

        /* create player names panel */
        this.playerNamesPanel = new PlayerNamesDialog(activity);
        this.attachChild(this.playerNamesPanel);

        /* create name input */
        this.nameInput = new NameInput(activity);
        this.attachChild(this.nameInput);

    }

    /*
     * Update the scrolling content offset and smooth movement
     */
    private void updateScrollPosition() {
        synchronized (this) {
            /* align correctly if not done by the scroling detector */
            if (this.scrollOffset > 0) {
                // Hitting either end cancels the fling by zeroing all three velocities and
                // returning to idle.
                this.scrollOffset = 0;
                this.scrollState = 0;
                this.scrollVelocity = 0;
                this.lastVelocity = 0;
                this.previousVelocity = 0;
            }
            if (this.scrollOffset < -this.content.getHeight()) {
                this.scrollOffset = -this.content.getHeight();
                this.scrollState = 0;
                this.scrollVelocity = 0;
                this.lastVelocity = 0;
                this.previousVelocity = 0;
            }

            /* keep the end of the content inside the view, and content shorter than it at the top */
            if (this.scrollOffset < (-this.content.getHeight() + this.getHeight())) {
                // The lowest offset is view height minus content height, so view 800 and content
                // 1600 allow down to -800; for content 500 the bound is +300, and min(0, 300)
                // keeps short content at the top.
                this.scrollOffset = Math.min(0, -this.content.getHeight() + this.getHeight());
                this.scrollState = 0;
                this.scrollVelocity = 0;
                this.lastVelocity = 0;
                this.previousVelocity = 0;
            }

            /* finally enforce content position */
            this.content.setPosition(0, this.scrollOffset);

            /* limit scroll velocity to prevent scrolling too fast */
            if ((this.scrollVelocity < 0) && (this.scrollVelocity < -15000)) {
                // Capping at ±15000 units per second also overwrites both stored velocities, so
                // the next fling's average starts from the cap.
                this.scrollVelocity = -15000;
                this.lastVelocity = -15000;
                this.previousVelocity = -15000;
            }
            if ((this.scrollVelocity > 0) && (this.scrollVelocity > 15000)) {
                this.scrollVelocity = 15000;
                this.lastVelocity = 15000;
                this.previousVelocity = 15000;
            }

			/* if we have inertia, this is where we apply it */
            double velocity = this.scrollVelocity / 120;
            if (!((velocity >= -1) && (velocity <= 1))) {
                if ((!Double.isNaN(velocity)) && (!Double.isInfinite(velocity)))
                    this.scrollOffset += velocity;
                this.scrollVelocity *= 0.96f;
            } else {
                /* movement has become negligible, stop here */
                this.scrollVelocity = 0;
                this.lastVelocity = 0;
                this.previousVelocity = 0;
                this.scrollState = 0;
                // Returning here skips the scrollbar update, leaving the bar where the last moving
                // tick or onScroll put it.
                return;
            }

            /* scroll the scroll bar too */
            float percent = 100 * (-this.content.getY() / (this.content.getHeight() - this.getHeight()));
            // barPos maps the scrolled fraction onto the bar's free track: view 800, content 1600,
            // bar 400 and content Y -400 give 50 percent and barPos 200, so bar Y is 600 in
            // content coordinates, 200 on screen.
            float barPos = ((this.getHeight() - this.scrollBar.getHeight()) / 100) * percent;
            if (barPos > (this.getHeight() - this.scrollBar.getHeight())) {
                barPos = (this.getHeight() - this.scrollBar.getHeight());
            }
            float oldPos = this.scrollBar.getY();
            this.scrollBar.setY(-this.content.getY() + barPos);
            // If the bar moved, the pressed row is dropped so a later release cannot tap it.
            if (oldPos != this.scrollBar.getY())
                this.selectedItem = null;
        }
    }

    private void clearSelections() {
        for (Object actionPreference : preferenceItems) {
            if ((actionPreference.getClass() == ActionPreference.class))
                ((ActionPreference) actionPreference).setHighlighted(false);
            if ((actionPreference.getClass() == CheckBoxItem.class))
                ((CheckBoxItem) actionPreference).setHighlighted(false);
        }
    }

    /**
     * Returns the first ActionPreference whose action equals the argument, or null; checkbox rows
     * are never returned.
     */
    public ActionPreference findPreference(String action) {
        for (Object actionPreference : preferenceItems) {
            if ((actionPreference.getClass() == ActionPreference.class) &&
                    (action.equals(((ActionPreference) actionPreference).getAction())))
                return ((ActionPreference) actionPreference);
        }
        return null;
    }

    /**
     * Gives board touches back to boardController, and state 3 makes onSceneTouchEvent swallow
     * every event until show(); the zeroed velocities stop the timer moving hidden content.
     */
    public void hide() {
        this.activity.boardScene.setOnSceneTouchListener(activity.boardController);
        this.scrollVelocity = 0;
        this.lastVelocity = 0;
        this.previousVelocity = 0;
        this.touchStartTime = 0;
        this.scrollState = 3;
        this.setVisible(false);
    }

    /**
     * Resets content, bar and offset to the top before taking over the board's touches, so the
     * list always opens scrolled up.
     */
    public void show() {
        this.content.setY(0);
        this.scrollBar.setY(0);
        this.setVisible(true);
        this.scrollState = 0;
        this.scrollOffset = 0;
        activity.boardScene.setOnSceneTouchListener(this);
    }

    /*
     * Process scene touch
     *
     * Return true if event was processed within scene
     */
    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
        // Hidden: every touch is consumed and ignored.
        if (scrollState == 3) return true;
        // During a fling any touch only stops it and is consumed, so it neither selects a row nor
        // reaches the detector.
        if (scrollState == 2) {
            this.scrollVelocity = 0;
            this.lastVelocity = 0;
            this.previousVelocity = 0;
            this.scrollState = 0;
            return true;
        }

        // Converts the touch into content coordinates: with top edge 0, content Y -300 and touch Y
        // 100, coordY is 400.
        float coordY = -this.content.getY() + pSceneTouchEvent.getY() - activity.resolutionPolicy.getTop();
        // A press zeroes velocity and scans action rows first, then checkbox rows; the first row
        // containing coordY is highlighted and remembered as selectedItem, and the event ends here
        // without reaching the detector.
        if (pSceneTouchEvent.isActionDown()) {
            this.scrollVelocity = 0;
            this.previousVelocity = 0;
            this.lastVelocity = 0;
            this.hasScrolled = false;

            for (Object actionPreference : preferenceItems) {
                if ((actionPreference.getClass() == ActionPreference.class)) {
                    ActionPreference item = (ActionPreference) actionPreference;
                    item.setHighlighted((coordY >= item.getY()) && (coordY < (item.getY() + item.getHeight())));
                    if ((coordY >= item.getY()) && (coordY < (item.getY() + item.getHeight()))) {
                        this.selectedItem = actionPreference;
                        return true;
                    }
                }
            }

            for (Object actionPreference : preferenceItems) {
                if ((actionPreference.getClass() == CheckBoxItem.class)) {
                    CheckBoxItem item = (CheckBoxItem) actionPreference;
                    item.setHighlighted((coordY >= item.getY()) && (coordY < (item.getY() + item.getHeight())));
                    if ((coordY >= item.getY()) && (coordY < (item.getY() + item.getHeight()))) {
                        this.selectedItem = actionPreference;
                        return true;
                    }
                }
            }
        }
        // A release taps only if nothing moved since the press and it lands inside the same row
        // that was selected on the press.
        if (pSceneTouchEvent.isActionUp()) {
            clearSelections();
            if ((scrollVelocity == 0) && (!this.hasScrolled)) {
                for (Object actionPreference : preferenceItems) {
                    if (actionPreference.equals(this.selectedItem)) {
                        if ((actionPreference.getClass() == ActionPreference.class)) {
                            ActionPreference item = (ActionPreference) actionPreference;
                            if ((coordY >= item.getY()) && (coordY < (item.getY() + item.getHeight()))) {
                                // The detector's gesture state is cleared before the row's action
                                // runs.
                                this.scrollDetector.reset();
                                item.onTap();
                                return true;
                            }
                        }
                        if ((actionPreference.getClass() == CheckBoxItem.class)) {
                            CheckBoxItem item = (CheckBoxItem) actionPreference;
                            if ((coordY >= item.getY()) && (coordY < (item.getY() + item.getHeight()))) {
                                this.scrollDetector.reset();
                                item.onTap();
                                return true;
                            }
                        }
                    }
                }
            }
        }

        /* pass down to scroll detector */
        scrollDetector.onTouchEvent(pSceneTouchEvent);
        return false;
    }

    /*
     * Scolling detector callbacks
     */
    @Override
    public void onScroll(ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
        // Distance accumulates before the visibility check, though onScrollFinished ignores it
        // when the bar is hidden.
        this.scrollState = 1;
        this.totalScrollDistance += pDistanceY;

        /* prevent scrolling if we have no scrollbar */
        if (!this.scrollBar.isVisible()) return;

        /* scroll */
        this.hasScrolled = true;
        // Drag distance in display pixels is scaled by 1080 over the display height: on a
        // 2160-pixel display a 10-pixel drag moves content 5 units.
        float newY = content.getY() + pDistanceY * 1080 / activity.displayMetrics.heightPixels;

        /* keep bounds if necessary */
        if (newY > 0)
            newY = 0;
        // Bounds match the timer's: between view height minus content height, and 0.
        if (newY < -this.content.getHeight() + this.getHeight()) {
            newY = -this.content.getHeight() + this.getHeight();
        }
        content.setY(newY);

        /* scroll the scroll bar too */
        float percent = 100 * (-newY / (this.content.getHeight() - this.getHeight()));
        // Same bar mapping as the timer step, computed from the new Y before the timer next runs.
        float barPos = ((this.getHeight() - this.scrollBar.getHeight()) / 100) * percent;
        if (barPos > (this.getHeight() - this.scrollBar.getHeight())) {
            barPos = (this.getHeight() - this.scrollBar.getHeight());
        }
        scrollBar.setY(-newY + barPos);

        // Storing the offset keeps the timer from snapping content back to a stale position on its
        // next tick.
        this.scrollOffset = newY;
    }

    @Override
    public void onScrollFinished(ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
        // touchStartTime comes from onScrollStarted, so this measures how long the drag lasted.
        long timeElapsed = System.currentTimeMillis() - this.touchStartTime;

        /* Only send if we're actually moving */
        if ((timeElapsed != 0) && (this.scrollBar.isVisible())) {

            /* track touch */
            this.hasScrolled = false;

            /* calculate average of previous velocities and current velocity to avoid huge variations */
            double currentVelocity = this.totalScrollDistance / (double) (timeElapsed) * 1000.0 * 1080.0 / activity.displayMetrics.heightPixels;
            // Velocity is units per second scaled as in onScroll, then averaged with the two
            // previous results: 300 pixels in 150 ms on a 1080-pixel display is 2000, and from
            // rest the average is about 667.
            this.scrollVelocity = (previousVelocity + lastVelocity + currentVelocity) / 3;
            // The shift keeps a three-sample history in which lastVelocity holds the averaged
            // value, not the raw one.
            this.previousVelocity = lastVelocity;
            this.lastVelocity = scrollVelocity;

			/* prepare values for next scrolling to start again */
            this.touchStartTime = System.currentTimeMillis();
            // State 2 lets the timer coast and makes the next touch only stop the fling.
            this.scrollState = 2; /* go to inertia state */
        }
    }

    @Override
    public void onScrollStarted(ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
        // Each new drag restarts timing and distance, and blocks tapping until the release is
        // processed.
        this.touchStartTime = System.currentTimeMillis();
        this.totalScrollDistance = 0;
        this.scrollState = 1;
        this.hasScrolled = true;
    }
}
