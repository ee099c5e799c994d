// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import org.andengine.engine.Engine;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.IGameInterface;

/**
 * An activity that runs a game on an {@link Engine}. The engine is built in onCreate from
 * onCreateEngineOptions(); the first resume posts the creation of the game (resources, scene,
 * population), which ends in onResumeGame(). Later pauses and resumes call onPauseGame() and
 * onResumeGame(). The content is one full-screen view whose touches go to the engine.
 */
public abstract class BaseGameActivity extends Activity implements IGameInterface {
    protected Engine mEngine;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mCreateGame = new Runnable() {
        @Override
        public void run() {
            BaseGameActivity.this.onCreateGame();
        }
    };
    private boolean mResumed;
    private boolean mGameCreationPosted;
    private boolean mGameCreated;
    private boolean mGamePaused;

    @Override
    protected void onCreate(final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        this.mEngine = new Engine(this.onCreateEngineOptions());
        // Only fullscreen is applied from the engine options; AndEngine's activity also sets the
        // screen orientation from them.
        if (this.mEngine.getEngineOptions().isFullscreen()) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // A plain view that draws nothing, where AndEngine sets a GL render surface view as the
        // content.
        final View view = new View(this);
        view.setOnTouchListener(this.mEngine);
        this.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.mResumed = true;
        if (!this.mGameCreationPosted) {
            // Like a surface that appears after the resume.
            this.mGameCreationPosted = true;
            // Posted to the main thread, whereas AndEngine creates the game when its GL surface is
            // created, on the render thread.
            this.mHandler.post(this.mCreateGame);
        } else if (this.mGameCreated && this.mGamePaused) {
            this.mGamePaused = false;
            this.onResumeGame();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.mResumed = false;
        if (this.mGameCreated && !this.mGamePaused) {
            this.mGamePaused = true;
            this.onPauseGame();
        }
    }

    @Override
    protected void onDestroy() {
        this.mHandler.removeCallbacks(this.mCreateGame);
        if (this.mEngine != null) {
            // Only stops the engine; AndEngine's activity also destroys the engine and the game's
            // resources here.
            this.mEngine.stop();
        }
        super.onDestroy();
    }

    private void onCreateGame() {
        this.onCreateResources(new OnCreateResourcesCallback() {
            @Override
            public void onCreateResourcesFinished() {
                BaseGameActivity.this.onCreateScene(new OnCreateSceneCallback() {
                    @Override
                    public void onCreateSceneFinished(final Scene pScene) {
                        BaseGameActivity.this.mEngine.setScene(pScene);
                        BaseGameActivity.this.onPopulateScene(pScene, new OnPopulateSceneCallback() {
                            @Override
                            public void onPopulateSceneFinished() {
                                BaseGameActivity.this.onGameCreated();
                            }
                        });
                    }
                });
            }
        });
    }

    private void onGameCreated() {
        this.mGameCreated = true;
        if (this.mResumed) {
            this.mGamePaused = false;
            this.onResumeGame();
        } else {
            // Paused before the game was ready: the next resume resumes it.
            this.mGamePaused = true;
        }
    }

    public void onResumeGame() {
        this.mEngine.start();
    }

    public void onPauseGame() {
        this.mEngine.stop();
    }

    public Engine getEngine() {
        return this.mEngine;
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return this.mEngine.getVertexBufferObjectManager();
    }

    public TextureManager getTextureManager() {
        return this.mEngine.getTextureManager();
    }

    public FontManager getFontManager() {
        return this.mEngine.getFontManager();
    }
}
