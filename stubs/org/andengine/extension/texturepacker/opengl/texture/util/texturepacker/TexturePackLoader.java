// Stand-in for the AndEngine engine (no rendering): written from the game's calls.
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import android.content.res.AssetManager;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception.TexturePackParseException;
import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a texture pack description from the assets:
 * {@code <texture file="..." width="W" height="H">} with
 * {@code <textureregion id="N" x="X" y="Y" width="W" height="H"/>} children.
 */
public class TexturePackLoader {
    private final TextureManager mTextureManager;
    private final String mAssetBasePath;

    public TexturePackLoader(final TextureManager pTextureManager, final String pAssetBasePath) {
        this.mTextureManager = pTextureManager;
        this.mAssetBasePath = pAssetBasePath;
    }

    public TexturePack loadFromAsset(final AssetManager pAssetManager, final String pAssetPath)
            throws TexturePackParseException {
        final String path = this.mAssetBasePath + pAssetPath;
        try (InputStream in = pAssetManager.open(path)) {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            Texture texture = null;
            final TexturePackTextureRegionLibrary library = new TexturePackTextureRegionLibrary();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("texture".equals(parser.getName())) {
                    // Only width and height are read from the texture tag, and no image file is
                    // opened. AndEngine's own loader loads the image named by the file attribute.
                    // This stub ignores that attribute and always gives the texture
                    // BILINEAR_PREMULTIPLYALPHA options.
                    texture = new Texture(this.mTextureManager, intAttribute(parser, "width"),
                            intAttribute(parser, "height"), TextureOptions.BILINEAR_PREMULTIPLYALPHA);
                } else if ("textureregion".equals(parser.getName())) {
                    if (texture == null) {
                        throw new TexturePackParseException("<textureregion> outside <texture> in " + path);
                    }
                    library.put(new TexturePackTextureRegion(texture, intAttribute(parser, "x"),
                            intAttribute(parser, "y"), intAttribute(parser, "width"),
                            intAttribute(parser, "height"), intAttribute(parser, "id")));
                }
            }
            if (texture == null) {
                throw new TexturePackParseException("No <texture> in " + path);
            }
            return new TexturePack(texture, library);
        } catch (final IOException | XmlPullParserException e) {
            throw new TexturePackParseException("Cannot read " + path, e);
        }
    }

    private static int intAttribute(final XmlPullParser pParser, final String pName)
            throws TexturePackParseException {
        final String value = pParser.getAttributeValue(null, pName);
        if (value == null) {
            throw new TexturePackParseException("<" + pParser.getName() + "> has no " + pName);
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (final NumberFormatException e) {
            throw new TexturePackParseException("<" + pParser.getName() + "> " + pName + "=\"" + value + "\"", e);
        }
    }
}
