package app.widget;

import android.os.Handler;
import android.os.Looper;

import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.PathModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

import ru.rh1.thousand.MainActivity;

public class MessageBanner extends Rectangle {
	/*
	 * Banner that slides in from above with a message and fades out after 1.5 seconds;
	 * the remaining values are passed on to the game state.
	 */

	private final Sprite ribbonSprite;
	private final Rectangle panel;
	private final Text messageText;
	private final MainActivity activity;
	private final Handler fadeHandler = new Handler(Looper.getMainLooper());

	//-------------------------------------------------------------------------------------------------

	public MessageBanner(MainActivity activity) {
		super(0, 50 + activity.resolutionPolicy.getTop(), 1920,120, activity.getVertexBufferObjectManager());
		this.setColor(1,1,1,0);
		this.panel = new Rectangle(0,0, this.getWidth(),this.getHeight(), activity.getVertexBufferObjectManager());
		this.panel.setColor(0.3137255f, 0.3137255f, 0.3137255f, 0.9f);

		this.ribbonSprite = activity.tableView.createTrickFrameSprite();
		this.ribbonSprite.setHeight(134);

		// This long blank string sizes the text buffer, so a message longer than it may not fit.
		this.messageText = new Text(0,0, activity.tableView.textFont, "                                                                                ", activity.getVertexBufferObjectManager());
		this.messageText.setScale(0.9f);
		// These are GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA, which give standard alpha blending
		// for the faded text.
		this.messageText.setBlendFunction(770, 771);
		this.panel.attachChild(this.messageText);

		this.attachChild(this.ribbonSprite);
		this.attachChild(this.panel);

		this.setZIndex(15);
		this.setVisible(false); //made visible by show()
		this.activity = activity;
	}

	//-------------------------------------------------------------------------------------------------

	private void fadeOut() {
		// The ribbon fades over 0.8 seconds, twice as long as the panel and the text.
		this.ribbonSprite.registerEntityModifier(new FadeOutModifier(0.8f));
		this.panel.registerEntityModifier(new FadeOutModifier(0.4f));
		this.messageText.registerEntityModifier(new FadeOutModifier(0.4f));
	}

	public void clearAnimations() {
		try {
			//remove animations over children
			if (this.ribbonSprite != null) {
				this.ribbonSprite.clearEntityModifiers();
				this.ribbonSprite.clearUpdateHandlers();
				this.ribbonSprite.setAlpha(0);
			}
			if (this.panel != null) {
				this.panel.clearEntityModifiers();
				this.panel.clearUpdateHandlers();
				this.panel.setAlpha(0);
			}
			if (this.messageText != null) {
				this.messageText.clearEntityModifiers();
				this.messageText.clearUpdateHandlers();
				this.messageText.setAlpha(0);
			}
		} catch (Exception ioe) {
		}
	}

	public void show(String caption, String event, int val1, int val2, int val3, int delayMillis) {
		//compute panel width, set message text
		this.messageText.setText(caption);
		this.panel.setWidth(this.messageText.getWidth() + 80);
		this.messageText.setPosition(this.panel.getWidth() / 2 - this.messageText.getWidth() / 2, this.panel.getHeight() / 2 - this.messageText.getHeight() / 2);
		// The panel is centred on x 960, the middle of the 1920-wide banner. The ribbon is matched
		// to its span.
		this.panel.setX(960 - this.panel.getWidth() / 2);
		this.ribbonSprite.setX(this.panel.getX());
		this.ribbonSprite.setWidth(this.panel.getWidth());
		this.setVisible(true);

		//reset some effects
		this.panel.setAlpha(0);
		this.ribbonSprite.setAlpha(0);
		this.messageText.setAlpha(0);

		//animate into view
		PathModifier.Path path = new PathModifier.Path(2);
		// The slide starts at y -120, which is the banner height, so it begins just off the top
		// edge, and ends at the banner's place from the constructor, even when a slide is cut off.
		path.to(getX(), -120);
		path.to(getX(), 50 + this.activity.resolutionPolicy.getTop());

		// Clearing modifiers first stops a previous slide or fade from fighting the new one when
		// show() is called again quickly.
		this.clearEntityModifiers();
		this.ribbonSprite.clearEntityModifiers();
		this.panel.clearEntityModifiers();
		this.messageText.clearEntityModifiers();

		try {
			registerEntityModifier(new PathModifier(0.2f, path));
			this.ribbonSprite.registerEntityModifier(new FadeInModifier(0.8f));
			this.panel.registerEntityModifier(new FadeInModifier(0.4f));
			this.messageText.registerEntityModifier(new FadeInModifier(0.4f));
		} catch (Exception ex) {}

		//fade out after 1.5 seconds; a fade-out still pending from an earlier show is dropped
		this.fadeHandler.removeCallbacksAndMessages(null);
		this.fadeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MessageBanner.this.fadeOut();
			}
		}, 1500);

		//hand the remaining values to the game state
		this.activity.gameHandler.sendDelayedMessage(event, val1, val2, val3, delayMillis);
	}
}
