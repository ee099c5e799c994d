// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.engine.options.resolutionpolicy;

/** Marks the game's resolution policy; the game's class reads the display itself. */
public interface IResolutionPolicy {
}
