// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.andengine.opengl.texture.ITexture;

/** A typeface at a size; measures text with a Paint. load() and unload() load its texture. */
public class Font implements IFont {
    private final ITexture mTexture;
    private final float mSize;
    private final Paint mPaint;
    private final float mLineHeight;
    private final boolean mPaintMeasures;

    public Font(final FontManager pFontManager, final ITexture pTexture, final Typeface pTypeface,
            final float pSize, final boolean pAntiAlias, final int pColor) {
        this.mTexture = pTexture;
        this.mSize = pSize;
        this.mPaint = new Paint();
        this.mPaint.setTypeface(pTypeface);
        this.mPaint.setTextSize(pSize);
        this.mPaint.setAntiAlias(pAntiAlias);
        this.mPaint.setColor(pColor);
        final Paint.FontMetrics fontMetrics = this.mPaint.getFontMetrics();
        final float lineHeight = fontMetrics.descent - fontMetrics.ascent;
        // A Paint without real font metrics (as in Robolectric's legacy graphics) does not measure
        // text either; then sizes are estimated from the font size.
        this.mPaintMeasures = lineHeight > 0;
        this.mLineHeight = this.mPaintMeasures ? lineHeight : pSize * 1.2f;
    }

    public void load() {
        this.mTexture.load();
    }

    public void unload() {
        this.mTexture.unload();
    }

    @Override
    public float getLineHeight() {
        return this.mLineHeight;
    }

    @Override
    public float measureText(final CharSequence pText) {
        if (pText == null || pText.length() == 0) {
            return 0;
        }
        final float estimate = this.mSize * 0.6f * pText.length();
        if (!this.mPaintMeasures) {
            return estimate;
        }
        final float width = this.mPaint.measureText(pText, 0, pText.length());
        return width > 0 ? width : estimate;
    }
}
