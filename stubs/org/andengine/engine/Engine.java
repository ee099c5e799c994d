// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Runs the game on the main thread: while running, a tick about every 16 ms updates the engine's
 * handlers and then the current scene with the seconds since the last tick. Touches on the view
 * reach the current scene in camera coordinates.
 */
public class Engine implements View.OnTouchListener {
    private static final long TICK_MILLIS = 16;

    private final EngineOptions mEngineOptions;
    private final Camera mCamera;
    private final EngineLock mEngineLock = new EngineLock();
    private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<>();
    private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
    private final TextureManager mTextureManager = new TextureManager();
    private final FontManager mFontManager = new FontManager();
    private final SoundManager mSoundManager = new SoundManager();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            Engine.this.tick();
        }
    };

    private Scene mScene;
    private boolean mRunning;
    private long mLastTickMillis;

    public Engine(final EngineOptions pEngineOptions) {
        this.mEngineOptions = pEngineOptions;
        this.mCamera = pEngineOptions.getCamera();
    }

    public EngineOptions getEngineOptions() {
        return this.mEngineOptions;
    }

    public EngineLock getEngineLock() {
        return this.mEngineLock;
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return this.mVertexBufferObjectManager;
    }

    public TextureManager getTextureManager() {
        return this.mTextureManager;
    }

    public FontManager getFontManager() {
        return this.mFontManager;
    }

    public SoundManager getSoundManager() {
        return this.mSoundManager;
    }

    public Scene getScene() {
        return this.mScene;
    }

    public void setScene(final Scene pScene) {
        this.mScene = pScene;
    }

    public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
        this.mUpdateHandlers.add(pUpdateHandler);
    }

    public void unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
        this.mUpdateHandlers.remove(pUpdateHandler);
    }

    public void clearUpdateHandlers() {
        this.mUpdateHandlers.clear();
    }

    /** Nothing is drawn, so there are no draw handlers. */
    public void clearDrawHandlers() {
    }

    public boolean isRunning() {
        return this.mRunning;
    }

    public void start() {
        if (!this.mRunning) {
            this.mRunning = true;
            this.mLastTickMillis = SystemClock.uptimeMillis();
            this.mHandler.postDelayed(this.mTick, TICK_MILLIS);
        }
    }

    public void stop() {
        if (this.mRunning) {
            this.mRunning = false;
            this.mHandler.removeCallbacks(this.mTick);
        }
    }

    /**
     * AndEngine updates on its own thread; this stub ticks on the main looper, so updates run only
     * while the looper runs.
     */
    private void tick() {
        if (!this.mRunning) {
            return;
        }
        final long now = SystemClock.uptimeMillis();
        final float secondsElapsed = (now - this.mLastTickMillis) / 1000f;
        this.mLastTickMillis = now;
        // The next tick is posted first, so a failing update does not stop the engine.
        this.mHandler.postDelayed(this.mTick, TICK_MILLIS);
        this.onUpdate(secondsElapsed);
    }

    /** Runs the engine's update handlers, then the current scene. */
    public void onUpdate(final float pSecondsElapsed) {
        this.mEngineLock.lock();
        try {
            // A copy, since handlers may unregister themselves inside their callbacks; one removed
            // by an earlier callback of this tick is skipped.
            for (final IUpdateHandler updateHandler : new ArrayList<>(this.mUpdateHandlers)) {
                if (this.mUpdateHandlers.contains(updateHandler)) {
                    updateHandler.onUpdate(pSecondsElapsed);
                }
            }
            if (this.mScene != null) {
                this.mScene.onUpdate(pSecondsElapsed);
            }
        } finally {
            this.mEngineLock.unlock();
        }
    }

    /** Hands a touch on the view to the current scene, scaled from the view's size to the camera. */
    @Override
    public boolean onTouch(final View pView, final MotionEvent pMotionEvent) {
        final int action;
        switch (pMotionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                action = TouchEvent.ACTION_DOWN;
                break;
            case MotionEvent.ACTION_UP:
                action = TouchEvent.ACTION_UP;
                break;
            case MotionEvent.ACTION_MOVE:
                action = TouchEvent.ACTION_MOVE;
                break;
            case MotionEvent.ACTION_CANCEL:
                action = TouchEvent.ACTION_CANCEL;
                break;
            default:
                return true;
        }
        float viewWidth = pView.getWidth();
        float viewHeight = pView.getHeight();
        if (viewWidth <= 0 || viewHeight <= 0) {
            final DisplayMetrics displayMetrics = pView.getResources().getDisplayMetrics();
            viewWidth = displayMetrics.widthPixels;
            viewHeight = displayMetrics.heightPixels;
        }
        final float x = this.mCamera.getX() + pMotionEvent.getX() * this.mCamera.getWidth() / viewWidth;
        final float y = this.mCamera.getY() + pMotionEvent.getY() * this.mCamera.getHeight() / viewHeight;
        final Scene scene = this.mScene;
        if (scene != null) {
            this.mEngineLock.lock();
            try {
                scene.onSceneTouchEvent(TouchEvent.obtain(x, y, action, pMotionEvent));
            } finally {
                this.mEngineLock.unlock();
            }
        }
        return true;
    }

    /** Held while the engine updates; everything runs on the main thread, so it is a plain lock. */
    public static class EngineLock extends ReentrantLock {
        private static final long serialVersionUID = 1L;
    }
}
