package ru.rh1.thousand;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.Text;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs MainActivity on Robolectric as an installed app runs: the package has a signing
 * certificate, the screen is 1920x1080 landscape (the qualifiers of the caller's @Config), and
 * time passes only as the main looper is run.
 */
public final class GameHost {
    /** The screen that the callers' @Config gives: its pixels match the 1920x1080 camera. */
    public static final String SCREEN = "w1920dp-h1080dp-land-mdpi";

    public final ActivityController<MainActivity> controller;
    public MainActivity activity;

    public GameHost() {
        // The certificate has to be set on the package before the activity is built below, so the
        // activity already sees it when it is created.
        String name = RuntimeEnvironment.getApplication().getPackageName();
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(name);
        // Any certificate: an installed app is always signed with one.
        info.signatures = new Signature[] {new Signature("ru.rh1.thousand local build".getBytes())};
        // setup() takes the activity through create, start and resume, so it is on screen when the
        // constructor returns.
        this.controller = Robolectric.buildActivity(MainActivity.class).setup();
        this.activity = this.controller.get();
    }

    /** Runs the main looper for that many seconds of game time. */
    public void idle(double seconds) {
        // Moves the main looper's clock forward and runs what falls due on the way. The time is
        // rounded to whole milliseconds: 0.3 gives 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.round(seconds * 1000)));
    }

    /** A touch down and up at that pixel of the activity's view. */
    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Sends one touch of the given MotionEvent action and then runs the main looper without moving
     * its clock. x and y are pixels of the view the activity set as its content.
     */
    public void touch(int action, float x, float y) {
        View view = ((ViewGroup) this.activity.findViewById(android.R.id.content)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Runs what the touch posted. Game time does not pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void back() {
        // Sends both the down and the up, then runs the looper so the key has taken effect before
        // the caller goes on.
        this.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        this.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The texts visible in the current scene, each as "text" (x, y) with its place on the screen.
     * A copy drawn a few pixels off the same text (a shadow) is left out.
     */
    public List<String> texts() {
        List<String> found = new ArrayList<>();
        for (Object[] text : visibleTexts()) {
            // Newlines are written as a backslash and n, so each entry stays on one line. For
            // example, text "A\nB" at (100.4, 200.6) reads "A\nB" (100, 201) with the quotes and
            // the backslash.
            found.add("\"" + ((String) text[0]).replace("\n", "\\n") + "\" (" + Math.round((float) text[1]) + ", " + Math.round((float) text[2]) + ")");
        }
        return found;
    }

    /** Taps the middle of the topmost visible text that reads so; false when none shows. */
    public boolean tapText(String label) {
        // The last match is kept: it is drawn last, so it lies on top.
        Object[] hit = null;
        for (Object[] text : visibleTexts()) {
            if (text[0].equals(label)) {
                hit = text;
            }
        }
        if (hit != null) {
            // Middle of the text: x plus half its width, y plus half its height.
            tap((float) hit[1] + (float) hit[3] / 2, (float) hit[2] + (float) hit[4] / 2);
        }
        return hit != null;
    }

    /** Text, x, y, width and height of each visible text, in drawing order. */
    private List<Object[]> visibleTexts() {
        List<Object[]> found = new ArrayList<>();
        Scene scene = this.activity.getEngine().getScene();
        if (scene != null) {
            // Walks the tree from the scene, whose own place starts at 0, 0.
            collect(scene, 0, 0, found);
        }
        return found;
    }

    /**
     * Adds the visible texts of the entity and its subtree to found, in drawing order. x and y are
     * the summed place of its parents.
     */
    private static void collect(IEntity entity, float x, float y, List<Object[]> found) {
        // A hidden entity hides its whole subtree as well.
        if (!entity.isVisible()) {
            return;
        }
        // The screen place is the entity's x and y added to those of all its parents.
        x += entity.getX();
        y += entity.getY();
        if (entity instanceof Text) {
            Text text = (Text) entity;
            // Only the ends are trimmed, so inner spaces stay: "Player 1  wins the game!" keeps
            // its double space.
            String string = text.getText().toString().trim();
            boolean shadow = false;
            for (Object[] other : found) {
                // A shadow is the same string found earlier within 8 pixels on both axes. The copy
                // drawn first is the one kept.
                shadow |= other[0].equals(string) && Math.abs((float) other[1] - x) <= 8 && Math.abs((float) other[2] - y) <= 8;
            }
            if (!string.isEmpty() && !shadow) {
                found.add(new Object[] {string, x, y, text.getWidth(), text.getHeight()});
            }
        }
        // Children come after their parent and in index order, so found follows drawing order.
        for (int i = 0; i < entity.getChildCount(); i++) {
            collect(entity.getChildByIndex(i), x, y, found);
        }
    }

    /** Which of the activity's scenes is shown. */
    public String sceneName() {
        Scene scene = this.activity.getEngine().getScene();
        MainActivity a = this.activity;
        // Scenes are compared by identity. Any scene that is not one of these reads "loading".
        return scene == null ? "none" : scene == a.boardScene ? "board" : scene == a.tableScene ? "table"
                : scene == a.rulesScene ? "rules" : scene == a.scoreScene ? "score sheet"
                : scene == a.statisticsScene ? "statistics" : "loading";
    }
}
