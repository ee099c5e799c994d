// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception;

/** A texture pack description that cannot be read. */
public class TexturePackParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public TexturePackParseException(final String pMessage) {
        super(pMessage);
    }

    public TexturePackParseException(final String pMessage, final Throwable pCause) {
        super(pMessage, pCause);
    }
}
