// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.entity.text;

import java.util.ArrayList;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;

/**
 * A text in a font. Its size is measured with the font: the widest line by its width, one line
 * height per line. "\n" starts a new line; with AutoWrap.WORDS and an auto-wrap width above 0,
 * words also move to a new line when the line would get wider than that width.
 *
 * The first text sets the capacity: a later text with more characters is refused.
 */
public class Text extends RectangularShape {
    private final IFont mFont;
    private final int mCharactersMaximum;
    private CharSequence mText;
    private AutoWrap mAutoWrap = AutoWrap.NONE;
    private float mAutoWrapWidth;
    private HorizontalAlign mHorizontalAlign = HorizontalAlign.LEFT;

    public Text(final float pX, final float pY, final IFont pFont, final CharSequence pText, final VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, 0, 0);
        this.mFont = pFont;
        this.mCharactersMaximum = pText.length();
        this.setText(pText);
    }

    public CharSequence getText() {
        return this.mText;
    }

    public void setText(final CharSequence pText) {
        // AndEngine throws its OutOfCharactersException here; this stub throws
        // IllegalStateException.
        if (pText.length() > this.mCharactersMaximum) {
            throw new IllegalStateException("Text of " + pText.length() + " characters exceeds the capacity of "
                    + this.mCharactersMaximum + " set by the first text.");
        }
        this.mText = pText;
        this.updateLines();
    }

    public void setAutoWrap(final AutoWrap pAutoWrap) {
        this.mAutoWrap = pAutoWrap;
        this.updateLines();
    }

    public void setAutoWrapWidth(final float pAutoWrapWidth) {
        this.mAutoWrapWidth = pAutoWrapWidth;
        this.updateLines();
    }

    public void setHorizontalAlign(final HorizontalAlign pHorizontalAlign) {
        this.mHorizontalAlign = pHorizontalAlign;
    }

    /** Splits the text into lines and sets the size from them. */
    private void updateLines() {
        final ArrayList<String> lines = new ArrayList<>();
        final boolean wrap = this.mAutoWrap == AutoWrap.WORDS && this.mAutoWrapWidth > 0;
        for (final String line : this.mText.toString().split("\n", -1)) {
            if (wrap) {
                this.wrapWords(line, lines);
            } else {
                lines.add(line);
            }
        }
        float width = 0;
        for (final String line : lines) {
            width = Math.max(width, this.mFont.measureText(line));
        }
        this.setSize(width, lines.size() * this.mFont.getLineHeight());
    }

    /** Adds one line's words as lines no wider than the auto-wrap width (a single wider word gets a line of its own). */
    private void wrapWords(final String pLine, final ArrayList<String> pLines) {
        String current = "";
        for (final String word : pLine.split(" ")) {
            if (word.isEmpty()) {
                continue;
            }
            final String candidate = current.isEmpty() ? word : current + " " + word;
            if (current.isEmpty() || this.mFont.measureText(candidate) <= this.mAutoWrapWidth) {
                current = candidate;
            } else {
                pLines.add(current);
                current = word;
            }
        }
        pLines.add(current);
    }
}
