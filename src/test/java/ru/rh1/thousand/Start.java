package ru.rh1.thousand;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start command: runs MainActivity on Robolectric, shows the menu, then plays the steps given
 * on the command line, separated by ';': "wait S" runs the looper S seconds, "tap X Y" touches
 * the screen at that pixel, "back" presses the back key, "dump" only prints. After the start and
 * after each step it prints the texts visible in the current scene. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHost.SCREEN)
public class Start {

    public static void main(String[] args) {
        // The shell splits the steps into words, and joining them with spaces rebuilds the line.
        // For example, the args tap 960 540; back give "tap 960 540; back", which run() then
        // splits on ';'.
        System.setProperty("start.steps", String.join(" ", args));
        // JUnitCore runs the class so that Robolectric sets up Android first. The steps go through
        // a system property because JUnit builds the instance itself.
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit code 1 on any failure, an unknown step included.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        GameHost host = new GameHost();
        // The menu appears 1.5 s after the loading scene.
        host.idle(2);
        print(host, "start");
        for (String step : System.getProperty("start.steps", "").split(";")) {
            String[] words = step.trim().split("\\s+");
            switch (words[0]) {
                // An empty step, from no arguments or a trailing ';', does nothing and prints
                // nothing.
                case "":
                    continue;
                case "wait":
                    // A wait or tap without its numbers ends the run with an index error.
                    host.idle(Double.parseDouble(words[1]));
                    break;
                case "tap":
                    host.tap(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
                    break;
                case "back":
                    host.back();
                    break;
                case "dump":
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step.trim());
            }
            print(host, step.trim());
        }
    }

    private static void print(GameHost host, String step) {
        System.out.println("== " + step + " -> " + host.sceneName() + (host.activity.isFinishing() ? " (finished)" : ""));
        for (String text : host.texts()) {
            System.out.println("  " + text);
        }
    }
}
