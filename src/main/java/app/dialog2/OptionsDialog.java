/*
 * A modal editor for one boolean option with an optional integer value. The caller passes the key,
 * texts, current state, bounds, step and a callback to show, which fills the widgets and routes
 * scene touches here. Down events record which control was hit in pressedId, and releases act on
 * it. A repeating 0.1 s timer calls tickHold, so holding + or - keeps stepping after half a
 * second. Save writes the flag, and the value when enabled, to SharedPreferences and
 * activity.preferences, notifies the callback and closes. Cancel only closes.
 */
package app.dialog2;

import android.preference.PreferenceManager;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;

import app.widget.LabeledTile;
import app.widget.PressableButton;
import app.ui.AdvCheckBoxItem;
import ru.rh1.thousand.MainActivity;
import ru.rh1.thousand.R;

public class OptionsDialog extends Rectangle implements IOnSceneTouchListener {
    private final MainActivity activity;
    private String key;
    private boolean enabled;
    /**
     * The four number fields are null until the first show. The comparisons auto-unbox them, and
     * tickHold only reaches them once pressedId is 2 or 3.
     */
    private Integer value;
    private Integer minValue;
    private Integer maxValue;
    private Integer step;
    /**
     * Time in ms of the last down on + or -; reset to 0 on every release.
     */
    private long holdStartTime;
    /**
     * 1 toggle, 2 minus, 3 plus, 4 save, 5 cancel, null none.
     */
    private Integer pressedId;
    private AdvCheckBoxItem callback;

    private final Text titleText;
    private final Sprite toggleOnSprite;
    private final Sprite toggleOffSprite;
    private final Text descriptionText;
    private final PressableButton incrementButton;
    private final PressableButton decrementButton;
    private final Text valueText;
    private final LabeledTile saveButton;
    private final LabeledTile cancelButton;

    public OptionsDialog(final MainActivity activity) {
        // Fixed at 560,260 with size 800x590.
        super(1680/3f, 780/3f, 2400/3f, 1770/3f, activity.getVertexBufferObjectManager());
        this.activity = activity;

        setVisible(false);
        setZIndex(100);
        setColor(0, 0, 0, 1);

        Rectangle body= new Rectangle(0, 0, getWidth(), getHeight(), activity.getVertexBufferObjectManager());
        body.setColor(0.274509804f, 0.274509804f, 0.274509804f, 1);
        body.setZIndex(100);

        // Dims the whole screen behind the dialog
        Rectangle dim= new Rectangle(-1920, -1080, 7680/2, 4320/2, activity.getVertexBufferObjectManager());
        dim.setColor(0,0,0,0.4f);
        dim.setZIndex(90);
        Rectangle shadow= new Rectangle(-84/3f, -84/3f, getWidth() +168/3f, getHeight() +168/3f, activity.getVertexBufferObjectManager());
        shadow.setColor(0,0,0,0);
        shadow.setZIndex(95);
        Sprite shadowSprite= activity.tableView.createTrickFrameSprite();
        shadowSprite.setSize(shadow.getWidth(), shadow.getHeight());
        shadowSprite.setY(36/3f);
        shadow.attachChild(shadowSprite);
        attachChild(body);
        attachChild(dim);
        attachChild(shadow);
        sortChildren();
        Rectangle header= new Rectangle(0,0, getWidth(), 210/3f, activity.getVertexBufferObjectManager());
        header.setColor(230/255f, 230/255f, 230/255f, 1);
        attachChild(header);

        // An AndEngine Text sizes its character buffer from its initial string, so this blank
        // string sets how long a title setText can accept.
        titleText= new Text(0, 0, activity.tableView.textFont ,"                                                                            ", activity.getVertexBufferObjectManager());
        titleText.setColor(30/255f, 30/255f, 30/255f);
        titleText.setScale(.8f);
        titleText.setPosition(header.getWidth()/2-titleText.getWidth()/2, header.getHeight()/2-titleText.getHeight()/2);
        attachChild(titleText);

        // The on and off sprites share one position, and setToggleState keeps exactly one of them
        // visible.
        toggleOnSprite= activity.tableView.createTableSprite(true);
        toggleOnSprite.setPosition(90/3f, 300/3f);
        attachChild(toggleOnSprite);

        toggleOffSprite= activity.tableView.createTableSprite(false);
        toggleOffSprite.setPosition(90/3f, 300/3f);
        attachChild(toggleOffSprite);

        descriptionText= new Text(toggleOnSprite.getX()+toggleOnSprite.getWidth() +60/3f, 309/3f, activity.tableView.textFont,"                                                                            ", activity.getVertexBufferObjectManager());
        descriptionText.setScale(.8f);
        descriptionText.setAutoWrap(AutoWrap.WORDS);
        descriptionText.setAutoWrapWidth(getWidth() - 180/3f);
        attachChild(descriptionText);

        // The + button sits 180 right of centre (x = 580), and - mirrors it on the left.
        incrementButton= new PressableButton(getWidth()/2 + 540/3f, toggleOnSprite.getY()+toggleOnSprite.getHeight() +315/3f, "+", activity);
        attachChild(incrementButton);

        decrementButton= new PressableButton(getWidth()/2 - incrementButton.getWidth() -540/3f, incrementButton.getY(), "-", activity);
        attachChild(decrementButton);

        // "XXXX" reserves buffer room for four characters of value text.
        valueText= new Text(0, incrementButton.getY() -30/3f, activity.tableView.textFont,"XXXX", activity.getVertexBufferObjectManager());
        attachChild(valueText);

        cancelButton= new LabeledTile(0,0, activity.getString(R.string.btn_cancel), activity);
        cancelButton.moveX(getWidth()/2 -cancelButton.getWidth() -45/3f);
        cancelButton.moveY(getHeight() -cancelButton.getHeight() -90/3f);
        attachChild(cancelButton);

        saveButton= new LabeledTile(getWidth()/2 +45/3f, cancelButton.getY(), activity.getString(R.string.btn_save),activity);
        attachChild(saveButton);

        // Fires every 0.1 s, so a held button past 500 ms steps about ten times per second.
        registerUpdateHandler(new TimerHandler(0.1f, true, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                tickHold();
            }
        }));
    }

    /**
     * Each hit area is padded by 40 units on every side. The Cancel and Save areas overlap for x
     * 375..425, because Cancel ends at 385 and Save starts at 415. A down there matches both, and
     * Cancel, tested last, wins.
     */
    private boolean isTouchOnCancel(float x, float y) {
        return x >= cancelButton.getX() -120/3f && y >= cancelButton.getY() -120/3f && x <= cancelButton.getX() + cancelButton.getWidth() +120/3f && y <= cancelButton.getY()+cancelButton.getHeight() + 120/3f;
    }

    private boolean isTouchOnDecrement(float x, float y) {
        return x >= decrementButton.getX() -120/3f && y >= decrementButton.getY() -120/3f && x <= decrementButton.getX() + decrementButton.getWidth() +120/3f && y <= decrementButton.getY()+decrementButton.getHeight() + 120/3f;
    }

    private boolean isTouchOnIncrement(float x, float y) {
        return x >= incrementButton.getX() -120/3f && y >= incrementButton.getY() -120/3f && x <= incrementButton.getX() + incrementButton.getWidth() +120/3f && y <= incrementButton.getY()+incrementButton.getHeight() + 120/3f;
    }

    private boolean isTouchOnSave(float x, float y) {
        return x >= saveButton.getX() -120/3f && y >= saveButton.getY() -120/3f && x <= saveButton.getX() + saveButton.getWidth() +120/3f && y <= saveButton.getY()+saveButton.getHeight() + 120/3f;
    }

    /**
     * Tests y only, so the whole row across the dialog toggles. The padding is 20 units, half the
     * other controls' padding.
     */
    private boolean isTouchOnToggle(float y) {
        return y >= toggleOnSprite.getY() -120/3f/2 && y <= toggleOnSprite.getY()+toggleOnSprite.getHeight() + 120/3f/2;
    }

    // Keeps stepping the value while + or - is held for longer than half a second
    private void tickHold() {
        // After a release holdStartTime is 0, so this test passes. Stepping stops only because the
        // release clears pressedId.
        if (System.currentTimeMillis() - holdStartTime > 500) {
            // A step that does not divide the range stops at minValue or maxValue. For example,
            // min 0, step 3, value 2 goes to 0.
            if (pressedId != null && pressedId == 2 && value > minValue) {
                value = Math.max(minValue, value - step);
                showValue(value);
            }
            if (pressedId != null && pressedId == 3 && value < maxValue) {
                value = Math.min(maxValue, value + step);
                showValue(value);
            }
        }
    }

    private void setToggleState(boolean enabled) {
        toggleOnSprite.setVisible(enabled);
        toggleOffSprite.setVisible(!enabled);
    }

    /**
     * Re-centres on every update, since the width changes with the number of digits.
     */
    private void showValue(Integer value) {
        valueText.setText(String.valueOf(value));
        valueText.setX(getWidth()/2 - valueText.getWidth()/2);
    }

    /**
     * Nothing is persisted here, so Cancel discards any toggle or value changes made in the
     * dialog.
     */
    public void close() {
        setVisible(false);
        activity.screenState= 4;
        activity.boardScene.setOnSceneTouchListener(activity.boardController.agreements);
    }

    /**
     * Swaps the touch listener first. A null value is replaced by defaultValue before it is shown
     * and stored.
     */
    public void show(String key, AdvCheckBoxItem callback, String title, String description, boolean enabled, Integer value, Integer minValue, Integer maxValue, Integer step, Integer defaultValue) {
        activity.boardScene.setOnSceneTouchListener(this);

        titleText.setText(title);
        titleText.setPosition(getWidth()/2 -titleText.getWidth()/2, 105/3f -titleText.getHeight()/2);

        descriptionText.setText(description);
        // The 0.8 scale shrinks around the centre, so the text shifts left by half the width lost.
        // For example, an unscaled width of 500 scales to 400, a shift of 50, which puts the
        // visible left edge 20 right of the toggle.
        descriptionText.setX(toggleOnSprite.getX()+toggleOnSprite.getWidth() +60/3f -(descriptionText.getWidth() -descriptionText.getWidthScaled())/2);
        // Text taller than 59 units moves up to y = 77; shorter text sits at 103.
        if (descriptionText.getHeight() > 177/3f) {
            descriptionText.setY(231/3f);
        } else {
            descriptionText.setY(309/3f);
        }

        setToggleState(enabled);

        value = value != null ? value : defaultValue;
        showValue(value);

        setVisible(true);

        this.value = value;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.step = step;
        this.enabled = enabled;
        this.key = key;
        this.callback= callback;
    }

    @Override
    public boolean onSceneTouchEvent(Scene scene, TouchEvent event) {
        float x = event.getX() - getX() - activity.resolutionPolicy.getOffsetX();
        float y = event.getY() - getY() - activity.resolutionPolicy.getOffsetY();

        // The checks run in order, and a later match overwrites pressedId.
        if (event.isActionDown()) {
            if (isTouchOnToggle(y)) {
                pressedId = 1;
                activity.hapticFeedback.vibrate(50);
            }
            if (isTouchOnDecrement(x, y)) {
                pressedId = 2;
                decrementButton.setPressed(false);
                // Only + and - start the hold timer.
                holdStartTime = System.currentTimeMillis();
                activity.hapticFeedback.vibrate(50);
            }
            if (isTouchOnIncrement(x, y)) {
                pressedId = 3;
                incrementButton.setPressed(false);
                holdStartTime = System.currentTimeMillis();
                activity.hapticFeedback.vibrate(50);
            }
            if (isTouchOnSave(x, y)) {
                pressedId = 4;
                saveButton.setLit(false);
                activity.hapticFeedback.vibrate(50);
            }
            if (isTouchOnCancel(x, y)) {
                pressedId = 5;
                cancelButton.setLit(false);
                activity.hapticFeedback.vibrate(50);
            }
        }

        if (event.isActionUp()) {
            // A hold that has been repeating already stepped the value; the release adds no step.
            boolean repeated = System.currentTimeMillis() - holdStartTime > 500;
            // Resetting to 0 means the next release with no new press on + or - counts as
            // repeated. Only toggle, save and cancel, which ignore it, can follow.
            holdStartTime = 0;
            decrementButton.setPressed(true);
            incrementButton.setPressed(true);
            saveButton.setLit(true);
            cancelButton.setLit(true);
            // A release with nothing pressed is just consumed.
            if (pressedId == null) {
                pressedId = null;
                return true;
            }
            if (pressedId == 1 && isTouchOnToggle(y)) {
                enabled= !enabled;
                setToggleState(enabled);
            }
            // A tap shorter than 500 ms steps exactly once, on release. For example, value 5, step
            // 2 and max 6 gives 6 on a + tap.
            if (pressedId == 2 && isTouchOnDecrement(x, y) && value > minValue && !repeated) {
                value = Math.max(minValue, value - step);
                showValue(value);
            }
            if (pressedId == 3 && isTouchOnIncrement(x, y) && value < maxValue && !repeated) {
                value = Math.min(maxValue, value + step);
                showValue(value);
            }
            if (pressedId == 4 && isTouchOnSave(x, y)) {
                // The value is stored only when the option is enabled. When disabled, the results
                // helper gets null under key+"_value", which readers take as the option being off.
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(key, enabled).apply();
                activity.preferences.setFlag(key, enabled);
                if (enabled) {
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(key + "_value", value).apply();
                    activity.preferences.setInteger(key +"_value", value);
                } else {
                    activity.preferences.setInteger(key +"_value", null);
                }
                // The callback receives the current value even when the option is disabled.
                callback.updateValue(enabled, value);
                // Sets pendingStart on the agreements controller before handing touches back to
                // it.
                activity.boardController.agreements.pendingStart = true;
                close();
            }
            if (pressedId == 5 && isTouchOnCancel(x, y)) {
                close();
            }
            // Clearing pressedId here also stops tickHold from stepping further.
            pressedId = null;
            return true;
        }

        // Moves and other actions are not consumed here.
        return false;
    }
}
