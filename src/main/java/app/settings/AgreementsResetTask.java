/*
 * Resets the agreements preferences off the UI thread behind a wait overlay. onPreExecute shows
 * the agreements panel's overlay, doInBackground writes default preferences, reloads them and then
 * sleeps one second, and onPostExecute reloads the agreements panel from preferences and hides the
 * overlay again.
 */
package app.settings;

import android.os.AsyncTask;

import ru.rh1.thousand.MainActivity;

class AgreementsResetTask extends AsyncTask<Void, Void, Void> {
    private final MainActivity activity;

    public AgreementsResetTask(MainActivity activity) {
        this.activity = activity;
    }

    /*
     * Reset agreements
     */
    protected Void resetInBackground(Void... params) {
        activity.preferences.writeDefaults();
        activity.preferences.loadValues();
        try {
            // The pause keeps the wait overlay on screen for at least a second, however fast the
            // reset itself finishes.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
     * Postprocess
     */
    protected void finishReset(Void result) {
        super.onPostExecute(result);
        activity.boardController.agreements.loadPreferences();
        activity.boardController.agreements.setWaitOverlay(false);
    }

    /*
     * Preprocess
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.boardController.agreements.setWaitOverlay(true);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return resetInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        finishReset(result);
    }

}
