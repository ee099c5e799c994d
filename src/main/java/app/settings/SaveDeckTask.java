package app.settings;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import ru.rh1.thousand.MainActivity;

/**
 * Stores the chosen deck off the UI thread, then reloads card graphics on it. Board touches are
 * disabled until the deck dialog closes.
 */
class SaveDeckTask extends AsyncTask<Void, Void, Void> {
    private final int deckGraphics;
    private final MainActivity activity;

    public SaveDeckTask(MainActivity activity, int deck) {
        this.deckGraphics = deck;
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
        /* reload deck graphics on the main thread */
        activity.tableView.loadDeck(deckGraphics);

        /* reload current cards */
        String lastEvent = activity.gameHandler.state.lastEvent;
        // A null pending action counts as no reset.
        boolean resetRound = (lastEvent == null ? false : lastEvent.equals("reset_round"));
        activity.tableView.refreshTable(resetRound);
        // Re-read because refreshTable may change the pending action.
        lastEvent = activity.gameHandler.state.lastEvent;
        if ((lastEvent != null ? lastEvent.equals("trade_won") : false))
            activity.tableView.moveTalonCards(activity.gameHandler.state.talonWinner);

        activity.boardController.settings.deckDialog.setOverlayVisible(false);
        activity.boardController.settings.deckDialog.close();
    }

    /*
     * Preprocess
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Board touches stay off during the reload. Nothing in this task restores them.
        activity.boardScene.setOnSceneTouchListener(null);
        activity.boardController.settings.deckDialog.setOverlayVisible(true);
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
