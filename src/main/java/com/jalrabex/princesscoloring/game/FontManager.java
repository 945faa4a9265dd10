/*
 * Registers FreeType loaders on a shared AssetManager, queues one generated BitmapFont for each
 * entry of FONTS, and returns them by Font once loaded. The constructor must run before load().
 * The asset manager must also finish loading before getFont is called, since AssetManager.get
 * throws for an asset not yet loaded. Font is a value class: its asset name and its equality
 * depend only on file and size.
 */
package com.jalrabex.princesscoloring.game;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader.FreeTypeFontLoaderParameter;

/**
 * Generates every font size the game uses through the asset manager. Each size is its own asset,
 * named after the file with the size before the extension, e.g. arial_bold20.ttf.
 */
public class FontManager {
    // Letters of pl, sk, cs and fr beyond Latin-1 (de, es, it, pt need none), plus quotes, dash, ellipsis
    private static final String CHARS = FreeTypeFontGenerator.DEFAULT_CHARS
            + "\u0104\u0105\u0106\u0107\u0118\u0119\u0141\u0142\u0143\u0144\u015a\u015b\u0179\u017a\u017b\u017c"
            + "\u010c\u010d\u010e\u010f\u011a\u011b\u0139\u013a\u013d\u013e\u0147\u0148\u0154\u0155\u0158\u0159"
            + "\u0160\u0161\u0164\u0165\u016e\u016f\u017d\u017e\u0152\u0153\u0178\u201e\u201c\u201d\u2019\u2013\u2026";
    /**
     * Only these six are queued, so getFont answers only for a Font equal to one of them.
     */
    private static final Font[] FONTS = {new Font("arial_bold.ttf", 20), new Font("arial_bold.ttf", 22),
            new Font("PoetsenOne-Regular.otf", 22), new Font("PoetsenOne-Regular.otf", 28),
            new Font("PoetsenOne-Regular.otf", 30), new Font("PoetsenOne-Regular.otf", 34)};

    private final AssetManager assetManager;

    public FontManager(AssetManager assetManager) {
        this.assetManager = assetManager;
        InternalFileHandleResolver resolver = new InternalFileHandleResolver();
        // FreetypeFontLoader loads the font file as a FreeTypeFontGenerator dependency, so the
        // generator needs a loader too.
        assetManager.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));
        // Registered per suffix, so only asset names ending in .ttf or .otf are generated with
        // FreeType.
        assetManager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));
        assetManager.setLoader(BitmapFont.class, ".otf", new FreetypeFontLoader(resolver));
    }

    public void load() {
        for (Font font : FONTS) {
            FreeTypeFontLoaderParameter parameter = new FreeTypeFontLoaderParameter();
            // The real file is read here while the asset name carries the size, so each size is a
            // separate asset. For example, PoetsenOne-Regular.otf at 28 is stored as
            // PoetsenOne-Regular28.otf.
            parameter.fontFileName = font.file;
            parameter.fontParameters.size = font.size;
            // Glyphs outside CHARS are not generated and cannot be drawn with these fonts.
            parameter.fontParameters.characters = CHARS;
            parameter.fontParameters.minFilter = TextureFilter.Linear;
            parameter.fontParameters.magFilter = TextureFilter.Linear;
            assetManager.load(font.assetName(), BitmapFont.class, parameter);
        }
    }

    public BitmapFont getFont(Font font) {
        return assetManager.get(font.assetName(), BitmapFont.class);
    }

    public static class Font {
        final String file;
        final int size;

        public Font(String file, int size) {
            this.file = file;
            this.size = size;
        }

        String assetName() {
            int dot = file.lastIndexOf('.');
            // The size goes before the last dot, so the file name must contain one; without it
            // lastIndexOf gives -1 and substring throws.
            return file.substring(0, dot) + size + file.substring(dot);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Font && ((Font) o).file.equals(file) && ((Font) o).size == size;
        }

        @Override
        public int hashCode() {
            // Agrees with equals, so equal Fonts can serve as map or set keys.
            return file.hashCode() * 31 + size;
        }
    }
}
