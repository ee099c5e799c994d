package effects;

import android.media.AudioAttributes;
import android.media.SoundPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.andengine.engine.Engine;

import ru.rh1.thousand.MainActivity;

/**
 * The game's three sound effects, played by id: 0 a card given or played, 1 a new game, 2 a trump
 * declared. The clips are copied from the assets to the cache folder and loaded from there. A clip
 * that cannot be loaded, or a device without audio, plays nothing; no call throws.
 */
public class SoundManager {
	private static final String[] CLIPS = {"sounds/card.wav", "sounds/new_game.wav", "sounds/trump.wav"};

	private SoundPool soundPool = null;
	/** Sound pool ids by effect id; 0 means the clip did not load. */
	private final int[] soundIds = new int[CLIPS.length];

	//-------------------------------------------------------------------------------------------------

	/**
	 * The engine's own sound manager is not used: the clips go through a plain SoundPool.
	 */
	public SoundManager(MainActivity activity, Engine engine) {
		try {
			// If the pool cannot be built, soundPool stays null and every ids entry stays 0, so
			// playSound() does nothing.
			this.soundPool = new SoundPool.Builder()
					.setMaxStreams(CLIPS.length)
					.setAudioAttributes(new AudioAttributes.Builder()
							.setUsage(AudioAttributes.USAGE_GAME)
							.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
							.build())
					.build();
		} catch (Exception e) {
			this.soundPool = null;
			return;
		}
		for (int i = 0; i < CLIPS.length; i++) {
			try {
				// The path becomes a flat name in the cache folder: "sounds/card.wav" becomes
				// "sounds_card.wav". Each start copies the clip again over the old file.
				File file = new File(activity.getCacheDir(), CLIPS[i].replace('/', '_'));
				try (InputStream in = activity.getAssets().open(CLIPS[i]); OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					// Copying stops when read() returns -1 at the end of the asset.
					for (int n; (n = in.read(buffer)) > 0; )
						out.write(buffer, 0, n);
				}
				// load() returns at once and decodes in the background, so a play before decoding
				// ends can be silent.
				this.soundIds[i] = this.soundPool.load(file.getPath(), 1);
			} catch (Exception e) {
				// a missing or unreadable clip stays silent
				this.soundIds[i] = 0;
			}
		}
	}

	//-------------------------------------------------------------------------------------------------

	public void playSound(int id) {
		// Unknown ids and clips that did not load are ignored.
		if (this.soundPool == null || id < 0 || id >= this.soundIds.length || this.soundIds[id] == 0)
			return;
		try {
			// Full volume on both channels, priority 1, no loop, normal rate.
			this.soundPool.play(this.soundIds[id], 1f, 1f, 1, 0, 1f);
		} catch (Exception e) {
			// no audio: nothing is played
		}
	}
}
