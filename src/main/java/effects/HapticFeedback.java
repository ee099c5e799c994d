/*
 * Vibrates the device for a given time, or does nothing when there is no vibrator.
 */
package effects;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import ru.rh1.thousand.MainActivity;

/**
 * Short vibrations on touch. A device without a vibrator does nothing.
 */
public class HapticFeedback {
	private final Vibrator vibrator;

	//-------------------------------------------------------------------------------------------------

	public HapticFeedback(MainActivity activity) {
		Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// A service with no vibrator hardware counts as missing, so vibrate() returns early.
		if (v != null && !v.hasVibrator())
			v = null;
		this.vibrator = v;
	}

	//-------------------------------------------------------------------------------------------------

	public void vibrate(int ms) {
		if (this.vibrator == null)
			return;
		// API 26 and up uses a one-shot effect at the default amplitude; older versions use the
		// millisecond overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			this.vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));
		else
			this.vibrator.vibrate(ms);
	}
}
