package app.dispatch;

import java.util.List;

import s2.v_2;

/**
 * Makes the main dispatcher. hintOnError is appended to the failure message when creating it
 * throws.
 */
public interface g_2 {
    v_2 createDispatcher(List factories);

    String hintOnError();
}
