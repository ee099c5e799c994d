package app.settings;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import ru.rh1.thousand.MainActivity;

/**
 * Stores the chosen deck and reloads card graphics off the UI thread. Board touches are disabled
 * until the deck dialog closes.
 */
class SaveDeckTask extends AsyncTask<Void, Void, Void> {
    private final int deckGraphics;
    private final MainActivity activity;

    public SaveDeckTask(MainActivity activity, int deckOrderValue) {
        this.deckGraphics = deckOrderValue;
        this.activity = activity;
    }

    /*
     * Change deck
     */
    protected Void saveDeckInBackground(Void... params) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("THOUSAND_DECK_GRAPHICS", deckGraphics);
        // apply() writes asynchronously. The value is in memory at once for later reads.
        editor.apply();

        /* reload deck graphics */
        activity.gameLogic.loadDeckGraphics(deckGraphics);

        /* reload current cards */
        String todo = activity.gameState.round.pendingAction;
        // A null pending action counts as no reset.
        boolean doKill = (todo == null ? false : todo.equals("reset_round"));
        activity.gameLogic.reloadCards(doKill);
        // Re-read because reloadCards may change the pending action.
        todo = activity.gameState.round.pendingAction;
        if ((todo != null ? todo.equals("trade_won") : false))
            activity.gameLogic.showTradeWon(activity.gameState.round.tradeWinner);

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
     * Postprocess
     */
    protected void finishSave(Void result) {
        super.onPostExecute(result);
        activity.boardController.settings.preferenceStore.setBusy(false);
        activity.boardController.settings.preferenceStore.hide();
    }

    /*
     * Preprocess
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Board touches stay off during the reload. Nothing in this task restores them.
        activity.boardScene.setOnSceneTouchListener(null);
        activity.boardController.settings.preferenceStore.setBusy(true);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return saveDeckInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        finishSave(result);
    }
}
