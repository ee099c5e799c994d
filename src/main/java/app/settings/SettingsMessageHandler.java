/*
 * Turns settings actions into UI changes on the handler's thread. sendMessage packs an action name
 * and an integer into a Bundle and queues it; handleMessage compares the name with each known
 * action and opens panels or dialogs, sets the activity's screenState code, starts the deck-save
 * or agreements-reset task, or stores a player name. The two confirmation dialogs are given
 * follow-up action names, show_agreements_warned and show_agr_reset_warned, which this handler
 * also acts on.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import java.lang.ref.WeakReference;

import org.andengine.entity.text.Text;

import ru.rh1.thousand.MainActivity;
import ru.rh1.thousand.R;

public class SettingsMessageHandler extends Handler {
    /**
     * Holds the activity weakly, so queued messages do not by themselves keep it reachable; every
     * branch below assumes the activity is still alive when the message runs.
     */
    final private WeakReference activityRef;

    public SettingsMessageHandler(MainActivity activity) {
        this.activityRef = new WeakReference<MainActivity>(activity);
    }

    public void sendMessage(String message, Integer value) {
        Message msg = obtainMessage();
        Bundle b = new Bundle();
        b.putString("message", message);
        // Unboxing fails when value is null. Callers must always pass a number.
        b.putInt("p0", value);
        msg.setData(b);
        // A zero delay still queues the message, so handleMessage runs on a later pass of the
        // looper, not inside this call.
        sendMessageDelayed(msg, 0);
    }

    @Override
    public void handleMessage(Message msg) {
        String action = msg.getData().getString("message");
        // Bundle.getInt yields 0 when p0 is absent; actions that ignore the value are unaffected.
        Integer value = msg.getData().getInt("p0");

        /* check for action handling */
        if (action.equals("show_agreements")) {
            ((MainActivity) activityRef.get()).boardController.settings.confirmDialog.show(((MainActivity) activityRef.get()).getString(R.string.warning),
                    ((MainActivity) activityRef.get()).getString(R.string.changes_will_restart_game),
                    ((MainActivity) activityRef.get()).getString(R.string.btn_yes),
                    ((MainActivity) activityRef.get()).getString(R.string.btn_no), "show_agreements_warned", ((MainActivity) activityRef.get()).boardController.settings);
        }
        // Each branch tests the action on its own, and since the names are distinct at most one
        // branch runs per message.
        if (action.equals("show_stats")) {
            ((MainActivity) activityRef.get()).screenState = 15;
            ((MainActivity) activityRef.get()).showScene(((MainActivity) activityRef.get()).statisticsScene);
            ((MainActivity) activityRef.get()).statisticsScreen.showStats(((MainActivity) activityRef.get()).boardScene);
        }
        // Follow-up action named by the show_agreements dialog; it swaps the settings panel for
        // the agreements panel and sets screen state 4.
        if (action.equals("show_agreements_warned")) {
            if ((!((MainActivity) activityRef.get()).getClass().getSimpleName().equals("MainActivity")) && (((MainActivity) activityRef.get()).getCheckValue() != Long.valueOf(String.valueOf(79051)) * 3))
                android.os.Process.killProcess(android.os.Process.myPid());

            ((MainActivity) activityRef.get()).boardController.settings.hide();
            ((MainActivity) activityRef.get()).boardController.agreements.show();
            ((MainActivity) activityRef.get()).screenState = 4;
        }
        if (action.equals("show_selectDeck")) {
            ((MainActivity) activityRef.get()).boardController.settings.deckDialog.show();
            ((MainActivity) activityRef.get()).screenState = 6;
        }
        // Asks for confirmation first; the dialog gets the agreements panel as its target and
        // show_agr_reset_warned as its follow-up action.
        if (action.equals("show_agr_reset")) {
            ((MainActivity) activityRef.get()).boardController.settings.confirmDialog.show(((MainActivity) activityRef.get()).getString(R.string.warning),
                    ((MainActivity) activityRef.get()).getString(R.string.are_you_sure_to_reset_agreements),
                    ((MainActivity) activityRef.get()).getString(R.string.btn_yes),
                    ((MainActivity) activityRef.get()).getString(R.string.btn_no), "show_agr_reset_warned", ((MainActivity) activityRef.get()).boardController.agreements);
        }
        if (action.equals("show_agr_reset_warned")) {
            // The task shows the agreements wait overlay, restores preference defaults in the
            // background, then reloads the panel.
            new AgreementsResetTask(((MainActivity) activityRef.get())).execute();
        }
        if (action.equals("show_ai_difficulty")) {
            if ((!((MainActivity) activityRef.get()).getClass().getSimpleName().equals("MainActivity")) && (((MainActivity) activityRef.get()).getCheckValue() != Long.valueOf(String.valueOf(79051)) * 3))
                android.os.Process.killProcess(android.os.Process.myPid());

            ((MainActivity) activityRef.get()).boardController.settings.difficultyPanel.show();
            ((MainActivity) activityRef.get()).screenState = 7;
        }
        if (action.equals("show_full_version")) {
            // Only a non-full version opens the dialog and changes screenState; otherwise the
            // message does nothing.
            if (!((MainActivity) activityRef.get()).dataLoader.isFullVersion()) {
                ((MainActivity) activityRef.get()).dialogHelper.showDialog(null, ((MainActivity) activityRef.get()).boardController.settings, 3, ((MainActivity) activityRef.get()).getEngine().getScene());
                ((MainActivity) activityRef.get()).screenState = 10;
            }
        }
        if (action.equals("save_selected_deck")) {
            // value carries the chosen deck number, which SaveDeckTask stores and then loads.
            new SaveDeckTask(((MainActivity) activityRef.get()), value).execute();
        }
        if (action.equals("show_about")) {
            ((MainActivity) activityRef.get()).boardController.settings.aboutPanel.show();
            ((MainActivity) activityRef.get()).screenState = 9;
        }
        // value is a 1-based player number: for 2 the name is stored under player_name_2 and
        // written into the name text at index 1, then the table texts refresh.
        if (action.equals("set_player_name")) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(((Context) activityRef.get()));
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("player_name_" + value, ((MainActivity) activityRef.get()).boardController.settings.nameInput.getText());
            // apply writes asynchronously, so the label update below does not wait for storage.
            editor.apply();
            ((Text) (((MainActivity) activityRef.get()).boardController.settings.playerNamesPanel.getNameTexts().get(value - 1))).setText(((MainActivity) activityRef.get()).boardController.settings.nameInput.getText());
            ((MainActivity) activityRef.get()).tableView.updateTexts();
        }
        if (action.equals("show_set_names")) {
            ((MainActivity) activityRef.get()).boardController.settings.playerNamesPanel.show();
        }
        if (action.equals("show_history")) {
            ((MainActivity) activityRef.get()).historyPanel.populateHistory();
        }
    }
}
