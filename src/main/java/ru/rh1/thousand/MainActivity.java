/*
 * Runs the app's single activity for a Thousand card game on the AndEngine framework: it builds
 * the engine, shows a loading scene, then builds every scene and dialog after a 1.5 second timer.
 * The activity holds the shared objects (deck, game handler, table view, dialogs) that other
 * classes reach through it. It turns back-key presses into screen changes using the screenState
 * code and turns table touches into game events sent to the GameHandler. It also saves the deck
 * and game state as JSON in the default SharedPreferences, reloads them on the first resume, and
 * keeps a running-time counter across pauses.
 */
package ru.rh1.thousand;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import board.BoardController;
import app.dialog.BidDialog;
import app.dialog.GameOverDialog;
import app.dialog.GiveawayDialog;
import app.dialog.HistoryPanel;
import app.dialog.MessageDialog;
import app.dialog.RateDialog;
import app.dialog.ReshufflePopup;
import app.dialog.ResultPopup;
import app.dialog.RoundOverPanel;
import app.dialog.ScoreLogPanel;
import app.dialog.SpecialOfferDialog;
import app.dialog.StatisticsScreen;
import effects.HapticFeedback;
import effects.SoundManager;
import app.game.Card;
import app.game.Deck;
import app.game.GameHandler;
import app.game.GameState;
import app.game.Preferences;
import json.SpriteSerializer;
import app.ai.BiddingRules;
import purchase.BillingManager;
import purchase.PurchaseDialog;
import rules.RulesController;
import app.settings.SettingsMessageHandler;
import app.table.ResolutionPolicy;
import app.table.TableScene;

import java.util.zip.CRC32;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.ui.activity.BaseGameActivity;

/**
 * The lifecycle order is onCreate, onCreateEngineOptions, onCreateResources, onCreateScene,
 * onPopulateScene, and then the timed initScenes; most public fields stay null until initScenes
 * has run.
 */
public class MainActivity extends BaseGameActivity implements IOnSceneTouchListener {
  // ===========================================================
  // Fields
  // ===========================================================

  public Scene tableScene = null;
  private Scene loadingScene = null; // Shown until the scenes are built
  public Scene boardScene = null;
  public Scene rulesScene = null;
  public Scene scoreScene = null; // Score Screen
  public Scene statisticsScene = null; // Statistics Screen

  public DisplayMetrics displayMetrics;
  /**
   * Set once in onCreate from a CRC32 of the app's first signing signature plus a fixed suffix,
   * cut to at most six decimal digits.
   */
  private long checkValue;

  public BoardController boardController = null; // Menu
  public RulesController rulesController = null; // Rules screen

  public TableScene tableView = null;
  public Deck cardDeck = null;
  public Preferences preferences = null;

  public BiddingRules moveRules = null; // Check for rules
  public GameHandler gameHandler = null;
  public SettingsMessageHandler settingsHandler = null;
  public BidDialog bidDialog = null;
  public ReshufflePopup reshufflePopup = null;
  public MessageDialog messageDialog = null;

  public RoundOverPanel roundOverPanel = null;
  public GameOverDialog gameOverDialog = null;

  public GiveawayDialog giveawayDialog = null;
  public HistoryPanel historyPanel = null;
  public ScoreLogPanel scoreLogPanel = null;

  public StatisticsScreen statisticsScreen = null;
  public RateDialog rateDialog = null;
  public SpecialOfferDialog specialOfferDialog = null;

  public PurchaseDialog dialogHelper = null; // Purchase Dialog

  public BillingManager dataLoader;
  public HapticFeedback hapticFeedback; // Vibrate engine
  public SoundManager soundManager;

  // Event vars
  public boolean waitingForMove = false;

  /**
   * Set in onCreateScene from the engine; this class itself locks the engine through
   * getEngineLock() in onDestroy instead of through this field.
   */
  public Engine.EngineLock engineLock;
  /**
   * Persisted as "running_time" on pause; on resume it is moved forward by the time the app spent
   * stopped.
   */
  public long runningTime;
  public long runningTimeTotal;
  /**
   * Set by the first onResumeGame and by every onPauseGame, so saved JSON is loaded into the deck
   * and state at most once per activity instance.
   */
  private boolean wasPaused = false;

  public ResolutionPolicy resolutionPolicy;
  public ResultPopup tablePopup;

  public int screenState; // Current screen or dialog, used by the back key

  private Gson gson;
  /**
   * Cleared by initScenes and set by onResumeGame, so the first onResumeGame after initScenes goes
   * past its early return.
   */
  private boolean resumeHandled = false;

  /**
   * Called once by the 1.5 second timer registered in onPopulateScene; textures must be loaded
   * before any scene, controller or dialog that uses them is built.
   */
  private void initScenes(final TimerHandler pTimerHandler) {
    resumeHandled = false;
    // Removes the timer that called this method so the scenes are not built a second time.
    this.mEngine.unregisterUpdateHandler(pTimerHandler);

    this.tableView.loadTextures();

    this.tableScene = new Scene();
    this.boardScene = new Scene();
    this.boardController = new BoardController(this);
    this.boardScene.attachChild(boardController);
    this.boardScene.setOnSceneTouchListener(boardController);

    this.rulesScene = new Scene();
    this.rulesController = new RulesController(this);
    this.rulesScene.attachChild(rulesController);
    this.rulesScene.setOnSceneTouchListener(rulesController);

    // Runs after the board scene and its touch listener exist; the table scene's own touches go to
    // onSceneTouchEvent in this class.
    this.boardController.setup();
    this.tableScene.setOnSceneTouchListener(this);

    this.tableView.buildTable();

    this.bidDialog = new BidDialog(this);
    this.reshufflePopup = new ReshufflePopup(this);
    this.messageDialog = new MessageDialog(this);

    this.roundOverPanel = new RoundOverPanel(this);
    this.gameOverDialog = new GameOverDialog(this);
    this.giveawayDialog = new GiveawayDialog(this);
    this.tablePopup = new ResultPopup(this, this.tableScene);

    this.scoreScene = new Scene();
    // The score and statistics scenes each get their own background sprite, because one entity
    // cannot be attached to two scenes.
    this.scoreScene.attachChild(this.tableView.createBackgroundSprite());
    this.statisticsScene = new Scene();
    this.statisticsScene.attachChild(this.tableView.createBackgroundSprite());
    this.scoreLogPanel = new ScoreLogPanel(this);
    this.statisticsScreen = new StatisticsScreen(this);
    this.historyPanel = new HistoryPanel(this);
    this.rateDialog = new RateDialog(this);
    this.specialOfferDialog = new SpecialOfferDialog(this);
    this.dialogHelper = new PurchaseDialog(this);
    this.tableView.createTalonViews();
    this.tableView.createHandViews();

    // Restores draw order after the dialogs, popups, talon and hand views were attached in
    // creation order.
    this.tableScene.sortChildren();

    // A restored game is resumed only when a last event was saved and the game had started;
    // otherwise the menu is shown.
    if (this.gameHandler.state.lastEvent != null && this.gameHandler.state.gameStarted){
      this.screenState = 2;
      showScene(this.tableScene);

      // The two intermediate reset steps are not replayed; either one is folded into
      // "reset_round", so the round is reset from its start.
      if (this.gameHandler.state.lastEvent.equals("reset_round_step_1") ||
          this.gameHandler.state.lastEvent.equals("reset_round_step_2")) {
        this.gameHandler.state.lastEvent = "reset_round";
      }
      // The flag is true only for "reset_round", so the table is redrawn for a fresh round in that
      // case and for a game in progress otherwise.
      this.tableView.refreshTable(this.gameHandler.state.lastEvent.equals("reset_round"));

      // Replays the saved last event with its two saved parameters after 1000 ms, which lets the
      // game handler continue where it stopped.
      this.gameHandler.sendDelayed(this.gameHandler.state.lastEvent,
              this.gameHandler.state.lastEventP1,
              this.gameHandler.state.lastEventP2, 1000);

    }else{
      // State 1 is the menu board; onKeyDown reads this code to decide what the back key does.
      this.screenState = 1;
      showScene(this.boardScene);
    }
  }

  /**
   * Returns the value computed in onCreate; it is 0 if called before onCreate has run.
   */
  public long getCheckValue() {
    return this.checkValue;
  }

  /**
   * Writes the deck and game state as JSON under "card_data" and "events_data"; onResumeGame reads
   * the same keys back.
   */
  public void saveState() {
    if (this.gameHandler != null) {
      if (this.gameHandler.state != null) {
        // Nothing is saved when there is no last event, or when the last event is "go_to_website",
        // so earlier saved data stays in place.
        if (this.gameHandler.state.lastEvent == null || this.gameHandler.state.lastEvent.equals("go_to_website")) return;

        // Uses the Gson built in onCreate, which leaves out Sprite fields, so only the card data
        // is written.
        String cardsJson = gson.toJson(this.cardDeck.cards);
        String stateJson = gson.toJson(this.gameHandler.state);

        SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        sharedPreferencesEditor.putString("card_data", cardsJson);
        sharedPreferencesEditor.putString("events_data", stateJson);
        // apply() commits asynchronously, so the saved values may reach storage after this method
        // returns.
        sharedPreferencesEditor.apply();
      }
    }
  }

  /**
   * Only switches the engine's scene; the callers set screenState themselves.
   */
  public void showScene(Scene pScene) {
    this.mEngine.setScene(pScene);
  }

  @Override
  public org.andengine.engine.Engine getEngine() {
    return super.getEngine();
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  // ===========================================================
  // Methods
  // ===========================================================

  @Override
  protected void onCreate(final Bundle pSavedInstanceState) {
    super.onCreate(pSavedInstanceState);
    // The game objects below all take the activity, and later code reaches them through its public
    // fields.
    this.dataLoader = new BillingManager(this);
    // This Gson instance skips Sprite fields, so the cards are written out without their
    // sprites. Loading in onResumeGame uses a plain Gson instead.
    this.gson = new GsonBuilder()
            .setExclusionStrategies(new SpriteSerializer(Sprite.class))
            .serializeNulls()
            .create();
    this.cardDeck = new Deck(this);
    this.tableView = new TableScene(this);
    this.gameHandler = new GameHandler(this);
    this.settingsHandler = new SettingsMessageHandler(this);
    this.preferences = new Preferences(this);
    this.soundManager = new SoundManager(this, this.mEngine);
    this.hapticFeedback = new HapticFeedback(this);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
    // Defaults are written only on the first run; the "thousand_defaults_set" flag stops later
    // launches from overwriting the user's settings.
    if (!prefs.getBoolean("thousand_defaults_set", false)) {
      this.preferences.writeDefaults();
      this.preferences.loadValues();
      prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
      prefs.edit().putBoolean("thousand_defaults_set", true).apply();
    }
    this.moveRules = new BiddingRules(this);
    // The signing certificates are read so the check value below can be derived from the first
    // signature; if the lookup fails, the process is killed.
    PackageInfo info = null;
    try {
      info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
    } catch (Exception ex) {
      android.os.Process.killProcess(android.os.Process.myPid());
    }

    // Number of leading CRC digits kept for the check value.
    int lengthOfLogCheckString = 6;
    if (info.signatures.length < 1) {
      android.os.Process.killProcess(android.os.Process.myPid());
    }
    // Example: a CRC of 3123456789 becomes the string "3123456789", and the first six characters
    // give 312345; a CRC of 12345 keeps all five digits.
    CRC32 crc = new CRC32();
    crc.update((info.signatures[0].toCharsString() + "ThousandCardGame").getBytes());
    // Keeps only the first six decimal digits of the CRC as a long, or all of them when the CRC
    // has fewer.
    String crcDigits = String.valueOf(crc.getValue());
    this.checkValue = Long.parseLong(crcDigits.substring(0, Math.min(lengthOfLogCheckString, crcDigits.length())));
    // The comparison runs only when the runtime class's simple name is not "MainActivity", that is
    // for a subclass or a renamed class; a mismatch kills the process.
    if (!this.getClass().getSimpleName().equals("MainActivity")) {
      if (this.getCheckValue() != Long.valueOf(String.valueOf(79051)) * 3L) {
        android.os.Process.killProcess(android.os.Process.myPid());
      }
    }
  }

  @Override
  public EngineOptions onCreateEngineOptions() {
    // All coordinates used in this class, such as the card heights and button boxes, are in this
    // fixed 1920 by 1080 camera space.
    final Camera mCamera = new Camera(0, 0, 1920, 1080);

    resolutionPolicy = new ResolutionPolicy(this);
    // Full screen, landscape that follows the sensor, with the app's own ResolutionPolicy mapping
    // the camera to the device display.
    final EngineOptions mEngineOptions = new EngineOptions(true, ScreenOrientation.LANDSCAPE_SENSOR,
      resolutionPolicy, mCamera);
    mEngineOptions.getAudioOptions().setNeedsSound(true);
    return mEngineOptions;
  }

  @Override
  public void onCreateResources(final OnCreateResourcesCallback pOnCreateResourcesCallback) {
    // The logo is created here because onCreateScene attaches it to the loading scene before any
    // other texture is loaded.
    this.tableView.createLogo();
    pOnCreateResourcesCallback.onCreateResourcesFinished();
  }

  @Override
  public void onCreateScene(final OnCreateSceneCallback pOnCreateSceneCallback) {
    this.engineLock = mEngine.getEngineLock();
    this.loadingScene = new Scene();
    final org.andengine.entity.primitive.Rectangle loadingRectangle = new org.andengine.entity.primitive.Rectangle(0,
      0, 1920, 1080, this.getVertexBufferObjectManager());
    // A dark grey rectangle covering the whole camera sits behind the logo while the real scenes
    // are built.
    loadingRectangle.setColor(44 / 255f, 44 / 255f, 44 / 255f);
    this.loadingScene.attachChild(loadingRectangle);
    this.loadingScene.attachChild(tableView.getLogoSprite());

    // The loading scene stays on screen until initScenes switches to the table or the menu.
    pOnCreateSceneCallback.onCreateSceneFinished(this.loadingScene);
  }

  @Override
  public void onDestroy() {
    // Talon and log animations are stopped only when the table view reports it is ready, because
    // these views may not exist yet.
    if (this.tableView != null && this.tableView.isReady()) {
      this.tableView.clearTalonModifiers();
      if (this.tableView.getLogView() != null) {
        this.tableView.getLogView().clearAnimations();
      }
    }

    if (gameHandler != null) {
      // Drops any queued game-handler messages with what code 0 so no game step runs during
      // teardown.
      this.gameHandler.removeMessages(0);
    }

    if (mEngine != null) {
      if (this.cardDeck != null) {
        if (this.cardDeck.cards != null && this.cardDeck.cards.length > 0) {
          // Seat clearing is attempted only when the deck has cards, and any exception from it is
          // ignored so teardown continues.
          try {
            this.tableView.clearSeats();
          } catch (Exception ex) {
          }
        }
      }
      // The engine lock is held while the scenes are cleared and detached so the update thread
      // does not touch entities that are being removed.
      this.mEngine.getEngineLock().lock();
    }

    if (boardController != null) {
      boardController.clearUpdateHandlers();
      boardController.agreements.clearUpdateHandlers();
      boardController.settings.clearUpdateHandlers();
      boardController.agreements.clearUpdateHandlers();
    }

    if (boardScene != null) {
      boardScene.clearEntityModifiers();
      boardScene.clearUpdateHandlers();
      boardScene.clearChildScene();
      boardScene.clearTouchAreas();
      boardScene.detachChildren();
    }

    if (tableScene != null) {
      tableScene.clearEntityModifiers();
      tableScene.clearUpdateHandlers();
      tableScene.clearChildScene();
      tableScene.clearTouchAreas();
      tableScene.detachChildren();
    }

    if (loadingScene != null) {
      loadingScene.clearEntityModifiers();
      loadingScene.clearUpdateHandlers();
      loadingScene.clearChildScene();
      loadingScene.clearTouchAreas();
      loadingScene.detachChildren();
    }

    // Unlocking comes before releasing sounds, clearing handlers and stopping the engine; the lock
    // is taken and released only when mEngine is not null.
    if (mEngine != null) {
      this.mEngine.getEngineLock().unlock();
      this.mEngine.getSoundManager().releaseAll();
      this.mEngine.clearDrawHandlers();
      this.mEngine.clearDrawHandlers();
      this.mEngine.clearUpdateHandlers();
      this.mEngine.stop();
    }

    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
    // screenState starts at 0, so before initScenes sets 1 or 2 the back key goes to the system.
    if (this.screenState > 0) {
      if (pKeyCode == KeyEvent.KEYCODE_BACK) {
        switch (this.screenState) {
          // State 1, the menu board, handles in order the rules scene, an open exit panel, and a
          // return to a started game; each of these consumes the key.
          case 1:
            if (this.mEngine.getScene() == this.rulesScene) {
              this.rulesController.close();
            } else if (this.boardController.exitPanel.isVisible()){
              this.boardController.exitPanel.hide();
            } else if (this.gameHandler.state.gameStarted) {
              this.screenState = 2;
              this.showScene(this.tableScene);
              this.boardController.settings.hide();
            } else {
              // Back key on the menu with no open exit panel and no started game goes to the
              // system, which leaves the app.
              return super.onKeyDown(pKeyCode, pEvent);
            }
            return true;
          // From the table, back returns to the menu and refreshes it.
          case 2:
            this.screenState = 1;
            this.showScene(this.boardScene);
            this.boardController.refresh();
            return true;
          // Back from state 4 resets the agreements view and reopens settings as state 3.
          case 4:
            this.boardController.agreements.resetState();
            this.boardController.settings.show();
            this.screenState = 3;
            return true;
          // States 9, 14, 12, 10, 8, 13, 15 and 16 close their panel here without changing
          // screenState.
          case 9:
            this.boardController.settings.aboutPanel.hide();
            return true;
          case 14:
            this.boardController.settings.nameInput.hide();
            return true;
          case 5:
            this.boardController.agreements.optionsDialog.close();
            this.screenState = 4;
            return true;
          // Closing settings gives board touches back to the board controller and returns to the
          // menu state.
          case 3:
            this.boardController.settings.hide();
            this.boardScene.setOnSceneTouchListener(this.boardController);
            this.screenState = 1;
            return true;
          case 6:
            this.boardController.settings.deckDialog.close();
            this.screenState = 3;
            return true;
          case 7:
            this.boardController.settings.difficultyPanel.hide();
            this.screenState = 3;
            return true;
          case 12:
            this.dialogHelper.getMessageDialog().hide();
            return true;
          // State 11 consumes the back key and does nothing, so back has no effect while this
          // state is set.
          case 11:
            return true;
          case 10:
            this.dialogHelper.close();
            return true;
          case 8:
            this.boardController.settings.confirmDialog.hide();
            return true;
          case 13:
            this.boardController.settings.playerNamesPanel.hide();
            return true;
          case 15:
            this.statisticsScreen.closeScene();
            return true;
          case 16:
            this.historyPanel.close();
            return true;
          //no default
        }
      }
    }
    return super.onKeyDown(pKeyCode, pEvent);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onPauseGame() {
    super.onPauseGame();

    // Saves the running-time values and the stop time, which onResumeGame uses to add the time
    // spent stopped.
    PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("running_time", this.runningTime).apply();
    PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("running_time_total", this.runningTimeTotal).apply();
    PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("stop_time", System.currentTimeMillis()).apply();

    // Set on every pause, so a later onResumeGame never reloads the saved JSON over the game in
    // memory.
    this.wasPaused = true;
      if (this.tableView != null) {
        this.tableView.clearTalonModifiers();
        if (this.tableView.getLogView() != null) {
          this.tableView.getLogView().clearAnimations();
        }
      }
  }

  @Override
  public void onPopulateScene(final Scene pScene, final OnPopulateSceneCallback pOnPopulateSceneCallback) {
    this.displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);

    // initScenes runs 1.5 seconds after population, while the loading scene is shown, and
    // unregisters this timer itself.
    this.mEngine.registerUpdateHandler(new TimerHandler(1.5f, timerHandler -> initScenes(timerHandler)));
    pOnPopulateSceneCallback.onPopulateSceneFinished();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Restarts the engine when it is not running, for example after onDestroy stopped it.
    if (!this.mEngine.isRunning()) {
      this.mEngine.start();
    }

    // The state is saved on resume only while the menu is shown.
    if (this.screenState == 1){
      this.saveState();
    }
  }

  @Override
  public void onResumeGame() {
    // Any exception from the base resume is ignored so that the running-time restore below still
    // runs.
    try {
      super.onResumeGame();
    } catch (Exception ex) {}

    // With no saved value, runningTime becomes the current time, and with no stop time nothing is
    // added.
    this.runningTime = PreferenceManager.getDefaultSharedPreferences(this).getLong("running_time", System.currentTimeMillis());
    this.runningTimeTotal = PreferenceManager.getDefaultSharedPreferences(this).getLong("running_time_total", 0);
    long stopTime = PreferenceManager.getDefaultSharedPreferences(this).getLong("stop_time", 0);
    // Example: runningTime 1000, stop_time 5000 and resume at 8000 give 1000 + (8000 - 5000) =
    // 4000; stop_time is then set to 0 so a second resume without a pause adds nothing.
    if (this.runningTime > 0 && stopTime > 0){
      this.runningTime = this.runningTime + (System.currentTimeMillis() - stopTime);
      PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("running_time", this.runningTime).apply();
      PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("running_time_total", this.runningTimeTotal).apply();
      PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("stop_time", 0).apply();

    }
    // Rebuilds table components and texts and redoes the layout, but only once the table view
    // reports it is ready.
    if (this.tableView != null && this.tableView.isReady()) {
      this.tableView.ensureComponents();
      this.tableView.ensureTexts();
      this.tableView.relayoutOnReset();
    }

    // Only the first call after initScenes cleared the flag gets past this point.
    if (this.resumeHandled) {
      return;
    }
    this.resumeHandled = true;

    // saved state is only loaded if the game has not been paused yet
    if (!wasPaused){
      wasPaused = true;
      // load data from saved prefs
      SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
    String cardsJsonString = sPref.getString("card_data", null);
    String stateJsonString = sPref.getString("events_data", null);
    this.waitingForMove = false;
    // A new deal and a reset state are set up first, so the game starts fresh when no saved JSON
    // exists.
    this.cardDeck.dealCards();
    this.gameHandler.state.resetGame();
    // A plain Gson is used for reading; the saved JSON contains no sprite fields because of the
    // exclusion used when saving.
    Gson gson = new Gson();
      if (cardsJsonString != null){
        // The loaded array replaces the cards that were just dealt; the state below replaces the
        // handler's state object in the same way.
        this.cardDeck.cards = gson.fromJson(cardsJsonString, Card[].class);
      }
      if (stateJsonString != null){
        this.gameHandler.state = gson.fromJson(stateJsonString, GameState.class);
      }
    }
  }

  @Override
  public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
    // Down, move and up are handled; other touch actions fall through and return false.
    if (pSceneTouchEvent.isActionDown() ||
        pSceneTouchEvent.isActionUp() ||
        pSceneTouchEvent.isActionMove()) {
      final float touchX = pSceneTouchEvent.getX();
      final float touchY = pSceneTouchEvent.getY();

      // On touch down, the two OK buttons are first reset to lit and then turned off for the
      // button under the finger; the first hit gives a 50 ms vibration and consumes the event.
      if (pSceneTouchEvent.isActionDown()){
        this.tableView.getOkButton().setLit(true);
        this.tableView.getOkButton2().setLit(true);
        if (this.tableView.getOkButton().isVisible()) {
          if (touchX >= this.tableView.getOkButton().getX() &&
              touchY >= this.tableView.getOkButton().getY() &&
              touchX <= (this.tableView.getOkButton().getX() + this.tableView.getOkButton().getWidth()) &&
              touchY <= (this.tableView.getOkButton().getY() + this.tableView.getOkButton().getHeight()) ) {
            this.tableView.getOkButton().setLit(false);
            this.hapticFeedback.vibrate(50);
            return true;
          }
        }
      // The second OK button and the distribute button are also tested only on touch down, in that
      // order, so only the first button hit reacts.
      if (this.tableView.getOkButton2().isVisible()) {
        if (touchX >= this.tableView.getOkButton2().getX() &&
            touchY >= this.tableView.getOkButton2().getY() &&
            touchX <= (this.tableView.getOkButton2().getX() + this.tableView.getOkButton2().getWidth()) &&
            touchY <= (this.tableView.getOkButton2().getY() + this.tableView.getOkButton2().getHeight()) ) {
          this.tableView.getOkButton2().setLit(false);
          this.hapticFeedback.vibrate(50);
          return true;
        }
      }
      if (this.tableView.getDistributeButton().isVisible()) {
        if (touchX >= this.tableView.getDistributeButton().getX() &&
            touchY >= this.tableView.getDistributeButton().getY() &&
            touchX <= (this.tableView.getDistributeButton().getX() + this.tableView.getDistributeButton().getWidth()) &&
            touchY <= (this.tableView.getDistributeButton().getY() + this.tableView.getDistributeButton().getHeight()) ) {
          this.tableView.getDistributeButton().setLit(false);
          this.hapticFeedback.vibrate(50);
          return true;
        }
      }
      }
      // On down and move, an icon under the finger is drawn in state 2, the pressed look, while
      // the up branch puts all three back to state 1.
      if (pSceneTouchEvent.isActionDown() || pSceneTouchEvent.isActionMove()) {
        if(pSceneTouchEvent.getX() >= this.tableView.getScoreButton().getX() &&
            pSceneTouchEvent.getY() >= this.tableView.getScoreButton().getY() &&
            pSceneTouchEvent.getX() <= (this.tableView.getScoreButton().getX() + this.tableView.getScoreButton().getWidth()) &&
            pSceneTouchEvent.getY() <= (this.tableView.getScoreButton().getY() + this.tableView.getScoreButton().getHeight())) {
          if (pSceneTouchEvent.isActionDown()) {
            this.hapticFeedback.vibrate(50);
          }
          this.tableView.getScoreButton().setState(2);
        }
        if (pSceneTouchEvent.getX() >= this.tableView.getStatsButton().getX() &&
            pSceneTouchEvent.getY() >= this.tableView.getStatsButton().getY() &&
            pSceneTouchEvent.getX() <= (this.tableView.getStatsButton().getX() + this.tableView.getStatsButton().getWidth()) &&
            pSceneTouchEvent.getY() <= (this.tableView.getStatsButton().getY() + this.tableView.getStatsButton().getHeight())) {
          if (pSceneTouchEvent.isActionDown()) {
            this.hapticFeedback.vibrate(50);
          }
          this.tableView.getStatsButton().setState(2);
        }
        if (pSceneTouchEvent.getX() >= this.tableView.getMenuButton().getX() &&
            pSceneTouchEvent.getY() >= this.tableView.getMenuButton().getY() &&
            pSceneTouchEvent.getX() <= (this.tableView.getMenuButton().getX() + this.tableView.getMenuButton().getWidth()) &&
            pSceneTouchEvent.getY() <= (this.tableView.getMenuButton().getY() + this.tableView.getMenuButton().getHeight())) {
          if (pSceneTouchEvent.isActionDown()) {
            this.hapticFeedback.vibrate(50);
          }
          this.tableView.getMenuButton().setState(2);
        }
        // Hand cards are raised under the finger only while the user is expected to play a card.
        if(this.waitingForMove) {
          for (int i = 0; i < this.cardDeck.cards.length; i++) {
            if (this.cardDeck.cards[i].sprite != null && this.cardDeck.cards[i].state == 3) {
              // Each card in hand, state 3, goes back to its resting height, visible bottom - 215.
              // For 1080 that is 865. Then only the touched card is raised by 40 to 825.
              this.cardDeck.cards[i].sprite.setY(this.resolutionPolicy.getBottom() - 300 + 85);

              // The hit box starts at the sprite's top-left corner and covers the full height.
              if (touchX >= this.cardDeck.cards[i].sprite.getX() && touchY >= this.cardDeck.cards[i].sprite.getY()) {
                // The rightmost 41 pixels of each sprite are not part of its hit box, so a touch
                // there does not lift this card.
                if (touchX <= (this.cardDeck.cards[i].sprite.getX() + this.cardDeck.cards[i].sprite.getWidth() - 41) && touchY <= (this.cardDeck.cards[i].sprite.getY() + this.cardDeck.cards[i].sprite.getHeight())) {
                  // lift the touched card
                  this.cardDeck.cards[i].sprite.setY(this.resolutionPolicy.getBottom() - 300 + 45);
                  // The vibration happens on touch down only, so dragging across cards lifts them
                  // silently.
                  if (pSceneTouchEvent.isActionDown()) {
                    this.hapticFeedback.vibrate(50);
                  }
                }
              }
            }
          }
        }
      }
      else if (pSceneTouchEvent.isActionUp()) {
        // Every release first returns the three icons to state 1 and the three buttons to lit,
        // whatever was touched.
        this.tableView.getScoreButton().setState(1);
        this.tableView.getMenuButton().setState(1);
        this.tableView.getStatsButton().setState(1);
        this.tableView.getOkButton().setLit(true);
        this.tableView.getOkButton2().setLit(true);
        this.tableView.getDistributeButton().setLit(true);

        if (this.tableView.getOkButton().isVisible()) {
          // The OK button accepts a release within 588 pixels to either side and 900 above or
          // below its box; for a button at x 800 with width 200 that is x from 212 to 1588.
          if(touchX >= (this.tableView.getOkButton().getX() - 588) &&
             touchY >= (this.tableView.getOkButton().getY() - 900) &&
             touchX <= (this.tableView.getOkButton().getX() + this.tableView.getOkButton().getWidth() + 588) &&
             touchY <= (this.tableView.getOkButton().getY() + this.tableView.getOkButton().getHeight() + 900)){
            this.tableView.getOkButton().setVisible(false);
            this.gameHandler.sendDelayed("trade_win_accepted", 0, 0 , 0);
            return true;
	        }
        }

        // The second OK button uses the same enlarged area and sends "remove_trick"; it is tested
        // after the first OK button, so the first visible one hit wins.
        if (this.tableView.getOkButton2().isVisible()) {
          if(touchX >= (this.tableView.getOkButton2().getX() - 588) &&
             touchY >= (this.tableView.getOkButton2().getY() - 900) &&
             touchX <= (this.tableView.getOkButton2().getX() + this.tableView.getOkButton2().getWidth() + 588) &&
             touchY <= (this.tableView.getOkButton2().getY() + this.tableView.getOkButton2().getHeight() + 900)){
            this.tableView.getOkButton2().setVisible(false);
            this.gameHandler.sendDelayed("remove_trick", 0, 0 , 0);
            return true;
        	}
        }

        // The distribute button's area is only 50 pixels larger on each side and sends the talon
        // winner as the first parameter.
        if (this.tableView.getDistributeButton().isVisible()) {
          if(touchX >= (this.tableView.getDistributeButton().getX() - 50) &&
             touchY >= (this.tableView.getDistributeButton().getY() - 50) &&
             touchX <= (this.tableView.getDistributeButton().getX() + this.tableView.getDistributeButton().getWidth() + 50) &&
             touchY <= (this.tableView.getDistributeButton().getY() + this.tableView.getDistributeButton().getHeight() + 50)){
            this.tableView.getDistributeButton().setVisible(false);
            this.gameHandler.sendDelayed("distribute", this.gameHandler.state.talonWinner, 0 , 0);
            return true;
          }
        }

        // The icon hit boxes end vertically at the bottom of the second OK button, not at the
        // icon's own height.
        if(this.tableView.getScoreButton().isVisible() &&
           touchX >= this.tableView.getScoreButton().getX() &&
           touchY >= this.tableView.getScoreButton().getY() &&
           touchX <= (this.tableView.getScoreButton().getX() + this.tableView.getScoreButton().getWidth()) &&
           touchY <= (this.tableView.getOkButton2().getY() + this.tableView.getOkButton2().getHeight())){
            // The score screen is rebuilt each time it is opened, and screenState is not changed
            // here.
            this.showScene(this.scoreScene);
            this.scoreLogPanel.rebuildRows();
            return true;
        }

        if(this.tableView.getStatsButton().isVisible() &&
           touchX >= this.tableView.getStatsButton().getX() &&
           touchY >= this.tableView.getStatsButton().getY() &&
           touchX <= (this.tableView.getStatsButton().getX() + this.tableView.getStatsButton().getWidth()) &&
           touchY <= (this.tableView.getOkButton2().getY() + this.tableView.getOkButton2().getHeight())){
          // State 15 lets the back key call closeScene on the statistics screen.
          this.screenState = 15;
              this.showScene(this.statisticsScene);
              this.statisticsScreen.showStats(this.tableScene);
          return true;
        }

        if(this.tableView.getMenuButton().isVisible() &&
           touchX >= this.tableView.getMenuButton().getX() &&
           touchY >= this.tableView.getMenuButton().getY() &&
           touchX <= (this.tableView.getMenuButton().getX() + this.tableView.getMenuButton().getWidth()) &&
           touchY <= (this.tableView.getOkButton2().getY() + this.tableView.getOkButton2().getHeight())){
              // The menu replaces the table scene, and state 1 makes the back key return to the
              // table while the game is started.
              this.showScene(this.boardScene);
              this.boardController.refresh();
              this.screenState = 1;
              return true;
          }
        // A release on a playable hand card ends the wait and sends the move; a card the rules
        // reject is ignored and the wait goes on.
        if(this.waitingForMove){
          // The number of cards in hand is counted before the loop and decides which event a card
          // sends.
          int cardCount = this.cardDeck.countInState(3);
          for (int i = 0; i < this.cardDeck.cards.length; i++) {
            if (this.cardDeck.cards[i].sprite != null && this.cardDeck.cards[i].state == 3) {
              if (touchX >= this.cardDeck.cards[i].sprite.getX() && touchY >= this.cardDeck.cards[i].sprite.getY()) {
                if (touchX <= (this.cardDeck.cards[i].sprite.getX() + this.cardDeck.cards[i].sprite.getWidth() - 41) && touchY <= (this.cardDeck.cards[i].sprite.getY() + this.cardDeck.cards[i].sprite.getHeight())) {
                		// waitingForMove is cleared before the event is sent 100 ms later, so
                		// further releases cannot send a second move for this turn.
                		if(this.moveRules.isCardPlayable(i)) {
                			this.waitingForMove = false;
                			// With 9 or 10 cards in hand the chosen card is given away instead of
                			// played, and the distribute button shows only when the rules allow
                			// distribution.
                			if(cardCount==9||cardCount==10) {
                          this.waitingForMove = false;
                          this.tableView.getDistributeButton().setVisible(this.moveRules.canDistribute());
                          this.gameHandler.sendDelayed("give_away_card", i, 0 , 100);
                        } else {
                          this.waitingForMove = false;
                          this.gameHandler.sendDelayed("user_move", i, 0 , 100);
                        }
                			
                			return true;
                		}
                	}
              }
            }
          }
        }
        // These run only when no button, icon or playable card consumed the release.
        this.tableView.getOkButton().refreshLayout();
        this.tableView.getOkButton2().refreshLayout();

        // Every hand card goes back to the resting height used in the move branch, so a card
        // lifted during the drag drops back; exceptions for a single card are ignored.
        for (int i = 0; i < this.cardDeck.cards.length; i++) {
          try {
            if (this.cardDeck.cards[i].sprite != null && this.cardDeck.cards[i].state == 3) { // hand
              this.cardDeck.cards[i].sprite.setY(this.resolutionPolicy.getBottom() - 300 + 85);
            }
          } catch (Exception ignore) {}
        }
      }
    }
    // Events not consumed above are reported as unhandled to the engine.
    return false;
  }

}
