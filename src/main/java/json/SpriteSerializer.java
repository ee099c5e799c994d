package json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Gson exclusion strategy that leaves out every field and class of the skipped type or of a
 * subtype of it. With Sprite.class the display objects of the cards are not saved.
 */
public class SpriteSerializer implements ExclusionStrategy {
	private final Class<?> skipped;

	public SpriteSerializer(Class<?> skipped) {
		this.skipped = skipped;
	}

	@Override
	public boolean shouldSkipClass(Class<?> c) {
		return this.skipped.isAssignableFrom(c);
	}

	@Override
	public boolean shouldSkipField(FieldAttributes f) {
		// Decided by the field's declared type, so a field declared as a supertype of the skipped
		// class is not left out by this check.
		return this.skipped.isAssignableFrom(f.getDeclaredClass());
	}
}
