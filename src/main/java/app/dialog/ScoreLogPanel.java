/*
 * Shows the per-round score history as a panel on the score scene, with three player columns and a
 * vertically scrolling list of rows. The constructor builds the fixed frame and headers, makes the
 * panel the score scene's touch listener and starts a 120 Hz timer that drives fling scrolling.
 * rebuildRows must run before touches do anything, because until then scrollState stays 3 and
 * onSceneTouchEvent swallows every touch. Touches inside the content area go to a
 * SurfaceScrollDetector, whose callbacks drag the list directly and then seed flingVelocity, which
 * updateScroll decays tick by tick. Both paths share scrollOffset, the list's y position and the
 * scroll bar, which lives inside the list and is shifted back to stay in view.
 */
package app.dialog;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.clip.ClipEntity;
import org.andengine.entity.primitive.Line;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.input.touch.detector.SurfaceScrollDetector;

import m3.ScoreEntry;
import app.widget.LabeledTile;
import ru.rh1.thousand.MainActivity;
import ru.rh1.thousand.R;

public class ScoreLogPanel extends Rectangle implements IOnSceneTouchListener, ScrollDetector.IScrollDetectorListener
{
    private final LabeledTile okButton;
    private final Text column1Text;
    private final Text column2Text;
    private final Text column3Text;
    private final Rectangle contentArea;
    private final Rectangle listContainer;
    private final SurfaceScrollDetector scrollDetector;
    /**
     * Total vertical drag in screen pixels since the current scroll started; onScrollFinished
     * divides it by the elapsed time to get a speed.
     */
    private float scrollDistance;
    /**
     * Wall-clock milliseconds when the current scroll started or last finished.
     */
    private long lastScrollTime;
    /**
     * List y offset used by the fling: 0 shows the top and negative values scroll down. onScroll
     * keeps it in step with the dragged position.
     */
    private float scrollOffset;
    /**
     * Fling speed in 1080-high layout units per second; positive moves the list down, and zero
     * means no fling is running.
     */
    private double flingVelocity;
    /**
     * 0 idle, 1 dragging, 2 flinging, 3 not yet built by rebuildRows; only these four values are
     * ever assigned.
     */
    private int scrollState = 3;
    /**
     * Recreated on each rebuildRows call and null before the first one; it is a child of
     * listContainer.
     */
    private Rectangle scrollBar;
    /**
     * The two previous fling speeds, averaged with the new drag speed in onScrollFinished to
     * smooth successive flicks.
     */
    private double lastVelocity;
    private double prevVelocity;

    private final MainActivity activity;

    public ScoreLogPanel(final MainActivity activity) {
        // Position and size centre the panel in a 1920 by 1080 layout: 360 + 1200 + 360 across and
        // 140 + 800 + 140 down.
        super(360f, 140f, 1200, 800,
                activity.getVertexBufferObjectManager());
        setVisible(false);
        setZIndex(100);
        setColor(0, 0, 0, 1.0f);

        {
            org.andengine.entity.Entity internalBg =
                    new Rectangle(0, 0, getWidth(), getHeight(),
                            activity.getVertexBufferObjectManager());
            internalBg.setColor(.27450980392156862745098039215686f, .27450980392156862745098039215686f, .27450980392156862745098039215686f, 1);
            internalBg.setZIndex(100);

            // Starts 1920 left and 1080 above the panel's corner and is 3840 by 2160, so it covers
            // a full 1920 by 1080 screen around the panel and dims everything outside it to 40
            // percent black.
            org.andengine.entity.Entity outsideDimmingRect =
                    new Rectangle(-1920f, -1080f, 3840f, 2160f,
                            activity.getVertexBufferObjectManager());
            outsideDimmingRect.setColor(0, 0, 0, .4f);
            outsideDimmingRect.setZIndex(90);

            // Transparent holder 28 larger on every side, carrying the frame sprite so the sprite
            // surrounds the panel.
            Rectangle outsideFrame =
                    new Rectangle(-28, -28, getWidth()+56, getHeight()+56,
                            activity.getVertexBufferObjectManager());
            outsideFrame.setColor(0, 0, 0, 0);
            outsideFrame.setZIndex(95);

            Sprite outsideFrameSprite = activity.tableView.createTrickFrameSprite();
            outsideFrameSprite.setSize(outsideFrame.getWidth(), outsideFrame.getHeight());
            outsideFrameSprite.setY(12);
            outsideFrame.attachChild(outsideFrameSprite);

            attachChild(internalBg);
            attachChild(outsideDimmingRect);
            attachChild(outsideFrame);
            // Orders these three children by z-index: the dimming draws first, then the frame,
            // then the grey background. Children attached later stay in attach order and draw
            // above them.
            sortChildren();
        }
        {
            Rectangle bar = new Rectangle(0, 0, getWidth(), 70, activity.getVertexBufferObjectManager());
            bar.setColor(0.9019607843137254901960784313725f, 0.9019607843137254901960784313725f, 0.9019607843137254901960784313725f, 1);
            attachChild(bar);

            Text titleText = new Text(0, 0,
                    activity.tableView.textFont, activity.getString(R.string.score_log),
                    activity.getVertexBufferObjectManager());
            titleText.setScale(.8f);
            titleText.setColor(0.117647058823529411764705882352941f, 0.117647058823529411764705882352941f, 0.117647058823529411764705882352941f);
            // Centres the title inside the 70-high bar.
            titleText.setPosition(getWidth() / 2f - titleText.getWidth() / 2f,
                    bar.getHeight() / 2f - titleText.getHeight() / 2f);
            attachChild(titleText);
        }
        okButton = new LabeledTile(0, 0, activity.getString(R.string.btn_ok), activity);
        okButton.moveX(getWidth()/2f - okButton.getWidth()/2f);
        okButton.moveY(getHeight() - okButton.getHeight() - 40);
        // Centred horizontally, with its bottom edge 40 above the panel's lower edge.
        okButton.setPosition(getWidth()/2f - okButton.getWidth()/2f,
                getHeight() - okButton.getHeight() - 40);
        attachChild(okButton);

        // The clip starts at y 150, just under the header line at 148, and hides anything drawn
        // outside its 490-high window. listContainer moves inside contentArea beneath it.
        Entity contentMask = new ClipEntity(0, 150, getWidth(), 490);
        contentArea = new Rectangle(0, 0, getWidth(), 510, activity.getVertexBufferObjectManager());
        contentArea.setColor(.27450980392156862745098039215686f, .27450980392156862745098039215686f, .27450980392156862745098039215686f, 1);

        attachChild(contentMask);
        contentMask.attachChild(contentArea);


        // The long blank initial string sizes the Text's character buffer, so later setText calls
        // can hold names up to that length.
        column1Text = new Text(0, 0,
                activity.tableView.textFont, "                                                        ",
                activity.getVertexBufferObjectManager());
        column1Text.setText(activity.gameHandler.state.getDisplayName(1, true,
                activity));
        // The usable width 1200 - 100 = 1100 is split into thirds of about 366.7, starting at x
        // 80. The first header is centred at 80 + 183.3 = 263.3, the second at 80 + 550 = 630 and
        // the third at 80 + 733.3 + 183.3 = 996.7.
        column1Text.setPosition(80.f + (getWidth() - 100) / 3f / 2.f - column1Text.getWidth()/2f,
         79.f);
        attachChild(column1Text);

        column2Text = new Text(0, 0,
                activity.tableView.textFont, "                                                        ",
                activity.getVertexBufferObjectManager());
        column2Text.setText(activity.gameHandler.state.getDisplayName(2, true,
                activity));
        column2Text.setPosition(80.f + (getWidth() - 100) / 2f - column2Text.getWidth()/2f,
         79.f);
        attachChild(column2Text);

        column3Text = new Text(0, 0,
                activity.tableView.textFont, "                                                        ",
                activity.getVertexBufferObjectManager());
        column3Text.setText(activity.gameHandler.state.getDisplayName(3, true,
                activity));
        column3Text.setPosition(80.f + (getWidth() - 100) / 3f * 2f + (getWidth() - 100) / 3f / 2.f - column3Text.getWidth()/2f,
         79.f);
        attachChild(column3Text);

        Entity headerSeparator =
                new Line(0, 148, getWidth(), 148, 5f, activity.getVertexBufferObjectManager());
        headerSeparator.setColor(1f, 1.f, 1.f);
        attachChild(headerSeparator);

        // Holds every row and the scroll bar. Its height starts at 0 and is set from the row count
        // in rebuildRows, and its y offset is the scroll position.
        listContainer = new Rectangle(0, 0, contentArea.getWidth(),
                0, activity.getVertexBufferObjectManager());
        listContainer.setColor(0, 0, 0, 0);
        contentArea.attachChild(listContainer);

        setVisible(false);
        activity.scoreScene.attachChild(this);

        scrollDetector = new SurfaceScrollDetector(this);
        // Runs updateScroll every 1/120 s, which is why updateScroll divides the velocity by 120
        // to get the distance for one tick.
        this.registerUpdateHandler(new TimerHandler(1/120f, true, new ITimerCallback() {
            @Override
            public void onTimePassed(final TimerHandler pTimerHandler) {
                updateScroll();
            }
        }));

        this.activity = activity;
        // Every touch on the score scene now reaches onSceneTouchEvent, including presses on the
        // score button and the OK button.
        activity.scoreScene.setOnSceneTouchListener(this);
    }

    /**
     * Advances a fling by one timer tick. It clamps the offset into the list's range, applies it
     * to the list and caps the speed, then steps by velocity / 120 and decays the velocity by 4
     * percent. The position applied is the one from before this tick's step, so the list trails
     * scrollOffset by one tick. A 6000 fling moves 50 per tick; after about 96 ticks, roughly 0.8
     * s, the speed falls below 120, the step is at most 1 and the fling stops.
     */
    private void updateScroll() {
        synchronized (this) {
            // With no fling running, the list keeps whatever position onScroll gave it.
            if (flingVelocity == 0) return;
            // Past the top: pin to the top and end the fling.
            if (scrollOffset > 0) {
                scrollOffset = 0;
                scrollState = 0;
                flingVelocity = 0;
                lastVelocity = 0;
                prevVelocity = 0;
            }
            // Further down than the whole list height: pin there and end the fling. The next check
            // then pulls the offset up to the real lower bound.
            if (scrollOffset < -listContainer.getHeight()) {
                scrollOffset = -listContainer.getHeight();
                scrollState = 0;
                flingVelocity = 0;
                lastVelocity = 0;
                prevVelocity = 0;
            }
            // The lower bound is the list height minus the visible height, so 1210 - 510 = 700
            // gives -700. Clamping here keeps the velocity, so the fling runs on until it decays.
            if (scrollOffset < -listContainer.getHeight() + contentArea.getHeight()) {
                scrollOffset = -listContainer.getHeight() + contentArea.getHeight();
                // don't deaccelerate
            }
            listContainer.setPosition(0, scrollOffset);
            // Caps the speed at 15000 in either direction and sets the averaging history to the
            // cap as well, so the next flick starts from the capped value.
            if (flingVelocity < 0) {
                if (flingVelocity < -15000) {
                    flingVelocity = -15000;
                    lastVelocity = -15000;
                    prevVelocity = -15000;
                }
            }

            if (flingVelocity > 0) {
                if (flingVelocity > 15000) {
                    flingVelocity = 15000;
                    lastVelocity = 15000;
                    prevVelocity = 15000;
                }
            }
            // Distance for this tick, since the timer fires 120 times a second.
            double displacement = (flingVelocity / 120f);

            // A step of one unit or less ends the fling and returns to idle.
            if (displacement >= -1.f && displacement <= 1.f) {
                scrollState = 0;
                flingVelocity = 0;
                lastVelocity = 0;
                prevVelocity = 0;
            } else {
                // Skips a step that is NaN or infinite, so scrollOffset stays a usable number.
                if (!Double.isNaN(displacement) && !Double.isInfinite(displacement)) {
                    scrollOffset += displacement;
                }
                flingVelocity *= .96f;
                // Scroll bar travel is the visible height minus the bar height, scaled by how far
                // the list is scrolled as a fraction of its scrollable range; the /100 and *100
                // cancel. With 510 visible, a 215 bar, a 700 range and the list at -350, the bar
                // sits 295 * 0.5 = 147.5 down.
                float scrollBarPos = ((contentArea.getHeight() -
                        scrollBar.getHeight()) / 100f *
                        (-listContainer.getY() /
                                (listContainer.getHeight() - contentArea.getHeight()) * 100f)
                );
                if (scrollBarPos > contentArea.getHeight() - scrollBar.getHeight())
                    scrollBarPos = contentArea.getHeight() - scrollBar.getHeight();
                // The bar is a child of listContainer, so adding the list's own offset back keeps
                // it inside the visible window.
                scrollBar.setY(-listContainer.getY() + scrollBarPos);
            }
        }
    }


    /**
     * Rebuilds every row from scoreLog and refreshes the three column headers. It then sizes the
     * list and the scroll bar, shows the panel scrolled to the top and leaves state 3, so touches
     * start working. Each entry takes a 60-high row starting at y 10, so 20 entries give a list
     * 1210 high.
     */
    public void rebuildRows() {
        activity.engineLock.lock();
        // Detaching and attaching rows while the engine thread may be drawing needs the engine
        // lock, held until the scroll bar is attached.
        listContainer.detachChildren();

        // Player names may have changed, so the headers are set and centred again; the row x
        // positions below are taken from the header centres.
        column1Text.setText(activity.gameHandler.state.getDisplayName(1, true,
                activity));
        column1Text.setPosition(80.f + (getWidth() - 100) / 3f / 2.f - column1Text.getWidth()/2f,
         79.f);
        column2Text.setText(activity.gameHandler.state.getDisplayName(2, true,
                activity));
        column2Text.setPosition(80.f + (getWidth() - 100) / 2f - column2Text.getWidth()/2f,
         79.f);
        column3Text.setText(activity.gameHandler.state.getDisplayName(3, true,
                activity));
        column3Text.setPosition(80.f + (getWidth() - 100) / 3f * 2f + (getWidth() - 100) / 3f / 2.f - column3Text.getWidth()/2f,
         79.f);

        float position = 10;
        // Starts at 0, so a round label appears whenever the round changes; an entry with round 0
        // gets no label.
        int prevRound = 0;
        for (int i = 0; i < activity.gameHandler.state.scoreLog.size(); i++) {
            ScoreEntry entry = activity.gameHandler.state.scoreLog.get(i);

            if (prevRound != entry.round) {
                Text t = new Text(15, position, activity.tableView.textFont,
                        String.valueOf(entry.round) + ".", activity.getVertexBufferObjectManager());
                t.setScale(.8f);
                listContainer.attachChild(t);
                prevRound = entry.round;
            }

            // Columns 1 to 3 take score1/status1 through score3/status3 and the centre of the
            // matching header.
            for (int col = 1; col < 4; col++) {
                float xCenter = 0;
                Integer currentVal = null;
                Integer currentFlag = null;
                switch (col) {
                    case 1:
                        xCenter = column1Text.getX() + column1Text.getWidth()/2f;
                        currentVal = entry.score1;
                        currentFlag = entry.status1;
                        break;
                    case 2:
                        xCenter = column2Text.getX() + column2Text.getWidth()/2f;
                        currentVal = entry.score2;
                        currentFlag = entry.status2;
                        break;
                    case 3:
                        xCenter = column3Text.getX() + column3Text.getWidth()/2f;
                        currentVal = entry.score3;
                        currentFlag = entry.status3;
                        break;
                }

                // Zero-size transparent holder at the row's y. It grows in width as icons and text
                // are added and is then centred on the column.
                Rectangle parent = new Rectangle(0, position, 0, 0, activity.getVertexBufferObjectManager());
                parent.setColor(0, 0, 0, 0);
                String valText = "";
                // Status 4 hides the number. In an alternate entry a 0 shows as a dash when the
                // status is 0, and as blank otherwise.
                if (currentVal != null && currentFlag != 4) {
                    valText = String.valueOf(currentVal);
                    if (entry.alternate && currentVal == 0) {
                        if (currentFlag == 0) {
                            valText = "-";
                        } else {
                            valText = "";
                        }
                    }
                }
                Rectangle iconsRect = new Rectangle(0, 0, 0, 0,
                        activity.getVertexBufferObjectManager());
                iconsRect.setColor(0, 0, 0, 0);
                // Non-alternate entries: status 1 shows one createPassSprite icon and 2 shows two
                // overlapping by half a width. Status 3 shows the talon badge only for values 880
                // or 900, and 4 shows the got_on_barrel text.
                if (!entry.alternate) {
                    switch (currentFlag) {
                        case 1:
                            Sprite baronIcon = activity.tableView.createPassSprite();
                            baronIcon.setScale(.5f);
                            iconsRect.attachChild(baronIcon);
                            iconsRect.setWidth(baronIcon.getWidth());
                            break;
                        case 2:
                            Sprite houseIcon1 = activity.tableView.createPassSprite();
                            houseIcon1.setScale(.5f);
                            Sprite houseIcon2 = activity.tableView.createPassSprite();
                            houseIcon2.setScale(.5f);
                            // The second icon starts halfway across the first, so the pair is 1.5
                            // icons wide.
                            houseIcon2.setX(houseIcon1.getWidth() / 2);
                            iconsRect.attachChild(houseIcon1);
                            iconsRect.attachChild(houseIcon2);
                            iconsRect.setWidth(houseIcon1.getWidth() + houseIcon2.getWidth() / 2);
                            break;
                        case 3:
                            if (currentVal == 880 || currentVal == 900) {
                                Sprite treeIcon = activity.tableView.createTalonBadgeSprite();
                                treeIcon.setScale(.6f);
                                iconsRect.attachChild(treeIcon);
                                iconsRect.setWidth(treeIcon.getWidth());
                            }
                            break;
                        case 4:
                            Text t = new Text(0, 0, activity.tableView.textFont,
                                    activity.getString(R.string.got_on_barrel), activity.getVertexBufferObjectManager());
                            t.setScale(.8f);
                            iconsRect.attachChild(t);
                            iconsRect.setWidth(t.getWidth());
                            break; // got on barrel
                    }
                }

                // Alternate entries use their own mapping: 3 always shows the badge, 4 the
                // got_on_barrel text and 5 the createDealerSprite icon, while 1 and 2 show
                // nothing.
                if (entry.alternate) {
                    switch (currentFlag) {
                        case 3:
                            Sprite treeIcon = activity.tableView.createTalonBadgeSprite();
                            treeIcon.setScale(.6f);
                            iconsRect.attachChild(treeIcon);
                            iconsRect.setWidth(treeIcon.getWidth());
                            break;
                        case 4:
                            Text t = new Text(0, 0, activity.tableView.textFont,
                                    activity.getString(R.string.got_on_barrel), activity.getVertexBufferObjectManager());
                            t.setScale(.8f);
                            iconsRect.attachChild(t);
                            iconsRect.setWidth(t.getWidth());
                            break;
                        case 5:
                            Sprite gfIcon = activity.tableView.createDealerSprite();
                            gfIcon.setScale(.6f);
                            iconsRect.attachChild(gfIcon);
                            iconsRect.setWidth(gfIcon.getWidth());
                            break;
                    }
                }

                // Only a cell with an icon or label gets the icon holder, and its width becomes
                // the starting width of the cell.
                if (iconsRect.getWidth() > 0) {
                    parent.attachChild(iconsRect);
                    parent.setWidth(iconsRect.getWidth());
                }

                Text texti = new Text(0, 0, activity.tableView.textFont,
                        valText, activity.getVertexBufferObjectManager());
                texti.setScale(.8f);
                // An empty value text has zero width and is left out; otherwise it goes right
                // after the icons and widens the cell.
                if (texti.getWidth() > 0) {
                    parent.attachChild(texti);
                    texti.setX(parent.getWidth());
                    parent.setWidth(parent.getWidth() + texti.getWidth());
                }

                listContainer.attachChild(parent);

                // Centres the finished cell on the header's centre; a 100-wide cell in column 2
                // starts at 630 - 50 = 580.
                parent.setX(xCenter - parent.getWidth() / 2f);
            }
            position += 60;
        }

        // The height is the y after the last row: 10 plus 60 per entry.
        listContainer.setHeight(position);

        // A new bar is built on each call, because detachChildren removed the previous one along
        // with the rows.
        scrollBar = new Rectangle(contentArea.getWidth() - 20, 0, 20, contentArea.getHeight(),
                activity.getVertexBufferObjectManager());
        scrollBar.setColor(1, .80784315f, .29411766f, 0.6f);

        // When the rows fit in the 510-high area the bar is hidden, which also turns off dragging
        // in onScroll and flinging in onScrollFinished.
        if (listContainer.getHeight() < contentArea.getHeight()) {
            scrollBar.setVisible(false);
        } else {
            scrollBar.setVisible(true);
            // The bar height is the visible share of the list: with a 1210 list, 510 / 1210 * 100
            // = 42.1 percent, giving about 215 high.
            float scrollBarHeight = contentArea.getHeight() /
                    listContainer.getHeight() * 100f;
            scrollBar.setHeight(contentArea.getHeight() / 100f * scrollBarHeight);
        }

        listContainer.attachChild(scrollBar);
        activity.engineLock.unlock();

        setVisible(true);

        // State 0 lets onSceneTouchEvent act on touches, and each rebuild returns the list to the
        // top.
        scrollState = 0;
        scrollOffset = 0;
        listContainer.setY(0);
    }

    /**
     * Routes each score-scene touch. State 3 swallows everything, and a touch during a fling only
     * stops the fling. Touches inside the content area feed the scroll detector, and down and up
     * events drive the OK and score buttons. A button acts on release, judged only by where the
     * finger is lifted; the press just changes the button's look and vibrates.
     */
    @Override
    public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
        if (scrollState == 3) return true;
        if (scrollState == 2) { // stop scrolling if tapped
            flingVelocity = 0;
            lastVelocity = 0;
            prevVelocity = 0;
            scrollState = 0;
            return true;
        }
        // Panel-local coordinates for the content area and the OK button; the score button is
        // tested in scene coordinates below.
        float touchX = pSceneTouchEvent.getX() - getX();
        float touchY = pSceneTouchEvent.getY() - getY();
        // contentArea sits at y 0 inside the clip at 150, so the scroll region is y 150 to 660
        // across the full panel width.
        if (touchX >= contentArea.getX() && touchY >= contentArea.getParent().getY() + contentArea.getY() &&
                touchX <= contentArea.getX() + contentArea.getWidth() &&
                touchY <= contentArea.getParent().getY() + contentArea.getY() + contentArea.getHeight()) {
            scrollDetector.onTouchEvent(pSceneTouchEvent);
        }
        if (pSceneTouchEvent.isActionDown()) {
            if (okButton.isVisible() && touchX >= okButton.getX() && touchY >= okButton.getY() &&
                    touchX <= okButton.getX() + okButton.getWidth() &&
                    touchY <= okButton.getY() + okButton.getHeight()) {
                okButton.setLit(false);
                activity.hapticFeedback.vibrate(50);
                return true;
            }
            else if (pSceneTouchEvent.getX() >= activity.tableView.getScoreButton().getX() &&
                    pSceneTouchEvent.getY() >= activity.tableView.getScoreButton().getY() &&
                    pSceneTouchEvent.getX() <= activity.tableView.getScoreButton().getX() + activity.tableView.getScoreButton().getWidth() &&
                    pSceneTouchEvent.getY() <= activity.tableView.getScoreButton().getY() + activity.tableView.getScoreButton().getHeight()) {
                activity.tableView.getScoreButton().setState(2);
                activity.hapticFeedback.vibrate(50);
                return true;
            }
        }
        // Every release relights the OK button and resets the score button's state, whether or not
        // the finger is on either button.
        if (pSceneTouchEvent.isActionUp()) {
            okButton.setLit(true);

            activity.tableView.getScoreButton().setState(1);
            if (pSceneTouchEvent.getX() >= activity.tableView.getScoreButton().getX() && pSceneTouchEvent.getY() >= activity.tableView.getScoreButton().getY() &&
                    pSceneTouchEvent.getX() <= activity.tableView.getScoreButton().getX() + activity.tableView.getScoreButton().getWidth() &&
                    pSceneTouchEvent.getY() <= activity.tableView.getScoreButton().getY() + activity.tableView.getScoreButton().getHeight()) {
                // Releasing on the score button shows the score scene and rebuilds the rows from
                // the current log.
                activity.showScene(activity.scoreScene);
                activity.scoreLogPanel.rebuildRows();
                return true;
            }
            if (okButton.isVisible() && touchX >= okButton.getX() && touchY >= okButton.getY() &&
                    touchX <= okButton.getX() + okButton.getWidth() &&
                    touchY <= okButton.getY() + okButton.getHeight()) {
                // Releasing on the OK button returns to the table scene.
                activity.showScene(activity.tableScene);
                return true;
            }
        }

        // Touches that reach no button are not consumed.
        return false;
    }

    /**
     * Drags the list with the finger. The pixel distance is scaled to the 1080-high layout, so 54
     * px on a 2160-pixel-tall screen moves 27. The result is clamped between 0 and minus the
     * scrollable range, and scrollOffset is updated so a following fling continues from here.
     */
    @Override
    public void onScroll(final ScrollDetector pScrollDetector, final int pPointerID, final float pDistanceX, final float pDistanceY) {
        scrollState = 1;
        // Accumulated even when the content fits, so onScrollFinished sees the whole drag.
        scrollDistance += pDistanceY;
        if (!scrollBar.isVisible()) return; // don't scroll if content all fits
        float listOffset = listContainer.getY() + pDistanceY * 1080f / activity.displayMetrics.heightPixels;
        if (listOffset > 0) listOffset = 0;
        if (listOffset < - listContainer.getHeight() + contentArea.getHeight())
            listOffset = -listContainer.getHeight() + contentArea.getHeight();
        listContainer.setY(listOffset);

        // Same bar placement as in updateScroll.
        float scrollBarPos = ((contentArea.getHeight() - scrollBar.getHeight()) / 100f * (-listOffset/(listContainer.getHeight()-contentArea.getHeight()) * 100f));
        if (scrollBarPos > contentArea.getHeight() - scrollBar.getHeight()) scrollBarPos = contentArea.getHeight() - scrollBar.getHeight();
        scrollBar.setY(-listOffset + scrollBarPos);
        scrollOffset = listOffset;
    }

    /**
     * Turns the drag into a fling. The speed is scrollDistance over the time since the scroll
     * started, converted to layout units per second and averaged with the two previous fling
     * speeds. 300 px in 150 ms on a 1080-pixel-tall screen is 2000; with no history this gives
     * 2000 / 3 ≈ 667, and a second identical flick gives (0 + 667 + 2000) / 3 ≈ 889.
     */
    @Override
    public void onScrollFinished(final ScrollDetector pScrollDetector, final int pPointerID, final float pDistanceX, final float pDistanceY) {
        long time = System.currentTimeMillis() - lastScrollTime;
        // A zero time would make the speed infinite, so this finish is ignored.
        if (time == 0) return;
        if (!scrollBar.isVisible()) return;
        flingVelocity = (prevVelocity + lastVelocity + ((double)scrollDistance / time * 1000. * 1080. / activity.displayMetrics.heightPixels)) / 3f;
        prevVelocity = lastVelocity;
        lastVelocity = flingVelocity;
        lastScrollTime = System.currentTimeMillis();
        // State 2 makes the next touch stop the fling instead of scrolling.
        scrollState = 2;
    }

    /**
     * Starts a new drag measurement; the fling history in prevVelocity and lastVelocity is kept.
     */
    @Override
    public void onScrollStarted(final ScrollDetector pScrollDetector, final int pPointerID, final float pDistanceX, final float pDistanceY) {
        lastScrollTime = System.currentTimeMillis();
        scrollDistance = 0;
        scrollState = 1;
    }
}
