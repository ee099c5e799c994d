/*
 * Shows a modal, scrollable list of the current game's move log on the board scene, with an OK
 * button that returns to the board. populateHistory rebuilds rows of text and suit sprites inside
 * contentArea, which sits in listArea under a clip container, then sizes a scroll bar and takes
 * over the scene's touch listener. Touches inside the list go to a SurfaceScrollDetector, whose
 * callbacks drag the content and, on release, compute a fling velocity. A 120 Hz timer calls
 * updateFrame, which keeps moving the content while that velocity decays. The touch callbacks and
 * the timer share scrollState, scrollOffset and the three velocity fields, and close hands the
 * touch listener back.
 */
package app.dialog;

import org.andengine.entity.clip.ClipEntity;
import org.andengine.entity.primitive.Rectangle;

import m3.MoveEntry;
import app.widget.LabeledTile;
import ru.rh1.thousand.MainActivity;
import ru.rh1.thousand.R;

/**
 * One object acts as the scene touch listener and as the scroll detector's listener, so raw
 * touches and scroll callbacks both land on the same scroll fields.
 */
public class HistoryPanel extends Rectangle implements org.andengine.entity.scene.IOnSceneTouchListener, org.andengine.input.touch.detector.ScrollDetector.IScrollDetectorListener
{
	private MainActivity activity;

	private Rectangle listArea;
	private Rectangle contentArea;
	private org.andengine.input.touch.detector.SurfaceScrollDetector scrollDetector;
	/**
	 * Values used here: 3 makes onSceneTouchEvent swallow every touch until populateHistory first
	 * sets 0; 0 is idle; 1 is dragging; 2 is a fling that the next touch stops.
	 */
	private int scrollState = 3;
	/**
	 * Time in milliseconds, set when a drag starts and again after it finishes; onScrollFinished
	 * measures the gesture length from it.
	 */
	private long scrollStartTime;
	/**
	 * Sum of the detector's pDistanceY in screen pixels since the last onScrollStarted.
	 */
	private float scrollDistance;
	private org.andengine.entity.primitive.Rectangle scrollBar;
	/**
	 * Content Y that updateFrame moves and applies: 0 shows the top, and more negative values move
	 * the content up.
	 */
	private float scrollOffset;
	/**
	 * Fling speed in design units per second; lastVelocity and prevVelocity keep the two previous
	 * results for the average in onScrollFinished.
	 */
	private double velocity;
	private double lastVelocity;
	private double prevVelocity;
	private LabeledTile okButton;

	public HistoryPanel(final MainActivity activity)
	{
		// 1200x700 at 360,190 centers the panel in a 1920x1080 layout: (1920-1200)/2 = 360 and
		// (1080-700)/2 = 190.
		super(360, 190, 1200, 700, activity.getVertexBufferObjectManager());

		this.setVisible(false);
		this.setZIndex(100);
		this.setColor(0, 0, 0, 1);

		org.andengine.entity.primitive.Rectangle background;
		org.andengine.entity.primitive.Rectangle dim;

		background = new org.andengine.entity.primitive.Rectangle(0, 0, this.getWidth(), this.getHeight(), activity.getVertexBufferObjectManager());
		background.setColor(0.27450982f, 0.27450982f, 0.27450982f, 1.0f);
		background.setZIndex(100);

		// Offset by -1920,-1080 and sized 3840x2160, this layer covers the whole screen wherever
		// the panel sits, darkening the board at 0.4 alpha.
		dim = new org.andengine.entity.primitive.Rectangle(-1920, -1080, 3840, 2160, activity.getVertexBufferObjectManager());
		dim.setColor(0, 0, 0, 0.4f);
		dim.setZIndex(90);

		// Extends 28 units past every panel edge and stays transparent; it only carries the frame
		// sprite, and z 95 puts it between the dim layer (90) and the background (100).
		org.andengine.entity.primitive.Rectangle bdrop = new org.andengine.entity.primitive.Rectangle(-28, -28, this.getWidth()+(28*2), this.getHeight()+(28*2), activity.getVertexBufferObjectManager());
		bdrop.setColor(0, 0, 0, 0);

		bdrop.setZIndex(95);
		org.andengine.entity.sprite.Sprite backdrop = activity.tableView.createTrickFrameSprite();
		backdrop.setSize(bdrop.getWidth(), bdrop.getHeight());
		backdrop.setY(12);
		bdrop.attachChild(backdrop);

		this.attachChild(background);
		this.attachChild(dim);
		this.attachChild(bdrop);
		// Applies the z indexes to the three children attached so far; children attached after
		// this draw on top in attach order.
		this.sortChildren();

		org.andengine.entity.primitive.Rectangle titleBackground = new org.andengine.entity.primitive.Rectangle(0, 0, this.getWidth(), 70, activity.getVertexBufferObjectManager());
		titleBackground.setColor(0.9019608f, 0.9019608f, 0.9019608f, 1.0f);

		this.attachChild(titleBackground);
		org.andengine.entity.text.Text title = new org.andengine.entity.text.Text(0, 0, activity.tableView.textFont, activity.getString(R.string.game_history), activity.getVertexBufferObjectManager());
		title.setScale(0.8f);
		title.setColor(0.11764706f, 0.11764706f, 0.11764706f);
		title.setPosition(this.getWidth()/2-title.getWidth()/2, titleBackground.getHeight()/2-title.getHeight()/2);
		this.attachChild(title);

		this.okButton = new LabeledTile(0, 0, activity.getString(R.string.btn_ok), activity);
		this.okButton.moveX(this.getWidth()/2-this.okButton.getWidth()/2);
		this.okButton.moveY(this.getHeight()-this.okButton.getHeight()-40);
		// Centers the button and places its bottom edge 40 units above the panel's bottom edge.
		this.okButton.setPosition(this.getWidth()/2-this.okButton.getWidth()/2, this.getHeight()-this.okButton.getHeight()-40);
		this.attachChild(this.okButton);

		// listArea sits at -60 inside a clip that starts at 150, so it spans 90 to 560 in panel
		// coordinates, and only the part inside the clip's 150 to 600 band is drawn.
		ClipEntity clippedContainer = new ClipEntity(0, 150, this.getWidth(), 450);
		this.listArea = new org.andengine.entity.primitive.Rectangle(0, -60, this.getWidth(), 470, activity.getVertexBufferObjectManager());
		this.listArea.setColor(0.78431374f, 0.78431374f, 0.78431374f, 1.0f);
		this.attachChild(clippedContainer);
		clippedContainer.attachChild(this.listArea);

		// Transparent layer that holds the rows and moves up and down; it starts with height 0,
		// and populateHistory sets its real height.
		this.contentArea = new Rectangle(0, 0, this.listArea.getWidth(), 0, activity.getVertexBufferObjectManager());
		this.contentArea.setAlpha(0);
		this.listArea.attachChild(this.contentArea);

		this.setVisible(false);
		activity.boardScene.attachChild(this);

		this.activity = activity;
		this.scrollDetector = new org.andengine.input.touch.detector.SurfaceScrollDetector(this);

		// Repeats every 1/120 s, which is why updateFrame divides the velocity by 120 to get a
		// per-tick step.
		this.registerUpdateHandler(new org.andengine.engine.handler.timer.TimerHandler(1 / 120f, true, new org.andengine.engine.handler.timer.ITimerCallback()
			{
				@Override
				public void onTimePassed(final org.andengine.engine.handler.timer.TimerHandler pTimerHandler)
				{
					HistoryPanel.this.updateFrame();
				}
			}));
	}

	/**
	 * Ranks below 11 are shown as their number (10 gives "10"), 11 to 14 as the localized jack,
	 * queen, king and ace strings, and any other rank as an empty string.
	 */
	private String cardRankText(final int rank)
	{
		if (rank < 11)
			return Integer.toString(rank);

		switch (rank)
		{
			case 11:
				return activity.getString(R.string.card_jack_char);
			case 12:
				return activity.getString(R.string.card_queen_char);
			case 13:
				return activity.getString(R.string.card_king_char);
			case 14:
				return activity.getString(R.string.card_ace_char);
			default:
				return "";
		}
	}

	// Continues scrolling with decaying velocity after a fling
	private void updateFrame()
	{
		synchronized(this)
		{
			// With no fling in progress nothing runs, so scrollBar is not touched before
			// populateHistory creates it.
			if (this.velocity == 0)
				return;

			// Passing the top snaps to 0 and ends the fling. The next checks stop it below the
			// content's full height, then clamp without stopping to the lowest useful offset. For
			// example, content 1000 and list 470 give -530.
			if (this.scrollOffset > 0)
			{
				this.scrollOffset = 0;
				this.scrollState = 0;
				this.velocity = 0;
				this.lastVelocity = 0;
				this.prevVelocity = 0;
			}
			if (this.scrollOffset < -this.contentArea.getHeight())
			{
				this.scrollOffset = -this.contentArea.getHeight();
				this.scrollState = 0;
				this.velocity = 0;
				this.lastVelocity = 0;
				this.prevVelocity = 0;
			}
			if (this.scrollOffset < -this.contentArea.getHeight()+this.listArea.getHeight())
				this.scrollOffset = -this.contentArea.getHeight()+this.listArea.getHeight();

			// The position is applied before this tick's step, so each step appears on the
			// following tick.
			this.contentArea.setPosition(0, this.scrollOffset);
			// Caps speed at ±15000 units/s (125 per tick) and writes the cap into all three
			// fields, so the next average starts from the capped values.
			if (this.velocity < 0 && this.velocity < -15000)
			{
				this.velocity = -15000;
				this.lastVelocity = -15000;
				this.prevVelocity = -15000;
			}
			if (this.velocity > 0 && this.velocity > 15000)
			{
				this.velocity = 15000;
				this.lastVelocity = 15000;
				this.prevVelocity = 15000;
			}

			// At |velocity| ≤ 120 the step is at most 1 unit, so the fling ends and the state goes
			// back to idle.
			double distance = this.velocity/120;
			if (distance >= -1 && distance <= 1)
			{
				this.scrollState = 0;
				this.velocity = 0;
				this.lastVelocity = 0;
				this.prevVelocity = 0;
				return;
			}

			// A non-finite step is skipped so scrollOffset stays a usable number.
			if (!Double.isNaN(distance) && !Double.isInfinite(distance))
				this.scrollOffset += distance;

			// Loses 4% per tick; after one second of ticks the speed is about 0.96^120 ≈ 0.0075 of
			// its start.
			this.velocity *= 0.96f;

			// moveStep is the bar's free track per percent, and percent is how far the content has
			// scrolled through its range. With list 470, bar 235, content 940 and content Y -235:
			// moveStep 2.35, percent 50, scrollY 117.5.
			float moveStep = (this.listArea.getHeight()-this.scrollBar.getHeight())/100;
			float percent = -this.contentArea.getY()/(this.contentArea.getHeight()-this.listArea.getHeight())*100;

			float scrollY = moveStep * percent;
			if (scrollY > this.listArea.getHeight()-this.scrollBar.getHeight())
				scrollY = this.listArea.getHeight()-this.scrollBar.getHeight();

			// The bar is a child of contentArea, so subtracting the content's Y keeps it fixed
			// over the list before adding its track offset.
			this.scrollBar.setY(-this.contentArea.getY()+scrollY);
		}
	}

	/**
	 * Returns to the board scene and gives the touch listener back to the settings handler;
	 * scrollState is left as it is.
	 */
	public void close()
	{
		activity.showScene(activity.boardScene);
		this.activity.boardScene.setOnSceneTouchListener(this.activity.boardController.settings);
		this.activity.screenState = 3;
		this.setVisible(false);
	}

	/**
	 * This rebuilds the whole list from the game's moves. Detaching and attaching the rows, the
	 * scroll bar and switching the touch listener are done under the engine lock so the update
	 * thread never sees a half-built list.
	 */
	public void populateHistory()
	{
		this.activity.engineLock.lock();
		// This also removes the previous scroll bar, because it is a child of contentArea; a new
		// one is created below.
		this.contentArea.detachChildren();
		this.activity.boardScene.setOnSceneTouchListener(this);

		// Vertical cursor for rows: round headers add 30 before and 90 after, giveaway rows add
		// 80, other known rows add 60, and unknown kinds add nothing.
		float rowPosition = 10;
		int roundNumber = 1;

		for (int i=0;i<this.activity.gameHandler.state.moveLog.size();i++)
		{
			MoveEntry m = this.activity.gameHandler.state.moveLog.get(i);

			// Round headers are numbered from 1 in log order; types 1 and 2 add a localized name,
			// and any other positive type shows only the number.
			if (m.roundType > 0)
			{
				rowPosition += 30;
				String text = roundNumber+". ";
				roundNumber++;
				switch (m.roundType)
				{
					case 1:
						text += this.activity.getString(R.string.round_type_normal);
						break;
					case 2:
						text += this.activity.getString(R.string.round_type_golden);
						break;
				}

				org.andengine.entity.text.Text moveLabel = new org.andengine.entity.text.Text(10, rowPosition, this.activity.tableView.textFont, text, this.activity.getVertexBufferObjectManager());
				moveLabel.setColor(0, 0, 0);
				this.contentArea.attachChild(moveLabel);
				rowPosition += 90;
				continue;
			}

			switch (m.kind)
			{
				case 3:
					// Declared inside the switch, this variable is also in scope for cases 2 and
					// 1, which assign it before use. Each card is a rank text followed by its suit
					// sprite, with the next card 40 units after the sprite.
					float distance = 10;

					for (int c=0;c<m.trick.length;c++)
					{
						org.andengine.entity.text.Text text = new org.andengine.entity.text.Text(distance, rowPosition, this.activity.tableView.textFont, cardRankText(m.trick[c].rank), this.activity.getVertexBufferObjectManager());
						// Suits other than 2 and 4 are drawn red.
						if (m.trick[c].suit != 2 && m.trick[c].suit != 4)
							text.setColor(0.8627451f, 0, 0);
						else
							text.setColor(0, 0, 0);

						text.setScale(0.8f);
						this.contentArea.attachChild(text);

						org.andengine.entity.sprite.Sprite sprite = this.activity.tableView.createRankSprite(m.trick[c].suit);
						// The sprite starts 10 units after the text's scaled width; the cursor
						// then advances by the sprite's unscaled width.
						sprite.setPosition(text.getX()+text.getWidthScaled()+10, rowPosition);
						sprite.setScale(0.8f);
						this.contentArea.attachChild(sprite);

						distance = sprite.getX()+sprite.getWidth()+40;
					}

					// The arrow and padded player name start 25 units left of the cursor, after
					// the last card.
					org.andengine.entity.text.Text winner = new org.andengine.entity.text.Text(distance-25, rowPosition, this.activity.tableView.textFont, "→            "+this.activity.gameHandler.state.getDisplayName(m.player, false, this.activity), this.activity.getVertexBufferObjectManager());
					winner.setScale(0.8f);
					winner.setColor(0, 0, 0);
					this.contentArea.attachChild(winner);

					break;
				case 2:
					org.andengine.entity.text.Text giveawayLabel = new org.andengine.entity.text.Text(10, rowPosition, this.activity.tableView.textFont, this.activity.getString(R.string.giveaway)+": ", this.activity.getVertexBufferObjectManager());
					giveawayLabel.setScale(0.8f);
					giveawayLabel.setColor(0, 0, 0);
					// Scaling shrinks the label around its center, so x moves left by half the
					// shrink to keep the visible left edge at 10. For example, width 200 scaled to
					// 160 gives a shift of 20, x -10 and a visible left edge of 10.
					giveawayLabel.setX(giveawayLabel.getX()-(giveawayLabel.getWidth()-giveawayLabel.getWidthScaled())/2);
					this.contentArea.attachChild(giveawayLabel);

					// Cards begin 50 units after the label's visible width.
					distance = giveawayLabel.getWidthScaled()+40+10;

					for (int n=0;n<m.giveaway.length;n++)
					{
						org.andengine.entity.text.Text text = new org.andengine.entity.text.Text(distance, rowPosition, this.activity.tableView.textFont, cardRankText(m.giveaway[n].rank), this.activity.getVertexBufferObjectManager());
						if (m.giveaway[n].suit != 2 && m.giveaway[n].suit != 4)
							text.setColor(0.8627451f, 0, 0);
						else
							text.setColor(0, 0, 0);

						text.setScale(0.8f);
						this.contentArea.attachChild(text);

						org.andengine.entity.sprite.Sprite sprite = this.activity.tableView.createRankSprite(m.giveaway[n].suit);
						sprite.setPosition(text.getX()+text.getWidthScaled()+10, rowPosition);
						sprite.setScale(0.8f);
						this.contentArea.attachChild(sprite);

						distance = sprite.getX()+sprite.getWidth()+40;
					}
					// Giveaway rows take 80 units, and continue skips the shared 60-unit advance.
					rowPosition += 80;
					continue;
				// Same card layout as a trick, preceded by a label and followed by the player's
				// name.
				case 1:
					org.andengine.entity.text.Text talonLabel = new org.andengine.entity.text.Text(10, rowPosition, this.activity.tableView.textFont, this.activity.getString(R.string.talon)+": ", this.activity.getVertexBufferObjectManager());
					talonLabel.setScale(0.8f);
					talonLabel.setColor(0, 0, 0);
					talonLabel.setX(talonLabel.getX()-(talonLabel.getWidth()-talonLabel.getWidthScaled())/2);
					this.contentArea.attachChild(talonLabel);

					distance = talonLabel.getWidthScaled()+40+10;

					for (int n=0;n<m.talon.length;n++)
					{
						org.andengine.entity.text.Text text = new org.andengine.entity.text.Text(distance, rowPosition, this.activity.tableView.textFont, cardRankText(m.talon[n].rank), this.activity.getVertexBufferObjectManager());
						if (m.talon[n].suit != 2 && m.talon[n].suit != 4)
							text.setColor(0.8627451f, 0, 0);
						else
							text.setColor(0, 0, 0);

						text.setScale(0.8f);
						this.contentArea.attachChild(text);

						org.andengine.entity.sprite.Sprite sprite = this.activity.tableView.createRankSprite(m.talon[n].suit);
						sprite.setPosition(text.getX()+text.getWidthScaled()+10, rowPosition);
						sprite.setScale(0.8f);
						this.contentArea.attachChild(sprite);

						distance = sprite.getX()+sprite.getWidth()+40;
					}

					org.andengine.entity.text.Text winner2 = new org.andengine.entity.text.Text(distance-25, rowPosition, this.activity.tableView.textFont, "→            "+this.activity.gameHandler.state.getDisplayName(m.player, false, this.activity), this.activity.getVertexBufferObjectManager());
					winner2.setScale(0.8f);
					winner2.setColor(0, 0, 0);
					this.contentArea.attachChild(winner2);

					break;
				case 5:
					org.andengine.entity.text.Text trumpLabel = new org.andengine.entity.text.Text(10, rowPosition, this.activity.tableView.textFont, this.activity.gameHandler.state.getDisplayName(m.player, false, this.activity)+":  "+this.activity.getString(R.string.sets_new_trump), this.activity.getVertexBufferObjectManager());
					trumpLabel.setColor(0, 0, 0);
					trumpLabel.setScale(0.8f);
					trumpLabel.setX(trumpLabel.getX()-(trumpLabel.getWidth()-trumpLabel.getWidthScaled())/2);
					this.contentArea.attachChild(trumpLabel);

					org.andengine.entity.sprite.Sprite tsp = this.activity.tableView.createRankSprite(m.trump);
					// Lands on the scaled label's right edge. With width 200 scaled to 160: x =
					// -10 + 200 - 20 = 170 = 10 + 160.
					tsp.setPosition(trumpLabel.getX()+trumpLabel.getWidth()-(trumpLabel.getWidth()-trumpLabel.getWidthScaled())/2, rowPosition);
					tsp.setScale(0.8f);
					this.contentArea.attachChild(tsp);

					break;
				case 6:
					org.andengine.entity.text.Text redistributeLabel = new org.andengine.entity.text.Text(10, rowPosition, this.activity.tableView.textFont, this.activity.getString(R.string.distribute), this.activity.getVertexBufferObjectManager());
					redistributeLabel.setColor(0, 0, 0);
					redistributeLabel.setScale(0.8f);
					redistributeLabel.setX(redistributeLabel.getX()-(redistributeLabel.getWidth()-redistributeLabel.getWidthScaled())/2);
					this.contentArea.attachChild(redistributeLabel);
					break;
				case 7:
					org.andengine.entity.text.Text reshuffleLabel = new org.andengine.entity.text.Text(10, rowPosition, this.activity.tableView.textFont, this.activity.getString(R.string.reshuffle), this.activity.getVertexBufferObjectManager());
					reshuffleLabel.setColor(0, 0, 0);
					reshuffleLabel.setScale(0.8f);
					reshuffleLabel.setX(reshuffleLabel.getX()-(reshuffleLabel.getWidth()-reshuffleLabel.getWidthScaled())/2);
					this.contentArea.attachChild(reshuffleLabel);
					break;
				case 8:
					org.andengine.entity.text.Text marriageLabel = new org.andengine.entity.text.Text(10, rowPosition, this.activity.tableView.textFont, this.activity.gameHandler.state.getDisplayName(m.player, false, this.activity)+":  "+this.activity.getString(R.string.hides), this.activity.getVertexBufferObjectManager());
					marriageLabel.setColor(0, 0, 0);
					marriageLabel.setScale(0.8f);
					marriageLabel.setX(marriageLabel.getX()-(marriageLabel.getWidth()-marriageLabel.getWidthScaled())/2);
					this.contentArea.attachChild(marriageLabel);
					break;
				case 9:
					org.andengine.entity.text.Text unmarriageLabel = new org.andengine.entity.text.Text(10, rowPosition, this.activity.tableView.textFont, this.activity.gameHandler.state.getDisplayName(m.player, false, this.activity)+":  "+this.activity.getString(R.string.unhides), this.activity.getVertexBufferObjectManager());
					unmarriageLabel.setColor(0, 0, 0);
					unmarriageLabel.setScale(0.8f);
					unmarriageLabel.setX(unmarriageLabel.getX()-(unmarriageLabel.getWidth()-unmarriageLabel.getWidthScaled())/2);
					this.contentArea.attachChild(unmarriageLabel);
					break;
				// Unknown kinds draw nothing and do not move the cursor.
				default:
					continue;
			}

			rowPosition += 60;
		}

		// Adds a 30-unit bottom margin below the last row.
		this.contentArea.setHeight(rowPosition+30);
		// A 20-unit-wide bar along the list's right edge, starting at full list height.
		this.scrollBar = new Rectangle(this.listArea.getWidth()-20, 0, 20, this.listArea.getHeight(), this.activity.getVertexBufferObjectManager());
		this.scrollBar.setColor(1, 206f/255f, 75f/255f, 0.6f);

		// When the content fits, the bar is hidden, and onScroll and onScrollFinished then return
		// early, so the list stays put.
		if (this.contentArea.getHeight() < this.listArea.getHeight())
		{
			this.scrollBar.setVisible(false);
		}
		else
		{
			// The bar's height is proportional to the part of the content that is visible: list
			// 470 and content 940 give 50% and a height of 235.
			float percent = this.listArea.getHeight()/contentArea.getHeight()*100;
			this.scrollBar.setVisible(true);
			this.scrollBar.setHeight(this.listArea.getHeight()/100*percent);
		}

		this.contentArea.attachChild(this.scrollBar);
		// After the unlock, the panel is shown at the top with scrolling enabled, and screenState
		// 16 marks the history screen as active.
		this.activity.engineLock.unlock();
		this.setVisible(true);
		this.scrollState = 0;
		this.scrollOffset = 0;
		this.contentArea.setY(0);
		this.activity.screenState = 16;
	}

	@Override
	public boolean onSceneTouchEvent(org.andengine.entity.scene.Scene pScene, org.andengine.input.touch.TouchEvent pSceneTouchEvent)
	{
		// Until populateHistory has run, every touch is consumed and ignored.
		if (this.scrollState == 3)
			return true;
		
		// A touch during a fling stops it and is consumed, so that touch neither scrolls nor
		// presses OK.
		if (this.scrollState == 2)
		{
			this.velocity = 0;
			this.lastVelocity = 0;
			this.prevVelocity = 0;
			this.scrollState = 0;
			return true;
		}

		// Converts scene coordinates into panel-local ones for the hit tests below.
		float x = pSceneTouchEvent.getX()-this.getX();
		float y = pSceneTouchEvent.getY()-this.getY();

		// Only touches inside listArea's rectangle, including the clip container's offset (150 -
		// 60 = 90 at the top), reach the scroll detector.
		if (x >= this.listArea.getX() && y >= this.listArea.getParent().getY()+this.listArea.getY() && x <= this.listArea.getX()+this.listArea.getWidth() && y <= this.listArea.getParent().getY()+this.listArea.getY()+this.listArea.getHeight())
			this.scrollDetector.onTouchEvent(pSceneTouchEvent);

		// A down event on OK calls setLit(false), vibrates for 50 ms, and does not close the panel
		// yet.
		if (pSceneTouchEvent.isActionDown() && this.okButton.isVisible() && x >= this.okButton.getX() && y >= this.okButton.getY() && x <= this.okButton.getX()+this.okButton.getWidth() && y <= this.okButton.getY()+this.okButton.getHeight())
		{
			this.okButton.setLit(false);
			this.activity.hapticFeedback.vibrate(50);
			return true;
		}
		
		// Any up event, wherever it lands, relights the button and plays sound 1; the panel closes
		// only if the up event lands on the button.
		if (pSceneTouchEvent.isActionUp())
		{
			this.okButton.setLit(true);
			this.activity.soundManager.playSound(1);
			if (this.okButton.isVisible() && x >= this.okButton.getX() && y >= this.okButton.getY() && x <= this.okButton.getX()+this.okButton.getWidth() && y <= this.okButton.getY()+this.okButton.getHeight())
			{
				this.close();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onScroll(org.andengine.input.touch.detector.ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY)
	{
		// The distance is summed even when the bar is hidden, although onScrollFinished then
		// ignores it.
		this.scrollState = 1;
		this.scrollDistance += pDistanceY;
		if (!this.scrollBar.isVisible())
			return;

		// Converts screen pixels to 1080-high design units; on a 720-pixel-high display, a
		// 10-pixel drag moves the content 15 units.
		float targetY = this.contentArea.getY()+(pDistanceY*1080/this.activity.displayMetrics.heightPixels);
		
		// Keeps the content between the top (0) and the bottom (-(content - list)).
		if (targetY > 0)
			targetY = 0f;
		if (targetY < -this.contentArea.getHeight()+this.listArea.getHeight())
			targetY = -this.contentArea.getHeight()+this.listArea.getHeight();

		this.contentArea.setY(targetY);

		float moveStep = (this.listArea.getHeight()-this.scrollBar.getHeight())/100;
		float percent = -this.contentArea.getY()/(this.contentArea.getHeight()-this.listArea.getHeight())*100;
		float scrollY = moveStep * percent;
		if (scrollY > this.listArea.getHeight()-this.scrollBar.getHeight())
			scrollY = this.listArea.getHeight()-this.scrollBar.getHeight();

		this.scrollBar.setY(-this.contentArea.getY()+scrollY);
		// Keeps scrollOffset in step with the drag so a following fling starts from here.
		this.scrollOffset = targetY;
	}

	@Override
	public void onScrollFinished(org.andengine.input.touch.detector.ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY)
	{
		// A zero period would divide by zero below, so no fling starts.
		long period = System.currentTimeMillis() - this.scrollStartTime;
		if (period == 0)
			return;
		if (!this.scrollBar.isVisible())
			return;

		// Fling velocity averaged over the last three gestures
		this.velocity = (this.prevVelocity+this.lastVelocity+((double)this.scrollDistance/period*1000*1080/this.activity.displayMetrics.heightPixels))/3;
		// Example: 300 pixels in 150 ms on a 1080-pixel display is 2000 units/s; with both earlier
		// values at 0 the velocity becomes 667. The history then shifts for the next gesture.
		this.prevVelocity = this.lastVelocity;
		this.lastVelocity = this.velocity;

		this.scrollStartTime = System.currentTimeMillis();
		// State 2 lets updateFrame run the fling and makes the next touch stop it.
		this.scrollState = 2;
	}

	@Override
	public void onScrollStarted(org.andengine.input.touch.detector.ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY)
	{
		// Resets the timer and distance so each gesture's speed counts only its own movement.
		this.scrollStartTime = System.currentTimeMillis();
		this.scrollDistance = 0;
		this.scrollState = 1;
	}
}
