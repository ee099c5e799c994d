/*
 * Builds and animates the card-table view of a three-seat card game on AndEngine. It loads fonts,
 * backgrounds, a texture pack and a sliced deck image, then creates a sprite for each card in
 * activity.cardDeck from the card's state and owner and places it on a transparent full-screen
 * rectangle. Layout works by detaching every card sprite and rebuilding it (clearSeats or
 * clearSeatsAndLayout, then layoutCards), after which layoutSeat recomputes x positions. Moves
 * between seats, talon and trick are animated with path and scale modifiers, and their listeners
 * post events such as "give_away_done" and "talon_taken" to activity.gameHandler. loadTextures
 * must run before buildTable, createHandViews, createTalonViews and any card sprite creation,
 * because they read the fonts, regions and card texture list it fills.
 */
package app.table;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.PathModifier;
import org.andengine.entity.modifier.ScaleAtModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePack;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackLoader;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception.TexturePackParseException;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseExponentialInOut;

import app.game.Card;
import app.widget.LabeledTile;
import app.widget.MessageBanner;
import app.widget.PassMarker;
import app.widget.ScoreRow;
import app.widget.ToggleIcon;

import ru.rh1.thousand.MainActivity;
import ru.rh1.thousand.R;

/**
 * Holds the texture regions, fonts and on-table widgets for the table screen and keeps card
 * sprites in step with activity.cardDeck; its create* methods return new sprites built on the
 * shared regions.
 */
public class TableScene {
    /**
     * Filled with four regions in loadTextures; createCardIcon indexes it directly, so only
     * indices 0 to 3 are valid.
     */
    private final List cardIconTextures = new ArrayList<>(24);
    /**
     * After loadDeck this holds 27 regions: 0 to 23 are the deck image cells taken row by row (row
     * = type - 1, column = num - 9), 24 comes from trumpSuitTextures, 25 from trumpTextures and 26
     * is trickBackTexture; createCardSprite reads 24 to 26 directly and maps real cards through
     * the row and column formula.
     */
    private final List cardTextures = new ArrayList<>(28);
    /**
     * Set by loadTextures; createCardSprite reads largeFont through activity.tableView for the
     * large corner labels.
     */
    public Font largeFont;
    public Font smallFont;
    public Font textFont;
    private ITextureRegion arrowLeftTexture;
    private ITextureRegion arrowRightTexture;
    private MessageBanner logView;
    private ITextureRegion bidTexture;
    private BitmapTextureAtlas deckAtlas;
    private Sprite backgroundSprite;
    private Text nameText0;
    private Rectangle tableRect;
    private Text nameText1;
    private Text nameText2;
    private Rectangle goldenRect;
    private ITextureRegion cardExtraTexture;
    private ITextureRegion darkTableTexture;
    private Rectangle hiddenRect;
    private ITextureRegion dealerTexture;
    private LabeledTile okButton;
    private LabeledTile okButton2;
    private TextureRegion woodTexture;
    private LabeledTile distributeButton;
    private Text giveAwayText;
    private ITextureRegion goldenTexture;
    private TexturePackTextureRegionLibrary textureLibrary;
    /**
     * Eight regions set in loadTextures; createSuitSprite indexes it directly with 0 to 7.
     */
    private final ITextureRegion[] suitTextures = new ITextureRegion[8];
    private ToggleIcon scoreButton;
    private ToggleIcon menuButton;
    private ToggleIcon statsButton;
    private final List trumpSuitTextures = new ArrayList<>(4);
    private final List trumpTextures = new ArrayList<>(4);
    /**
     * Four regions; createRankSprite reads num - 1, and createCardSprite passes the card type, so
     * types must be 1 to 4.
     */
    private final ITextureRegion[] rankTextures = new ITextureRegion[4];
    private ITextureRegion pointerLeftTexture;
    private ITextureRegion pointerRightTexture;
    private ITextureRegion greenCoverTexture;
    private ITextureRegion sortTexture;
    private Sprite logoSprite;
    /**
     * Seven regions filled in loadTextures; createHiddenSprite takes indices 0 to 6.
     */
    private final List extraTextures = new ArrayList<>(7);
    private ITextureRegion lightTableTexture;
    private ITextureRegion scoreEndTexture;
    private TexturePack texturePack;
    private ITextureRegion scoreMidTexture;
    private ITextureRegion scoreStartTexture;
    private ITextureRegion pileCardTexture;
    private ITextureRegion pileTexture;
    private ITextureRegion passBadgeTexture;
    private ITextureRegion talonMarkerTexture;
    private ITextureRegion trickBackTexture;
    private ITextureRegion trickFrameTexture;
    private ITextureRegion roundTexture;
    private ITextureRegion seatTexture;
    private ITextureRegion slotLeftTexture;
    private ITextureRegion slotRightTexture;
    /**
     * One PassMarker per seat, seat n at index n - 1, made by createTalonViews; layoutSeat,
     * refreshTable and updateTalonViews dereference these, so createTalonViews has to run first.
     */
    private final PassMarker[] talonViews = new PassMarker[3];
    private ITextureRegion talonTexture;
    private ITextureRegion hiddenTexture;
    private ITextureRegion talonBadgeTexture;
    private ITextureRegion ghostTexture;
    /**
     * Score rows for seats 1 to 3 at indices 0 to 2; getHandView and updateHandViews translate the
     * seat number by subtracting one.
     */
    private final ScoreRow[] handViews = new ScoreRow[3];
    private MainActivity activity = null;
    /**
     * Number of talon card animations still running; sendTalonToSeat sets it and each
     * TalonListener decrements it, and the last one posts "talon_taken".
     */
    private int talonPending = 0;
    /**
     * Same count for the trick animations started by sendTrickToSeat and counted down by
     * TrickListener.
     */
    private int trickPending = 0;
    /**
     * Set to true only as the final step of loadTextures, so isReady reports that every region,
     * font and the deck have been loaded.
     */
    private boolean ready = false;

    /**
     * The asset base paths are static settings of the two AndEngine factories; every
     * createFromAsset call in loadTextures, loadDeck and createLogo uses plain file names, so this
     * object must be constructed before any loading.
     */
    public TableScene(MainActivity activity) {
        this.activity = activity;
        BitmapTextureAtlasTextureRegionFactory
                .setAssetBasePath("graphics/");
        FontFactory.setAssetBasePath("fonts/");
    }

    // Show message on table
    public void showEvent(String caption, String details, int status) {
        // Passes type 0 and a duration of 700 when the "long_events_delay" flag is on, else 400;
        // showEventDelayed reads the same flag for the delay, so with the flag on an event waits
        // 700 and also stays 700.
        showEventDelayed(
                caption,
                details,
                status,
                0,
                (activity.preferences.getFlag("long_events_delay") ? 700
                        : 400));
    }

    // Show event balloon (as a separate layer)
    private void showLog(String caption, String details, int status,
                         int type, int duration, int delay) {
        // The banner is attached to the scene on first use only, and the hasParent test keeps
        // later calls from attaching it twice; logView is created in loadTextures, so messages can
        // be shown only after loading.
        if (!logView.hasParent())
            activity.tableScene.attachChild(logView);
        logView.show(caption, details, status, type, duration, delay);
    }

    /**
     * Removes card i's sprite and its highlight from the scene and nulls the sprite so the next
     * layoutCards builds a new one; it returns without change for a null card or a card that has
     * no sprite. Callers hold activity.engineLock around it.
     */
    private void clearSeat(int i) {

        if (activity.cardDeck.cards[i] == null) {
            return;
        }
        if (activity.cardDeck.cards[i].sprite == null) {
            return;
        }
        // Modifiers are cleared before detaching so a running path or scale animation stops
        // driving the removed sprite.
        activity.cardDeck.cards[i].sprite.clearEntityModifiers();

        activity.cardDeck.cards[i].sprite.detachSelf();
        if (activity.cardDeck.cards[i].highlightSprite != null)
            activity.cardDeck.cards[i].highlightSprite.detachSelf();
        activity.cardDeck.cards[i].sprite = null;

    }

    /**
     * Creates sprites only for cards that lack one, with the top-row cards shown as region 25
     * instead of their own faces.
     */
    private void relayoutCards(boolean talonHidden) {
        layoutCards(talonHidden, false);
    }

    /**
     * Creates a sprite for every card without one, choosing its place by state, and attaches it to
     * tableRect; talonHidden turns hand cards into region 24 and all shows the real faces of the
     * top-row cards. Any exception is swallowed by the surrounding catch, so cards handled before
     * the failure keep their new sprites and layoutAllSeats is skipped.
     */
    private void layoutCards(boolean talonHidden, boolean all) {
        try {
            // One counter per owner value 1 to 4, indexed owner - 1; a card's slot is the number
            // of earlier sprite-less cards with the same owner.
            int[] cardsInRow = new int[]{0, 0, 0, 0};
            // The number of cards in state 3 is used below to centre that row on x 960.
            int handCards = activity.cardDeck.countInState(3);
            for (int i = 0; i < 24; i++) {
                if (activity.cardDeck.cards == null)
                    continue;
                if (activity.cardDeck.cards.length < i)
                    continue;
                if (activity.cardDeck.cards[i] == null)
                    continue;
                // cards that already have a sprite keep it
                if (activity.cardDeck.cards[i].sprite != null)
                    continue;
                // States 1 and 2 go in the top row: owner 1 grows rightwards from offsetX + 50,
                // and any other owner grows leftwards from the right edge minus the 91 card width
                // and a 50 margin, 50 per card; for example owner 2's third card lands at right -
                // 141 - 100.
                if (activity.cardDeck.cards[i].state == 1 || activity.cardDeck.cards[i].state == 2) {
                    float cardX = 0;
                    float cardY = 0;
                    if (activity.cardDeck.cards[i].owner == 1) {
                        cardX = (float) (activity.resolutionPolicy.getOffsetX() + 50f
                                + cardsInRow[activity.cardDeck.cards[i].owner - 1]
                                * 50);
                    } else {
                        cardX = (float) (activity.resolutionPolicy.getRight()
                                - 91f
                                - 50f
                                - cardsInRow[activity.cardDeck.cards[i].owner - 1]
                                * 50);
                    }
                    cardY = 50 + activity.resolutionPolicy.getOffsetY();
                    // With all false these cards all use region 25 instead of their own face; with
                    // all true createCardSprite gets the real num and type.
                    if (all)
                        activity.cardDeck.cards[i].sprite = createCardSprite(
                                cardX, cardY, activity.cardDeck.cards[i].num,
                                activity.cardDeck.cards[i].type, 2);
                    else
                        activity.cardDeck.cards[i].sprite = createCardSprite(
                                cardX, cardY, 25, activity.cardDeck.cards[i].type,
                                2);

                    tableRect.attachChild(activity.cardDeck.cards[i].sprite);

                }
                // State 3 is centred on 960 with 156 per card in integer arithmetic; with 8 such
                // cards slot 0 gives 960 - 624 + 0 - 10 = 326 and slot 7 gives 1418.
                if (activity.cardDeck.cards[i].state == 3) {

                    float cardX = 0;
                    float cardY = 0;

                    cardX = (float) (960 - handCards * 156 / 2
                            + cardsInRow[activity.cardDeck.cards[i].owner - 1] * 156 - 10);
                    cardY = activity.resolutionPolicy.getBottom() - 300f + 85f;
                    // A highlight sprite from region 26 is made 10 to the left of the card and
                    // attached before it; layoutSeat later keeps the same 10 offset.
                    activity.cardDeck.cards[i].highlightSprite = createCardSprite(
                            cardX - 10,
                            cardY,
                            26, 1, 3);
                    tableRect.attachChild(activity.cardDeck.cards[i].highlightSprite);
                    activity.cardDeck.cards[i].sprite = createCardSprite(cardX,
                            cardY, talonHidden ? 24
                            : activity.cardDeck.cards[i].num,
                            activity.cardDeck.cards[i].type, 3);
                    if (activity.cardDeck.cards[i].sprite != null)
                        tableRect.attachChild(activity.cardDeck.cards[i].sprite);
                }
                // State 4 cards form a row starting at x 636 with 216 per card, always drawn with
                // region 24; the third card lands at 636 + 432 = 1068.
                if (activity.cardDeck.cards[i].state == 4) {

                    float cardX = 0;
                    float cardY = 0;

                    cardX = (float) (636 + 216
                            * cardsInRow[activity.cardDeck.cards[i].owner - 1]);
                    cardY = (float) (390 - activity.resolutionPolicy.getOffsetY());

                    activity.cardDeck.cards[i].sprite = createCardSprite(cardX, cardY,
                            24, 1, 3);
                    if (activity.cardDeck.cards[i].sprite != null)
                        tableRect.attachChild(activity.cardDeck.cards[i].sprite);
                }
                // State 5 cards take fixed spots by owner, with owner 3 lower at y 400 between the
                // other two; an owner outside 1 to 3 leaves the card at (0, 0).
                if (activity.cardDeck.cards[i].state == 5) {

                    float cardX = 0;
                    float cardY = 0;

                    switch (activity.cardDeck.cards[i].owner) {
                        case 1:
                            cardX = 626 - activity.resolutionPolicy.getOffsetX() / 2f;
                            cardY = 320 - activity.resolutionPolicy.getOffsetY();
                            break;
                        case 2:
                            cardX = 1098 - activity.resolutionPolicy.getOffsetX() / 2f;
                            cardY = 320 - activity.resolutionPolicy.getOffsetY();
                            break;
                        case 3:
                            cardX = 862 - activity.resolutionPolicy.getOffsetX() / 2f;
                            cardY = 400 - activity.resolutionPolicy.getOffsetY();
                            break;
                    }

                    activity.cardDeck.cards[i].sprite = createCardSprite(cardX, cardY,
                            activity.cardDeck.cards[i].num, activity.cardDeck.cards[i].type, 3);
                    if (activity.cardDeck.cards[i].sprite != null)
                        tableRect.attachChild(activity.cardDeck.cards[i].sprite);
                }

                // Reached by every sprite-less card, whatever its state, so the owner must be 1 to
                // 4 or the index throws and the catch ends the whole layout.
                cardsInRow[activity.cardDeck.cards[i].owner - 1]++;
            }
            // layoutAllSeats then replaces the x of every card in states 1 to 3 with the gap-aware
            // positions and keeps the y values set above.
            layoutAllSeats();
        } catch (Exception e) {

        }
    }

    /**
     * Builds a small icon at (25, 25) with z-index 10 from one of the four card icon regions.
     */
    public Sprite createCardIcon(int i) {
        Sprite result = new Sprite(25, 25, (ITextureRegion) cardIconTextures.get(i),
                activity.getVertexBufferObjectManager());
        result.setZIndex(10);
        return result;
    }

    /**
     * The light table region is used for the dealer and the dark one for every other player.
     */
    public Sprite createTableSprite(boolean forDealer) {
        if (forDealer)
            return new Sprite(0, 0, lightTableTexture,
                    activity.getVertexBufferObjectManager());
        else
            return new Sprite(0, 0, darkTableTexture,
                    activity.getVertexBufferObjectManager());
    }

    // move the talon cards to the given seat
    public void sendTalonToSeat(int seat) {

        // Target per seat: seats 1 and 2 match the top-row starts used by layoutCards and shrink
        // to 0.45, seat 3 goes to the bottom centre at full scale; any other seat value leaves the
        // target at (0, 0) with scale 0.45.
        float x = 0;
        float y = 0;
        float scale2 = 0.45f;
        switch (seat) {
            case 1:
                x = activity.resolutionPolicy.getOffsetX() + 50;
                y = (float) (50 + activity.resolutionPolicy.getOffsetY());
                scale2 = 0.45f;
                break;
            case 2:
                x = (float) (activity.resolutionPolicy.getRight() - 91 - 50);
                y = (float) (50 + activity.resolutionPolicy.getOffsetY());
                scale2 = 0.45f;
                break;
            case 3:
                x = 960;
                y = activity.resolutionPolicy.getBottom() - 300f + 85f;
                scale2 = 1.0f;
                break;
        }
        final float scale = scale2;

        // The counter starts at zero and counts only cards in state 4 that have a sprite; if there
        // are none, no listener runs and "talon_taken" is never posted.
        talonPending = 0;
        for (int i = 0; i < activity.cardDeck.cards.length; i++) {
            Card card = activity.cardDeck.cards[i];
            if (card.state != 4
                    || card.sprite == null)
                continue;

            // A two-point path from the sprite's current position to the seat target.
            PathModifier.Path path = new PathModifier.Path(2);
            path.to(activity.cardDeck.cards[i].sprite.getX(),
                    activity.cardDeck.cards[i].sprite.getY());
            path.to(x, y);

            talonPending++;
            // The 0.4 path and 0.5 scale run together; TalonListener sits on the longer scale
            // modifier, so it fires once both have ended. Scaling goes from 1 to the seat scale
            // around the sprite's local origin.
            activity.cardDeck.cards[i].sprite
                    .registerEntityModifier(new ParallelEntityModifier(
                            new ParallelEntityModifier(new PathModifier(0.4f,
                                    path, EaseExponentialInOut
                                    .getInstance()),
                                    new ScaleAtModifier(0.5f, 1.0f, scale, 0, 0,
                                            new TalonListener())
                            )));


        }

    }


    // Redraws the talon as the seat may see it, then moves it there; TalonListener posts
    // "talon_taken".
    public void showTalon(int seat) {
        // The order matters: moveTalonCards first rebuilds the talon sprites, face up or hidden
        // for this seat, and sendTalonToSeat then animates those new sprites; the other way round
        // the animations would run on sprites that are then detached.
        moveTalonCards(seat);
        sendTalonToSeat(seat);
    }

    public Sprite createTalonSprite() {
        return new Sprite(0, 0, talonTexture,
                activity.getVertexBufferObjectManager());
    }

    /**
     * Sends every trick card (state 5) off the visible area toward the winning seat: seat 1 past
     * the top-left corner at (-196, -301), seat 2 past the right edge, seat 3 below the bottom;
     * scale shrinks to 0.45 except for seat 3.
     */
    public void sendTrickToSeat(int seat) {

        float x = 0;
        float y = 0;
        float scale2 = 0.45f;
        switch (seat) {
            case 1:
                x = -196;
                y = -301;
                scale2 = 0.45f;
                break;
            case 2:
                x = 1 + (float) (activity.resolutionPolicy.getRight() + 196);
                y = -301;
                scale2 = 0.45f;
                break;
            case 3:
                x = 960;
                y = activity.resolutionPolicy.getBottom() + 300f + 1f;
                scale2 = 1.0f;
                break;
        }
        final float scale = scale2;

        trickPending = 0;
        for (int i = 0; i < activity.cardDeck.cards.length; i++) {
            Card card = activity.cardDeck.cards[i];
            if (card.state != 5
                    || card.sprite == null)
                continue;

            // The model changes before the animation starts: state 0 matches no branch in
            // layoutCards or layoutSeat, so these cards are neither rebuilt nor repositioned from
            // now on.
            activity.cardDeck.cards[i].state = 0;
            activity.cardDeck.cards[i].owner = seat;

            PathModifier.Path path = new PathModifier.Path(2);
            path.to(activity.cardDeck.cards[i].sprite.getX(),
                    activity.cardDeck.cards[i].sprite.getY());
            path.to(x, y);

            // Counts the animations started here; TrickListener counts it back down to zero.
            trickPending++;
            activity.cardDeck.cards[i].sprite
                    .registerEntityModifier(new ParallelEntityModifier(
                            new ParallelEntityModifier(new PathModifier(0.4f,
                                    path, EaseExponentialInOut
                                    .getInstance()),
                                    new ScaleAtModifier(0.5f, 1.0f, scale, 0, 0,
                                            new TrickListener())
                            )));


        }

    }


    public Sprite createBackgroundSprite() {
        return new Sprite(0, 0, greenCoverTexture,
                activity.getVertexBufferObjectManager());
    }

    /**
     * Undoes updateCardColors for hand cards (state 3): full colour again and every child, such as
     * the large_cards labels, visible.
     */
    public void resetCardColors() {
        for (int i = 0; i < activity.cardDeck.cards.length; i++) {
            Card card = activity.cardDeck.cards[i];
            if (card.sprite != null) {
                if (card.state == 3) {
                    card.sprite.setColor(1, 1, 1);
                    for (int j = 0; j < activity.cardDeck.cards[i].sprite
                            .getChildCount(); j++) {
                        activity.cardDeck.cards[i].sprite.getChildByIndex(j).setVisible(true);
                    }
                }
            }
        }

    }

    /**
     * Seat numbers are 1 to 3, stored at index seat - 1.
     */
    public ScoreRow getHandView(int i) {
        return (handViews[i - 1]);
    }

    public Text getGiveAwayText() {
        return giveAwayText;
    }

    public Sprite createPassSprite() {
        return new Sprite(0, 0, roundTexture,
                activity.getVertexBufferObjectManager());
    }

    public Sprite createSortSprite() {
        return new Sprite(0, 0, sortTexture,
                activity.getVertexBufferObjectManager());
    }

    public Sprite createTalonBadgeSprite() {
        return new Sprite(0, 0, pileTexture,
                activity.getVertexBufferObjectManager());
    }

    /**
     * The marker is placed at a fixed local offset (28, 21), meant to be attached as a child of
     * another entity.
     */
    public Sprite createTrumpMarker() {
        Sprite result = new Sprite(0, 0, talonMarkerTexture,
                activity.getVertexBufferObjectManager());
        result.setPosition(28, 21);
        return result;
    }

    /**
     * 1 selects the left pointer and 2 the right; any other value returns null, so callers must
     * pass 1 or 2 or check for null.
     */
    public Sprite createPointerSprite(int leftRight) {
        if (leftRight == 1)
            return new Sprite(0, 0, pointerLeftTexture,
                    activity.getVertexBufferObjectManager());
        else if (leftRight == 2)
            return new Sprite(0, 0, pointerRightTexture,
                    activity.getVertexBufferObjectManager());
        else
            return null;
    }

    /**
     * Same 1 left, 2 right, else null rule as createPointerSprite.
     */
    public Sprite createSlotSprite(int leftRight) {
        if (leftRight == 1)
            return new Sprite(0, 0, slotLeftTexture,
                    activity.getVertexBufferObjectManager());
        else if (leftRight == 2)
            return new Sprite(0, 0, slotRightTexture,
                    activity.getVertexBufferObjectManager());
        else
            return null;
    }

    public Sprite createTrumpBadge() {
        Sprite result = new Sprite(0, 0, talonBadgeTexture,
                activity.getVertexBufferObjectManager());
        result.setPosition(28, 21);
        return result;
    }

    public Sprite createDealerSprite() {
        return new Sprite(0, 0, dealerTexture,
                activity.getVertexBufferObjectManager());
    }

    /**
     * Same 1 left, 2 right, else null rule as createPointerSprite.
     */
    public Sprite createArrowSprite(int leftRight) {
        if (leftRight == 1)
            return new Sprite(0, 0, arrowLeftTexture,
                    activity.getVertexBufferObjectManager());
        else if (leftRight == 2)
            return new Sprite(0, 0, arrowRightTexture,
                    activity.getVertexBufferObjectManager());
        else
            return null;
    }

    public Sprite createBidSprite() {
        return new Sprite(0, 0, passBadgeTexture,
                activity.getVertexBufferObjectManager());
    }


    public Sprite createTrickFrameSprite() {
        return new Sprite(0, 0, trickFrameTexture,
                activity.getVertexBufferObjectManager());
    }

    /**
     * Builds a new sprite from the wood region each call rather than returning the
     * backgroundSprite field.
     */
    public Sprite getBackgroundSprite() {
        return new Sprite(0, 0, woodTexture,
                activity.getVertexBufferObjectManager());
    }

    public Sprite createSuitSprite(int suit) {
        return new Sprite(0, 0, suitTextures[suit],
                activity.getVertexBufferObjectManager());
    }

    public Sprite createExtraSprite() {
        return new Sprite(0, 0, cardExtraTexture,
                activity.getVertexBufferObjectManager());
    }

    public Sprite getLogoSprite() {
        return logoSprite;
    }

    public MessageBanner getLogView() {
        return logView;
    }

    /**
     * Reads rankTextures[num - 1], so num must be 1 to 4; createCardSprite passes the card type
     * here.
     */
    public Sprite createRankSprite(int num) {
        return new Sprite(0, 0,
                rankTextures[num - 1], activity.getVertexBufferObjectManager());
    }

    /**
     * Animates card i from its current group to another seat and, when the scale ends, posts
     * "give_away_done" with the target seat and the card index. The target comes from how many
     * cards share the card's state: with 9, states 1, 2, 3 go to 3, 1, 2; with 10, they go to 2,
     * 3, 1; any other count leaves the target 0, which means position (0, 0).
     */
    public void moveCardToSeat(int i) {
        int role = activity.cardDeck.cards[i].state;
        int role2 = 0;

        // Example: 10 cards in state 3 and role 3 give role2 1, so the card flies to the top-left
        // row and shrinks from 1 to 0.45.
        int count = activity.cardDeck.countInState(role);
        if (count == 9) {
            switch (role) {
                case 1:
                    role2 = 3;
                    break;
                case 2:
                    role2 = 1;
                    break;
                case 3:
                    role2 = 2;
                    break;
            }
        } else if (count == 10) {
            switch (role) {
                case 1:
                    role2 = 2;
                    break;
                case 3:
                    role2 = 1;
                    break;
                case 2:
                    role2 = 3;
                    break;
            }
        }
        // A card leaving state 3 ends at 0.45; cards from the top rows keep scale 1 unless the
        // target is seat 3, which is set below.
        final float scale1 = (role == 3) ? 0.45f
                : 1f;


        // A hand card is rebuilt full-size at its current spot, which drops the highlight that
        // clearSeat detaches; the detach runs under engineLock and the new sprite is attached
        // after the lock is released.
        if (role == 3) {
            float cardX = (float) (activity.cardDeck.cards[i].sprite.getX());
            float cardY = (float) (activity.cardDeck.cards[i].sprite.getY());
            activity.engineLock.lock();
            clearSeat(i);
            activity.engineLock.unlock();
            activity.cardDeck.cards[i].sprite = createCardSprite(cardX, cardY,
                    activity.cardDeck.cards[i].num, activity.cardDeck.cards[i].type, 3);
            tableRect.attachChild(activity.cardDeck.cards[i].sprite);
        }

        float x = 0;
        float y = 0;
        // target scale
        float scale2 = scale1;
        // start scale
        float scale3 = 1f;
        switch (role2) {
            case 1:
                x = (float) (activity.resolutionPolicy.getOffsetX() + 50);
                y = (float) (50 + activity.resolutionPolicy.getOffsetY());
                break;
            case 2:
                x = (float) (activity.resolutionPolicy.getRight() - 91 - 50);
                y = (float) (50 + activity.resolutionPolicy.getOffsetY());
                break;
            // Going to seat 3, the card from the top row is rebuilt as a full-size region and
            // scaled from 0.45 up to 1, so it starts near its top-row size and ends at hand size.
            case 3:
                x = 960;
                y = activity.resolutionPolicy.getBottom() - 300f + 85f;
                scale2 = 1f;
                scale3 = 0.45f;
                float cardX = (float) (activity.cardDeck.cards[i].sprite.getX());
                float cardY = (float) (activity.cardDeck.cards[i].sprite.getY());
                activity.engineLock.lock();
                clearSeat(i);
                activity.engineLock.unlock();
                activity.cardDeck.cards[i].sprite = createCardSprite(cardX, cardY,
                        activity.cardDeck.cards[i].num, activity.cardDeck.cards[i].type, 3);
                tableRect.attachChild(activity.cardDeck.cards[i].sprite);
                break;
        }

        // The path starts from the possibly rebuilt sprite's position, so it reads the sprite
        // after the switch above.
        PathModifier.Path path = new PathModifier.Path(2);
        path.to(activity.cardDeck.cards[i].sprite.getX(),
                activity.cardDeck.cards[i].sprite.getY());
        path.to(x, y);
        // Path and scale both last 0.2, so GiveAwayListener on the scale modifier fires when the
        // whole move is done; card index and target seat are passed in that order.
        activity.cardDeck.cards[i].sprite
                .registerEntityModifier(new ParallelEntityModifier(new ParallelEntityModifier(
                        new PathModifier(0.2f, path, EaseExponentialInOut
                                .getInstance()),
                        new ScaleAtModifier(0.2f, scale3, scale2, 0, 0,
                                new GiveAwayListener(i, role2))
                        )));

    }

    /**
     * Hides all three seat markers.
     */
    public void updateTalonViews() {
        for (int i = 0; i < 3; i++) {
            talonViews[i].hide();
        }
    }

    /**
     * Hides only seat 3's marker, stored at index 2.
     */
    public void updateLastTalonView() {
        talonViews[2].hide();
    }

    /**
     * Creates one PassMarker per seat 1 to 3 with z-index 10 and attaches each directly to
     * activity.tableScene; it must run before layoutSeat, refreshTable and the other marker
     * methods, which dereference the array.
     */
    public void createTalonViews() {

        for (int i = 0; i < 3; i++) {
            talonViews[i] = new PassMarker(i + 1, activity);
            talonViews[i].setZIndex(10);
            activity.tableScene.attachChild(talonViews[i]);

        }

    }

    /**
     * Rebuilds the whole table from the game state: detaches all card sprites, recreates them,
     * refreshes player panels, shows or hides each seat's bid marker from bidVisible and bidValues
     * (index i belongs to seat i + 1) and sets the golden and hidden banners. goldenRect and
     * hiddenRect must exist, so buildTable or ensureComponents has to have run.
     */
    public void refreshTable(boolean talonHidden) {
        clearSeats();
        relayoutCards(talonHidden);
        activity.gameHandler.updatePlayerPanels(false);
        for (int i = 0; i < 3; i++) {
            if (activity.gameHandler.state.bidVisible[i]) {
                getTalonView(i + 1).show(
                        activity.gameHandler.state.bidValues[i], false);
            } else {
                getTalonView(i + 1).hide();
            }
        }
        if (activity.gameHandler.state.goldenMode) {
            setGoldenVisible(true);
        } else {
            setGoldenVisible(false);
        }
        setHiddenVisible(activity.gameHandler.state.hiddenRound);
    }

    /**
     * Attaches the background, the card container, the buttons, the texts, both banners and the
     * three toggle icons to activity.tableScene in that order; it reads textFont and several
     * regions, so loadTextures must come first. The "gray_background" flag picks the wood image
     * instead of the green cover.
     */
    public void buildTable() {


        activity.tableScene
                .attachChild(activity.preferences.getFlag("gray_background") ?
                        new Sprite(0, 0, woodTexture, activity.getVertexBufferObjectManager()) :
                        createBackgroundSprite());

        // Transparent 1920 by 1080 container (1920 - 840 = 1080); every card sprite is attached
        // here, so clearSeats can remove them all with detachChildren without touching the other
        // widgets.
        tableRect = new Rectangle(0, 0, 1920, 1920 - 840,
                activity.getVertexBufferObjectManager());
        tableRect.setColor(0, 0, 0, 0);
        activity.tableScene.attachChild(tableRect);

        // Starts hidden; y values throughout subtract the resolution offset so widgets stay at the
        // same place on screen.
        okButton = new LabeledTile(
                813.5f,
                737.5f - activity.resolutionPolicy.getOffsetY(),
                activity.getString(R.string.btn_ok), activity);

        okButton.setVisible(false);
        activity.tableScene.attachChild(okButton);

        okButton2 = new LabeledTile(
                828.5f,
                737.5f - activity.resolutionPolicy.getOffsetY(),
                activity.getString(R.string.btn_ok), activity);

        okButton2.setVisible(false);
        activity.tableScene.attachChild(okButton2);

        distributeButton = new LabeledTile(
                828.5f - activity.resolutionPolicy.getOffsetX(),
                637.5f - activity.resolutionPolicy.getOffsetY(),
                activity.getString(R.string.distribute), activity);

        distributeButton.setVisible(false);
        activity.tableScene.attachChild(distributeButton);

        giveAwayText = new Text(0, (float) (737.5f - activity.resolutionPolicy.getOffsetY()),
                textFont, activity.getString(R.string.give_away_your_cards),
                activity.getVertexBufferObjectManager());
        giveAwayText.setScale(0.9f);
        // Centred on 960 and moved left by half the horizontal resolution offset.
        giveAwayText.setX(960 - giveAwayText.getWidth() / 2f
                - activity.resolutionPolicy.getOffsetX() / 2f);
        giveAwayText.setVisible(false);
        activity.tableScene.attachChild(giveAwayText);

        // Full-screen transparent layer holding an icon and the golden caption, shown and hidden
        // as a whole by setGoldenVisible.
        goldenRect = new Rectangle(0, 0, 1920, 1080, activity.getVertexBufferObjectManager());
        goldenRect.setColor(0, 0, 0, 0);
        Sprite textSprite = new Sprite(0, activity.resolutionPolicy.getOffsetY() + 45, goldenTexture,
                activity.getVertexBufferObjectManager());

        Text goldenText = new Text(0, activity.resolutionPolicy.getOffsetY() + 50, textFont,
                activity.getString(R.string.golden),
                activity.getVertexBufferObjectManager());

        // The caption is centred and pushed right by half the icon width plus 15, and the icon
        // goes 15 to its left; with caption width 200 and icon width 40 the caption starts at 895
        // and the icon at 840, a 15 gap between them, and the pair's midpoint is 967.5.
        goldenText.setX((960 - goldenText.getWidth() / 2f)
                + textSprite.getWidth() / 2f + 15f);
        textSprite.setX(goldenText.getX() - textSprite.getWidth() - 15f);

        goldenRect.attachChild(goldenText);
        goldenRect.attachChild(textSprite);
        goldenRect.setVisible(false);
        activity.tableScene.attachChild(goldenRect);

        // Same layout as the golden banner, with the hidden-round caption and icon, toggled by
        // setHiddenVisible.
        hiddenRect = new Rectangle(0, 0, 1920, 1080, activity.getVertexBufferObjectManager());
        hiddenRect.setColor(0, 0, 0, 0);
        Sprite textSprite2 = new Sprite(0, activity.resolutionPolicy.getOffsetY() + 45, hiddenTexture,
                activity.getVertexBufferObjectManager());

        Text hiddenText = new Text(0, activity.resolutionPolicy.getOffsetY() + 50, textFont,
                activity.getString(R.string.hidden_round),
                activity.getVertexBufferObjectManager());

        hiddenText.setX((960 - hiddenText.getWidth() / 2f)
                + textSprite2.getWidth() / 2f + 15f);
        textSprite2.setX(hiddenText.getX() - textSprite2.getWidth() - 15f);

        hiddenRect.attachChild(hiddenText);
        hiddenRect.attachChild(textSprite2);


        hiddenRect.setVisible(false);
        activity.tableScene.attachChild(hiddenRect);

        // Three toggle icons 120 apart leftwards from the right edge, 360 above the bottom; the
        // third argument 0, 1 or 2 tells them apart.
        scoreButton = new ToggleIcon(activity.resolutionPolicy.getRight() - 144,
                activity.resolutionPolicy.getBottom() - 300 - 60, 0, activity);
        activity.tableScene.attachChild(scoreButton);

        menuButton = new ToggleIcon(activity.resolutionPolicy.getRight() - 264,
                activity.resolutionPolicy.getBottom() - 300 - 60, 1, activity);
        activity.tableScene.attachChild(menuButton);

        statsButton = new ToggleIcon(activity.resolutionPolicy.getRight() - 384,
                activity.resolutionPolicy.getBottom() - 300 - 60, 2, activity);
        activity.tableScene.attachChild(statsButton);

        // All three icons start in state 1.
        statsButton.setState(1);
        menuButton.setState(1);
        scoreButton.setState(1);
    }

    /**
     * Creates the score rows for the left top, right top (with the flag set) and bottom-left above
     * the hand, then the three name labels, and finally fills the labels through updateTexts,
     * which reads gameHandler.state.
     */
    public void createHandViews() {
        handViews[0] = new ScoreRow(activity.resolutionPolicy.getOffsetX() + 50,
                activity.resolutionPolicy.getOffsetY() + 220, false, activity);
        handViews[1] = new ScoreRow(
                activity.resolutionPolicy.getRight() - 50, activity.resolutionPolicy.getOffsetY() + 220, true, activity);
        handViews[2] = new ScoreRow(activity.resolutionPolicy.getOffsetX() + 50,
                activity.resolutionPolicy.getVisibleBottom() - 300 - 55, false, activity);

        // An AndEngine Text made without an explicit maximum length can hold no more characters
        // than its first string, so this blank string reserves room for the names set later by
        // updateTexts.
        nameText0 = new Text(
                0,
                0,
                textFont,
                "                                                   ",
                activity.getVertexBufferObjectManager());

        nameText0.setScale(0.7f);
        activity.tableScene.attachChild(nameText0);

        nameText1 = new Text(
                0,
                0,
                textFont,
                "                                                   ",
                activity.getVertexBufferObjectManager());

        nameText1.setScale(0.7f);
        activity.tableScene.attachChild(nameText1);

        nameText2 = new Text(
                0,
                0,
                textFont,
                "                                                   ",
                activity.getVertexBufferObjectManager());

        nameText2.setScale(0.7f);
        activity.tableScene.attachChild(nameText2);
        updateTexts();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * number selects both the image "deck" + number + ".png" and entry number - 1 of the two trump
     * lists, which hold four entries, so it must be 1 to 4, and loadTextures must have filled
     * those lists.
     */
    public void loadDeck(int number) {
        // Unloading first lets the same atlas be loaded again with a different deck image.
        if (deckAtlas.isLoadedToHardware()) {
            deckAtlas.unload();
        }
        cardTextures.clear();

        // The empty source spans the whole 1408 by 1280 atlas.
        deckAtlas.addEmptyTextureAtlasSource(0,
                0, 1408, 1280);
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(deckAtlas,
                activity, "deck" + number + ".png", 0, 0);

        // Four rows of six 196 by 300 cells: cell (i, j) lies at (j * 196, i * 300) and becomes
        // list index i * 6 + j, which createCardSprite reaches through (type - 1) * 6 + (num - 9);
        // type 2, num 10 gives index 7, the cell at (196, 300).
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 6; j++) {
                cardTextures.add(TextureRegionFactory.extractFromTexture(
                        deckAtlas, j * 196, i * 300, 196, 300));
            }

        // These three go to indices 24, 25 and 26, after the 24 deck cells.
        cardTextures.add(trumpSuitTextures.get(number - 1));

        cardTextures.add(trumpTextures.get(number - 1));
        cardTextures.add((ITextureRegion) trickBackTexture);

        deckAtlas.load();

    }

    /**
     * Loads everything the table draws, in order: three fonts, two full-screen backgrounds, the
     * texture pack and its named regions, the chosen deck, and the message banner; ready is set
     * only at the end.
     */
    public void loadTextures() {
        // Font
        BitmapTextureAtlas fontTextureAtlas = new BitmapTextureAtlas(
                activity.getTextureManager(), 512, 512,
                TextureOptions.BILINEAR_PREMULTIPLYALPHA);

        // Each font gets its own 512 by 512 atlas and is loaded straight away; smallFont and
        // largeFont use one typeface at sizes 50 and 100, and textFont uses another at 55.
        smallFont = FontFactory.createFromAsset(activity.getFontManager(),
                fontTextureAtlas, activity.getAssets(), "aeromatics.ttf", 50,
                true, Color.WHITE);
        smallFont.load();


        BitmapTextureAtlas fontTextureAtlas2 = new BitmapTextureAtlas(
                activity.getTextureManager(), 512, 512,
                TextureOptions.BILINEAR_PREMULTIPLYALPHA);

        largeFont = FontFactory.createFromAsset(activity.getFontManager(),
                fontTextureAtlas2, activity.getAssets(), "aeromatics.ttf", 100,
                true, Color.WHITE);
        largeFont.load();

        BitmapTextureAtlas fontTextureAtlas3 = new BitmapTextureAtlas(
                activity.getTextureManager(), 512, 512,
                TextureOptions.BILINEAR_PREMULTIPLYALPHA);

        textFont = FontFactory.createFromAsset(activity.getFontManager(),
                fontTextureAtlas3, activity.getAssets(), "ropa.ttf", 55,
                true, Color.WHITE);
        textFont.load();

        // Each full-screen background image gets its own 1920 by 1080 atlas.
        BitmapTextureAtlas texture = new BitmapTextureAtlas(
                activity.getTextureManager(), 1920,
                1080, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        texture.addEmptyTextureAtlasSource(0,
                0, 1920, 1080);
        greenCoverTexture = BitmapTextureAtlasTextureRegionFactory
                .createFromAsset(texture, activity, "green-cover.jpg", 0, 0);
        texture.load();

        BitmapTextureAtlas texture2 = new BitmapTextureAtlas(
                activity.getTextureManager(), 1920,
                1080, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        texture2.addEmptyTextureAtlasSource(0,
                0, 1920, 1080);
        woodTexture = BitmapTextureAtlasTextureRegionFactory
                .createFromAsset(texture2, activity, "wood.jpg", 0, 0);
        texture2.load();

        backgroundSprite = new Sprite(0, 0, woodTexture,
                activity.getVertexBufferObjectManager());

        try {
            // The loader gets its own asset folder argument, separate from the factory base path
            // set in the constructor.
            TexturePackLoader stp = new TexturePackLoader(activity.getTextureManager(), "graphics/");
            texturePack = stp.loadFromAsset(activity.getAssets(), "GraphicsMap.xml");
        } catch (TexturePackParseException e) {
            e.printStackTrace();
        }
        texturePack.loadTexture();
        // Every region below is looked up by numeric id in this library, so the ids must match the
        // entries of GraphicsMap.xml.
        textureLibrary = texturePack.getTexturePackTextureRegionLibrary();

        suitTextures[0] = textureLibrary.get(14);
        suitTextures[1] = textureLibrary.get(15);
        suitTextures[2] = textureLibrary.get(16);
        suitTextures[3] = textureLibrary.get(17);
        suitTextures[4] = textureLibrary.get(18);
        suitTextures[5] = textureLibrary.get(19);

        suitTextures[6] = textureLibrary.get(21);
        suitTextures[7] = textureLibrary.get(22);

        cardIconTextures.add(textureLibrary.get(31));
        cardIconTextures.add(textureLibrary.get(32));
        cardIconTextures.add(textureLibrary.get(33));
        cardIconTextures.add(textureLibrary.get(34));

        ghostTexture = textureLibrary.get(23);
        bidTexture = textureLibrary.get(24);

        seatTexture = textureLibrary.get(9);
        pileCardTexture = textureLibrary.get(26);
        talonTexture = textureLibrary.get(36);
        rankTextures[0] = textureLibrary.get(35);
        rankTextures[1] = textureLibrary.get(29);
        rankTextures[2] = textureLibrary.get(42);
        rankTextures[3] = textureLibrary.get(58);
        passBadgeTexture = textureLibrary.get(30);
        sortTexture = textureLibrary.get(37);
        roundTexture = textureLibrary.get(10);

        goldenTexture = textureLibrary.get(41);

        pointerLeftTexture = textureLibrary.get(46);
        pointerRightTexture = textureLibrary.get(47);
        arrowLeftTexture = textureLibrary.get(59);
        arrowRightTexture = textureLibrary.get(60);
        slotLeftTexture = textureLibrary.get(54);
        slotRightTexture = textureLibrary.get(55);

        hiddenTexture = textureLibrary.get(43);
        talonBadgeTexture = textureLibrary.get(45);
        talonMarkerTexture = textureLibrary.get(44);
        lightTableTexture =  textureLibrary.get(27);
        darkTableTexture =  textureLibrary.get(28);
        pileTexture = textureLibrary.get(38);

        scoreStartTexture = textureLibrary.get(11);
        scoreMidTexture = textureLibrary.get(12);
        scoreEndTexture = textureLibrary.get(13);

        trumpTextures.add(textureLibrary.get(1));
        trumpTextures.add(textureLibrary.get(3));
        trumpTextures.add(textureLibrary.get(5));
        trumpTextures.add(textureLibrary.get(7));

        trumpSuitTextures.add(textureLibrary.get(2));
        trumpSuitTextures.add(textureLibrary.get(4));
        trumpSuitTextures.add(textureLibrary.get(6));
        trumpSuitTextures.add(textureLibrary.get(8));

        cardExtraTexture = textureLibrary.get(57);
        trickFrameTexture = textureLibrary.get(53);
        dealerTexture = textureLibrary.get(56);

        trickBackTexture = textureLibrary.get(25);

        extraTextures.add(textureLibrary.get(49));
        extraTextures.add(textureLibrary.get(50));
        extraTextures.add(textureLibrary.get(48));
        extraTextures.add(textureLibrary.get(51));
        extraTextures.add(textureLibrary.get(52));
        extraTextures.add(textureLibrary.get(0));
        extraTextures.add(textureLibrary.get(20));

        // deck textures
        deckAtlas = new BitmapTextureAtlas(activity.getTextureManager(),
                1408, 1280,
                TextureOptions.BILINEAR_PREMULTIPLYALPHA);

        // The deck number comes from the default SharedPreferences key "THOUSAND_DECK_GRAPHICS",
        // with 1 when it is missing.
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(activity);
        int deckNo = prefs.getInt("THOUSAND_DECK_GRAPHICS", 1);
        loadDeck(deckNo);

        // The banner is created here, so showLog and showEvent work only after loadTextures.
        logView = new MessageBanner(activity);

        // Set last so isReady is true only if every step above finished without an exception.
        ready = true;
    }


    /**
     * Loads the logo into its own 512 by 128 atlas and centres the sprite on (960, 540) by
     * subtracting half its size; the sprite is not attached here, and getLogoSprite hands it out.
     */
    public void createLogo() {
        // Insert logo
        BitmapTextureAtlas textureAtlas = new BitmapTextureAtlas(
                activity.getTextureManager(), 512, 128,
                TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        textureAtlas.addEmptyTextureAtlasSource(0,
                0, 512, 128);
        TextureRegion logoTexture = BitmapTextureAtlasTextureRegionFactory
                .createFromAsset(textureAtlas, activity, "logo.png", 0, 0);
        textureAtlas.load();

        // Set size and position
        logoSprite = new Sprite(0, 0, logoTexture,
                activity.getVertexBufferObjectManager());
        logoSprite.setPosition(
                960 - logoSprite.getWidth() / 2,
                540 - logoSprite.getHeight() / 2);
    }

    /**
     * Stops modifiers and update handlers on the three seat markers; null markers are skipped and
     * an exception for one marker does not stop the others.
     */
    public void clearTalonModifiers() {
        for (int i = 0; i < 3; i++) {
            try {
                if (talonViews[i] != null) {
                    talonViews[i].clearEntityModifiers();
                    talonViews[i].clearUpdateHandlers();

                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Listener for a moveCardToSeat animation: the constructor takes the card index first and the
     * target seat second, as moveCardToSeat passes them, while the posted message carries seat
     * first and card index second.
     */
    private class GiveAwayListener implements
            IEntityModifier.IEntityModifierListener {

        private final int seat;
        private final int slot;

        GiveAwayListener(int slot, int seat) {
            this.seat = seat;
            this.slot = slot;
        }

        @Override
        public void onModifierStarted(
                IModifier<IEntity> pModifier, IEntity pItem) {
        }

        @Override
        public void onModifierFinished(
                IModifier<IEntity> pModifier,
                IEntity pItem) {
            // Posted only when the scale modifier ends, so the game handler sees the card at its
            // destination.
            activity.gameHandler.sendDelayed("give_away_done", seat, slot, 0);
        }

    }

    /**
     * Every talon card gets its own listener instance, but all of them decrement the shared
     * talonPending field, so the count works across instances.
     */
    private class TalonListener
            implements
            IEntityModifier.IEntityModifierListener {

        @Override
        public void onModifierStarted(
                IModifier<IEntity> entityModifeir,
                IEntity entity) {

        }

        @Override
        public void onModifierFinished(
                IModifier<IEntity> entityModifeir,
                IEntity entity) {
            talonPending--;


            // The listener fires once per card, and the event is raised when the last card's
            // animation ends.
            if (talonPending == 0) {
                talonPending = 0;
                activity.gameHandler.sendDelayed("talon_taken", 0, 0, 0);
            }

        }
    }

    /**
     * Attached to each trick card's scale modifier by sendTrickToSeat; every instance decrements
     * the shared trickPending field.
     */
    private class TrickListener
            implements
            IEntityModifier.IEntityModifierListener {

        @Override
        public void onModifierStarted(
                IModifier<IEntity> entityModifeir,
                IEntity entity) {

        }

        @Override
        public void onModifierFinished(
                IModifier<IEntity> entityModifeir,
                IEntity entity) {
            trickPending--;


            // Counts down as TalonListener does. No event is sent: the next step is already posted
            // by "remove_trick".
            if (trickPending == 0) {
                trickPending = 0;
            }

        }
    }

    /**
     * Marks which hand cards (state 3) can be played, using activity.moveRules.isCardPlayable(i):
     * playable cards get full colour with children visible, the others get all three channels
     * multiplied by the same factor below 1 and their children hidden. It must be called again
     * whenever the playable set changes, and resetCardColors reverses it.
     */
    public void updateCardColors() {

        for (int i = 0; i < activity.cardDeck.cards.length; i++) {
            Card card = activity.cardDeck.cards[i];
            if (card.sprite == null)
                continue;

            if (card.state != 3)
                continue;
            if (activity.moveRules.isCardPlayable(i)) {
                activity.cardDeck.cards[i].sprite.setColor(1f, 1f, 1f);
                for (int j = 0; j < activity.cardDeck.cards[i].sprite
                        .getChildCount(); j++) {
                    activity.cardDeck.cards[i].sprite.getChildByIndex(j).setVisible(true);
                }
            } else {
                activity.cardDeck.cards[i].sprite.setColor(0.54901960784f,
                        0.54901960784f, 0.54901960784f);
                for (int j = 0; j < activity.cardDeck.cards[i].sprite
                        .getChildCount(); j++) {
                    activity.cardDeck.cards[i].sprite.getChildByIndex(j).setVisible(false);
                }
            }

        }

    }

    /**
     * Under engineLock, nulls every card sprite through clearSeat and then detaches whatever else
     * is still on tableRect, such as highlight sprites; the null check covers calls before
     * buildTable.
     */
    public void clearSeats() {
        activity.engineLock.lock();
        for (int i = 0; i < activity.cardDeck.cards.length; i++) {
            clearSeat(i);
        }
        if (tableRect != null) {
            tableRect.detachChildren();
        }
        activity.engineLock.unlock();
    }

    /**
     * Moves card id from its current position to its owner's trick spot; the sprite is rebuilt at
     * full size and scaled from scale2 up to 1, so cards from owners 1 and 2 start at 0.45 and
     * grow while owner 3's card stays at 1.
     */
    public void playCard(final int id) {

        final float scale1 = 1;
        float cardX = 0;
        float cardY = 0;
        float scale2 = 0.45f;
        int role = activity.cardDeck.cards[id].owner;

        switch (role) {
            case 1:
                cardX = (float) (656 - activity.resolutionPolicy.getOffsetX() / 2f);
                cardY = (float) (320 - activity.resolutionPolicy.getOffsetY());
                scale2 = 0.45f;
                break;
            case 2:
                cardX = (float) (1088 - activity.resolutionPolicy.getOffsetX() / 2f);
                cardY = (float) (320 - activity.resolutionPolicy.getOffsetY());
                scale2 = 0.45f;
                break;
            case 3:
                cardX = (float) (872 - activity.resolutionPolicy.getOffsetX() / 2f);
                cardY = (float) (400 - activity.resolutionPolicy.getOffsetY());
                scale2 = 1.0f;
                break;
        }

        try {
            // The old position is read before clearSeat nulls the sprite and is reused as the
            // start of the path.
            float cardX2 = (float) (activity.cardDeck.cards[id].sprite.getX());
            float cardY2 = (float) (activity.cardDeck.cards[id].sprite.getY());
            activity.engineLock.lock();
            clearSeat(id);
            activity.engineLock.unlock();
            activity.cardDeck.cards[id].sprite = createCardSprite(cardX2, cardY2,
                    activity.cardDeck.cards[id].num, activity.cardDeck.cards[id].type, 3);
            try {
                tableRect.attachChild(activity.cardDeck.cards[id].sprite);
            } catch (Exception e) {
            }

            PathModifier.Path path = new PathModifier.Path(2);
            path.to(cardX2, cardY2);
            path.to(cardX, cardY);

            // Re-spacing the seats before the animation lets the remaining cards close the gap
            // left by the played card.
            layoutAllSeats();

            // 0.35 for both path and scale; no listener is attached, so nothing is posted when it
            // ends.
            activity.cardDeck.cards[id].sprite
                    .registerEntityModifier(
                            new ParallelEntityModifier(new ParallelEntityModifier(
                                    new PathModifier(0.35f,
                                            path,
                                            EaseExponentialInOut.getInstance()),
                                    new ScaleAtModifier(0.35f, scale2, scale1, 0, 0)

                            )));


        } catch (Exception e) {

        }
        // Sits outside the try, so "card_moved" is posted right after the animation is set up, not
        // when it ends, and also when the setup threw.
        activity.gameHandler.sendDelayed("card_moved", id, 0, 0);

    }

    public void layoutAllSeats() {
        for (int i = 1; i < 4; i++)
            layoutSeat(i);
    }

    /**
     * Recomputes only x for cards whose state equals seat (1 to 3) and that have a sprite; y stays
     * as layoutCards set it. Seats 1 and 2 step by 50 as in layoutCards, seat 3 uses the gap-aware
     * centring below, and the seat's marker is repositioned at the end.
     */
    public void layoutSeat(int seat) {
        int total = activity.cardDeck.countInState(seat);
        int typeCount = activity.cardDeck.countDistinctTypes(seat);

        // One extra gap per type after the first, applied only in gap mode; otherwise it is forced
        // to 0 and the step stays 196 - 40 = 156.
        int splitModifier = typeCount - 1;
        int ofs = 40;
        // With more than 8 cards gap mode overlaps them more: the step becomes 196 - 60 = 136
        // instead of 156.
        int wideOfs = total > 8 ? 60 : 40;
        boolean splitByType = activity.preferences.getFlag("cards_gap")
                && !activity.gameHandler.state.lastEvent
                .equals("reset_round");

        if (splitByType)
            ofs = wideOfs;
        else
            splitModifier = 0;

        Integer lastType = null;
        float middleOffset = 0;
        int current = 0;

        float cardX = 0;

        for (int i = 0; i < activity.cardDeck.cards.length; i++) {
            if (activity.cardDeck.cards[i].state != seat || activity.cardDeck.cards[i].sprite == null) {
                continue;
            }

            switch (seat) {
                case 1:
                    cardX = (float) (activity.resolutionPolicy.getOffsetX() + 50f + current * 50);
                    break;
                case 2:
                    cardX = (float) (activity.resolutionPolicy.getRight() - 91f
                            - 50f - current * 50);
                    break;
                case 3:
                    // Example in gap mode with 10 cards of 3 types: h = 136, splitModifier = 2, so
                    // the first card sits at 960 - 70 - 680 + 0 - 10 - 16 = 184 and each next one
                    // 136 further right, plus 70 per type change so far. Without gaps and 8 cards
                    // it gives 960 - 624 - 10 = 326, the same as layoutCards.
                    int h = 196 - ofs;
                    cardX = (float) (960 - splitModifier * 35
                            - h * total / 2 + h *
                            current - 10 - splitModifier * 8);

                    // A gap is added at every change of type in array order, so one gap per type
                    // needs cards of one type to be adjacent; a type that reappears adds another
                    // 70.
                    if (lastType != null
                            && lastType != activity.cardDeck.cards[i].type) {
                        middleOffset += 70;
                    }
                    if (activity.preferences.getFlag("cards_gap") && !activity.gameHandler.state.lastEvent
                            .equals("reset_round"))
                        cardX += middleOffset;
                    lastType = activity.cardDeck.cards[i].type;
                    break;

                default:
                    break;
            }
            // The highlight keeps its 10 offset to the left of the card, as in layoutCards.
            activity.cardDeck.cards[i].sprite.setX(cardX);
            if (activity.cardDeck.cards[i].highlightSprite != null)
                activity.cardDeck.cards[i].highlightSprite.setX(cardX - 10);
            current++;
        }

        // Needs createTalonViews to have run, since the marker array is read without a null check.
        talonViews[seat - 1].updatePosition();

    }

    public Sprite createPileCardSprite() {
        return new Sprite(0, 0, pileCardTexture,
                activity.getVertexBufferObjectManager());
    }

    /**
     * Runs clearAndLayout(false) three times, each detaching and rebuilding every card sprite.
     */
    public void layoutAllSeatsTwice() {
        for (int i = 1; i < 4; i++)
            clearAndLayout(false);
    }

    public PassMarker getTalonView(int i) {
        return (talonViews[i - 1]);
    }

    /**
     * Full rebuild with the real faces of the top-row cards hidden behind region 25.
     */
    public void clearAndLayout(boolean talonHidden) {
        clearSeatsAndLayout(talonHidden, false);
    }

    public Sprite createSeatSprite() {
        return new Sprite(0, 0, seatTexture,
                activity.getVertexBufferObjectManager());
    }

    /**
     * engineLock is held only while sprites are detached; layoutCards creates and attaches the new
     * ones after it is released.
     */
    public void clearSeatsAndLayout(boolean talonHidden, boolean all) {
        activity.engineLock.lock();
        for (int i = 0; i < activity.cardDeck.cards.length; i++) {
            clearSeat(i);
        }

        activity.engineLock.unlock();

        layoutCards(talonHidden, all);
    }

    /**
     * 0 gives the start piece, 1 the middle and 2 the end, each at (10, 10); any other value
     * returns null.
     */
    public Sprite createScoreSprite(int i) {
        switch (i) {
            case 0:
                return new Sprite(10, 10, scoreStartTexture,
                        activity.getVertexBufferObjectManager());
            case 1:
                return new Sprite(10, 10, scoreMidTexture,
                        activity.getVertexBufferObjectManager());
            case 2:
                return new Sprite(10, 10, scoreEndTexture,
                        activity.getVertexBufferObjectManager());
        }
        return null;

    }

    /**
     * Under engineLock, detaches and disposes the sprites of cards in state 4.
     */
    public void detachCards() {
        activity.engineLock.lock();
        for (int i = 0; i < activity.cardDeck.cards.length; i++) {
            Card card = activity.cardDeck.cards[i];
            if (card.state == 4 && card.sprite != null) {
                card.sprite.detachSelf();
                activity.cardDeck.cards[i].sprite.dispose();
            }
        }
        activity.engineLock.unlock();
    }

    public LabeledTile getDistributeButton() {
        return distributeButton;
    }

    /**
     * Relayout where hand cards are hidden only when the last event was "reset_round"; the null
     * checks and the catch make it return quietly when the game state is not ready. Cards that
     * already have sprites are left in place.
     */
    public void relayoutOnReset() {
        if (activity == null)
            return;
        try {

            relayoutCards(activity.gameHandler.state != null
                    && activity.gameHandler.state.lastEvent != null && activity.gameHandler.state.lastEvent
                    .equals("reset_round"));
        } catch (Exception e) {
            return;
        }
    }

    public ToggleIcon getScoreButton() {
        return scoreButton;
    }

    /**
     * Creates each score row and name label only if it is still null; labels start with the real
     * player names and the same positions updateTexts uses. One exception ends the method
     * silently, so later parts can stay null.
     */
    public void ensureTexts() {

        try {
            if (handViews[0] == null) {
                handViews[0] = new ScoreRow(activity.resolutionPolicy.getOffsetX() + 50,
                        activity.resolutionPolicy.getOffsetY() + 220, false, activity);
            }
            if (handViews[1] == null) {
                handViews[1] = new ScoreRow(
                        activity.resolutionPolicy.getRight() - 50, activity.resolutionPolicy.getOffsetY() + 220, true, activity);
            }
            if (handViews[2] == null) {
                handViews[2] = new ScoreRow(activity.resolutionPolicy.getOffsetX() + 50,
                        activity.resolutionPolicy.getVisibleBottom() - 300 - 55, false, activity);
            }
            if (nameText0 == null) {
                nameText0 = new Text(
                        0,
                        0,
                        textFont,
                        activity.gameHandler.state.getPlayerName(1, activity),
                        activity.getVertexBufferObjectManager());

                nameText0.setScale(0.7f);
                activity.tableScene.attachChild(nameText0);
                // The label starts 15 percent of its width left of offsetX + 50; a 200-wide name
                // starts at offsetX + 20.
                nameText0.setPosition(
                        activity.resolutionPolicy.getOffsetX() + 50 - nameText0.getWidth() / 100
                                * 15, activity.resolutionPolicy.getOffsetY() + 280);
            }

            if (nameText1 == null) {
                nameText1 = new Text(
                        0,
                        0,
                        textFont,
                        activity.gameHandler.state.getPlayerName(2, activity),
                        activity.getVertexBufferObjectManager());

                nameText1.setScale(0.7f);
                activity.tableScene.attachChild(nameText1);
                nameText1.setPosition(
                        activity.resolutionPolicy.getRight() - 65 - nameText1.getWidth()
                                / 100 * 85, activity.resolutionPolicy.getOffsetY() + 280);
            }
            if (nameText2 == null) {
                nameText2 = new Text(
                        0,
                        0,
                        textFont,
                        activity.gameHandler.state.getPlayerName(3, activity),
                        activity.getVertexBufferObjectManager());

                nameText2.setScale(0.7f);
                activity.tableScene.attachChild(nameText2);
                nameText2.setPosition(
                        activity.resolutionPolicy.getOffsetX() + 50 - nameText2.getWidth() / 100
                                * 15, activity.resolutionPolicy.getVisibleBottom() - 300 + 5);
            }
        } catch (Exception e) {
        }
    }

    public ToggleIcon getMenuButton() {
        return menuButton;
    }

    /**
     * These fallback positions do not subtract the resolution offsets that buildTable uses.
     */
    public void ensureComponents() {

        // Each widget is created only when its field is still null, so repeated calls add nothing
        // twice; any exception ends the method silently.
        try {
            if (tableRect == null) {
                tableRect = new Rectangle(0, 0, 1920, 1920 - 840,
                        activity.getVertexBufferObjectManager());
                tableRect.setColor(0, 0, 0, 0);
                activity.tableScene.attachChild(tableRect);
            }
            if (okButton == null) {
                okButton = new LabeledTile(
                        822.5f,
                        737.5f, activity.getString(R.string.btn_ok),
                        activity);

                okButton.setVisible(false);
                activity.tableScene.attachChild(okButton);
            }
            if (okButton2 == null) {
                okButton2 = new LabeledTile(
                        842.5f,
                        737.5f, activity.getString(R.string.btn_ok),
                        activity);

                okButton2.setVisible(false);
                activity.tableScene.attachChild(okButton2);
            }
            if (distributeButton == null) {
                distributeButton = new LabeledTile(
                        842.5f,
                        737.5f, activity.getString(R.string.distribute),
                        activity);

                distributeButton.setVisible(false);
                activity.tableScene.attachChild(distributeButton);
            }
            if (giveAwayText == null) {
                giveAwayText = new Text(0, 737.5f,
                        textFont, activity.getString(R.string.give_away_your_cards),
                        activity.getVertexBufferObjectManager());
                giveAwayText.setScale(0.9f);
                giveAwayText.setX(960 - giveAwayText.getWidth() / 2f);
                giveAwayText.setVisible(false);
                activity.tableScene.attachChild(giveAwayText);
            }
            if (goldenRect == null) {
                goldenRect = new Rectangle(0, 0, 1920, 1080,
                        activity.getVertexBufferObjectManager());
                goldenRect.setColor(0, 0, 0, 0);
                Sprite textSprite = new Sprite(0, activity.resolutionPolicy.getOffsetY() + 45,
                        goldenTexture, activity.getVertexBufferObjectManager());

                Text goldenText = new Text(0, activity.resolutionPolicy.getOffsetY() + 50, textFont,
                        activity.getString(R.string.golden),
                        activity.getVertexBufferObjectManager());

                goldenText.setX((960 - goldenText.getWidth() / 2f)
                        + textSprite.getWidth() / 2f + 15f);
                textSprite.setX(goldenText.getX() - textSprite.getWidth() - 15f);

                goldenRect.attachChild(goldenText);
                goldenRect.attachChild(textSprite);
                goldenRect.setVisible(false);
                activity.tableScene.attachChild(goldenRect);
            }
            if (hiddenRect == null) {
                hiddenRect = new Rectangle(0, 0, 1920, 1080, activity.getVertexBufferObjectManager());
                hiddenRect.setColor(0, 0, 0, 0);
                Sprite textSprite2 = new Sprite(0, activity.resolutionPolicy.getOffsetY() + 45, hiddenTexture,
                        activity.getVertexBufferObjectManager());

                Text hiddenText = new Text(0, activity.resolutionPolicy.getOffsetY() + 50, textFont,
                        activity.getString(R.string.hidden_round),
                        activity.getVertexBufferObjectManager());

                hiddenText.setX((960 - hiddenText.getWidth() / 2f)
                        + textSprite2.getWidth() / 2f + 15f);
                textSprite2.setX(hiddenText.getX() - textSprite2.getWidth() - 15f);

                hiddenRect.attachChild(hiddenText);
                hiddenRect.attachChild(textSprite2);


                hiddenRect.setVisible(false);
                activity.tableScene.attachChild(hiddenRect);
            }
            if (scoreButton == null) {
                scoreButton = new ToggleIcon(
                        activity.resolutionPolicy.getRight() - 144,
                        activity.resolutionPolicy.getBottom() - 300 - 60, 0, activity);
                activity.tableScene.attachChild(scoreButton);
            }
            if (menuButton == null) {
                menuButton = new ToggleIcon(activity.resolutionPolicy.getRight() - 264,
                        activity.resolutionPolicy.getBottom() - 300 - 60, 1, activity);
                activity.tableScene.attachChild(menuButton);
            }
            if (statsButton == null) {
                statsButton = new ToggleIcon(activity.resolutionPolicy.getRight() - 384,
                        activity.resolutionPolicy.getBottom() - 300 - 60, 2, activity);
                activity.tableScene.attachChild(statsButton);
            }
        } catch (Exception e) {

        }


    }

    public ToggleIcon getStatsButton() {
        return statsButton;
    }

    /**
     * Seat i reads index i - 1 of six per-seat arrays in gameHandler.state; handViews must all
     * exist.
     */
    public void updateHandViews() {
        for (int i = 1; i <= 3; i++) {
            handViews[i - 1]
                    .setValues(activity.gameHandler.state.roundScore[i - 1],
                            activity.gameHandler.state.gameScore[i - 1],
                            activity.gameHandler.state.boltCount[i - 1],
                            activity.gameHandler.state.distrCount[i - 1],
                            activity.gameHandler.state.trumpFlags[i - 1],
                            activity.gameHandler.state.barrelState[i - 1]
                    );
        }
    }

    public LabeledTile getOkButton() {
        return okButton;
    }

    /**
     * Sets the three player names and re-places each label by its new width; the labels must
     * exist, so createHandViews or ensureTexts has to run first. nameText1 is aligned from the
     * right edge: with width 200 it starts at right - 62 - 170 = right - 232.
     */
    public void updateTexts() {
        nameText0.setText(activity.gameHandler.state.getPlayerName(1, activity));
        nameText0.setPosition(activity.resolutionPolicy.getOffsetX() + 50 - nameText0
                .getWidth()
                / 100 * 15, activity.resolutionPolicy.getOffsetY() + 280);

        nameText1.setText(activity.gameHandler.state.getPlayerName(2, activity));
        nameText1.setPosition(activity.resolutionPolicy.getRight() - 62
                - nameText1.getWidth()
                / 100 * 85, activity.resolutionPolicy.getOffsetY() + 280);

        nameText2.setText(activity.gameHandler.state.getPlayerName(3, activity));
        nameText2.setPosition(activity.resolutionPolicy.getOffsetX() + 50 - nameText2
                .getWidth()
                / 100 * 15, activity.resolutionPolicy.getVisibleBottom() - 300 + 5);
    }

    public LabeledTile getOkButton2() {
        return okButton2;
    }

    /**
     * goldenRect is made by buildTable or ensureComponents, so one of them must run first.
     */
    public void setGoldenVisible(boolean visible) {
        goldenRect.setVisible(visible);
    }

    public ITextureRegion getBidTexture() {
        return bidTexture;
    }

    /**
     * hiddenRect is made by buildTable or ensureComponents, so one of them must run first.
     */
    public void setHiddenVisible(boolean visible) {
        hiddenRect.setVisible(visible);
    }

    /**
     * Index 0 to 6 into the seven extra regions.
     */
    public Sprite createHiddenSprite(int i) {
        return new Sprite(0, 0, (ITextureRegion) extraTextures.get(i), activity.getVertexBufferObjectManager());
    }

    /**
     * For each of the 24 cards owned by 4 (every such card must already have a sprite), detaches
     * the sprite and builds a full-size one at the same spot, face up or as region 24 depending on
     * who receives the talon.
     */
    public void moveTalonCards(int seat) {

        for (int i = 0; i < 24; i++) {
            Card card = activity.cardDeck.cards[i];
            if (card.owner != 4)
                continue;

            float cardX2 = (float) (card.sprite.getX());
            float cardY2 = (float) (activity.cardDeck.cards[i].sprite.getY());

            activity.engineLock.lock();

            activity.cardDeck.cards[i].sprite.detachSelf();
            activity.engineLock.unlock();

            int num = activity.cardDeck.cards[i].num;
            // Seat 3 always sees the faces; another seat gets region 24 when the no-talon-on-100
            // option is on and the last bid is below 105, or when the hidden-round option is on
            // during a hidden round. Example: seat 1, last bid 100, first option on, so num
            // becomes 24.
            if ((activity.preferences.getFlag("agr_restrictions_no_talon_on_100") && seat != 3 && activity.gameHandler.state
                    .getLastBid() < 105)
                    || (activity.preferences.getFlag("agr_agr_hidden_no_show_talon") && activity.gameHandler.state.hiddenRound && seat != 3)
                    )
                num = 24;
            activity.cardDeck.cards[i].sprite = createCardSprite(cardX2, cardY2,
                    num, activity.cardDeck.cards[i].type, 3);

            tableRect.attachChild(activity.cardDeck.cards[i].sprite);

        }
    }

    public ITextureRegion getGhostTexture() {
        return ghostTexture;
    }

    /**
     * Returns a sprite at (cardX, cardY) with z-index 10: num 24 to 26 take those stored regions
     * directly, other cards need num 9 to 14 and type 1 to 4 for the index formula. Size 1 gives
     * 75 by 115, size 2 gives 91 by 140, and size 3 keeps the region's own size and may add corner
     * labels; it returns null when no textures are loaded or the sprite cannot be built.
     */
    public Sprite createCardSprite(float cardX, float cardY, int num,
                                   int type, int size) {
        Sprite card = null;
        // num itself is looked up here before any mapping, so it must be below the list size of
        // 27.
        if (cardTextures == null || cardTextures.isEmpty() || cardTextures.size() == 0 || cardTextures.get(num) == null)
            return null;
        // These three indices point at the regions appended after the deck cells, so they bypass
        // the type and rank formula.
        if (num == 25 || num == 24 || num == 26) {
            card = new Sprite(cardX, cardY, (ITextureRegion) cardTextures.get(num),
                    activity.getVertexBufferObjectManager());
            if (size < 3) {
                if (size == 2) {
                    card.setSize(91f,
                            140f);
                }
                if (size == 1) {
                    card.setSize(75f,
                            115f);
                }
            }
            card.setZIndex(10);
            return card;
        }

        // Индекс текстуры карты в колоде
        int index = (type - 1) * 6 + (num - 9);

        // Попытка создать карту
        // (Для защиты от любого вылета)
        try {
            card = new Sprite(cardX, cardY, (ITextureRegion) cardTextures.get(index),
                    activity.getVertexBufferObjectManager());
        } catch (Exception e) {
            return null;
        }

        if (size < 3) {
            // Для крупных карт
            if (size == 2) {
                card.setSize(91f,
                        140f);
            }
            // Для мелких карт
            if (size == 1) {
                card.setSize(75f,
                        115f);
            }
        } else {
            // Для карт полного размера

            String text = String.valueOf(num);
            // The label is the number for 9 and 10 and a localized string for 11 to 14.
            switch (num) {
                case 11:
                    text = activity.getString(R.string.text_jack);
                    break;
                case 12:
                    text = activity.getString(R.string.text_queen);
                    break;
                case 13:
                    text = activity.getString(R.string.text_king);
                    break;
                case 14:
                    text = activity.getString(R.string.text_ace);
                    break;
            }

            // With the "large_cards" flag a semi-opaque white box is added behind the corner
            // labels; updateCardColors and resetCardColors hide and show these children.
            if (activity.preferences.getFlag("large_cards")) {
                Rectangle whiteRect = new Rectangle(0, 0, 0, 0,
                        activity.getVertexBufferObjectManager());
                whiteRect.setColor(1, 1, 1);
                whiteRect.setAlpha(0.9f);

                card.attachChild(whiteRect);

                Text algText = null;
                Text algText2 = null;
                // A white, larger copy of the label sits 3 right and 3 lower than the coloured one
                // attached after it, giving the label a light edge.
                algText2 = new Text(
                        (float) (8),
                        (float) (-17),
                        activity.tableView.largeFont,
                        text,
                        activity.getVertexBufferObjectManager());

                algText2.setScale(0.95f);
                algText2.setColor(1, 1, 1);
                card.attachChild(algText2);

                algText = new Text(
                        (float) (5),
                        (float) (-20),
                        activity.tableView.largeFont,
                        text,
                        activity.getVertexBufferObjectManager());

                algText.setScale(0.8f);
                // Even types get a dark grey label and odd types a red tint.
                if (type % 2 == 0) {
                    algText.setColor(.235294117647f, .235294117647f,
                            .235294117647f);
                } else {
                    algText.setColor(0.901960784314f, 0.247058823529f,
                            0.274509803922f);

                }
                card.attachChild(algText);

                // The rank sprite is chosen by card type and placed at (0, 70) under the labels.
                Sprite suitSprite = createRankSprite(type);

                suitSprite.setPosition((float) (0), 70f);
                card.attachChild(suitSprite);

                // The box spans the label width plus 20 and reaches 20 below the rank sprite's
                // bottom edge.
                whiteRect.setWidth(algText.getWidth() + 20);
                whiteRect.setHeight(suitSprite.getY() + suitSprite.getHeight()
                        + 20);
                // The two-digit label moves 5 left and the rank sprite 7 right.
                if (num == 10) {
                    algText.setX(algText.getX() - 5);
                    algText2.setX(algText2.getX() - 5);
                    suitSprite.setX(suitSprite.getX() + 7);
                }
            }
        }
        card.setZIndex(10);
        return card;
    }

    // Show message on table after some delay
    public void showEventDelayed(String caption, String details, int status, int type,
                                 int length) {

        // The delay comes from the option; length is passed on as the duration.
        showLog(caption, details, status, type, length,
                (activity.preferences.getFlag("long_events_delay") ? 700
                        : 400));

    }
}
