package effects;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.SoundPool;

import org.andengine.engine.Engine;

import ru.rh1.thousand.MainActivity;

/**
 * The game's three sound effects, played by id: 0 a card given or played, 1 a new game, 2 a trump
 * declared. The clips are read from the assets. A clip that cannot be loaded, or a device without
 * audio, plays nothing; no call throws.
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
				AssetFileDescriptor afd = activity.getAssets().openFd(CLIPS[i]);
				this.soundIds[i] = this.soundPool.load(afd, 1);
				afd.close();
			} catch (Exception e) {
				// a missing or unreadable clip stays silent
				this.soundIds[i] = 0;
			}
		}
	}

	//-------------------------------------------------------------------------------------------------

	public void playSound(int id) {
		if (this.soundPool == null || id < 0 || id >= this.soundIds.length || this.soundIds[id] == 0)
			return;
		try {
			this.soundPool.play(this.soundIds[id], 1f, 1f, 1, 0, 1f);
		} catch (Exception e) {
			// no audio: nothing is played
		}
	}
}
